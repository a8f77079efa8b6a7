/*
 * Tests how the video loading controller shows or hides its loading cover as play statuses arrive.
 * LOADING shows the cover, PLAYING hides it, and a STOP while the room has no live shows it with
 * the loading text, which becomes the no-live text later unless a first frame hides the cover. A
 * STOP from the second mic of a mixed stream, or while the no-live flag is off, leaves the cover
 * hidden.
 */
package com.teldafen.mobile.meipai.video

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.sdkwrapper.flowmanagement.base.audience.playstatus.VideoPlayStatus
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoPlayInfo
import com.yy.mobile.sdkwrapper.flowmanagement.event.audience.FirstFrameRenderNotifyEvent
import com.yy.mobile.sdkwrapper.flowmanagement.internal.audience.nolive.NoLiveManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeipaiVideoLoadingControllerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }
    private val controller = MeipaiVideoLoadingController(root, "")
    private val cover = root.findViewById<RelativeLayout>(R.id.rl_audience_video_loading)
    /**
     * The last child of the cover is the text the controller changes.
     */
    private val label = cover.getChildAt(cover.childCount - 1) as TextView

    /**
     * VideoPlayInfo gets the mic position and whether the stream is mixed; the defaults are the
     * first mic of an unmixed stream.
     */
    private fun status(s: VideoPlayStatus, micPos: Int = 0, mix: Boolean = false) = controller.onPlayStatusChanged(VideoPlayInfo(micPos, mix), s)
    /**
     * Advances the main looper's clock, running the controller's delayed steps.
     */
    private fun after(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun loadingPlayingAndStopShowTheirStates() {
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_audience_video_loading).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_code_rate_changing).visibility)
        status(VideoPlayStatus.LOADING)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals("视频加载中...", label.text.toString())
        status(VideoPlayStatus.PLAYING)
        assertEquals(View.GONE, cover.visibility)

        NoLiveManager.getInstance().setCurrentNoLive(true)
        status(VideoPlayStatus.STOP)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals("视频加载中...", label.text.toString())
        // After five seconds the cover stays and only its text changes.
        after(5)
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals("暂无直播", label.text.toString())

        status(VideoPlayStatus.STOP)
        // A first frame after the STOP hides the cover once the delay runs.
        controller.onFirstFrameSee(FirstFrameRenderNotifyEvent())
        after(5)
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun stopOnTheSecondMixedMicOrWhileAStreamRemainsChangesNothing() {
        status(VideoPlayStatus.PLAYING)
        NoLiveManager.getInstance().setCurrentNoLive(true)
        status(VideoPlayStatus.STOP, micPos = 1, mix = true)
        NoLiveManager.getInstance().setCurrentNoLive(false)
        status(VideoPlayStatus.STOP, micPos = 0)
        after(5)
        assertEquals(View.GONE, cover.visibility)
    }
}
