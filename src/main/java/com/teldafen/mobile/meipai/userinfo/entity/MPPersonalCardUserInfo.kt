/*
 * Copies an info-card answer into a plain object. Fans and subscribeStatus stay writable, and
 * levelBlocks is copied into a list once, when the object is built.
 */
package com.teldafen.mobile.meipai.userinfo.entity

import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo

/**
 * The user info of a personal card. sex 0 is female.
 */
class MPPersonalCardUserInfo(pb: MeiPaiUserInfo.InfoCardResp) : MPUserInfo(pb.uid, pb.nick, pb.face) {
    val mpuid: Long = pb.mpuid
    val sex: Int = pb.sex
    var fans: Int = pb.fans
    var subscribeStatus: Int = pb.subscribeStatus
    /**
     * Not taken from the answer: it always starts false.
     */
    var isFollowing: Boolean = false
    val levelBlocks = pb.levelBlocks.toList()
}
