/*
 * Handles an emitted anchor user-info value by putting the anchor's id, nickname and avatar into
 * an extra-info map and opening the fans club dialog through the component held by the listener.
 * If the logged-in user is not broadcasting mobile live, it first queries the current channel's
 * video info by top and sub channel id and adds the live id. In that case the dialog opens only
 * when the query emits. Otherwise it opens at once without a live id.
 */
package com.teldafen.mobile.meipai.program

import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardComponent
import com.teldafen.mobile.meipai.userinfo.entity.MPChatUserInfo
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.mobilelive.IMobileLiveCore

import io.reactivex.functions.Consumer

internal class AnchorInfoConsumer(private val listener: FollowClickListener) :
        Consumer<MPChatUserInfo> {
    override fun accept(userInfo: MPChatUserInfo) {
        val extendMap : MutableMap<String, Any> = mutableMapOf()
        extendMap["param_anchor_id"] = userInfo.uid
        // A null nickname or avatar is stored as an empty string, so these keys always hold a
        // value.
        extendMap["param_anchor_name"] = userInfo.nickname ?: ""
        extendMap["param_anchor_avatar"] = userInfo.avatar ?: ""

        val core = ICoreManagerBase.getCore<IMobileLiveCore>(IMobileLiveCore::class.java)
        if (!core.isLoginUserMobileLive) {
            val videoInfo = MPVideoInfoMgr.queryVideoInfo(ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid,
                    ICoreManagerBase.getChannelLinkCore().currentChannelInfo.subSid)
            videoInfo.subscribe(object : Consumer<MeiPaiVideoList.VideoInfo>{
                override fun accept(video: MeiPaiVideoList.VideoInfo) {
                    extendMap["param_anchor_liveId"] = video.actid
                    listener.component.mFansClubMgr.createFansClubDialog(extendMap)?.show(listener.component.activity?.supportFragmentManager, "MeiPaiProgramInfoComponent")
                }

            }, RxUtils.errorConsumer(FollowClickListener.TAG))
        } else {
            listener.component.mFansClubMgr.createFansClubDialog(extendMap)?.show(listener.component.activity?.supportFragmentManager, "MeiPaiProgramInfoComponent")
        }
        (listener.component.childFragmentManager.findFragmentByTag("PersonalInfoCard") as? MeipaiPersonalCardComponent)?.dismissAllowingStateLoss()
    }
}
