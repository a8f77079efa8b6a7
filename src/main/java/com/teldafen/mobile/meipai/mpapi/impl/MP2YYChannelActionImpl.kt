/*
 * Carries out channel actions for this app. Queries about the current channel (its activity,
 * whether the user is in a channel, leaving, and the channel list) all go to the
 * MI2YYChannelActionImpl object. instance() instead builds a MeiPaiChannelBuilder whose join first
 * records an entry statistic.
 */
package com.teldafen.mobile.meipai.mpapi.impl

import android.app.Activity
import android.content.Context
import com.teldafen.mobile.meipai.api.MP2YYChannelAction
import com.teldafen.mobile.meipai.channel.statistic.MPAudienceLiveStatistic
import com.yy.mobile.baseapi.Union2YYChannelAction
import com.yy.mobile.baseapi.Union2YYChannelIntent
import com.yy.mobile.union.api.impl.UnionChannelActionImpl
import com.yy.mobile.util.log.MLog
import com.yy.yyapi.MI2YYChannelActionImpl

class MP2YYChannelActionImpl : MP2YYChannelAction, Union2YYChannelIntent, Union2YYChannelAction {

    class MeiPaiChannelBuilder(sid: Long, ssid: Long) : UnionChannelActionImpl.ChannelIntentBuilderImpl(sid, ssid) {
        override fun joinChannel(activity: Activity?) {
            MLog.info("MP2YYChannelAction", "joinchannel builder = $this")
            // The statistic is recorded using the builder's from value before the base class
            // performs the join.
            MPAudienceLiveStatistic.enterLiveRoomFrom(from)
            super.joinChannel(activity)
        }
    }

    private val delegate = MI2YYChannelActionImpl

    override fun instance(sid: Long, ssid: Long): Union2YYChannelIntent.ChannelIntentBuilder {
        // Each new builder is seeded with from(-1) before it is returned.
        return MeiPaiChannelBuilder(sid, ssid).from(-1) as Union2YYChannelIntent.ChannelIntentBuilder
    }

    override fun getChannelActivity(): Context? = delegate.getChannelActivity()

    override fun isInChannel(): Boolean = delegate.isInChannel()

    override fun leaveChannel() {
        delegate.leaveChannel()
    }

    override fun setChannelList(channelList: String?) {
        delegate.setChannelList(channelList)
    }
}
