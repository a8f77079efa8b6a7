package com.teldafen.mobile.meipai.program.entity

/**
 * One row of the audience row: a viewer (NORMAL) or a footer, see TypeOfWatchList.
 */
data class WatchPersonEntity(val type: TypeOfWatchList, val image: String, val uid: Long, val consumeTop: Int, val guardType: Int)
