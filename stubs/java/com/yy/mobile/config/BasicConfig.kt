// Stand-in for the host's app config: the app context (the running Application unless the start sets one).
package com.yy.mobile.config

import android.app.ActivityThread
import android.content.Context

class BasicConfig private constructor() {
    private var context: Context? = null
    var rootDir: String = ""

    var appContext: Context
        get() = context ?: ActivityThread.currentApplication()
        set(value) { context = value.applicationContext }

    companion object {
        private val INSTANCE = BasicConfig()
        @JvmStatic fun getInstance() = INSTANCE
    }
}
