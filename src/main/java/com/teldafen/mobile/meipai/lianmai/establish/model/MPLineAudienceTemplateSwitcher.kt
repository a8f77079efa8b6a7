/*
 * Switches a viewer's room between two named templates when a co-host line starts or ends.
 */
package com.teldafen.mobile.meipai.lianmai.establish.model

import android.support.v4.app.FragmentActivity
import com.duowan.mobile.basemedia.watchlive.activity.DLViewingRoom

/**
 * Viewer side: a connected viewer's room shows the co-host template (own camera, camera switch and
 * beauty); the end of the line brings the normal viewer template back.
 */
class MPLineAudienceTemplateSwitcher(
    private val room: DLViewingRoom,
    private val context: FragmentActivity
) : MPLineTemplateSwitcher {

    override fun switch(isLine: Boolean) {
        // A finishing activity skips the switch, so nothing is switched while the viewer is
        // leaving.
        if (!context.isFinishing) {
            room.switchTemplate(if (isLine) LINE_TEMPLATE else NORMAL_TEMPLATE)
        }
    }

    companion object {
        const val NORMAL_TEMPLATE = "MeiPai"
        const val LINE_TEMPLATE = "MeiPaiLine"
    }
}
