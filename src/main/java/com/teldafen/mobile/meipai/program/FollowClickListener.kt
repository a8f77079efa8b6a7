/*
 * Debounces taps with elapsedRealtime. It then either asks the component's view model to follow
 * the anchor, or fetches the anchor's chat info and hands it to AnchorInfoConsumer on the main
 * thread.
 */
package com.teldafen.mobile.meipai.program

import android.os.SystemClock
import android.view.View
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The bar's follow button: a viewer who does not follow the anchor follows; a follower, or the anchor,
 * opens the fans club (AnchorInfoConsumer) with the anchor's chat info. Taps within a second of the
 * last one are ignored.
 */
class FollowClickListener(val component: MeiPaiProgramInfoComponent) : View.OnClickListener {
    /**
     * Starting at -1000 lets the first tap through even when elapsedRealtime is small: at 500, 500
     * - (-1000) = 1500, which is not below 1000.
     */
    private var lastClickTime = -CLICK_INTERVAL

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < CLICK_INTERVAL) return
        lastClickTime = now
        // The tap time is stored before this check, so a tap made while there is no view model
        // still blocks taps for the next second.
        val viewModel = component.mViewModel ?: return
        if (component.isAudience && component.mSubscribeStatus != 1) {
            viewModel.subscribeAnchor()
        } else {
            MeiPaiUserInfoCore.requestChatUserInfo(viewModel.anchorId ?: return)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AnchorInfoConsumer(this), RxUtils.errorConsumer(TAG))
        }
    }

    companion object {
        const val TAG = "FollowClickListener"
        const val CLICK_INTERVAL = 1000L
    }
}
