// Stand-in for the host's media video core: where the first mic's video frame is; the start
// registers MediaVideoBasicCore, which only remembers it.
package com.yy.mobile.ui.meidabasicvideoview.uicore

import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite

interface IMediaVideoBasicCore {
    fun setFirstVideoViewFrame(site: MediaVideoViewSite)
}

class MediaVideoBasicCore : IMediaVideoBasicCore {
    var firstFrame: MediaVideoViewSite? = null
        private set

    override fun setFirstVideoViewFrame(site: MediaVideoViewSite) {
        firstFrame = site
    }
}
