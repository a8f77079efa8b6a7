/*
 * Builds the fan-list page address with Uri.Builder from a host chosen by environment, a fixed
 * path and four query parameters.
 */
package com.teldafen.mobile.meipai.entrance.fanlist.core

import android.net.Uri
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yymobile.core.EnvUriSetting

@DartsRegister(dependent = IMPFanlistCore::class)
class MPFanlistCoreImpl : IMPFanlistCore {

    override fun constructEntranceUrl(actId: String, anchorUid: Long, showTitleBar: Boolean, type: Int): String {
        // Only the Test setting picks the test host.
        val host = if (EnvUriSetting.getUriSetting() == EnvUriSetting.Test) "webtest.vendor.example" else "web.vendor.example"
        // Each value is encoded, e.g. actId "a b", uid 42, true and type 2 give
        // ?actId=a%20b&anchorUid=42&showTitleBar=true&type=2.
        return Uri.Builder().scheme("https").authority(host).path("live_mp201906/fanlist.html")
            .appendQueryParameter("actId", actId)
            .appendQueryParameter("anchorUid", anchorUid.toString())
            .appendQueryParameter("showTitleBar", showTitleBar.toString())
            .appendQueryParameter("type", type.toString())
            .build().toString()
    }
}
