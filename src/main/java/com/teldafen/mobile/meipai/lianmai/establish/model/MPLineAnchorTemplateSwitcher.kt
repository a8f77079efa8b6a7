/*
 * Switches the anchor's live view between line and normal modes by setting two values on
 * AnchorLiveViewModule.
 */
package com.teldafen.mobile.meipai.lianmai.establish.model

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.View
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yymobile.core.media.LiveConfigType

/**
 * Anchor side: a line puts the room in the line behaviour with a plain background behind the two
 * videos; the end of the line restores the normal behaviour and no background.
 */
class MPLineAnchorTemplateSwitcher(
    private val context: FragmentActivity,
    private val anchorModel: AnchorLiveViewModule
) : MPLineTemplateSwitcher {

    override fun switch(isLine: Boolean) {
        if (isLine) {
            anchorModel.curBehave.value = LiveConfigType.Line
            // A new plain View is created on each switch into a line.
            anchorModel.backgroundView.value = View(context).apply { setBackgroundColor(LINE_BACKGROUND) }
        } else {
            // The background is cleared before the behaviour returns to Normal, the reverse of the
            // order used when entering a line.
            anchorModel.backgroundView.value = null
            anchorModel.curBehave.value = LiveConfigType.Normal
        }
    }

    companion object {
        private val LINE_BACKGROUND = Color.rgb(0x2B, 0x1F, 0x3A)
    }
}
