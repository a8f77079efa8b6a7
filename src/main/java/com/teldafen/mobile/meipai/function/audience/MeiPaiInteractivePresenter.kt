/*
 * Fetches the channel owner's basic profile and the share payload for the current channel, then
 * asks the view to show a share dialog with them. getShareInfo chooses between the full two-step
 * request and a share-only request, depending on whether an owner profile is cached in
 * basicUserInfo. Only a successful share fills that cache, and clearUserInfo empties it. All
 * requests run on the io scheduler, deliver on the main thread and are held in one
 * CompositeDisposable, which onDestroy disposes after dismissing the share action.
 */
package com.teldafen.mobile.meipai.function.audience

import android.os.Bundle
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.api.YYShareCallback
import com.teldafen.mobile.meipai.api.YYShareInfo
import com.teldafen.mobile.meipai.report.MeipaiReportModule
import com.teldafen.mobile.meipai.share.MeipaiShareInfoManager
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPBasicUserInfo
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.Pair

open class MeiPaiInteractivePresenter : MvpPresenter<MeiPaiInteractiveComponent>() {

    /**
     * Holds both kinds of share request; once it is disposed in onDestroy, any request added later
     * is disposed at once.
     */
    private val disposable = CompositeDisposable()

    private var basicUserInfo: MPBasicUserInfo? = null

    /**
     * Set only if the view and its activity already exist when the presenter is constructed;
     * reading it otherwise throws.
     */
    lateinit var mReportModule: MeipaiReportModule

    init {
        view?.activity?.let{
            mReportModule = MeipaiReportModule(it)
        }
    }

    companion object {
        const val TAG = "MeiPaiInteractivePresenter"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 请求分享数据
     */
    private fun requestShareInfo(): Single<Pair<MPBasicUserInfo, YYShareInfo>> {
        // The profile request runs first, and the share request starts only after it succeeds; a
        // failure in either ends the chain with no pair emitted.
        return MeiPaiUserInfoCore.requestMPBasicUserInfo(ICoreManagerBase.getChannelLinkCore().channelOwUid)
                .flatMap { userInfo ->
                    MeipaiShareInfoManager.requestShareInfo(ICoreManagerBase.getChannelLinkCore().channelOwUid)
                            .map { shareInfo -> Pair(userInfo, shareInfo) }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getShareInfo() {
        // Null means no share has succeeded since creation or since the last clearUserInfo, so the
        // profile is fetched again along with the share data.
        if (basicUserInfo == null) {

            disposable.add(requestShareInfo().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (userInfo, shareInfo) ->
                        MLog.info(TAG,"getShareInfo： userInfo = $userInfo, shareInfo = $shareInfo")
                        showShareDialog(userInfo, shareInfo)
                    }, {
                        MLog.error(TAG, "getShareInfo error: $it")
                    }))

        } else {

            disposable.add(MeipaiShareInfoManager.requestShareInfo(ICoreManagerBase.getChannelLinkCore().channelOwUid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        MLog.info(TAG, "getShareInfo： cacheUserInfo = $basicUserInfo, shareInfo = $it")
                        showShareDialog(basicUserInfo ?: throw NullPointerException(), it)
                    }, {
                        MLog.error(TAG, "getShareInfo error: $it")
                    }))
        }
    }

    private fun showShareDialog(userInfo: MPBasicUserInfo, shareInfo: YYShareInfo) {
        // With no view attached nothing is shown and the callback never runs, so the cache stays
        // as it was.
        view?.showShareDialog(shareInfo, object : YYShareCallback {
            override fun onShareSuccess() {
                // Cache the owner's info so the next share only needs to reload the share data
                basicUserInfo = userInfo
            }

            // A failed share leaves any earlier cached profile in place.
            override fun onShareFail() {
            }
        })
    }

    fun clearUserInfo() {
        basicUserInfo = null
    }

    override fun onDestroy() {
        super.onDestroy()
        ApiBridge.getApi(YY2MPShareAction::class.java)?.dismiss()
        disposable.dispose()
    }

}
