// Stand-in for the host's Handler that logs, instead of throwing, what a message's callback throws.
package com.yy.mobile.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.yy.mobile.util.log.MLog

open class SafeDispatchHandler(looper: Looper) : Handler(looper) {
    override fun dispatchMessage(msg: Message) {
        try {
            super.dispatchMessage(msg)
        } catch (e: Exception) {
            MLog.error("SafeDispatchHandler", e)
        }
    }
}
