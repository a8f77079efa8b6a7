// Stand-in for the host media SDK's video-size dispatcher: the SDK (the start, a test) reports a
// stream's size and every registered listener hears it.
package com.yy.mobile.sdkwrapper.flowmanagement.api.layout.videosize

import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.sdkwrapper.flowmanagement.base.videolayout.videosize.VideoSizeChangeListener
import java.util.concurrent.CopyOnWriteArrayList

class AudienceVideoSizeChangeEventHandler private constructor() {
    private val listeners = CopyOnWriteArrayList<VideoSizeChangeListener>()

    fun addListener(listener: VideoSizeChangeListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: VideoSizeChangeListener) {
        listeners.remove(listener)
    }

    fun notifyVideoSizeChanged(info: VideoSizeInfo?) = listeners.forEach { it.onVideoSizeChanged(info) }

    companion object {
        private val instance = AudienceVideoSizeChangeEventHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
