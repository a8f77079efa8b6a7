// Stand-in for the host's channel-join API: a builder for one channel that joins it.
package com.yy.mobile.baseapi

import android.app.Activity

interface Union2YYChannelIntent {
    fun instance(sid: Long, ssid: Long): ChannelIntentBuilder

    interface ChannelIntentBuilder {
        /** Sets the entry source reported with the join. */
        fun from(from: Int): ChannelIntentBuilder
        fun joinChannel(activity: Activity?)
    }
}
