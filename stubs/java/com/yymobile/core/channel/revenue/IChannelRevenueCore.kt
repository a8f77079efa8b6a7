// Stand-in for the host's channel revenue core: the medal entries a package gift carries.
package com.yymobile.core.channel.revenue

interface IChannelRevenueCore {
    val medalInfo: Map<String, String>
}
