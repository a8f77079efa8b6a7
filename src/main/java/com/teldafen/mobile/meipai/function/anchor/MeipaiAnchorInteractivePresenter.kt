/*
 * getShareInfo asks MeipaiShareInfoManager for the logged-in user's share info on the io
 * scheduler. The view then shows the share sheet on the main thread, and the callback only logs
 * whether the share worked.
 */
package com.teldafen.mobile.meipai.function.anchor

import com.teldafen.mobile.meipai.api.YYShareCallback
import com.teldafen.mobile.meipai.share.MeipaiShareInfoManager
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The anchor toolbar's presenter: the share info of the anchor (the logged-in user) for the share sheet. */
class MeipaiAnchorInteractivePresenter : MvpPresenter<MeiPaiAnchorInteractiveComponent>() {

    /**
     * Disposed in onDestroy, so a request still running then never reaches the view.
     */
    private val disposable = CompositeDisposable()

    fun getShareInfo() {
        disposable.add(MeipaiShareInfoManager.requestShareInfo(LoginUtil.getUid())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                view?.showShareDialog(info, object : YYShareCallback {
                    // Both callbacks log the info the sheet was opened with, captured from the
                    // emitted value.
                    override fun onShareSuccess() = MLog.info(TAG, "shared: $info")

                    override fun onShareFail() = MLog.info(TAG, "share failed: $info")
                })
            }, { MLog.error(TAG, "getShareInfo error: $it") }))
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    companion object {
        const val TAG = "MeipaiAnchorInteractivePresenter"
    }
}
