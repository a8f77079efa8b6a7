package com.teldafen.mobile.meipai.subscribe

import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single

object MeipaiSubscribeCore {

    /**
     * Asks the server whether the logged-in user follows [uid].
     */
    fun requestFollowStatus(uid: Long): Single<MeiPaiUserInfo.FollowStatusResp> {
        val request = MeiPaiUserInfo.FollowStatusReq()
        request.uid = LoginUtil.getUid()
        request.anchorUid = uid
        return ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiUserInfo.FollowStatusResp::class.java, request)
    }
}
