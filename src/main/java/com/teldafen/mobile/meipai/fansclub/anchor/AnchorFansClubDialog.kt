/*
 * Shows the anchor's own club sheet, 436dp tall at the bottom of the screen. onCreate reads the
 * anchor uid and gets a fragment-scoped view model. onViewCreated observes that model's club info
 * and live-end data, then sends the page request for the current user and that anchor; each
 * club-info value redraws the header and rebuilds the member rows.
 */
package com.teldafen.mobile.meipai.fansclub.anchor

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.FansClubMgr
import com.teldafen.mobile.meipai.fansclub.common.FansListItemView
import com.teldafen.mobile.meipai.fansclub.core.IMPFansclubCore
import com.teldafen.mobile.meipai.fansclub.vm.AudienceFanclubInfoViewModel
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent
import com.yy.mobile.util.ResolutionUtils
import com.yymobile.core.ICoreManagerBase

/**
 * The anchor's own fans-club sheet: the club's name, level and member count, and one row per member
 * from the club page. It closes when the live room's fans-club manager goes away.
 */
class AnchorFansClubDialog : BasePopupComponent() {
    /**
     * Zero when the arguments are missing or lack the anchor id.
     */
    private var mAnchorUid: Long = 0
    private lateinit var mViewModel: AudienceFanclubInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        mAnchorUid = arguments?.getLong(FansClubMgr.PARAM_ANCHOR_ID) ?: 0L
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes but belongs to this dialog alone.
        mViewModel = ViewModelProviders.of(this).get(AudienceFanclubInfoViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        window.setGravity(Gravity.BOTTOM)
        // The height is fixed: 436dp converted to pixels for the device, instead of wrapping the
        // content.
        window.setWindowAnimations(R.style.DialogAnimation)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ResolutionUtils.convertDpToPixel(436f, BasicConfig.getInstance().appContext).toInt())
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.meipai_live_anchor_fans_club, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<TextView>(R.id.text_club_name)
        val level = view.findViewById<TextView>(R.id.text_club_level)
        val count = view.findViewById<TextView>(R.id.text_fans_club_num)
        val list = view.findViewById<LinearLayout>(R.id.layout_fans_list)
        // With the fragment as owner, values arrive only while it is started; a null bean or null
        // clubInfo returns early and leaves the views as they were.
        mViewModel.mAudienceFanclubInfoLiveData.observe(this, Observer { bean ->
            val info = bean?.clubInfo ?: return@Observer
            name.text = info.mClubName
            // E.g. level 3 shows "Lv.3", and a null fansCount shows "( 0 )".
            level.text = "Lv.${info.level}"
            count.text = "( ${info.fansCount ?: 0} )"
            // Rows are removed first, so each new answer replaces the member list instead of
            // adding to it; a null fansList leaves the list empty.
            list.removeAllViews()
            for (fans in info.fansList ?: emptyList()) {
                // Each row is inflated against the list without attaching, filled by
                // FansListItemView, then added, keeping the server's order.
                val row = layoutInflater.inflate(R.layout.meipai_live_fans_club_list_item, list, false)
                FansListItemView(row).fillData(fans, info.mClubName ?: "")
                list.addView(row)
            }
        })
        // Only true closes the sheet; dismissAllowingStateLoss works even after the activity has
        // saved its state.
        mViewModel.mAnchorLiveIsEnd.observe(this, Observer { end -> if (end == true) dismissAllowingStateLoss() })
        // The request is sent only after both observers are attached.
        ICoreManagerBase.getCore(IMPFansclubCore::class.java).onMobUserFanclubPageReq(LoginUtil.getUid(), mAnchorUid)
    }

    companion object {
        /**
         * Puts the values into the arguments bundle, which survives fragment recreation; onCreate
         * reads the anchor uid back from it.
         */
        @JvmStatic
        fun newInstance(anchorUid: Long, anchorName: String, avatar: String): AnchorFansClubDialog {
            val dialog = AnchorFansClubDialog()
            val args = Bundle()
            args.putLong(FansClubMgr.PARAM_ANCHOR_ID, anchorUid)
            args.putString(FansClubMgr.PARAM_ANCHOR_NAME, anchorName)
            args.putString(FansClubMgr.PARAM_ANCHOR_AVATAR, avatar)
            dialog.arguments = args
            return dialog
        }
    }
}
