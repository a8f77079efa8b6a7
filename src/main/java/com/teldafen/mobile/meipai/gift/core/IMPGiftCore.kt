/*
 * The gift operations the core exposes; callers pass the target uid, gift type and amount, plus
 * string maps that ride along as extend info.
 */
package com.teldafen.mobile.meipai.gift.core

/**
 * The gift core: gift config, barrage config, paid and package gifts, the weekly gift tips.
 */
interface IMPGiftCore {
    fun onQueryGiftConfig()
    fun onQueryBarrageConfig()
    fun sendGift(type: Int, toUid: Long, amount: Int, group: Int, extendInfo: Map<String, String>)
    fun resetData()
    fun sendPackageGift(type: Int, toUid: Long, amount: Int, extendInfo: Map<String, String>)
    fun queryPackageGift(extendInfo: MutableMap<String, String>)
    fun findWeekGiftTip(type: Int): String
}
