// Stand-in for the host's login state. Sign-in is not rebuilt: the start or a test logs a user in with
// login(...); the union (third-party) token is there only when one of them sets it, else it fails.
package com.yy.mobile.bizmodel.login

import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.util.log.MLog
import io.reactivex.Single

object LoginUtil {
    class Account(val uid: Long, val name: String?, val iconUrl: String?)

    private var account: Account? = null
    private var unionToken: Pair<String, String>? = null
    /** How often the plug-in asked the host to show its login dialog. */
    var loginDialogRequests = 0

    @JvmStatic @JvmOverloads fun login(uid: Long, name: String? = null, iconUrl: String? = null) {
        account = Account(uid, name, iconUrl)
    }

    @JvmStatic fun logout() {
        account = null
        unionToken = null
        RxBus.getDefault().post(IAuthClient_onLogout_EventArgs())
    }

    /** (openId, accessToken), or null for none. */
    @JvmStatic fun setUnionToken(token: Pair<String, String>?) { unionToken = token }

    @JvmStatic fun getUid(): Long = account?.uid ?: 0L
    @JvmStatic fun isLogined(): Boolean = account != null
    @JvmStatic fun getAccountName(): String? = account?.name
    @JvmStatic fun getCurrentAccount(): Account? = account

    @JvmStatic fun showLoginDialog(context: Any?) {
        loginDialogRequests++
        MLog.info("LoginUtil", "login dialog asked for")
    }

    @JvmStatic fun getUnionToken(): Single<Pair<String, String>> = Single.defer {
        unionToken?.let { Single.just(it) } ?: Single.error(IllegalStateException("no union token"))
    }
}
