/*
 * Handles gifts in a live channel. It builds and sends requests for paid gifts, package gifts, the
 * package list and barrage status, and it turns the matching responses and broadcasts into events
 * posted on RxBus. Both send methods follow one pattern: channel, device and revenue fields are
 * filled in right away, and the request is completed with sender, token and channel-message data
 * and sent only when SendGiftInfoGenerator emits. Incoming protocols reach onGiftReceive, which
 * filters by max type and dispatches by min type to config parsing, package updates, send results,
 * combo effects, broadcast animations or barrage entities. Gifts missing from the local gift map
 * go through preDownloadRes2Play, which downloads their resource before the animation is shown.
 */
package com.teldafen.mobile.meipai.gift.core

import android.annotation.SuppressLint
import android.os.Looper
import android.widget.Toast
import com.duowan.mobile.livecore.R
import com.teldafen.mobile.meipai.chat.codec.MeiPaiChannelMessageCodec
import com.teldafen.mobile.meipai.chat.codec.sendToSelf
import com.teldafen.mobile.meipai.chat.codec.toChannelMessage
import com.teldafen.mobile.meipai.danmaku.BarrageEntity
import com.teldafen.mobile.meipai.entrance.weeklist.event.WeeklistEntranceData
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage
import com.teldafen.mobile.meipai.gift.animation.utils.ResourcesUtils
import com.teldafen.mobile.meipai.gift.core.config.MPGiftConfigParser
import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr
import com.teldafen.mobile.meipai.gift.core.event.GiftPackageEvent
import com.teldafen.mobile.meipai.gift.core.event.PopularityGiftNumberChangeEvent
import com.teldafen.mobile.meipai.gift.core.event.SendGiftResultEvent
import com.teldafen.mobile.meipai.gift.core.event.SendGiftResultEventType
import com.teldafen.mobile.meipai.gift.data.bean.GiftMaterialBean
import com.teldafen.mobile.meipai.gift.event.EventBarrageType
import com.teldafen.mobile.meipai.gift.event.EventShowGiftAnmi
import com.teldafen.mobile.meipai.pay.IMPPayCore
import com.teldafen.mobile.spdt.SpdtProxy
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.RxBus
import com.yy.mobile.baseapi.common.RevenueInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.plugin.main.events.IEntClient_onReceive_EventArgs
import com.yy.mobile.ui.gift.GiftHelper
import com.yy.mobile.ui.widget.toast.ToastCompat
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.FP
import com.yy.mobile.util.SafeDispatchHandler
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.TelephonyUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.AbstractBaseCore
import com.yymobile.core.CoreFactory
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.channel.revenue.IChannelRevenueCore
import com.yymobile.core.gift.GiftProtocol
import com.yymobile.core.gift.config.bean.GiftConfigBean
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered under IMPGiftCore. Building an instance registers the protocols and binds the bus
 * events, so onGiftReceive and the other handlers are live as soon as the object exists.
 */
@DartsRegister(dependent = IMPGiftCore::class)
class MPGiftCoreImpl : AbstractBaseCore(), IMPGiftCore {

    /**
     * RETRY_INTERVAL is in milliseconds and is used as the handler delay. ComboTimeSec is compared
     * against keep_hitting_sec and the DOUBLE_HIT attribute to pick out combo-style gifts.
     * AvatarURLKey and ChannelMessageExtendKey name entries that are read from, or written into,
     * the detailInfo and extend maps.
     */
    companion object {
        const val TAG = "MPGiftCoreImpl"
        const val RETRY_INTERVAL = 5000L
        const val ComboTimeSec = 3L
        /**
         * This is the retry budget per reset. With 2, one onQueryGiftConfig call plus two timed
         * retries gives at most three config queries.
         */
        const val QUERY_CONFIG_RETRY_COUNT_MAX = 2
        const val AvatarURLKey = "avatarURL"
        const val ChannelMessageExtendKey = "ChannelMessageExtendKey"
    }

    /**
     * This must stay declared above the init block. Kotlin runs initializers in source order, so a
     * `= null` initializer placed after init would wipe out the binder that onEventBind assigns
     * during init.
     */
    private var mMPGiftCoreImplSniperEventBinder: EventBinder? = null

    /**
     * This block runs before the properties declared below it (presentTips, mHandler and the retry
     * task) are initialized, because Kotlin executes init blocks and property initializers in
     * source order.
     */
    init {
        MPGiftProtocol.registerProtocols()
        onEventBind()
    }

    /**
     * Holds the week-list tips, keyed by gift type as a decimal string. weekGiftTips replaces the
     * whole map and findWeekGiftTip reads from it.
     */
    private val presentTips = mutableMapOf<String, String>()

