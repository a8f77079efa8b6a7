// Stand-in for the host's event a viewer posts (PluginBus) before leaving the live channel.
package com.duowan.mobile.entlive.events

data class IMicAudienceClient_onPreLeaveChannel_EventArgs(val isLeave: Boolean)
