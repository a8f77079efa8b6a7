/*
 * When a personal card is picked, this consumer opens that user's personal page, unless the
 * logged-in user is the current anchor or a co-streaming session is active. In those two cases it
 * shows a toast and stops. Otherwise it passes the card's mpuid under "mpUserId" to the page
 * action fetched from ApiBridge.
 */
package com.teldafen.mobile.meipai.task.ui

import android.os.Bundle

import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yymobile.core.ICoreManagerBase

import io.reactivex.functions.Consumer

/**
 * Description:查看别人个人页 实现
 */
internal class EnterPersonalPageConsumer(private val component:MeiPaiLiveTaskDetailComponent):Consumer<MPPersonalCardUserInfo> {

    override fun accept(mpPersonalCardUserInfo: MPPersonalCardUserInfo?) {
        val anchorLiveCore = ICoreManagerBase.getCore(IAnchorLiveCore::class.java)
        if (anchorLiveCore != null) {
            val anchorInfo = anchorLiveCore.currentAnchorInfo
            if (anchorInfo != null) {
                // This is skipped when nobody is logged in, or when the logged-in uid differs from
                // the anchor's.
                if (LoginUtil.isLogined() && LoginUtil.getUid() == anchorInfo.uid) {
                    SingleToastUtil.showToast("当前正在直播，无法进入个人页")
                    return
                }
            }
        }

        // A uid match returns before this point, so the anchor toast takes precedence over this
        // one.
        if (MPInviteeManager.isLining()){ //连麦中
            SingleToastUtil.showToast("当前正在连麦，无法查看别人的个人页")
            return
        }

        // If the API or the component's context is null, nothing opens and no toast is shown.
        var api = ApiBridge.getApi(YY2MPEnterPersonalPageAction::class.java)
        if (api != null) {
            var bundle = Bundle()
            bundle.putLong("mpUserId", mpPersonalCardUserInfo!!.mpuid)
            component.context?.let { api.enterPersonalPageAction(it, bundle) }
        }
    }

}
