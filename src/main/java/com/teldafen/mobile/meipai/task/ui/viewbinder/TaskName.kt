package com.teldafen.mobile.meipai.task.ui.viewbinder

/**
 * Splits a task name such as "直播 开播30分钟" into its words: the group and the task's own name.
 */
fun String.split(): List<String> = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
