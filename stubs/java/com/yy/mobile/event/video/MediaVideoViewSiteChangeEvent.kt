// Stand-in for the host's RxBus event: the mic video sites changed.
package com.yy.mobile.event.video

import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite

class MediaVideoViewSiteChangeEvent {
    var firstMicVideoViewSite: MediaVideoViewSite? = null
}
