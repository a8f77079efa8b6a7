/*
 * Claims the host's personal-page path and reads a numeric uid from the uri's query. It then looks
 * up the plug-in user id for that uid and, on the main thread, opens the page through the host's
 * ApiBridge action.
 */
package com.teldafen.mobile.meipai.route

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.facade.Postcard
import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * Takes the host's personal-page route over: the uid in the uri is turned into the plug-in's user
 * id and the host is asked to open the plug-in's personal page for it.
 */
class PersonalPageActivityRouteInterceptor : MPRouteInterceptor.MPBusinessRouter {

    companion object {
        const val TAG = "PersonalPageRoute"
        /** The host's personal-page route, in the form MPRouteInterceptor builds from a uri. */
        const val PERSONAL_PAGE_PATH = "/Personal/Page"
    }

    override fun handleUri(): String = PERSONAL_PAGE_PATH

    @SuppressLint("CheckResult")
    override fun goto_(uri: String, postcard: Postcard?, context: Context) {
        // A missing uid, or one that is not a whole number such as uid=abc, becomes null, and the
        // route ends after a log line.
        val uid = Uri.parse(uri).getQueryParameter("uid")?.toLongOrNull()
        if (uid == null) {
            MLog.info(TAG, "no uid in $uri")
            return
        }
        MeiPaiUserInfoCore.requestMPUid(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { info ->
                val api = ApiBridge.getApi(YY2MPEnterPersonalPageAction::class.java)
                // When the host exposes no such action, the answer is dropped without a log line.
                if (api != null) {
                    val bundle = Bundle()
                    // The plug-in id travels under the mpUserId key; a failed lookup goes to the
                    // error consumer instead.
                    bundle.putLong("mpUserId", info.mpuid)
                    api.enterPersonalPageAction(context, bundle)
                }
            }, RxUtils.errorConsumer(TAG))
    }
}
