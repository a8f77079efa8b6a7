/*
 * Lists the gift messages exchanged over the ent link, all under one max type and each with its
 * own min type. Requests carry string maps of extra fields. Answers give every field a default, so
 * each class can be built with no arguments. The two merge broadcasts carry arrays of
 * GiftBroadcastInfo, which has no types of its own. registerProtocols gives the ent core the
 * answer and broadcast classes.
 */
package com.teldafen.mobile.meipai.gift.core

import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.protos.IEntProtocol

/**
 * The MeiPai gift protocol: config, barrage status, paid and package gifts, the package list, and
 * the gift broadcasts. Requests go out through the ent link; answers and broadcasts come back as
 * IEntClient_onReceive_EventArgs.
 */
object MPGiftProtocol {

    object MsgMaxType {
        @JvmField val MSG_MAX_MOBILE_PRESENT_MEIPAI = Uint32(3124)
    }

    /**
     * Requests and answers pair as odd then even from 1 to 8, and again at 12 and 13; 9 to 11 are
     * broadcasts with no request.
     */
    object MsgMinType {
        @JvmField val GIFT_CONFIG_REQ_MEIPAI = Uint32(1)
        @JvmField val GIFT_CONFIG_RSP_MEIPAI = Uint32(2)
        @JvmField val GIFT_QUERYPACKAGE_REQ_MEIPAI = Uint32(3)
        @JvmField val GIFT_QUERYPACKAGE_RSP_MEIPAI = Uint32(4)
        @JvmField val GIFT_SENDGIFT_REQ_MEIPAI = Uint32(5)
        @JvmField val GIFT_SENDGIFT_RSP_MEIPAI = Uint32(6)
        @JvmField val GIFT_SENDPACKAGEGIFT_REQ_MEIPAI = Uint32(7)
        @JvmField val GIFT_SENDPACKAGEGIFT_RSP_MEIPAI = Uint32(8)
        @JvmField val MOB_BC_COMBO_FLOAT_EFFECTS = Uint32(9)
        @JvmField val MOB_FREE_PROPS_BROADCAST_MERGE = Uint32(10)
        @JvmField val PAID_GIFT_BROADCASTMERGE = Uint32(11)
        @JvmField val MEIPAI_BULLETSCREEN_STATUS_REQ = Uint32(12)
        @JvmField val MEIPAI_BULLETSCREEN_STATUS_RSP = Uint32(13)
    }

    /**
     * Every gift message reports the shared max type and the min type its subclass passes in.
     */
    abstract class GiftProtocol(private val min: Uint32) : IEntProtocol {
        override fun getMaxType() = MsgMaxType.MSG_MAX_MOBILE_PRESENT_MEIPAI
        override fun getMinType() = min
    }

    /** Asks for the gift config; [type] is the config kind the caller wants. */
    data class PGetGiftConfigReqMob(var type: Uint32 = Uint32(0), val extendInfo: MutableMap<String, String> = HashMap())
        : GiftProtocol(MsgMinType.GIFT_CONFIG_REQ_MEIPAI)

    /** [config] is the gift config as JSON, read by MPGiftConfigParser. */
    data class PGetGiftConfigRspMob(var result: Uint32 = Uint32(0), var config: String = "")
        : GiftProtocol(MsgMinType.GIFT_CONFIG_RSP_MEIPAI)

    /**
     * Carries only extra fields; answered by PMeiPaiBulletScreenStatusRsp (min type 13).
     */
    data class PMeiPaiBulletScreenStatusReq(val extendInfo: MutableMap<String, String> = HashMap())
        : GiftProtocol(MsgMinType.MEIPAI_BULLETSCREEN_STATUS_REQ)

    /**
     * The answer fields are var with defaults, so an instance can be made with no arguments and
     * filled in afterwards.
     */
    data class PMeiPaiBulletScreenStatusRsp(var result: Uint32 = Uint32(0), var extendInfo: Map<String, String> = emptyMap())
        : GiftProtocol(MsgMinType.MEIPAI_BULLETSCREEN_STATUS_RSP)

    /**
     * detailInfo is a val map: the reference is fixed, but entries can still be added before
     * sending.
     */
    data class PSendGiftReq(var type: Uint32 = Uint32(0), var num: Uint32 = Uint32(0), var fromId: Uint32 = Uint32(0),
                            var toId: Uint32 = Uint32(0), var channelId: Uint32 = Uint32(0), var fromName: String = "",
                            var toName: String = "", val detailInfo: MutableMap<String, String> = HashMap())
        : GiftProtocol(MsgMinType.GIFT_SENDGIFT_REQ_MEIPAI)

