// Stand-in for the host's live-room parameters: the channel and its template function ("default" if unknown).
package com.duowan.mobile.basemedia.watchlive.template

interface IChannelBaseParam {
    val function: String
    val sid: Long
    val ssid: Long
}
