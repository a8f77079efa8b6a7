/*
 * A notice renders as its text alone; any other type renders as "nickname: text", e.g. "nick: hi".
 */
package com.teldafen.mobile.meipai.chat.message

/**
 * One line of the room's public chat as the local chat list shows it, posted on RxBus.
 */
class ChannelMessage(val uid: Long, val nickname: String, val text: String, val type: ChannelMessageType = ChannelMessageType.Normal) {
    override fun toString() = if (type == ChannelMessageType.Notice) text else "$nickname: $text"
}
