// Stand-in for the host's video-list protocol messages: the video (live) info of a channel.
package com.yy.ent.mobile.meipai.videolist.pb.nano

class MeiPaiVideoList {
    class VideoInfoReq { var topSid = 0L; var subSid = 0L }
    class VideoInfo(var actid: String = "", var isLiving: Boolean = false)
}
