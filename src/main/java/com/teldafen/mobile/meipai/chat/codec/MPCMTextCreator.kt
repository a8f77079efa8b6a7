/*
 * Makes codec messages for the plug-in's own lines and converts them into typed ChannelMessage
 * lines for the local chat.
 */
package com.teldafen.mobile.meipai.chat.codec

import com.teldafen.mobile.meipai.chat.message.ChannelMessage
import com.teldafen.mobile.meipai.chat.message.ChannelMessageType

/**
 * Builds the plug-in's own chat lines (codec messages); handed to the blocks that write them.
 */
class MPCMTextCreator

/** A room notice: a line with no sender. */
fun MPCMTextCreator.buildNotice(text: String): MPCodecMessage = MPCodecMessage(0L, "", "", text)

/**
 * Keeps uid, nickname and text; the avatar is dropped, as ChannelMessage has no field for it.
 */
fun MPCodecMessage.toChannelMessage(type: ChannelMessageType): ChannelMessage = ChannelMessage(uid, nickname, text, type)

/** Shows [message] in the local chat only. */
fun sendToSelf(message: ChannelMessage) = message.sendToSelf()
