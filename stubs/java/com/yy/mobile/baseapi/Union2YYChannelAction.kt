// Stand-in for the host's channel-state API.
package com.yy.mobile.baseapi

import android.content.Context

interface Union2YYChannelAction {
    fun getChannelActivity(): Context?
    fun isInChannel(): Boolean
    fun leaveChannel()
    fun setChannelList(channelList: String?)
}
