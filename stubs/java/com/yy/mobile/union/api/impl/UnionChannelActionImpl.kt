// Stand-in for the host's channel-join implementation: its builder hands the join to the host's
// channel (MI2YYChannelActionImpl).
package com.yy.mobile.union.api.impl

import android.app.Activity
import com.yy.mobile.baseapi.Union2YYChannelIntent
import com.yy.yyapi.MI2YYChannelActionImpl

class UnionChannelActionImpl {
    open class ChannelIntentBuilderImpl(val sid: Long, val ssid: Long) : Union2YYChannelIntent.ChannelIntentBuilder {
        var from = 0

        override fun from(from: Int): Union2YYChannelIntent.ChannelIntentBuilder {
            this.from = from
            return this
        }

        override fun joinChannel(activity: Activity?) {
            MI2YYChannelActionImpl.join(sid, ssid, from, activity)
        }

        override fun toString() = "ChannelIntentBuilder(sid=$sid, ssid=$ssid, from=$from)"
    }
}
