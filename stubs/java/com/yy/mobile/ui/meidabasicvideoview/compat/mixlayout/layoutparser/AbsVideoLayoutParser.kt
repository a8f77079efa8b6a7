// Stand-in for the host's video layout parser base: where a stream's video view and mic sites go.
package com.yy.mobile.ui.meidabasicvideoview.compat.mixlayout.layoutparser

import android.content.Context
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoRect
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite

abstract class AbsVideoLayoutParser {
    abstract fun intercept(videoSizeInfo: VideoSizeInfo?): Boolean

    abstract fun calculateVideoViewRect(context: Context, videoSizeInfo: VideoSizeInfo?): VideoRect

    abstract fun calculateMediaVideoViewSiteCompat(context: Context, videoSizeInfo: VideoSizeInfo?): List<MediaVideoViewSite>?
}
