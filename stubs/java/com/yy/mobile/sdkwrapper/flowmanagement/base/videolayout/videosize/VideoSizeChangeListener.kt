// Stand-in for the host media SDK's video-size callback.
package com.yy.mobile.sdkwrapper.flowmanagement.base.videolayout.videosize

import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo

interface VideoSizeChangeListener {
    fun onVideoSizeChanged(videoSizeInfo: VideoSizeInfo?)
}
