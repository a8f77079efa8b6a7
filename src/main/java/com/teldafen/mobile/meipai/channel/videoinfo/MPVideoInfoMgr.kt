/*
 * Builds a VideoInfoReq from a channel's top and sub ids and sends it through the ent core,
 * returning a Single of the answer. queryCurrentVideoInfo takes those ids from the channel link
 * core's current channel.
 */
package com.teldafen.mobile.meipai.channel.videoinfo

import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single

object MPVideoInfoMgr {

    /**
     * The video info of channel [sid]/[ssid]: whether it is live, and its act id.
     */
    fun queryVideoInfo(sid: Long, ssid: Long): Single<MeiPaiVideoList.VideoInfo> {
        val request = MeiPaiVideoList.VideoInfoReq()
        request.topSid = sid
        request.subSid = ssid
        return ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiVideoList.VideoInfo::class.java, request)
    }

    fun queryCurrentVideoInfo(): Single<MeiPaiVideoList.VideoInfo> {
        val channel = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
        return queryVideoInfo(channel.topSid, channel.subSid)
    }
}
