/*
 * Replaces the stock audience loading overlay with a centred label that switches between a loading
 * message and a no-live message as playback status changes. The constructor hides the base text
 * views and adds the label to mLoadingRootView, which must be a RelativeLayout. LOADING and STOP
 * show the overlay, while PLAYING and the first rendered frame hide it. A STOP that passes the mic
 * checks also posts the delayed hideLoading callback, which LOADING, PLAYING and the first frame
 * cancel.
 */
package com.teldafen.mobile.meipai.video

import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.sdkwrapper.flowmanagement.base.audience.playstatus.VideoPlayStatus
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoPlayInfo
import com.yy.mobile.sdkwrapper.flowmanagement.event.audience.FirstFrameRenderNotifyEvent
import com.yy.mobile.sdkwrapper.flowmanagement.internal.audience.nolive.NoLiveManager
import com.yy.mobile.ui.meidabasicvideoview.compat.loading.AudienceVideoLoadingController
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.log.MLog

class MeipaiVideoLoadingController(
    root: View,
    snapshot: String
) :
    AudienceVideoLoadingController(root, snapshot) {

    companion object {
        const val TAG = "MeipaiVideoLoadingController"
    }

    /**
     * The added label; updateText writes to it and does nothing while it is null.
     */
    private var newTextView: TextView? = null
    private var tvView: TextView? = null

    init {
        mTvCodeRateChanging.visibility = View.GONE
        tvView = mRootView.findViewById<TextView>(R.id.tv_audience_video_loading)
        tvView?.visibility = View.GONE
        addViews()
    }

    private fun addViews() {
        val view = TextView(mRootView.context).apply {
            setBackgroundResource(R.drawable.meipai_bg_video_loading_text)
            text = "视频加载中..."
            textSize = 15f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER

            // 140 by 40 dp, converted to pixels for the current screen density.
            val width = ResolutionUtils.convertDpToPixel(140f, mRootView.context).toInt()
            val height = ResolutionUtils.convertDpToPixel(40f, mRootView.context).toInt()

            layoutParams = RelativeLayout.LayoutParams(width, height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        newTextView = view
        (mLoadingRootView as RelativeLayout).addView(view)
    }

    override fun initLoadingImageView() {
        super.initLoadingImageView()
        // Makes the loading image fill its parent in both directions.
        mIvYYLoading.layoutParams.apply {
            width = RelativeLayout.LayoutParams.MATCH_PARENT
            height = RelativeLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onPlayStatusChanged(
        videoPlayInfo: VideoPlayInfo?,
        videoPlayStatus: VideoPlayStatus?
    ) {
        MLog.info(TAG, "onPlayStatusChanged, playStatus: %s, playInfo: %s", videoPlayStatus, videoPlayInfo)
        when (videoPlayStatus) {
            VideoPlayStatus.LOADING -> {
                // A live no-live loading subscription is disposed; the null and isDisposed checks
                // leave an absent or finished one alone.
                if (null != mNoLiveLoadingDisposable && !mNoLiveLoadingDisposable.isDisposed) {
                    mNoLiveLoadingDisposable.dispose()
                }
                // Cancels a callback left pending by an earlier STOP, so that timer cannot fire
                // during this load.
                mLoadingRootView.removeCallbacks(hideLoading)
                showLoading()
            }

            VideoPlayStatus.PLAYING -> {
                hideLoadingDuringPlaying()
            }

            VideoPlayStatus.STOP -> {
                // In a mixed layout, a stop on mic position 1 is ignored. On position 0 the
                // overlay is shown only when NoLiveManager reports the room as currently not live.
                if (videoPlayInfo?.micPos == 1 && videoPlayInfo.isMixLayout) {
                    MLog.info(TAG, "on play stop, is second mic, do nothing!")
                    return
                }
                if (videoPlayInfo?.micPos == 0 && !NoLiveManager.getInstance().isCurrentNoLive()) {
                    MLog.info(TAG, "on play stop, is first mic, but second mic still has stream, do nothing")
                    return
                }
                showLoading()
                // After 5000 ms hideLoading runs unless LOADING, PLAYING or the first frame removes
                // it first.
                mLoadingRootView.postDelayed(hideLoading, 5000)
            }

            else -> {}
        }
    }

    private fun updateText(isLoading: Boolean) {
        newTextView?.text = if (isLoading) "视频加载中..." else "暂无直播"
    }

    private fun hideLoadingDuringPlaying() {
        mLoadingRootView.visibility = View.GONE
        mLoadingRootView.removeCallbacks(hideLoading)
    }

    override fun onFirstFrameSee(event: FirstFrameRenderNotifyEvent?) {
        // The first-frame event can arrive on any thread. On the main thread the overlay is hidden
        // directly; otherwise the work is posted to the main thread through the overlay view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideLoadingDuringPlaying()
        } else {
            mLoadingRootView.post {
                hideLoadingDuringPlaying()
            }
        }
    }

    override fun hideLoading() {
        MLog.info(TAG, "hideLoading called")
        // The overlay stays visible here; only the label switches to the non-loading text.
        mLoadingRootView.visibility = View.VISIBLE
        mIsYYLoadingStart = false
        updateText(false)
    }

    override fun showLoading() {
        // The flag is cleared before the base showLoading runs and the label is reset afterwards,
        // so a repeated LOADING or STOP starts again from the loading message.
        mIsYYLoadingStart = false
        super.showLoading()
        updateText(true)
    }

}
