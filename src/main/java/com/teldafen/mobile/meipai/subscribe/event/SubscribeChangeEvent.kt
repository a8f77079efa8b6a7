package com.teldafen.mobile.meipai.subscribe.event

/** The logged-in user's follow of [uid] changed outside the info bar (from a personal card). */
class SubscribeChangeEvent(val uid: Long, val isSubscribe: Boolean)
