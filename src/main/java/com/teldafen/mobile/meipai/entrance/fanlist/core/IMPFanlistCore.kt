package com.teldafen.mobile.meipai.entrance.fanlist.core

/**
 * The fan list (粉丝榜) page of a live.
 */
interface IMPFanlistCore {
    /** The page url for live [actId] of [anchorUid]; [showTitleBar] and [type] (the list shown) are passed to the page. */
    fun constructEntranceUrl(actId: String, anchorUid: Long, showTitleBar: Boolean, type: Int): String
}
