/*
 * A plain mutable holder; every field stays at zero or null until the sender fills it.
 */
package com.teldafen.mobile.meipai.danmaku

/**
 * One bullet-screen (弹幕) item for the danmaku view, posted on RxBus.
 */
class BarrageEntity {
    var barrageOwnerId: Long = 0
    var senderId: Long = 0
    var senderNickname: String? = null
    var sendContent: String? = null
    var senderAvatar: String? = null
    var style: String? = null
}
