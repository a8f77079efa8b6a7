/*
 * Checks the anchor video layout controller: a size change sent through the shared size handler
 * resizes and places the audience view, stores the first mic site in the registered media core and
 * posts it once on the RxBus. After release, later size changes neither move the view nor post
 * events.
 */
package com.teldafen.mobile.meipai.lianmai

import android.view.ViewGroup
import android.widget.FrameLayout
import com.teldafen.mobile.meipai.lianmai.controller.MeiPaiLineAnchorVideoLayoutController
import com.yy.mobile.RxBus
import com.yy.mobile.event.video.MediaVideoViewSiteChangeEvent
import com.yy.mobile.sdkwrapper.flowmanagement.api.audience.AudienceVideoView
import com.yy.mobile.sdkwrapper.flowmanagement.api.layout.videosize.AudienceVideoSizeChangeEventHandler
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore
import com.yy.mobile.ui.meidabasicvideoview.uicore.MediaVideoBasicCore
import com.yymobile.core.ICoreManagerBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeiPaiLineAnchorVideoLayoutControllerTest {

    @Test
    fun aSizeChangeLaysTheVideoOutAndPostsTheFirstMicSiteUntilReleased() {
        val context = RuntimeEnvironment.getApplication()
        val media = MediaVideoBasicCore().also { ICoreManagerBase.register(IMediaVideoBasicCore::class.java, it) }
        val events = RxBus.getDefault().register(MediaVideoViewSiteChangeEvent::class.java, false).test()
        val view = AudienceVideoView(context).apply { layoutParams = FrameLayout.LayoutParams(10, 10) }
        val controller = MeiPaiLineAnchorVideoLayoutController(view)
        // 720 by 640 counts as vertical here, so the view spans the screen width, sits 96 dp from
        // the top and gets height width*640/720; on a 1080 px wide screen that is 960.
        val info = VideoSizeInfo(720, 640)

        AudienceVideoSizeChangeEventHandler.getInstance().notifyVideoSizeChanged(info)
        val width = context.resources.displayMetrics.widthPixels
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        assertTrue(info.isVerticalOrientation)
        assertEquals(listOf(0, (96 * context.resources.displayMetrics.density).toInt(), width, width * 640 / 720),
            listOf(lp.leftMargin, lp.topMargin, lp.width, lp.height))
        val site = media.firstFrame!!
        // The first mic site starts at the left edge and covers half the screen width.
        assertEquals(listOf(0, width / 2), listOf(site.left, site.width))
        assertEquals(site, events.values().single().firstMicVideoViewSite)

        controller.release()
        // A 100 by 100 size after release leaves the height and the single posted event unchanged.
        AudienceVideoSizeChangeEventHandler.getInstance().notifyVideoSizeChanged(VideoSizeInfo(100, 100))
        assertEquals(width * 640 / 720, view.layoutParams.height)
        assertEquals(1, events.valueCount())
    }
}
