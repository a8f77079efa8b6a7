package com.teldafen.mobile.meipai.guard.protocol.event

/**
 * The guard (守护天团) entry of the room: show false hides it, a non-empty picUrl is the top guard's avatar.
 */
data class MPTopGuardChangeEvent(val show: Boolean, val picUrl: String?)
