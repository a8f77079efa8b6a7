package com.teldafen.mobile.meipai.gift.core.event

/** The remaining count of the popularity gift, with the server's result code. */
data class PopularityGiftNumberChangeEvent(val result: Int, val num: Int)
