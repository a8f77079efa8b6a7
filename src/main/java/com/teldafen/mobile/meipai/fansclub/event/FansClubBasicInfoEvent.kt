package com.teldafen.mobile.meipai.fansclub.event

/** The viewer's membership from the page answer: status 0 not a member, otherwise a member. */
class FansClubBasicInfoEvent(val status: Int)
