// Stand-in for the host's activity tracker: answers the foreground activity, which the host
// stand-ins keep in one place (GlobalActivityManager).
package com.yy.mobile.util.activity

import android.app.Activity
import com.yy.mobile.ui.activity.GlobalActivityManager

object YYActivityManager {
    @JvmStatic
    fun getCurrentActivity(): Activity? = GlobalActivityManager.getCurrentActivity()
}
