/*
 * A plain mutable holder that setMPGifts fills from one "mpGifts" entry, where a null price or
 * level means the key was absent.
 */
package com.teldafen.mobile.meipai.gift.data.bean

/**
 * A MeiPai gift definition. payType 1 is a paid prop; type 2 is the popularity gift, 6 and 2 get no
 * broadcast animation, 7 carries a large AR extension whose resource key is resource_ar.
 */
class GiftMaterialBean {
    var price: Long? = null
    var payType = 0
    var name: String? = null
    var level: Int? = null
    var popularity: Long = 0
    var type = 0
    var keep_hitting_sec: Long = 0
    var resource_ar: String? = null
}
