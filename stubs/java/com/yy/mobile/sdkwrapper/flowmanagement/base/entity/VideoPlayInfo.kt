// Stand-in for the host player's stream info: the mic position it plays and whether the streams
// are mixed into one layout.
package com.yy.mobile.sdkwrapper.flowmanagement.base.entity

data class VideoPlayInfo(val micPos: Int = 0, val isMixLayout: Boolean = false)
