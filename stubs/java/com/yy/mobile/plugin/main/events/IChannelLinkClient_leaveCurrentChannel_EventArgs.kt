// Stand-in for the host's bus event posted when the user leaves the current channel.
package com.yy.mobile.plugin.main.events

class IChannelLinkClient_leaveCurrentChannel_EventArgs
