// Stand-in for the host's live-room protocol messages (audience list, guards, live-over statistics):
// plain classes with the fields used.
package com.yy.ent.mobile.mp.room.info.dto.pb.nano

class MeiPaiRoomInfo {
    class AudienceListReq { var anchorUid = 0L; var topSid = 0L; var subSid = 0L }
    class Audience(var uid: Long = 0, var face: String = "", var consumeTop: Int = 0, var guardType: Int = 0)
    class AudienceListResp(var audiences: Array<Audience> = emptyArray())

    /** The viewer [uid]'s guard of [anchorUid], and the room's guard entry. */
    class GuardInfoReq { var uid = 0L; var anchorUid = 0L }
    class MyGuardInfo(var name: String = "", var expireTip: Boolean = false)
    class GuardInfoResp(var show: Boolean = false, var topGuardPic: String = "", var myGuardInfo: MyGuardInfo? = null)

    class GuardListReq { var anchorUid = 0L }
    class Guard(var uid: Long = 0, var nick: String = "", var guardType: Int = 0)
    class GuardListResp(var guards: Array<Guard> = emptyArray())

    /** The statistics of live [actId] of [anchorUid], as seen by [uid] (the anchor, or a viewer's watch time). */
    class LiveOverReq { var uid = 0L; var anchorUid = 0L; var actId = "" }
    class LiveOverResp(var duration: Long = 0, var popularity: Int = 0, var diamondNum: Long = 0, var newAttention: Int = 0)
}