    /**
     * Sends one config query and re-arms the retry task. Removing the task before posting keeps at
     * most one retry pending, so repeated calls push the deadline 5000 ms further out instead of
     * stacking timers. onGiftReceive cancels the task when a GIFT_CONFIG_RSP_MEIPAI response
     * arrives.
     */
    override fun onQueryGiftConfig() {
        MPGiftConfigParser.INSTANCES.queryGiftConfig(HashMap(), 1)
        mHandler.removeCallbacks(mQueryGiftConfigRetryTask)
        mHandler.postDelayed(mQueryGiftConfigRetryTask, RETRY_INTERVAL)
    }

    /**
     * Asks for the barrage status of the anchor currently on top mic. The anchor uid is sent as a
     * decimal string under ANCHOR_UID, and the reply comes back in onGiftReceive as
     * MEIPAI_BULLETSCREEN_STATUS_RSP.
     */
    override fun onQueryBarrageConfig() {
        val pMeiPaiBulletScreenStatusReq = MPGiftProtocol.PMeiPaiBulletScreenStatusReq()
        pMeiPaiBulletScreenStatusReq.extendInfo["ANCHOR_UID"] = ICoreManagerBase.getChannelLinkCore().currentTopMicId.toString()
        MLog.info("MPGiftParser", "onQueryBarrageConfig:" + pMeiPaiBulletScreenStatusReq)
        sendEntRequest(pMeiPaiBulletScreenStatusReq)
    }

