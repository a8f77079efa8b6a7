/*
 * A plain holder filled from the page answer; MPFansclubCoreImpl posts it on RxBus only when the
 * answer's result is 0.
 */
package com.teldafen.mobile.meipai.fansclub.bean

/**
 * The viewer's fans-club page: the answer to IMPFansclubCore.onMobUserFanclubPageReq.
 */
class FansClubBean {
    var clubInfo: FansClubInfo? = null
    var fanTask: FansTask? = null
    var detailUrl: String? = null
    var weekRankUrl: String? = null
    var intimatelistUrl: String? = null
    /** True when the viewer's membership has run out and must be renewed. */
    var expired: Boolean = false
}
