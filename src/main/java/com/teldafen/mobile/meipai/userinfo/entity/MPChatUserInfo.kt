/*
 * Copies a chat screen-info answer into MPUserInfo's uid, nick and face, and keeps its mpuid as
 * well.
 */
package com.teldafen.mobile.meipai.userinfo.entity

import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo

/**
 * The user info shown in chat.
 */
class MPChatUserInfo(pb: MeiPaiUserInfo.UserScreenInfoResp) : MPUserInfo(pb.uid, pb.nick, pb.face) {
    val mpuid: Long = pb.mpuid
}
