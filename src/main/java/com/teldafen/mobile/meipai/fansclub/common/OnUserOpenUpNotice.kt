package com.teldafen.mobile.meipai.fansclub.common

import com.teldafen.mobile.meipai.chat.codec.MPCMTextCreator
import com.teldafen.mobile.meipai.chat.codec.buildNotice
import com.teldafen.mobile.meipai.chat.codec.sendToSelf
import com.teldafen.mobile.meipai.chat.codec.toChannelMessage
import com.teldafen.mobile.meipai.chat.message.ChannelMessageType

import kotlin.jvm.internal.Ref

/**
 * 开通守护的弹幕消息
 */
internal class OnUserOpenUpNotice(private val orginMsg: Ref.ObjectRef<String>) : (MPCMTextCreator) -> Unit {

    /**
     * orginMsg.element is read on each invoke, so the ref's latest value is sent as a Notice
     * message.
     */
    override fun invoke(it: MPCMTextCreator) {
        sendToSelf(it.buildNotice(orginMsg.element).toChannelMessage(ChannelMessageType.Notice))
    }
}
