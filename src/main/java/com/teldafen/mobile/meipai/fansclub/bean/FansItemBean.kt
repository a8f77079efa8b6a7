/*
 * A plain row holder; FansListItemView fills one row from it.
 */
package com.teldafen.mobile.meipai.fansclub.bean

/**
 * One member row of the anchor's sheet.
 */
class FansItemBean {
    var rank: Int = 0
    var name: String? = null
    var level: Int = 0
    var intimacy: Long = 0
    var avatar: String? = null
}
