/*
 * Builds follow requests from the logged-in uid, read at each call, and the target uid, then
 * returns the ent core's Single for the answer. Subscribe also checks the result code inside the
 * chain.
 */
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

    /**
     * The logged-in user follows [uid]; a result other than 0 fails the Single.
     */
    fun subscribe(uid: Long): Single<MeiPaiUserInfo.SubscribeResp> {
        val request = MeiPaiUserInfo.SubscribeReq()
        request.uid = LoginUtil.getUid()
        request.anchorUid = uid
        // Throwing in doOnSuccess turns the success into an error, so subscribers such as the info
        // bar's subscribeAnchor see it in their error handler.
        return ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiUserInfo.SubscribeResp::class.java, request)
            .doOnSuccess { if (it.result != 0) throw IllegalStateException("subscribe $uid failed: ${it.result}") }
    }
}
