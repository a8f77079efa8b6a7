/*
 * Builds a SendGiftInfo for one gift by running three lookups side by side with Single.zip: the
 * sender's chat user info, the video info of topSid and subSid, and the union token. Their results
 * are joined into the sender's name and avatar, the live id, a serialized chat message and the
 * token. doOnError sits before onErrorComplete, so a failure is logged before it turns into an
 * empty completion.
 */
package com.teldafen.mobile.meipai.gift.core

import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.teldafen.mobile.meipai.chat.codec.MPCodecMessage
import com.teldafen.mobile.meipai.chat.codec.MeiPaiChannelMessageCodec
import com.teldafen.mobile.meipai.gift.core.config.MPGiftConfigParser
import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function3

/**
 * Gathers what a gift request needs before it can go out: the sender's name and avatar, the live
 * id of the channel, the sender's third-party token, and the chat line that announces the gift.
 */
class SendGiftInfoGenerator(private val type: Int, private val fromUid: Long, private val toUid: Long,
                            private val topSid: Long, private val subSid: Long) {

    /**
     * openId and accessToken come from the first and second parts of the union token.
     */
    class ThirdPartyToken(val openId: String, val accessToken: String)

    class SendGiftInfo(val senderName: String, val senderAvatar: String, val actId: String,
                       val serializedChannelMessage: String, val thirdPartyToken: ThirdPartyToken)

    /** Emits once when everything has arrived; if any part fails, it logs and emits nothing. */
    fun prepare(): Maybe<SendGiftInfo> = Single.zip(
            MeiPaiUserInfoCore.requestChatUserInfo(fromUid),
            MPVideoInfoMgr.queryVideoInfo(topSid, subSid),
            LoginUtil.getUnionToken(),
            Function3 { user, video, token ->
                val name = user.nickname ?: ""
                /**
                 * Like the name, a missing avatar becomes an empty string rather than null.
                 */
                val avatar = user.avatar ?: ""
                /**
                 * The gift name lookup falls back twice: first the middleware map, then the parsed
                 * config, then the type itself; type 12, found in neither, gives the name "12".
                 */
                val giftName = Middleware2MPGiftMgr.instances.mpGiftMap[type]?.name
                        ?: MPGiftConfigParser.INSTANCES.mGiftConfigParams?.mAllGiftConfig?.get(type)?.name ?: type.toString()
                SendGiftInfo(name, avatar, video.actid,
                        MeiPaiChannelMessageCodec.serialize(MPCodecMessage(fromUid, name, avatar, "送出了$giftName")),
                        ThirdPartyToken(token.first, token.second))
            })
            .toMaybe()
            .doOnError { MLog.error(TAG, "gift $type to $toUid not sent", it) }
            .onErrorComplete()

    companion object {
        const val TAG = "SendGiftInfoGenerator"
    }
}
