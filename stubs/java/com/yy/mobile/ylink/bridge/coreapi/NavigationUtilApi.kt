// Stand-in for the host's navigation API. The host's web pages are not rebuilt: it records each page it is
// asked to open (in `opened`) and logs it.
package com.yy.mobile.ylink.bridge.coreapi

import android.app.Activity
import com.yy.mobile.util.log.MLog

class NavigationUtilApi {
    val opened: MutableList<String?> = mutableListOf()

    @JvmOverloads
    fun toJSSupportedWebView(activity: Activity?, url: String?, title: String? = null) {
        opened += url
        MLog.info("NavigationUtilApi", "open web page $url ($title)")
    }
}
