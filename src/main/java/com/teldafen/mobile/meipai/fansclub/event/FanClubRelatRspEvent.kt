package com.teldafen.mobile.meipai.fansclub.event

/** Answer to the relation query: status 0 means the anchor has opened a club. */
class FanClubRelatRspEvent(val status: Int)
