// Stand-in for the host's anchor live-room view model: the room's behaviour and background, and the
// exit interceptors that the exit button runs (highest level first) before the room closes.
package com.yy.mobile.pluginstartlive

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.support.v4.app.FragmentManager
import android.view.View
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yymobile.core.media.LiveConfigType

open class AnchorLiveViewModule : ViewModel() {
    val mExitInterceptors: MutableList<ExitInterceptor> = mutableListOf()

    /** The view shown behind the videos; null is the normal room. */
    val backgroundView = MutableLiveData<View?>()

    val curBehave = MutableLiveData<LiveConfigType>().apply { value = LiveConfigType.Normal }

    /** The exit button: the first interceptor that holds the exit gets the exit to run later. */
    fun onAnchorExit(fragmentManager: FragmentManager, context: Context) {
        val exit = { (context as? Activity)?.finish(); Unit }
        if (mExitInterceptors.sortedByDescending { it.level }.none { it.intercept(exit, fragmentManager, context) }) {
            exit()
        }
    }
}
