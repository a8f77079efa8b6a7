/*
 * Each request method wraps its arguments in an MPFansclubProtocol request and sends it with
 * sendEntRequest. Construction registers the protocols and binds an EventBinder, which feeds every
 * received protocol to onReceive. onReceive keeps only this module's max type and posts one RxBus
 * event per answer or broadcast.
 */
package com.teldafen.mobile.meipai.fansclub.core

import com.teldafen.mobile.meipai.chat.codec.MPCMTextCreator
import com.teldafen.mobile.meipai.fansclub.common.OnUserOpenUpNotice
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PMobUserFanclubPageRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PNeedRechargeBC
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POpenUpFanClubRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POptMedalRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryFanClubRelatRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryMedalListRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PUserLevelUpBC
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PUserOpenUpBC
import com.teldafen.mobile.meipai.fansclub.event.FanClubRelatRspEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubBasicInfoEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubMedalListEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenNeedRecharge
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserLevelUpNotify
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOptMedalEvent
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IEntClient_onReceive_EventArgs
import com.yy.mobile.util.log.MLog
import com.yymobile.core.AbstractBaseCore

/**
 * 粉丝团: sends the fans-club requests over the ent link and turns every answer or broadcast into a
 * fansclub event on RxBus (the page answer is posted as its FansClubBean).
 */
@DartsRegister(dependent = IMPFansclubCore::class)
class MPFansclubCoreImpl : AbstractBaseCore(), IMPFansclubCore {

    companion object {
        const val TAG = "MPFansclubCoreImpl"
    }

    // Declared before init: initialisers run in order, so a later `= null` would drop the binder made there.
    private var mMPFansclubCoreImplSniperEventBinder: EventBinder? = null

    /**
     * Runs at construction, so the protocol classes are registered and the receive subscription
     * exists before any request is sent.
     */
    init {
        MPFansclubProtocol.registerProtocols()
        onEventBind()
    }

    override fun onEventBind() {
        super.onEventBind()
        // The binder is made once and reused; its own flag turns a repeat bindEvent into a no-op,
        // so calling onEventBind again does not subscribe twice.
        if (mMPFansclubCoreImplSniperEventBinder == null) {
            mMPFansclubCoreImplSniperEventBinder = `MPFansclubCoreImpl$$EventBinder`()
        }
        mMPFansclubCoreImplSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()
        // Does nothing when no binder exists.
        mMPFansclubCoreImplSniperEventBinder?.unBindEvent()
    }

    override fun onQueryFanClubRelatdReq(anchorUid: Long) {
        sendEntRequest(MPFansclubProtocol.PQueryFanClubRelatReq(anchorUid))
    }

    override fun onMobUserFanclubPageReq(uid: Long, anchorUid: Long) {
        sendEntRequest(MPFansclubProtocol.PMobUserFanclubPageReq(uid, anchorUid))
    }

    override fun onOpenUpFanClubReq(anchorUid: Long, liveId: String, opt: Int) {
        // Unlike the other requests, the uid is not a parameter: the current user's uid from
        // LoginUtil is always sent.
        sendEntRequest(MPFansclubProtocol.POpenUpFanClubReq(LoginUtil.getUid(), anchorUid, liveId, opt))
    }

    override fun onQueryMedalListReq(uid: Long, anchorUid: Long) {
        sendEntRequest(MPFansclubProtocol.PQueryMedalListReq(uid, anchorUid))
    }

    override fun onOptMedalReq(uid: Long, anchorUid: Long, opt: Int) {
        sendEntRequest(MPFansclubProtocol.POptMedalReq(uid, anchorUid, opt))
    }

    /**
     * Called by the binder for every ent receive event; other modules' protocols share that
     * stream, hence the max-type check.
     */
    @BusEvent
    fun onReceive(busEventArgs: IEntClient_onReceive_EventArgs) {
        val protocol = busEventArgs.protocol
        if (protocol.maxType != MPFansclubProtocol.MsgMaxType.MSG_MAX_FANSCLUB_MEIPAI) return
        // Every accepted protocol is logged by class name, including types that match no branch
        // below and so post nothing.
        MLog.info(TAG, "receive ${protocol.javaClass.simpleName}")
        val bus = RxBus.getDefault()
        // Each answer becomes one event carrying its result; the open and medal answers are posted
        // whatever the result, and listeners check it, as the join sheet and the medal panel do.
        when (protocol) {
            is PQueryFanClubRelatRsp -> bus.post(FanClubRelatRspEvent(protocol.status))
            is PMobUserFanclubPageRsp -> if (protocol.result == 0) {
                // Posted only when result is 0: the membership status event first, then the
                // FansClubBean itself; a nonzero result posts nothing.
                bus.post(FansClubBasicInfoEvent(protocol.status))
                bus.post(protocol.page)
            }
            is POpenUpFanClubRsp -> bus.post(FansClubUserOpenEvent(protocol.result, protocol.status, protocol.opt,
                    protocol.clubName, protocol.url, protocol.level, protocol.expire, protocol.retMsg))
            is PQueryMedalListRsp -> bus.post(FansClubMedalListEvent(protocol.result, protocol.medals))
            is POptMedalRsp -> bus.post(FansClubUserOptMedalEvent(protocol.result, protocol.opt, protocol.retMsg))
            // Broadcasts to one user reach only that user.
            is PNeedRechargeBC -> if (protocol.uid == LoginUtil.getUid()) bus.post(FansClubOpenNeedRecharge())
            is PUserLevelUpBC -> if (protocol.uid == LoginUtil.getUid()) bus.post(FansClubUserLevelUpNotify(protocol.level))
            is PUserOpenUpBC -> {
                // This broadcast goes to the whole club, so every receiver builds the welcome text
                // from the joiner's nick and club name and passes it, with a new MPCMTextCreator,
                // to OnUserOpenUpNotice.
                OnUserOpenUpNotice("欢迎 ${protocol.nick} 加入后援会「${protocol.clubName}」").invoke(MPCMTextCreator())
            }
        }
    }
}
