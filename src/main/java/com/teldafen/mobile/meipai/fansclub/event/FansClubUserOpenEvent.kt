package com.teldafen.mobile.meipai.fansclub.event

/**
 * Answer to the open request. result 0 is ok, otherwise retMsg says why. status: 0 done, 1 recharge
 * needed, 2 purchase failed, 3 still opening. opt: 1 first open, 2 renewal. expire is in seconds.
 */
class FansClubUserOpenEvent(val result: Int, val status: Int, val opt: Int, val clubName: String, val url: String,
                            val level: Int, val expire: Long, val retMsg: String)
