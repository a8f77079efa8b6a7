// Stand-in for the host's popularity broadcast message.
package com.yy.ent.mobile.mp.popularity.server.msg.nano

class MeiPaiPopularity {
    class PopularityBroadcast(var popularity: Int = 0, var times: Int = 0)
}
