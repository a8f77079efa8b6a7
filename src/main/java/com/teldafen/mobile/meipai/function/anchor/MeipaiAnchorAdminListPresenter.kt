/*
 * Loads the admin list in two hops. It first sends an AdminListReq for the current top sid, with
 * the logged-in uid as the anchor, then fetches the simple user info of each returned uid. The
 * result reaches the view on the main thread.
 */
package com.teldafen.mobile.meipai.function.anchor

import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPSimpleUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/** Asks the server for the admins of the anchor's channel, then for their info, and lists them. */
class MeipaiAnchorAdminListPresenter : MvpPresenter<MeipaiAnchorAdminListComponent>() {

    class AdminListReq(val topSid: Long, val anchorUid: Long)

    class AdminListResp(val adminUids: List<Long>)

    /**
     * Holds the running request so onDestroy can drop it; once disposed, anything added later is
     * disposed at once.
     */
    private val disposable = CompositeDisposable()

    fun requestListOfUserInfo() {
        val req = AdminListReq(ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid, LoginUtil.getUid())
        disposable.add(ICoreManagerBase.getEntCore().sendAsSingle(AdminListResp::class.java, req)
            .flatMap {
                // With no admins, the info request is skipped and the view gets an empty list.
                if (it.adminUids.isEmpty()) Single.just(emptyList<MPSimpleUserInfo>())
                else MeiPaiUserInfoCore.requestListOfSimpleUserInfo(it.adminUids)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.updateRecyclerView(it) }, { MLog.error(TAG, "admin list error: $it") }))
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    companion object {
        const val TAG = "MeipaiAnchorAdminListPresenter"
    }
}
