// Stand-in for the host media SDK's video values: a stream's size and a rect to lay a video view out in.
package com.yy.mobile.sdkwrapper.flowmanagement.base.entity

class VideoSizeInfo(val width: Int, val height: Int, var isVerticalOrientation: Boolean = false)

class VideoRect(val left: Int, val top: Int, val width: Int, val height: Int, val videoScaleMode: Int = 0) {
    override fun toString() = "VideoRect(left=$left, top=$top, width=$width, height=$height)"
}
