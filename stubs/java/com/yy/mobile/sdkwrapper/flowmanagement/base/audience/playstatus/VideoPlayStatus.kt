// Stand-in for the host player's play states.
package com.yy.mobile.sdkwrapper.flowmanagement.base.audience.playstatus

enum class VideoPlayStatus { LOADING, PLAYING, STOP }
