/*
 * Turns a codec message into a ChannelMessage from its uid, nickname and text, and posts chat
 * messages locally on RxBus.
 */
package com.teldafen.mobile.meipai.chat.codec

import com.teldafen.mobile.meipai.chat.message.ChannelMessage
import com.yy.mobile.RxBus

fun MPCodecMessage.toChannelMessage(): ChannelMessage = ChannelMessage(uid, nickname, text)

/** Shows the message in the local public chat only: it is posted on RxBus, never sent to the server. */
fun ChannelMessage.sendToSelf() {
    RxBus.getDefault().post(this)
}
