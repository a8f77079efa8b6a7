package com.teldafen.mobile.meipai.fansclub.event

/** Broadcast to the viewer whose club level went up. */
class FansClubUserLevelUpNotify(val level: Int)
