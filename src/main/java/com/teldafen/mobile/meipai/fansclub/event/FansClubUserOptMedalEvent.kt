package com.teldafen.mobile.meipai.fansclub.event

/** Answer to a medal operation (wear or remove): result 0 is ok. */
class FansClubUserOptMedalEvent(val result: Int, val opt: Int, val retMsg: String)
