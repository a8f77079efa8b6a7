// Stand-in for the host's channel: which channel was joined, from where and in which activity.
// Joining connects to nothing; the channel's media and server are not rebuilt.
package com.yy.yyapi

import android.app.Activity
import android.content.Context
import com.yy.mobile.baseapi.Union2YYChannelAction

object MI2YYChannelActionImpl : Union2YYChannelAction {
    /** sid, ssid and entry source of the joined channel, null when in none. */
    var joined: Triple<Long, Long, Int>? = null
        private set
    var channelList: String? = null
        private set
    private var activity: Activity? = null

    fun join(sid: Long, ssid: Long, from: Int, activity: Activity?) {
        joined = Triple(sid, ssid, from)
        this.activity = activity
    }

    override fun getChannelActivity(): Context? = activity

    override fun isInChannel() = joined != null

    override fun leaveChannel() {
        joined = null
        activity = null
    }

    override fun setChannelList(channelList: String?) {
        this.channelList = channelList
    }
}
