// Stand-in for the host's anchor live-room view model: the room's behaviour and background, and the
// exit interceptors that the exit button runs (highest level first) before the room closes, the last
// screenshot and the end reason the live-over page shows, and the preview's taps.
package com.yy.mobile.pluginstartlive

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yymobile.core.media.LiveConfigType

open class AnchorLiveViewModule : ViewModel() {
    val mExitInterceptors: MutableList<ExitInterceptor> = mutableListOf()

    /** The view shown behind the videos; null is the normal room. */
    val backgroundView = MutableLiveData<View?>()

    val curBehave = MutableLiveData<LiveConfigType>().apply { value = LiveConfigType.Normal }

    /** The live's last frame and, when the server ended the live, why; both set by the host at the end. */
    var screenShot: Bitmap? = null
    var endLiveReason: String? = null

    /** A tap on the preview page. */
    val previewCLicked = MutableLiveData<Unit>()

    /** The exit button: the first interceptor that holds the exit gets the exit to run later. */
    fun onAnchorExit(fragmentManager: FragmentManager, context: Context) {
        val exit = { (context as? Activity)?.finish(); Unit }
        if (mExitInterceptors.sortedByDescending { it.level }.none { it.intercept(exit, fragmentManager, context) }) {
            exit()
        }
    }

    companion object {
        /** The room model of [context]'s activity. */
        @JvmStatic fun get(context: Context): AnchorLiveViewModule? =
            (context as? FragmentActivity)?.let { ViewModelProviders.of(it).get(AnchorLiveViewModule::class.java) }
    }
}
