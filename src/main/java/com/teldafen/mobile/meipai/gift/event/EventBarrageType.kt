package com.teldafen.mobile.meipai.gift.event

import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol

/** The anchor's bullet-screen status, posted when the server answers with result 0. */
class EventBarrageType(val rsp: MPGiftProtocol.PMeiPaiBulletScreenStatusRsp)
