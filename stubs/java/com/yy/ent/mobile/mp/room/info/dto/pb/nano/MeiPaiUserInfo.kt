// Stand-in for the host's user-info protocol messages (plain classes with the fields used).
package com.yy.ent.mobile.mp.room.info.dto.pb.nano

class MeiPaiUserInfo {
    class UserScreenInfoListReq { var queryUidList: MutableList<Long> = mutableListOf() }
    class UserSimpleInfo(var uid: Long = 0, var nick: String = "", var face: String = "", var isV: Boolean = false)
    class UserScreenInfoListResp { var userSimpleInfos: Array<UserSimpleInfo> = emptyArray() }

    class InfoCardReq { var queryUid = 0L; var anchorUid = 0L }
    class InfoCardResp(var uid: Long = 0, var mpuid: Long = 0, var nick: String = "", var face: String = "",
                       var sex: Int = 0, var fans: Int = 0, var subscribeStatus: Int = 0,
                       var levelBlocks: Array<LevelBlock> = emptyArray())
    /** A level block of the card; backGroundIcon "true" marks the fans-club block. */
    class LevelBlock(var text: String = "", var backGroundIcon: String = "")

    class UserScreenInfoReq { var anchorUid = 0L; var queryUid = 0L }
    class UserScreenInfoResp(var uid: Long = 0, var nick: String = "", var face: String = "", var mpuid: Long = 0)

    class AnchorBaseInfoReq { var anchorUid = 0L }
    class AnchorBaseInfoResp(var uid: Long = 0, var nick: String = "", var face: String = "", var popularity: Int = 0,
                             var times: Int = 0, var anchorLevel: Int = 0, var subscribeStatus: Int = 0)

    /** Does the user [uid] follow [anchorUid]? */
    class FollowStatusReq { var uid = 0L; var anchorUid = 0L }
    class FollowStatusResp(var isFollow: Boolean = false)

    /** The user [uid] follows [anchorUid]; result 0 is done. */
    class SubscribeReq { var uid = 0L; var anchorUid = 0L }
    class SubscribeResp(var result: Int = 0)
}
