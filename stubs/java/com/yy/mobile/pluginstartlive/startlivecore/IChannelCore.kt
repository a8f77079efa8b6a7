// Stand-in for the host's start-live channel core: ChannelCore leaves the current channel (the channel
// link forgets it and RxBus gets IChannelLinkClient_leaveCurrentChannel_EventArgs). The host registers it.
package com.yy.mobile.pluginstartlive.startlivecore

import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore

interface IChannelCore {
    fun leaveChannel()
}

class ChannelCore : IChannelCore {
    override fun leaveChannel() {
        (ICoreManagerBase.getChannelLinkCore() as? ChannelLinkCore)?.setChannel(0, 0, 0, 0)
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
    }
}
