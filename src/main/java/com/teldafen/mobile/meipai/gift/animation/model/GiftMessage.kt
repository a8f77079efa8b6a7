/*
 * A plain mutable holder for one gift animation. Only type and path are set at construction; every
 * other field starts at zero, false or null and is filled in afterwards.
 */
package com.teldafen.mobile.meipai.gift.animation.model

/**
 * One gift animation to play: the gift [type] and the folder [path] of its effect.
 * gift_type 0 is a combo float effect, 1 a merged broadcast, 7 the large AR extension.
 */
class GiftMessage(val type: String, val path: String) {
    var isMyGift = false
    var userName: String? = null
    var uid: Long = 0
    var giftName: String? = null
    var anchorName: String? = null
    var weight = 0
    var level = 0
    var gift_type = 0
    var screen_name_x = 0f
    var screen_name_y = 0f
    var doublehitId: String? = null
    var double_hit_id: String? = null
    var doubleHit = 0
    var popularity_of_gift: Long = 0
    var comboFrom = 0
    var comboTo = 0
    var avatar: String? = null
    var resource_ar: String? = null
    /**
     * A nested message of the same class; null unless assigned.
     */
    var whenTypeIsLargeExtendAR: GiftMessage? = null
}
