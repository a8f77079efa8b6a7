package com.teldafen.mobile.meipai.userinfo.entity

/**
 * What every kind of user info holds.
 */
open class MPUserInfo(val uid: Long, val nickname: String?, val avatar: String?)
