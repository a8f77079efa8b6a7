/*
 * Drives the join sheet. onCreate copies the anchor and live arguments into fields and gets a
 * fragment-scoped view model. onViewCreated draws the anchor, wires the join button to the open
 * request and observes club info, the join result and the live's end. It then asks for the club
 * page; club info fills the club name and the price label.
 */
package com.teldafen.mobile.meipai.fansclub.audience

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.FansClubMgr
import com.teldafen.mobile.meipai.fansclub.core.IMPFansclubCore
import com.teldafen.mobile.meipai.fansclub.vm.AudienceFanclubInfoViewModel
import com.teldafen.mobile.meipai.pk.utils.AvatarRoundUtil
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent
import com.yymobile.core.ICoreManagerBase

/**
 * The join sheet shown to a viewer who is not (yet known to be) in the anchor's club: the anchor, the
 * club's name and monthly price from the page answer, and a join button that sends the open request.
 * The answer is handled by FansClubMgr; a completed join closes this sheet.
 */
class NoneOpenedDialog : BasePopupComponent() {
    private var mAnchorUid: Long = 0
    private var mAnchorNameStr: String? = null
    private var mAnchorAvatar: String? = null
    /**
     * Set from the live id argument, with a fallback when the argument is absent; the join request
     * sends it as is.
     */
    private var mLiveId: String = ""
    private lateinit var mViewModel: AudienceFanclubInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Without arguments every field keeps its default; a missing key gives 0 for the uid and
        // null for the name and avatar.
        arguments?.let {
            mAnchorUid = it.getLong(FansClubMgr.PARAM_ANCHOR_ID)
            mAnchorNameStr = it.getString(FansClubMgr.PARAM_ANCHOR_NAME)
            mAnchorAvatar = it.getString(FansClubMgr.PARAM_ANCHOR_AVATAR)
            mLiveId = it.getString(FansClubMgr.PARAM_LIVE_ID) ?: ""
        }
        // Each dialog fragment gets its own view model, kept across configuration changes.
        mViewModel = ViewModelProviders.of(this).get(AudienceFanclubInfoViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.DialogAnimation)
        // Unlike the anchor sheet, the height wraps the layout.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.meipai_live_fans_club_none_opened, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val avatar = view.findViewById<ImageView>(R.id.image_avastar)
        // Loading through the application context ties the request to the application rather than
        // this fragment; the avatar is circle-cropped, with a placeholder built by AvatarRoundUtil
        // while it loads.
        Glide.with(view.context.applicationContext).load(mAnchorAvatar)
                .apply(RequestOptions.circleCropTransform().placeholder(
                        AvatarRoundUtil.getRoundAvatar(context, R.drawable.meipai_live_circle_icon_avatar_middle)))
                .into(avatar)
        view.findViewById<TextView>(R.id.text_user_name).text = mAnchorNameStr
        val clubName = view.findViewById<TextView>(R.id.text_club_name)
        val join = view.findViewById<Button>(R.id.button_join)
        // This label stays until a club-info value arrives with the price.
        join.text = "加入后援会"
        val core = ICoreManagerBase.getCore(IMPFansclubCore::class.java)
        // Each tap sends one open request for this anchor and live id with USER_OPEN_FANCLUB.
        join.setOnClickListener { core.onOpenUpFanClubReq(mAnchorUid, mLiveId, FansClubMgr.USER_OPEN_FANCLUB) }
        mViewModel.mAudienceFanclubInfoLiveData.observe(this, Observer { bean ->
            val info = bean?.clubInfo ?: return@Observer
            // Reached only when bean and clubInfo are non-null; otherwise the name and the label
            // stay unchanged.
            clubName.text = info.mClubName
            // E.g. price 30 gives the label 加入后援会(30金钻/月).
            join.text = "加入后援会(" + info.price + "金钻/月)"
        })
        mViewModel.mFanClubUserOpenUpLiveData.observe(this, Observer {
            // Only result 0 together with status 0 closes the sheet; any other answer leaves it
            // open.
            if (it != null && it.result == 0 && it.status == 0) dismissAllowingStateLoss()
        })
        // True closes the sheet even if state has already been saved.
        mViewModel.mAnchorLiveIsEnd.observe(this, Observer { end -> if (end == true) dismissAllowingStateLoss() })
        // The page request is sent last, after all three observers are attached.
        core.onMobUserFanclubPageReq(LoginUtil.getUid(), mAnchorUid)
    }

    companion object {
        /**
         * All four values go into the arguments bundle, which survives fragment recreation;
         * onCreate reads them back.
         */
        @JvmStatic
        fun newInstance(anchorUid: Long, anchorName: String, avatar: String, liveId: String): NoneOpenedDialog {
            val dialog = NoneOpenedDialog()
            val args = Bundle()
            args.putLong(FansClubMgr.PARAM_ANCHOR_ID, anchorUid)
            args.putString(FansClubMgr.PARAM_ANCHOR_NAME, anchorName)
            args.putString(FansClubMgr.PARAM_ANCHOR_AVATAR, avatar)
            args.putString(FansClubMgr.PARAM_LIVE_ID, liveId)
            dialog.arguments = args
            return dialog
        }
    }
}
