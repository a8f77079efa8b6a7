/*
 * Each method only sends; callers learn the outcome by subscribing on RxBus to the event named in
 * that method's comment.
 */
package com.teldafen.mobile.meipai.fansclub.core

/**
 * The fans-club core: requests to the server; each answer comes back as a fansclub event on RxBus.
 */
interface IMPFansclubCore {
    /** Has the anchor opened a club? Answer: FanClubRelatRspEvent. */
    fun onQueryFanClubRelatdReq(anchorUid: Long)

    /** The viewer's club page. Answer: the FansClubBean, and FansClubBasicInfoEvent with the membership. */
    fun onMobUserFanclubPageReq(uid: Long, anchorUid: Long)

    /** Joins (opt 1) or renews (opt 2) the anchor's club. Answer: FansClubUserOpenEvent. */
    fun onOpenUpFanClubReq(anchorUid: Long, liveId: String, opt: Int)

    /** The viewer's medals. Answer: FansClubMedalListEvent. */
    fun onQueryMedalListReq(uid: Long, anchorUid: Long)

    /** Wears (MEDAL_WEAR) or takes off (MEDAL_TAKE_OFF) the medal of the anchor's club. Answer: FansClubUserOptMedalEvent. */
    fun onOptMedalReq(uid: Long, anchorUid: Long, opt: Int)

    /**
     * These are the opt values for onOptMedalReq; the medal panel sends MEDAL_TAKE_OFF for a worn,
     * unexpired medal and MEDAL_WEAR otherwise.
     */
    companion object {
        const val MEDAL_WEAR = 1
        const val MEDAL_TAKE_OFF = 2
    }
}
