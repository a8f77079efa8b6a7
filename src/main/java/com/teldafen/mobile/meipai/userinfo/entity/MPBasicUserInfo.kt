/*
 * Copies an anchor base-info answer into a plain object. Uid, nick and face go to MPUserInfo, and
 * of the four extra fields only subscribeStatus stays writable.
 */
package com.teldafen.mobile.meipai.userinfo.entity

import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo

/**
 * An anchor's base info.
 */
class MPBasicUserInfo(pb: MeiPaiUserInfo.AnchorBaseInfoResp) : MPUserInfo(pb.uid, pb.nick, pb.face) {
    var subscribeStatus: Int = pb.subscribeStatus
    val popularity: Int = pb.popularity
    val times: Int = pb.times
    val anchorLevel: Int = pb.anchorLevel
}
