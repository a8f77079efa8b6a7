/*
 * Claims a route only when its URI starts with the live channel prefix and
 * MPInviteeManager.preEnterOtherPage returns true, deferring navigation of the same postcard to a
 * callback.
 */
package com.teldafen.mobile.meipai.route

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.yy.mobile.router.service.DegradeInterceptor

/**
 * @WHAT 强制自适应跳转（H5->频道页面->其它有状态页面）
 */
class MPH5ChannelInterceptor: DegradeInterceptor {

    override fun intercept(context: Context?, postcard: Postcard?): Boolean {
        // A null postcard or URI becomes an empty string, which never matches.
        val uriString = postcard?.uri?.toString() ?: ""
        return uriString.startsWith("yymobile://Channel/Live")
                && MPInviteeManager.preEnterOtherPage { postcard?.navigation() }
    }
}
