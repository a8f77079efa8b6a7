/*
 * Declares the fans-club wire messages of the ent link, every one tagged with one shared max type
 * and its own min type. Callers build and send the requests: relation, user page, open, medal list
 * and medal operation. registerProtocols hands the matching answer classes and the three broadcast
 * classes to the ent core.
 */
package com.teldafen.mobile.meipai.fansclub.core

import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.bean.FansMedal
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.protos.IEntProtocol

/**
 * The fans-club messages of the ent link: requests the core sends, answers and broadcasts it receives.
 */
object MPFansclubProtocol {
    /**
     * One max type for every fans-club message, so only the min type tells them apart.
     */
    object MsgMaxType {
        @JvmField val MSG_MAX_FANSCLUB_MEIPAI = Uint32(3148)
    }

    /**
     * Requests take odd values and their answers the next even value, from 1→2 up to 9→10; 11 to
     * 13 are broadcasts with no request.
     */
    object MsgMinType {
        @JvmField val QUERY_RELATION_REQ = Uint32(1)
        @JvmField val QUERY_RELATION_RSP = Uint32(2)
        @JvmField val USER_PAGE_REQ = Uint32(3)
        @JvmField val USER_PAGE_RSP = Uint32(4)
        @JvmField val OPEN_UP_REQ = Uint32(5)
        @JvmField val OPEN_UP_RSP = Uint32(6)
        @JvmField val MEDAL_LIST_REQ = Uint32(7)
        @JvmField val MEDAL_LIST_RSP = Uint32(8)
        @JvmField val OPT_MEDAL_REQ = Uint32(9)
        @JvmField val OPT_MEDAL_RSP = Uint32(10)
        @JvmField val NEED_RECHARGE_BC = Uint32(11)
        @JvmField val LEVEL_UP_BC = Uint32(12)
        @JvmField val USER_OPEN_UP_BC = Uint32(13)
    }

    /**
     * Base of every message: getMaxType always returns the shared fans-club max type, and
     * getMinType returns the value the subclass passes in.
     */
    abstract class Msg(private val minType: Uint32) : IEntProtocol {
        override fun getMaxType() = MsgMaxType.MSG_MAX_FANSCLUB_MEIPAI
        override fun getMinType() = minType
    }

    /**
     * Answered by PQueryFanClubRelatRsp (min type 2).
     */
    class PQueryFanClubRelatReq(val anchorUid: Long) : Msg(MsgMinType.QUERY_RELATION_REQ)

    /** status 0: the anchor has opened a club. */
    class PQueryFanClubRelatRsp(val status: Int) : Msg(MsgMinType.QUERY_RELATION_RSP)

    /**
     * Answered by PMobUserFanclubPageRsp, whose page holds the club page data.
     */
    class PMobUserFanclubPageReq(val uid: Long, val anchorUid: Long) : Msg(MsgMinType.USER_PAGE_REQ)

    /** status: 0 the viewer is not a member, otherwise a member. */
    class PMobUserFanclubPageRsp(val result: Int, val status: Int, val page: FansClubBean) : Msg(MsgMinType.USER_PAGE_RSP)

    class POpenUpFanClubReq(val uid: Long, val anchorUid: Long, val liveId: String, val opt: Int) : Msg(MsgMinType.OPEN_UP_REQ)

    /**
     * The fields match FansClubUserOpenEvent one for one and in the same order.
     */
    class POpenUpFanClubRsp(val result: Int, val status: Int, val opt: Int, val clubName: String, val url: String,
                            val level: Int, val expire: Long, val retMsg: String) : Msg(MsgMinType.OPEN_UP_RSP)

    class PQueryMedalListReq(val uid: Long, val anchorUid: Long) : Msg(MsgMinType.MEDAL_LIST_REQ)

    class PQueryMedalListRsp(val result: Int, val medals: List<FansMedal>) : Msg(MsgMinType.MEDAL_LIST_RSP)

    /**
     * Answered by POptMedalRsp (min type 10).
     */
    class POptMedalReq(val uid: Long, val anchorUid: Long, val opt: Int) : Msg(MsgMinType.OPT_MEDAL_REQ)

    class POptMedalRsp(val result: Int, val opt: Int, val retMsg: String) : Msg(MsgMinType.OPT_MEDAL_RSP)

    /** The viewer's gold diamonds do not cover the club. */
    class PNeedRechargeBC(val uid: Long) : Msg(MsgMinType.NEED_RECHARGE_BC)

    class PUserLevelUpBC(val uid: Long, val level: Int) : Msg(MsgMinType.LEVEL_UP_BC)

    /** A viewer in the channel joined the anchor's club. */
    class PUserOpenUpBC(val nick: String, val clubName: String) : Msg(MsgMinType.USER_OPEN_UP_BC)

    /**
     * Only answers and broadcasts are listed; requests are left out, since this code only sends
     * them.
     */
    fun registerProtocols() {
        ICoreManagerBase.getEntCore().registerProtocols(PQueryFanClubRelatRsp::class.java, PMobUserFanclubPageRsp::class.java,
                POpenUpFanClubRsp::class.java, PQueryMedalListRsp::class.java, POptMedalRsp::class.java,
                PNeedRechargeBC::class.java, PUserLevelUpBC::class.java, PUserOpenUpBC::class.java)
    }
}
