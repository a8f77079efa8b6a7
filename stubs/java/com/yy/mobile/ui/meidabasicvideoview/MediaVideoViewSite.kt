// Stand-in for the host's video site: where one mic's video sits on the screen, in pixels.
package com.yy.mobile.ui.meidabasicvideoview

class MediaVideoViewSite(val left: Int, val top: Int, val width: Int, val height: Int) {
    override fun toString() = "MediaVideoViewSite(left=$left, top=$top, width=$width, height=$height)"
}
