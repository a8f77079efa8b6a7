package com.teldafen.mobile.meipai.task.dto

/**
 * One task of the anchor task centre. status 0 is not done; star (0-3) picks the row's colours.
 */
data class TaskInfo(
    val status: Int = 0,
    val progressText: String? = null,
    val name: String? = null,
    val exp: Int = 0,
    val image: String? = null,
    val star: Int = 0
)
