/*
 * Lays out a two-person line stream in portrait. It accepts only vertical streams and places one
 * rectangle across the full screen width, below a fixed top offset. It then splits that rectangle
 * into two side-by-side sites.
 */
package com.teldafen.mobile.meipai.lianmai.parser

import android.content.Context
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoRect
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite
import com.yy.mobile.ui.meidabasicvideoview.compat.mixlayout.layoutparser.AbsVideoLayoutParser

/**
 * The co-host layout in portrait: the mixed stream spans the screen's width below the info bar, at
 * the stream's aspect ratio (two 3:4 halves when the size is unknown); the anchor's mic is the left
 * half, the guest's the right half.
 */
class MeiPaiLineAnchorVideoLayoutParser : AbsVideoLayoutParser() {

    /**
     * Returns false for null size info as well as for non-vertical streams, so the parser declines
     * them.
     */
    override fun intercept(videoSizeInfo: VideoSizeInfo?) = videoSizeInfo?.isVerticalOrientation == true

    override fun calculateVideoViewRect(context: Context, videoSizeInfo: VideoSizeInfo?): VideoRect {
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        // Example: a width of 1080 and a 720x640 stream give 1080*640/720 = 960; the Long product
        // keeps large sizes from overflowing Int.
        val height = if (videoSizeInfo != null && videoSizeInfo.width > 0 && videoSizeInfo.height > 0) {
            (width.toLong() * videoSizeInfo.height / videoSizeInfo.width).toInt()
        } else {
            // An unknown or zero size falls back to 2/3 of the width: 1080 wide gives 720 high,
            // which splits into two 540x720 halves.
            width * 2 / 3
        }
        // The top offset is 96 dp converted to pixels, for example 288 at density 3.
        return VideoRect(0, (TOP_DP * metrics.density).toInt(), width, height)
    }

    override fun calculateMediaVideoViewSiteCompat(context: Context, videoSizeInfo: VideoSizeInfo?): List<MediaVideoViewSite> {
        val rect = calculateVideoViewRect(context, videoSizeInfo)
        val half = rect.width / 2
        return listOf(
            MediaVideoViewSite(rect.left, rect.top, half, rect.height),
            MediaVideoViewSite(rect.left + half, rect.top, rect.width - half, rect.height)
        )
    }

    companion object {
        /** Below the room's info bar. */
        private const val TOP_DP = 96f
    }
}