    /**
     * Only result, type and num come back; there is no detail map.
     */
    data class PSendGiftRsp(var result: Uint32 = Uint32(0), var type: Uint32 = Uint32(0), var num: Uint32 = Uint32(0))
        : GiftProtocol(MsgMinType.GIFT_SENDGIFT_RSP_MEIPAI)

    /**
     * Same fields as PSendGiftReq but its own min type, so package gifts and paid gifts differ by
     * min type alone.
     */
    data class PSendPackageGiftReq(var type: Uint32 = Uint32(0), var num: Uint32 = Uint32(0), var fromId: Uint32 = Uint32(0),
                                   var toId: Uint32 = Uint32(0), var channelId: Uint32 = Uint32(0), var fromName: String = "",
                                   var toName: String = "", val detailInfo: MutableMap<String, String> = HashMap())
        : GiftProtocol(MsgMinType.GIFT_SENDPACKAGEGIFT_REQ_MEIPAI)

    /** propsInfoArray maps each package gift type (decimal) to its props JSON, such as {"num":5}. */
    data class PSendPackageGiftRsp(var type: Uint32 = Uint32(0), var result: Uint32 = Uint32(0),
                                   var propsInfoArray: Map<String, String> = emptyMap(), var detailInfo: Map<String, String> = emptyMap())
        : GiftProtocol(MsgMinType.GIFT_SENDPACKAGEGIFT_RSP_MEIPAI) {
        companion object {
            /**
             * The result value that, by its name, marks a package gift as sent.
             */
            @JvmField val FREE_GIFT_PROPS_SUCCESSFUL = Uint32(0)
        }
    }

    /**
     * Answered by MobQueryPropsRsp, whose propsInfoArray holds the package entries as strings.
     */
    data class MobQueryPropsReq(var extData: MutableMap<String, String> = HashMap())
        : GiftProtocol(MsgMinType.GIFT_QUERYPACKAGE_REQ_MEIPAI)

    /**
     * As a data class, its equals, hashCode and toString cover only the constructor fields, not
     * the types reported through GiftProtocol.
     */
    data class MobQueryPropsRsp(var result: Uint32 = Uint32(0), var propsInfoArray: Map<String, String> = emptyMap(),
                                var extData: Map<String, String> = emptyMap())
        : GiftProtocol(MsgMinType.GIFT_QUERYPACKAGE_RSP_MEIPAI)

    /** A combo step of a gift being sent again and again. */
    data class ComboFloatEffectsMobBC(var type: Uint32 = Uint32(0), var nowCombo: Uint32 = Uint32(0), var fromid: Uint32 = Uint32(0),
                                      var fromNick: String? = null, var toNick: String? = null, var extend: Map<String, String> = emptyMap())
        : GiftProtocol(MsgMinType.MOB_BC_COMBO_FLOAT_EFFECTS)

    /** One gift of a merged broadcast. */
    data class GiftBroadcastInfo(var type: Uint32 = Uint32(0), var fromId: Uint32 = Uint32(0), var toId: Uint32 = Uint32(0),
                                 var fromName: String? = null, var toName: String? = null, var detailInfo: Map<String, String> = emptyMap())

    /**
     * The free-props and paid-gift merges share GiftBroadcastInfo and differ only in min type, 10
     * and 11.
     */
    data class MobFreePropsBroadcastMerge(var broadcastArray: List<GiftBroadcastInfo> = emptyList())
        : GiftProtocol(MsgMinType.MOB_FREE_PROPS_BROADCAST_MERGE)

    data class PPaidGiftBroadcastMerge(var broadcastArray: List<GiftBroadcastInfo> = emptyList())
        : GiftProtocol(MsgMinType.PAID_GIFT_BROADCASTMERGE)

    /** Lets the ent link hand the gift answers and broadcasts on to RxBus. */
    fun registerProtocols() {
        /**
         * Requests are not listed, since this code only sends them; the merge broadcasts are
         * listed, but GiftBroadcastInfo is not, as it is no message by itself.
         */
        ICoreManagerBase.getEntCore().registerProtocols(PGetGiftConfigRspMob::class.java, PMeiPaiBulletScreenStatusRsp::class.java,
                PSendGiftRsp::class.java, PSendPackageGiftRsp::class.java, MobQueryPropsRsp::class.java, ComboFloatEffectsMobBC::class.java,
                MobFreePropsBroadcastMerge::class.java, PPaidGiftBroadcastMerge::class.java)
    }
}
