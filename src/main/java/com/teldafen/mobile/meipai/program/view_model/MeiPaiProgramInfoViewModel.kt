/*
 * Gathers the info bar's state into LiveData fields. Each request method sends one query and posts
 * the answer, while bus subscriptions made in init post popularity, fans-club, leave-channel and
 * follow-change events. Every subscription goes into one CompositeDisposable that onCleared
 * clears. The anchor that gets queried comes from anchorId, which is read at each call and
 * switches on the start-live flag, so setMIsFromStartLive must run before any request that should
 * use the logged-in user.
 */
package com.teldafen.mobile.meipai.program.view_model

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.teldafen.mobile.meipai.guard.protocol.event.MPTopGuardChangeEvent
import com.teldafen.mobile.meipai.program.core.MPPopularityAndTimesEvent
import com.teldafen.mobile.meipai.program.core.PopularityAndTimesReceiver
import com.teldafen.mobile.meipai.program.entity.AudienceEntity
import com.teldafen.mobile.meipai.program.entity.PopularityEntity
import com.teldafen.mobile.meipai.subscribe.MeipaiSubscribeCore
import com.teldafen.mobile.meipai.subscribe.event.SubscribeChangeEvent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPBasicUserInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The live room's info bar data (anchor, follow state, audience, popularity, guards), shared by the
 * activity's components. Answers and bus events are delivered on the main thread.
 */
class MeiPaiProgramInfoViewModel : ViewModel() {
    /**
     * Collects every request and bus subscription so that onCleared can end them all together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays false until setMIsFromStartLive is called, so by default anchorId means the top mic.
     */
    private var mIsFromStartLive = false

    /** The anchor of the bar: the logged-in user on the anchor side, else the channel's top mic. */
    val anchorId: Long?
        get() = if (mIsFromStartLive) LoginUtil.getUid() else ICoreManagerBase.getChannelLinkCore().currentTopMicId

    /** Popularity from anchor info is shown only until the first broadcast arrived. */
    var mHasReceivePopularityBroadcast = false

    /** The viewer's guard of this anchor, from the last guard query. */
    var guardInfomation: MeiPaiRoomInfo.GuardInfoResp? = null

    val mAnchorInfo = MutableLiveData<MPBasicUserInfo>()
    val mAnchorFollowStatus = MutableLiveData<Boolean>()
    val mAudienceList = MutableLiveData<List<AudienceEntity>>()
    val mPopularityAndTimes = MutableLiveData<PopularityEntity>()
    /**
     * Set only when subscribeAnchor succeeds, and only ever to true.
     */
    val mIsSubscribe = MutableLiveData<Boolean>()
    val mEventIsSubscribe = MutableLiveData<Boolean>()
    val mGuardInfo = MutableLiveData<MPTopGuardChangeEvent>()
    /**
     * Only ever set to true, at most once per expiry, as queryUserGuardInfo decides.
     */
    val mIsExpireTip = MutableLiveData<Boolean>()
    val mAnchorLevel = MutableLiveData<Int>()
    /**
     * Set to true on each leave-channel event; nothing here sets it back.
     */
    val mCleanAnchorInfo = MutableLiveData<Boolean>()
    val mFansClubDialogEvent = MutableLiveData<FansClubOpenDialogEvent>()

    init {
        val bus = RxBus.getDefault()
        disposables.add(bus.register(MPPopularityAndTimesEvent::class.java, true).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The flag is raised before the value is posted, so an observer of
                // mPopularityAndTimes already sees it as true.
                mHasReceivePopularityBroadcast = true
                mPopularityAndTimes.value = PopularityEntity(it.popularity, it.times)
            }, RxUtils.errorConsumer(TAG)))
        disposables.add(bus.register(FansClubOpenDialogEvent::class.java, true).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mFansClubDialogEvent.value = it }, RxUtils.errorConsumer(TAG)))
        disposables.add(bus.register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mCleanAnchorInfo.value = true }, RxUtils.errorConsumer(TAG)))
        // A follow of this bar's anchor made elsewhere; the bar's own follow reaches mIsSubscribe only.
        disposables.add(bus.register(SubscribeChangeEvent::class.java, true).filter { it.uid == anchorId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mEventIsSubscribe.value = it.isSubscribe }, RxUtils.errorConsumer(TAG)))
        // A broadcast that came before this view model existed is posted again.
        PopularityAndTimesReceiver.lazyInit()
    }

    fun setMIsFromStartLive(isFromStartLive: Boolean) {
        mIsFromStartLive = isFromStartLive
    }

    fun requestAnchorInfo() {
        // With no anchor known, the request is skipped and the LiveData keeps its last value.
        val uid = anchorId ?: return
        disposables.add(MeiPaiUserInfoCore.requestMPBasicUserInfo(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mAnchorInfo.value = it }, RxUtils.errorConsumer(TAG)))
    }

    fun requestFollowStatus() {
        val uid = anchorId ?: return
        disposables.add(MeipaiSubscribeCore.requestFollowStatus(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mAnchorFollowStatus.value = it.isFollow }, RxUtils.errorConsumer(TAG)))
    }

    fun requestPreAudienceList() {
        val request = MeiPaiRoomInfo.AudienceListReq()
        // Unlike the other anchor requests, this one is still sent when anchorId is null, with
        // anchor uid 0.
        request.anchorUid = anchorId ?: 0L
        request.topSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid
        request.subSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.subSid
        disposables.add(ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiRoomInfo.AudienceListResp::class.java, request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                mAudienceList.value = rsp.audiences.map { AudienceEntity(it.face, it.uid, it.consumeTop, it.guardType) }
            }, RxUtils.errorConsumer(TAG)))
    }

    /**
     * The guard entry, and the expiry tip when the viewer's guard of this anchor runs out: once, until
     * the tip's OK drops the guard info held here.
     */
    fun queryUserGuardInfo() {
        val request = MeiPaiRoomInfo.GuardInfoReq()
        request.uid = LoginUtil.getUid()
        request.anchorUid = anchorId ?: 0L
        disposables.add(ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiRoomInfo.GuardInfoResp::class.java, request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                val tip = rsp.myGuardInfo?.expireTip == true && guardInfomation?.myGuardInfo?.expireTip != true
                // Stored before mGuardInfo is posted, so observers that read guardInfomation see
                // this answer.
                guardInfomation = rsp
                mGuardInfo.value = MPTopGuardChangeEvent(rsp.show, rsp.topGuardPic)
                if (tip) mIsExpireTip.value = true
            }, RxUtils.errorConsumer(TAG)))
    }

    /** Follows the anchor from the bar; the answer reaches mIsSubscribe. */
    fun subscribeAnchor() {
        val uid = anchorId ?: return
        disposables.add(MeipaiSubscribeCore.subscribe(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The cache is marked as following (1) before mIsSubscribe is posted; a failure or
                // a non-zero result reaches only the error consumer and changes neither.
                MeiPaiUserInfoCore.updateSubscribeStatusInCache(uid, 1)
                mIsSubscribe.value = true
            }, RxUtils.errorConsumer(TAG)))
    }

    override fun onCleared() {
        super.onCleared()
        // Answers still pending are dropped, so no LiveData is set after the model is cleared.
        disposables.clear()
    }

    companion object {
        const val TAG = "MeiPaiProgramInfoViewModel"
    }
}
