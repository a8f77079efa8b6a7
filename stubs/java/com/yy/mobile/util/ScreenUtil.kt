// Stand-in for the host's screen helper: the display size of the app's resources.
package com.yy.mobile.util

import android.content.res.Resources

class ScreenUtil private constructor() {
    fun getHeightPixels(): Int = Resources.getSystem().displayMetrics.heightPixels

    companion object {
        private val INSTANCE = ScreenUtil()
        @JvmStatic fun getInstance() = INSTANCE
    }
}
