// Stand-in for the host's anchor exit hook (see AnchorLiveViewModule.onAnchorExit).
package com.yy.mobile.pluginstartlive.exitinterceptor

import android.content.Context
import android.support.v4.app.FragmentManager

interface ExitInterceptor {
    /** Higher levels are asked first. */
    var level: Int

    /** True holds the exit; [onExit] then closes the room when the interceptor is done. */
    fun intercept(onExit: () -> Unit, fragmentManager: FragmentManager, context: Context): Boolean
}
