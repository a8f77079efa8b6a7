/*
 * Implements (MPCMTextCreator) -> Unit so that an instance can be passed as a creator callback.
 * Calling it builds a notice from the fixed originMsg, converts it to a Notice channel message and
 * passes it to sendToSelf.
 */
package com.teldafen.mobile.meipai.fansclub.common

import com.teldafen.mobile.meipai.chat.codec.MPCMTextCreator
import com.teldafen.mobile.meipai.chat.codec.buildNotice
import com.teldafen.mobile.meipai.chat.codec.sendToSelf
import com.teldafen.mobile.meipai.chat.codec.toChannelMessage
import com.teldafen.mobile.meipai.chat.message.ChannelMessageType

/**
 * 开通守护的弹幕消息
 */
internal class OnUserOpenUpNotice(private val originMsg: String) : (MPCMTextCreator) -> Unit {

    /**
     * Sends originMsg to this user as a Notice message.
     */
    override fun invoke(creator: MPCMTextCreator) {
        sendToSelf(creator.buildNotice(originMsg).toChannelMessage(ChannelMessageType.Notice))
    }
}