    @SuppressLint("CheckResult")
    override fun sendGift(type: Int, toUid: Long, amount: Int, group: Int, extendInfo: Map<String, String>) {
        val pSendGiftReq = MPGiftProtocol.PSendGiftReq()
        if (toUid == 0L) {
            ToastCompat.makeText(BasicConfig.getInstance().appContext, "收礼对象uid为0", Toast.LENGTH_SHORT).show()
            return
        }

        val fromUid = LoginUtil.getUid()
        // Caller entries go in first, so any fixed key written below (giftSource, Y_Price, mac and
        // the rest) overrides a caller value with the same key.
        pSendGiftReq.detailInfo.putAll(extendInfo)
        pSendGiftReq.type = Uint32(type)
        pSendGiftReq.num = Uint32(amount)
        pSendGiftReq.fromId = Uint32(fromUid)
        pSendGiftReq.toId = Uint32(toUid)
        val subSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.subSid
        val topSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid
        // The subchannel is used when one is set, otherwise the top channel. For example, topSid
        // 1000 with subSid 0 sends 1000, while subSid 2001 sends 2001.
        pSendGiftReq.channelId = Uint32(if (subSid == 0L) topSid else subSid)
        pSendGiftReq.toName =  "首麦主播"
        pSendGiftReq.detailInfo["2"] = "mobile"
        pSendGiftReq.detailInfo["giftSource"] = "android"
        // The caller's group value is stored as text under the multi-combo flag.
        pSendGiftReq.detailInfo[GiftProtocol.MULTI_COMBO_FLAG] = group.toString() // multi combo flag
        // This is the string form of the configured price. For a type absent from mpGiftMap, the
        // safe call yields null, and Kotlin's toString() on null gives the text "null".
        pSendGiftReq.detailInfo["Y_Price"] = Middleware2MPGiftMgr.instances.mpGiftMap[type]?.price.toString()
        pSendGiftReq.detailInfo["mac"] = TelephonyUtils.getMac(BasicConfig.getInstance().appContext)
        pSendGiftReq.detailInfo["imei"] = TelephonyUtils.getImei(BasicConfig.getInstance().appContext)
        pSendGiftReq.detailInfo["channelSource"] = AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)
        pSendGiftReq.detailInfo["yyversion"] = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
        pSendGiftReq.detailInfo["7"] = "true"
        pSendGiftReq.detailInfo["send_to_ow"] = "true"
        // sugg_token is added only when the channel link core has extendInfo and getReToken
        // returns a non-null value.
        if (ICoreManagerBase.getChannelLinkCore().extendInfo != null) {
            val mChannelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore::class.java)
            val token = mChannelLinkCore.getReToken()
            if (token != null) pSendGiftReq.detailInfo["sugg_token"] = token
        }

        // Both keys carry the same srcType, taken from the delegated revenue info.
        pSendGiftReq.detailInfo["web_app_type"] = revenue.srcType
        pSendGiftReq.detailInfo["thirdSrcType"] = revenue.srcType
        // The request goes out only inside this subscriber, after prepare() emits the sender name,
        // avatar, activity id, third-party token and serialized channel message. Everything set
        // above is already in place by then.
        SendGiftInfoGenerator(type, fromUid, toUid, topSid, subSid)
            .prepare()
            .subscribe { message ->
                MLog.info(TAG, "all message is Ready! " + "sendGift, openId = ${message.thirdPartyToken.openId}")
                pSendGiftReq.fromName = message.senderName
                pSendGiftReq.detailInfo["headUrl"] = message.senderAvatar
                pSendGiftReq.detailInfo["avatarURL"] = message.senderAvatar
                pSendGiftReq.detailInfo["liveId"] = message.actId
                pSendGiftReq.detailInfo["thirdUid"] = message.thirdPartyToken.openId
                pSendGiftReq.detailInfo["thirdToken"] = message.thirdPartyToken.accessToken
                pSendGiftReq.detailInfo[ChannelMessageExtendKey] = message.serializedChannelMessage
                MLog.info(TAG, "sendGift(from giftComponent):$pSendGiftReq")
                sendEntRequest(pSendGiftReq)
            }
        // This log can appear before the request is sent, because sending waits for the
        // subscriber.
        MLog.info(TAG, "sendGift is end!")
    }

    /**
     * Only restores the retry budget. It does not cancel a queued retry; onLeaveCurrentChannel
     * clears the handler before calling this.
     */
    override fun resetData() {
        mQueryGiftConfigRetryCount = 0
    }

    @SuppressLint("CheckResult")
    override fun sendPackageGift(type: Int, toUid: Long, amount: Int, extendInfo: Map<String, String>) {
        val pSendPackageGiftReq = MPGiftProtocol.PSendPackageGiftReq()
        if (toUid == 0L) {
            ToastCompat.makeText(BasicConfig.getInstance().appContext, "收礼对象uid为0", Toast.LENGTH_SHORT).show()
            return
        }
        pSendPackageGiftReq.detailInfo.putAll(extendInfo)
        val fromUid = LoginUtil.getUid()
        pSendPackageGiftReq.type = Uint32(type)
        pSendPackageGiftReq.num = Uint32(amount)
        pSendPackageGiftReq.fromId = Uint32(fromUid)
        pSendPackageGiftReq.toId = Uint32(toUid)
        val subSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.subSid
        val topSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid
        pSendPackageGiftReq.channelId = Uint32(if (subSid == 0L) topSid else subSid)
        pSendPackageGiftReq.toName = "首麦主播"
        pSendPackageGiftReq.detailInfo["2"] = "mobile"
        pSendPackageGiftReq.detailInfo["giftSource"] = "android"
        val channelRevenueCore = CoreFactory.getCore(IChannelRevenueCore::class.java)
        val medalInfo = channelRevenueCore.medalInfo
        // Medal entries are merged after the caller's extendInfo, so they override caller entries
        // that share a key.
        pSendPackageGiftReq.detailInfo.putAll(medalInfo)
        pSendPackageGiftReq.detailInfo["yyversion"] = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
        pSendPackageGiftReq.detailInfo[IS_USER_NEWPACKETINFO] = "true"

        val giftInfo = Middleware2MPGiftMgr.instances.mpGiftMap[type]
        // Types not in mpGiftMap, and gifts with any payType other than 1, skip this whole block.
        if (giftInfo != null && giftInfo.payType == 1) {
            pSendPackageGiftReq.detailInfo[GiftProtocol.MULTI_COMBO_FLAG] = "1"
            pSendPackageGiftReq.detailInfo["Y_Price"] = giftInfo.price.toString()
            pSendPackageGiftReq.detailInfo["mac"] = TelephonyUtils.getMac(BasicConfig.getInstance().appContext)
            pSendPackageGiftReq.detailInfo["imei"] = TelephonyUtils.getImei(BasicConfig.getInstance().appContext)
            pSendPackageGiftReq.detailInfo["channelSource"] = AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)
        }

        pSendPackageGiftReq.detailInfo["7"] = "true"
        pSendPackageGiftReq.detailInfo["send_to_ow"] = "true"
        if (ICoreManagerBase.getChannelLinkCore().extendInfo != null) {
            val mChannelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore::class.java)
            val reToken = mChannelLinkCore.getReToken()
            if (reToken != null) pSendPackageGiftReq.detailInfo["sugg_token"] = reToken
        }

        pSendPackageGiftReq.detailInfo["web_app_type"] = revenue.srcType
        pSendPackageGiftReq.detailInfo["thirdSrcType"] = revenue.srcType

        SendGiftInfoGenerator(type, fromUid, toUid, topSid, subSid)
            .prepare()
            .subscribe { message ->
                MLog.info(TAG, "all message is Ready! " + "sendGift, openId = ${message.thirdPartyToken.openId}")
                pSendPackageGiftReq.fromName = message.senderName
                pSendPackageGiftReq.detailInfo["headUrl"] = message.senderAvatar
                pSendPackageGiftReq.detailInfo["avatarURL"] = message.senderAvatar
                pSendPackageGiftReq.detailInfo["liveId"] = message.actId
                pSendPackageGiftReq.detailInfo["thirdUid"] = message.thirdPartyToken.openId
                pSendPackageGiftReq.detailInfo["thirdToken"] = message.thirdPartyToken.accessToken
                pSendPackageGiftReq.detailInfo[ChannelMessageExtendKey] = message.serializedChannelMessage
                MLog.info(TAG, "sendGift(from giftComponent):$pSendPackageGiftReq")
                sendEntRequest(pSendPackageGiftReq)
            }
    }

    /**
     * 查询礼包列表
     */
    override fun queryPackageGift(extendInfo: MutableMap<String, String>) {
        // Caller entries become the request's extData, and the request and version keys are added
        // on top. The list returns as GIFT_QUERYPACKAGE_RSP_MEIPAI.
        val mobQueryPropsReq = MPGiftProtocol.MobQueryPropsReq()
        mobQueryPropsReq.extData = extendInfo
        mobQueryPropsReq.extData["req_jifen"] = "1"
        mobQueryPropsReq.extData["version"] = "1"
        mobQueryPropsReq.extData[IS_USER_NEWPACKETINFO] = "true"
        mobQueryPropsReq.extData["yyversion"] = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
        sendEntRequest(mobQueryPropsReq)
    }

    /**
     * Looks up the tip by the type's decimal string; for example, type 12 reads key "12". A
     * missing tip, or no tips received yet, gives an empty string.
     */
    override fun findWeekGiftTip(type: Int): String = presentTips.get(type.toString()) ?: ""

    /**
     * Counts retry runs since the last resetData. The retry task compares the value before
     * incrementing it.
     */
    private var mQueryGiftConfigRetryCount = 0
    private val IS_USER_NEWPACKETINFO = "isUseNewPacketInfo"

    private val revenue: RevenueInfo by SpdtProxy(RevenueInfo::class.java)

    /**
     * Bound to the main looper, so the retry task runs on the main thread. onLeaveCurrentChannel
     * clears everything queued here.
     */
    private val mHandler =  SafeDispatchHandler(Looper.getMainLooper())

    /**
     * Each run re-posts itself through onQueryGiftConfig, which chains the retries until the
     * budget is used up or a config response cancels the chain.
     */
    private val mQueryGiftConfigRetryTask = object : Runnable {
        override fun run() {
            MLog.info(TAG, " mQueryGiftConfigRetryTask run(), count = $mQueryGiftConfigRetryCount")
            // Drops any duplicate of this task that may still be queued.
            mHandler.removeCallbacks(this)
            // The comparison uses the value before the increment. Runs with count 0 and 1
            // re-query, leaving the count at 1 and then 2. The run with count 2 only raises it to
            // 3 and stops the chain until resetData is called.
            if (mQueryGiftConfigRetryCount++ < QUERY_CONFIG_RETRY_COUNT_MAX) {
                onQueryGiftConfig()
            }
        }
    }

    @BusEvent
    fun onLeaveCurrentChannel(eventArgs: IChannelLinkClient_leaveCurrentChannel_EventArgs) {
        // Passing null clears every pending callback and message, including a queued config retry,
        // before the budget is restored.
        mHandler.removeCallbacksAndMessages(null)
        resetData()
    }

    @BusEvent
    fun weekGiftTips(weeklistEntranceData: WeeklistEntranceData) {
        // Replaces the map instead of merging into it, so tips missing from the latest data
        // disappear.
        with(presentTips) {
            clear()
            putAll(weeklistEntranceData.presentTips)
        }
    }

    @BusEvent
    fun onGiftReceive(busEventArgs: IEntClient_onReceive_EventArgs) {
        val protocol = busEventArgs.protocol
        try {
            if (protocol.getMaxType() == MPGiftProtocol.MsgMaxType.MSG_MAX_MOBILE_PRESENT_MEIPAI) {
                when (protocol.minType) {
                    MPGiftProtocol.MsgMinType.GIFT_CONFIG_RSP_MEIPAI -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.PGetGiftConfigRspMob).toString())
                        // Cancels the pending retry first, so a config response stops further
                        // queries even if parsing then throws.
                        mHandler.removeCallbacks(mQueryGiftConfigRetryTask)
                        MPGiftConfigParser.INSTANCES.parserGiftConfig(protocol)
                    }
                    MPGiftProtocol.MsgMinType.GIFT_QUERYPACKAGE_RSP_MEIPAI -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.MobQueryPropsRsp).toString())
                        val giftInfo = Middleware2MPGiftMgr.instances.converPackageGiftInfo(protocol.propsInfoArray)
                        // The same event class is posted for package send results with true as the
                        // first argument; here it is posted with false, type 0 and business -1.
                        RxBus.getDefault().post(GiftPackageEvent(false, 0, -1, false, giftInfo, protocol.extData))
                    }
                    MPGiftProtocol.MsgMinType.GIFT_SENDGIFT_RSP_MEIPAI -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.PSendGiftRsp).toString())
                        // Balances are refreshed after every paid-send response, whatever its
                        // result. Listeners get the response itself inside SendGiftResultEvent.
                        ICoreManagerBase.getCore(IMPPayCore::class.java).queryBalances()
                        RxBus.getDefault().post(SendGiftResultEvent(SendGiftResultEventType.PaidType, protocol, null))
                    }
                    MPGiftProtocol.MsgMinType.GIFT_SENDPACKAGEGIFT_RSP_MEIPAI -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.PSendPackageGiftRsp).toString())
                        // Reads the gift's business code from the parsed config. The value is -1
                        // when the type has no config entry.
                        val business = MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[protocol.type.toInt()]?.business ?: -1
                        if (protocol.result.toInt() ==
                            MPGiftProtocol.PSendPackageGiftRsp.FREE_GIFT_PROPS_SUCCESSFUL.toInt()) {
                            val giftInfo = Middleware2MPGiftMgr.instances.converPackageGiftInfo(protocol.propsInfoArray)

                            // The popularity gift is identified by business 2 together with the id
                            // stored as popularityGiftId. It reports a count instead of a package
                            // update.
                            if(business == 2 && protocol.type.toInt() == Middleware2MPGiftMgr.instances.popularityGiftId) {
                                var num = 0
                                // The count lives in the props entry keyed by the type string. For
                                // example, type 20 with propsInfoArray["20"] = {"num":3} posts num
                                // 3.
                                val json = protocol.propsInfoArray[protocol.type.toInt().toString()]
                                try {
                                    if (FP.empty(json)) {
                                        RxBus.getDefault().post(PopularityGiftNumberChangeEvent(protocol.result.toInt(), num))
                                    } else {
                                        // optInt falls back to 0 when "num" is absent. Malformed
                                        // JSON throws JSONException, which is caught and logged,
                                        // and then no event is posted.
                                        num = JSONObject(json).optInt("num", 0)
                                        RxBus.getDefault().post(PopularityGiftNumberChangeEvent(protocol.result.toInt(), num))
                                    }
                                } catch (e: JSONException) {
                                    MLog.info(TAG, e.toString())
                                }
                            } else {
                                RxBus.getDefault().post(
                                    GiftPackageEvent(
                                        true,
                                        protocol.type.toInt(),
                                        business,
                                        protocol.propsInfoArray[protocol.type.toInt().toString()] == null,
                                        giftInfo,
                                        protocol.detailInfo
                                    )
                                )
                            }
                        } else {
                            // On failure, the popularity gift always reports
                            // FREE_GIFT_PROPS_NOT_ENOUGH with a count of 0, whatever result code
                            // came back. Other gifts pass the whole package response on as a
                            // FreeType result.
                            if(business == 2 && protocol.type.toInt() == Middleware2MPGiftMgr.instances.popularityGiftId) {
                                RxBus.getDefault().post(PopularityGiftNumberChangeEvent(GiftHelper.FREE_GIFT_PROPS_NOT_ENOUGH.toInt(), 0))
                            } else {
                                RxBus.getDefault().post(SendGiftResultEvent(SendGiftResultEventType.FreeType, null, protocol))
                            }
                        }
                    }
                    MPGiftProtocol.MsgMinType.MOB_BC_COMBO_FLOAT_EFFECTS -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.ComboFloatEffectsMobBC).toString())
                        val nowCombo = protocol.nowCombo.toInt()
                        val theGift = Middleware2MPGiftMgr.instances.mpGiftMap[protocol.type.toInt()]
                        // A gift not yet in mpGiftMap goes to the downloader with gift_type 0 and
                        // nowCombo as comboTo. `return` then exits onGiftReceive entirely.
                        if (theGift == null) {
                        preDownloadRes2Play(
                            protocol.type.toInt(), protocol.fromid.toLong(), protocol.fromNick, protocol.toNick, protocol.extend[AvatarURLKey] ?: "", nowCombo, 0, protocol.extend)
                        return
                        }
                        val giftId = protocol.type.toString()
                        val effectPath = Middleware2MPGiftMgr.instances.getPreEffectPath(protocol.type.toLong())
                        val giftMessage = createGiftMessage(
                            giftId,
                            effectPath,
                            protocol.fromid.toLong(),
                            protocol.fromNick,
                            theGift.name ?: "",
                            protocol.toNick,
                            theGift.price?.toInt() ?: 0,
                            theGift.level ?: 0,
                            0
                        )
                        // The combo id is "type_fromid"; for example, type 15 from uid 123 gives
                        // "15_123". The sender's own gifts get only doublehitId. Other users'
                        // gifts get double_hit_id plus the current combo count, matching what
                        // preDownloadRes2Play sets for gift_type 0.
                        if(giftMessage.isMyGift) {
                            giftMessage.doublehitId = "${protocol.type}_${protocol.fromid}"
                        } else {
                            giftMessage.double_hit_id = "${protocol.type}_${protocol.fromid}"
                            giftMessage.doubleHit = nowCombo
                        }
                        giftMessage.popularity_of_gift = theGift.popularity.toInt().toLong()
                        // comboFrom and comboTo both take nowCombo, so each broadcast stands for
                        // one combo step.
                        giftMessage.comboFrom = nowCombo
                        giftMessage.comboTo = nowCombo
                        giftMessage.avatar = protocol.extend[AvatarURLKey] ?: ""
                        RxBus.getDefault().post(EventShowGiftAnmi(giftMessage))
                    }
                    MPGiftProtocol.MsgMinType.MOB_FREE_PROPS_BROADCAST_MERGE -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.MobFreePropsBroadcastMerge).toString())
                        // Elements are processed in order. A barrage element, or a combo-style
                        // gift, ends the loop with break, and any elements after it in the same
                        // broadcast are not processed.
                        for (element in protocol.broadcastArray) {
                            // A type with no config entry has a null business, which is not 8, so
                            // it is handled as a gift rather than a barrage.
                            if (MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[element.type.toInt()]?.business != 8) {
                                // The embedded channel message is deserialized and delivered to
                                // the local client when it is non-blank. This happens before the
                                // gift lookup, so it happens even for an element that then hits
                                // break.
                                element.detailInfo[ChannelMessageExtendKey]?.also {
                                    if(it.isNotBlank()) {
                                        MeiPaiChannelMessageCodec.deserialize(it).toChannelMessage().sendToSelf()
                                    }
                                }
                                val theGift = Middleware2MPGiftMgr.instances.mpGiftMap[element.type.toInt()]
                                // Unknown gifts are downloaded with gift_type 1.
                                // preDownloadRes2Play applies its own combo filter based on the
                                // config's business code and the DOUBLE_HIT attribute.
                                if (theGift == null) {
                                preDownloadRes2Play(
                                    element.type.toInt(), element.fromId.toLong(), element.fromName, element.toName, element.detailInfo[AvatarURLKey] ?: "", 0, 1, element.detailInfo)
                                } else if(theGift.type != 6 && theGift.type != 2
                                    && theGift.keep_hitting_sec != ComboTimeSec) {
                                    // Reached only for gifts whose type is neither 6 nor 2 and
                                    // whose keep_hitting_sec differs from ComboTimeSec; any other
                                    // known gift reaches the break below.
                                    val giftId = element.type.toString()
                                    val effectPath = Middleware2MPGiftMgr.instances.getPreEffectPath(element.type.toLong())
                                    val giftMessage = createGiftMessage(
                                        giftId,
                                        effectPath,
                                        element.fromId.toLong(),
                                        element.fromName,
                                        theGift.name ?: "",
                                        element.toName,
                                        theGift.price?.toInt() ?: 0,
                                        theGift.level ?: 0,
                                        1
                                    )
                                    giftMessage.popularity_of_gift = theGift.popularity.toInt().toLong()
                                    giftMessage.avatar = element.detailInfo[AvatarURLKey]
                                    RxBus.getDefault().post(EventShowGiftAnmi(giftMessage))
                                } else break
                            } else {
                                // Builds one barrage entity from the element. Each optional field
                                // is set only when its key is present in detailInfo, so missing
                                // keys leave the entity's defaults in place.
                                RxBus.getDefault().post(BarrageEntity().also {
                                    it.barrageOwnerId = element.toId.toLong()
                                    it.senderId = element.fromId.toLong()
                                    it.senderNickname = element.fromName
                                    if (element.detailInfo.containsKey("BULLETSCREEN_CONTEXT"))
                                        // The content is Base64-decoded, and Kotlin's
                                        // String(ByteArray) reads the bytes as UTF-8.
                                        it.sendContent = String(Base64Utils.decode(element.detailInfo["BULLETSCREEN_CONTEXT"], Base64Utils.DEFAULT))

                                    if (element.detailInfo.containsKey(AvatarURLKey))
                                        it.senderAvatar = element.detailInfo[AvatarURLKey]

                                    if (element.detailInfo.containsKey("BULLETSCREEN_STYLE"))
                                        it.style = element.detailInfo["BULLETSCREEN_STYLE"]
                                })
                                // At most one barrage is posted per broadcast, because posting one
                                // stops the loop.
                                break
                            }
                        }
                    }
                    // Mirrors the free-props broadcast, except that business 9 marks a barrage and
                    // type-7 gifts carry an extra AR message.
                    MPGiftProtocol.MsgMinType.PAID_GIFT_BROADCASTMERGE -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.PPaidGiftBroadcastMerge).toString())
                        for (element in protocol.broadcastArray) {
                            // A type with no config entry has a null business, which is not 9, so
                            // it takes the gift path.
                            if (MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[element.type.toInt()]?.business != 9) {
                                element.detailInfo[ChannelMessageExtendKey]?.also {
                                    if(it.isNotBlank()) {
                                        MeiPaiChannelMessageCodec.deserialize(it).toChannelMessage().sendToSelf()
                                    }
                                }
                                val theGift = Middleware2MPGiftMgr.instances.mpGiftMap[element.type.toInt()]
                                if (theGift == null) {
                                preDownloadRes2Play(
                                    element.type.toInt(), element.fromId.toLong(), element.fromName, element.toName, element.detailInfo[AvatarURLKey] ?: "", 0, 1, element.detailInfo)
                                } else if(theGift.type != 6 && theGift.type != 2
                                    && theGift.keep_hitting_sec != ComboTimeSec) {
                                    val giftId = element.type.toString()
                                    val effectPath = Middleware2MPGiftMgr.instances.getPreEffectPath(element.type.toLong())
                                    val giftMessage = createGiftMessage(
                                        giftId,
                                        effectPath,
                                        element.fromId.toLong(),
                                        element.fromName,
                                        theGift.name ?: "",
                                        element.toName,
                                        theGift.price?.toInt() ?: 0,
                                        theGift.level ?: 0,
                                        1
                                    )
                                    // For type 7, a second GiftMessage with gift_type 7 is
                                    // attached. Its resource_ar comes from mAllGiftResMap, keyed
                                    // by theGift.resource_ar parsed through safeParseInt; an id
                                    // missing from the map leaves resource_ar null.
                                    if(theGift.type == 7) {
                                        val whenTypeIsLargeExtendAR = GiftMessage(element.type.toString(), Middleware2MPGiftMgr.instances.getPreEffectPath(element.type.toLong()))
                                        MLog.info(TAG, "size = ${MPGiftConfigParser.INSTANCES.mAllGiftResMap.size} resource_ar = ${theGift.resource_ar}")
                                        whenTypeIsLargeExtendAR.gift_type = 7
                                        whenTypeIsLargeExtendAR.resource_ar = MPGiftConfigParser.INSTANCES.mAllGiftResMap[StringUtils.safeParseInt(theGift.resource_ar)]
                                        giftMessage.whenTypeIsLargeExtendAR = whenTypeIsLargeExtendAR
                                    }
                                    giftMessage.popularity_of_gift = theGift.popularity.toInt().toLong()
                                    giftMessage.avatar = element.detailInfo[AvatarURLKey]
                                    RxBus.getDefault().post(EventShowGiftAnmi(giftMessage))
                                } else break
                            } else {
                                RxBus.getDefault().post(BarrageEntity().also {
                                    it.barrageOwnerId = element.toId.toLong()
                                    it.senderId = element.fromId.toLong()
                                    it.senderNickname = element.fromName
                                    if (element.detailInfo.containsKey("BULLETSCREEN_CONTEXT"))
                                        it.sendContent = String(Base64Utils.decode(element.detailInfo["BULLETSCREEN_CONTEXT"], Base64Utils.DEFAULT))

                                    if (element.detailInfo.containsKey(AvatarURLKey))
                                        it.senderAvatar = element.detailInfo[AvatarURLKey]

                                    if (element.detailInfo.containsKey("BULLETSCREEN_STYLE"))
                                        it.style = element.detailInfo["BULLETSCREEN_STYLE"]
                                })
                                break
                            }
                        }
                    }
                    MPGiftProtocol.MsgMinType.MEIPAI_BULLETSCREEN_STATUS_RSP -> {
                        MLog.info(TAG, (protocol as MPGiftProtocol.PMeiPaiBulletScreenStatusRsp).toString())
                        // Only result 0 is forwarded as EventBarrageType. Any other result is just
                        // logged.
                        if (protocol.result.toInt() == 0) {
                            RxBus.getDefault().post(EventBarrageType(protocol))
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            MLog.error(TAG, e)
        }
    }

    /**
     * Builds an animation message from the raw config entry for a gift missing from mpGiftMap. It
     * then hands the message to downloadAndShowAnimation together with the gift's resource path
     * and destination. gift_type 0 marks a combo broadcast and 1 marks a merged broadcast.
     */
    private fun preDownloadRes2Play(giftId: Int, fromId: Long, fromName: String?, toName: String?, avatar: String, comboTo: Int, gift_type: Int, extendInfo: Map<String, String>) {
        MLog.info(TAG, "preDownloadRes2Play ready")
        // Does nothing until the gift config has been parsed.
        if(MPGiftConfigParser.INSTANCES.mGiftConfigParams != null) {
            val bean = MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[giftId]
            if(bean != null) {
                // doubleHit is null when the bean has no attribute object, and null never equals
                // ComboTimeSec.
                val doubleHit = bean.attribute?.optLong("DOUBLE_HIT", 0)
                // Merged broadcasts (gift_type 1) skip combo-style gifts: business 6 or 2, or
                // DOUBLE_HIT equal to ComboTimeSec. Combo broadcasts (gift_type 0) always
                // continue.
                if((bean.business == 6 || bean.business == 2 || doubleHit == ComboTimeSec) && gift_type == 1) {
                    return
                }
                // attr3 gives the key into mAllGiftResMap, attr4 the level and attr5 the
                // popularity. Each defaults to 0 when its key is absent.
                val resource = bean.attribute?.optInt("attr3", 0)
                val level = bean.attribute?.optInt("attr4", 0)
                val popularity = bean.attribute?.optInt("attr5", 0)
                val price = bean.price
                val giftName = bean.name
                val giftMessage = createGiftMessage(
                    giftId.toString(),
                    Middleware2MPGiftMgr.instances.getPreEffectPath(giftId.toLong()),
                    fromId,
                    fromName,
                    giftName ?: "",
                    toName,
                    price.toInt(),
                    level ?: 0,
                    gift_type
                )
                giftMessage.popularity_of_gift = (popularity ?: 0).toLong()
                // Combo ids and counts are set only for combo broadcasts, in the same
                // "giftId_fromId" form used in onGiftReceive.
                if(gift_type == 0) {
                    if(giftMessage.isMyGift) {
                        giftMessage.doublehitId = "${giftId}_${fromId}"
                    } else {
                        giftMessage.double_hit_id = "${giftId}_${fromId}"
                        giftMessage.doubleHit = comboTo
                    }
                    giftMessage.comboFrom = comboTo
                    giftMessage.comboTo = comboTo
                }
                giftMessage.avatar = avatar
                // With no resource path for the attr3 key, the method returns without downloading
                // or showing anything.
                val resPath = MPGiftConfigParser.INSTANCES.mAllGiftResMap[resource] ?: return
                val filePath = MPGiftConfigParser.INSTANCES.getGiftConfigFilePath(resPath)
                // The destination is a per-gift folder under the config directory. For example,
                // giftId 123 gives "<giftConfigFile>/123".
                val dest = MPGiftConfigParser.INSTANCES.giftConfigFile.toString() + File.separator + giftId
                Middleware2MPGiftMgr.instances.downloadAndShowAnimation(filePath, dest, resPath, giftMessage)
            } else {
                MLog.info(TAG, "preDownloadRes2Play bean is null")
            }
        }
    }

    private fun createGiftMessage(type: String, path: String, fromId: Long, fromName: String?, giftName: String?, toName: String?,
                                  price: Int, level: Int, gift_type: Int): GiftMessage {
        // Fills the fields that every caller shares. Callers set combo ids, avatar and popularity
        // afterwards.
        val giftMessage = GiftMessage(type, path)
        // A gift counts as the user's own when the sender uid equals the logged-in uid.
        giftMessage.isMyGift = fromId == LoginUtil.getUid()
        giftMessage.userName = fromName
        giftMessage.uid = fromId
        giftMessage.giftName = giftName
        giftMessage.anchorName = toName
        // Own gifts get weight 1 and everyone else's get weight 0.
        if (giftMessage.isMyGift) {
            giftMessage.weight = 1
        } else {
            giftMessage.weight = 0
        }
        giftMessage.level = level
        giftMessage.gift_type = gift_type
        // The screen-name position is always reset to 0,0.
        giftMessage.screen_name_x = 0.0f
        giftMessage.screen_name_y = 0.0f
        return giftMessage
    }

    private fun getFriendHeadUrl(url: String, index: Int): String {
        return if (index == 999 || index <= 0) {
            url
        } else ResourcesUtils.getResources().getString(R.string.str_friend_head_index_url_format, index)
    }

    /**
     * Creates the binder once and reuses it afterwards, then binds this instance. Each call runs
     * bindEvent again, including the first call made from init.
     */
    override fun onEventBind() {
        super.onEventBind()
        if (mMPGiftCoreImplSniperEventBinder == null) {
            mMPGiftCoreImplSniperEventBinder = `MPGiftCoreImpl$$EventBinder`()
        }
        mMPGiftCoreImplSniperEventBinder!!.bindEvent(this)
    }

    /**
     * Unbinds only if a binder was created; unBindEvent is skipped when the field is still null.
     */
    override fun onEventUnBind() {
        super.onEventUnBind()
        mMPGiftCoreImplSniperEventBinder?.unBindEvent()
    }
}
