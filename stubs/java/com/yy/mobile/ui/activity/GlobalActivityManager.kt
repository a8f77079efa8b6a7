// Stand-in for the host's foreground-activity tracker; the host (the start, a test) sets the activity.
package com.yy.mobile.ui.activity

import android.app.Activity
import java.lang.ref.WeakReference

object GlobalActivityManager {
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun setCurrentActivity(activity: Activity?) {
        current = activity?.let { WeakReference(it) }
    }

    @JvmStatic
    fun getCurrentActivity(): Activity? = current?.get()
}
