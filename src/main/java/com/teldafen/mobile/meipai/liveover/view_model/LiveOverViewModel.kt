/*
 * Loads the live-over page's data, with each request posting its answer into a LiveData on the
 * main thread. All requests share one disposable container, which is cleared with the view model.
 * The anchor path uses its own uid and act id. The viewer path asks for the anchor's card info and
 * the current video info at once, then uses that video's act id for the statistics request.
 */
package com.teldafen.mobile.meipai.liveover.view_model

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.graphics.Bitmap
import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.teldafen.mobile.meipai.liveover.entity.LiveOverEntity
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The live-over page's data: the ended live's statistics, the anchor's card info, the background
 * (the live's last screenshot) and, for a viewer, the act id of the live that was watched.
 */
class LiveOverViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    val mLiveOverData = MutableLiveData<LiveOverEntity>()
    val mAnchorInfo = MutableLiveData<MPPersonalCardUserInfo>()
    val mBgResource = MutableLiveData<Bitmap>()
    /**
     * Set only by the viewer path, just before that path's statistics request is sent.
     */
    var mAudienceActId: String? = null

    /** The anchor's own ended live (the logged-in user's current live). */
    fun requestLiveOverData() {
        // Without an anchor core or current anchor info, the act id is empty and the request is
        // sent anyway.
        val actId = ICoreManagerBase.getCore(IAnchorLiveCore::class.java)?.currentAnchorInfo?.actid ?: ""
        requestLiveOverData(LoginUtil.getUid(), actId)
    }

    private fun requestLiveOverData(anchorUid: Long, actId: String) {
        val request = MeiPaiRoomInfo.LiveOverReq()
        // The requester is always the logged-in user, while anchorUid may be someone else on the
        // viewer path.
        request.uid = LoginUtil.getUid()
        request.anchorUid = anchorUid
        request.actId = actId
        disposables.add(ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiRoomInfo.LiveOverResp::class.java, request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Errors are only logged, so mLiveOverData keeps its last value.
                mLiveOverData.value = LiveOverEntity(it.duration, it.popularity, it.diamondNum, it.newAttention)
            }, RxUtils.errorConsumer(TAG)))
    }

    fun requestAnchorInfo(uid: Long) {
        disposables.add(MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(uid).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mAnchorInfo.value = it }, RxUtils.errorConsumer(TAG)))
    }

    /**
     * A viewer's page: the live of the channel just left (its act id, the viewer's watch statistics)
     * and its anchor.
     */
    fun requestAudienceActIdNoChannel() {
        // Read once, at call time; both the anchor info and the statistics use this uid.
        val anchorUid = ICoreManagerBase.getChannelLinkCore().currentTopMicId
        // Runs alongside the video-info query below, so either LiveData may fill first.
        requestAnchorInfo(anchorUid)
        disposables.add(MPVideoInfoMgr.queryCurrentVideoInfo().observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mAudienceActId = it.actid
                requestLiveOverData(anchorUid, it.actid)
            }, RxUtils.errorConsumer(TAG)))
    }

    fun setLiveOverBackGroundResource(bitmap: Bitmap?) {
        // Sets the value directly, so it must be called on the main thread; a null bitmap is
        // posted as it is.
        mBgResource.value = bitmap
    }

    override fun onCleared() {
        super.onCleared()
        // Later answers are dropped instead of writing into a cleared model.
        disposables.clear()
    }

    companion object {
        const val TAG = "LiveOverViewModel"
    }
}
