// Stand-in for the host's sign-in SDK (not rebuilt): the web token of the logged-in account, which
// the start or a test sets; null when none is.
package com.yy.udbauth

object AuthSDK {
    private var webToken: String? = null

    @JvmStatic fun setWebToken(token: String?) { webToken = token }

    @JvmStatic fun getWebToken(): String? = webToken
}
