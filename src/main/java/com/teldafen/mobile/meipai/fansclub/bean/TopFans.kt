/*
 * Holds only one top fan's avatar, as listed in FansClubInfo.topFans.
 */
package com.teldafen.mobile.meipai.fansclub.bean

class TopFans {
    var avatar: String? = null
}
