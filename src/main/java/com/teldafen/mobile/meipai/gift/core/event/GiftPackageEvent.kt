package com.teldafen.mobile.meipai.gift.core.event

import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr

/**
 * A package (背包) gift list: the answer to a list query (isSendResult false, type 0, business -1)
 * or to a package gift sent (isUsedUp: the sent type has no entry left).
 */
data class GiftPackageEvent(val isSendResult: Boolean, val type: Int, val business: Int, val isUsedUp: Boolean,
                            val giftInfo: List<Middleware2MPGiftMgr.PackageGiftInfo>, val extendInfo: Map<String, String>)
