/*
 * Plain holder for a club-name change: status, name, button text and notes.
 */
package com.teldafen.mobile.meipai.fansclub.bean

class ChangeClubNameBean {
    var status: Int = 0
    var clubName: String = ""
    var btntext: String = ""
    var notes: Array<String> = emptyArray()
}
