/*
 * In the medal panel, expired outranks wearing when the row's button action is chosen.
 */
package com.teldafen.mobile.meipai.fansclub.bean

/** One of the viewer's fans-club medals, as the medal panel lists it. */
class FansMedal {
    var anchorUid: Long = 0
    var clubName: String? = null
    var level: Int = 0
    var wearing: Boolean = false
    var expired: Boolean = false
}
