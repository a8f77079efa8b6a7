/*
 * Both club sheets read it. The anchor's sheet uses name, level, count and fansList, showing a
 * null fansCount as 0; the join sheet uses name and price.
 */
package com.teldafen.mobile.meipai.fansclub.bean

/**
 * The anchor's club as the page shows it. fansList holds the members' rows of the anchor's own sheet.
 */
class FansClubInfo {
    var avatar: String? = null
    var nickName: String? = null
    var mClubName: String? = null
    var level: Int = 0
    var fansCount: Int? = 0
    var clubRank: String? = null
    var topFans: List<TopFans>? = null
    var fansList: List<FansItemBean>? = null
    /** Gold diamonds a month. */
    var price: Int = 0
}
