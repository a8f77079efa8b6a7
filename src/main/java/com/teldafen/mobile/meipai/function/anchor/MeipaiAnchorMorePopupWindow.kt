/*
 * A focusable, wrap-content popup built from meipai_popup_anchor_more. Each item first dismisses
 * the popup and then shows its dialog fragment in fm.
 */
package com.teldafen.mobile.meipai.function.anchor

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.task.ui.MeiPaiLiveTaskDetailComponent

/** The anchor's "more" menu: the admin list and the task centre, each shown in [fm]. */
class MeipaiAnchorMorePopupWindow(context: Context, private val fm: FragmentManager) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.meipai_popup_anchor_more, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        // Transparent, so only the layout's own look shows around the items.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.findViewById<View>(R.id.meipai_more_admin).setOnClickListener {
            dismiss()
            MeipaiAnchorAdminListComponent().show(fm, MeipaiAnchorAdminListComponent.TAG)
        }
        contentView.findViewById<View>(R.id.meipai_more_task).setOnClickListener {
            dismiss()
            MeiPaiLiveTaskDetailComponent().show(fm, "MeiPaiLiveTaskDetailComponent")
        }
    }

    /** Shows the menu right above [anchor], left edges aligned. */
    fun showUpon(anchor: View) {
        // The popup is not on screen yet, so its content is measured by hand to learn its height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // A drop-down sits below anchor, and moving it up by anchor height plus menu height puts
        // its bottom on anchor's top; for example, anchor 40 and menu 120 give an offset of -160.
        showAsDropDown(anchor, 0, -(anchor.height + contentView.measuredHeight))
    }
}
