package com.teldafen.mobile.meipai.userinfo.entity

/**
 * One user of a list (uid, nick name, avatar, verified).
 */
data class MPSimpleUserInfo(val uid: Long, val nick: String, val face: String, val isV: Boolean)
