package com.teldafen.mobile.meipai.program.core

/**
 * The latest popularity broadcast, on RxBus.
 */
data class MPPopularityAndTimesEvent(val popularity: Int, val times: Int)
