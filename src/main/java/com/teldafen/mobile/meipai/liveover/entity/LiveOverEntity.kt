package com.teldafen.mobile.meipai.liveover.entity

/**
 * The statistics of an ended live: duration in seconds, popularity, diamonds received and new followers.
 */
data class LiveOverEntity(val duration: Long, val popularity: Int, val diamondNum: Long, val newAttention: Int)
