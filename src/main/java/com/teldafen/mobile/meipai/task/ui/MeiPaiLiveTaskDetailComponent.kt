/*
 * Bottom-sheet task centre dialog with an MVP presenter, showing the anchor's profile, an
 * experience bar and three task lists (gift, activity and fan-club). The presenter reports results
 * through onViewUpdate on success and onLoadError on failure, and tapping the error tips asks it
 * to query again. The logged-in uid is compared with IChannelLinkCore's currentTopMicId. When they
 * match, tapping the portrait opens a personal card wired to EnterPersonalPageConsumer. When they
 * differ, a "help" button is shown that opens the gift panel.
 */
package com.teldafen.mobile.meipai.task.ui

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.DividerItemDecoration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.gift.ui.GiftComponent
import com.teldafen.mobile.meipai.task.dto.AnchorTaskInfo
import com.teldafen.mobile.meipai.task.dto.TaskInfo
import com.teldafen.mobile.meipai.task.presenter.MeiPaiLiveTaskDetailPresenter
import com.teldafen.mobile.meipai.task.ui.viewbinder.MeiPaiActivityTaskViewBinder
import com.teldafen.mobile.meipai.task.ui.viewbinder.MeiPaiFanclubTaskViewBinder
import com.teldafen.mobile.meipai.task.ui.viewbinder.MeiPaiGiftTaskViewBinder
import com.teldafen.mobile.meipai.userinfo.ui.MPPersonalCardFragment
import com.teldafen.mobile.meipai.userinfo.ui.SpecialCardSource
import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.imageloader.transform.GlideCircleTransform
import com.yy.mobile.mvp.MvpDialogFragment
import com.yy.mobile.util.FP
import com.yy.mobile.util.log.MLog
import com.yymobile.core.CoreFactory
import com.yymobile.core.basechannel.IChannelLinkCore
import com.yymobile.core.utils.EnvUtil

import kotlinx.android.synthetic.main.meipai_live_task_detail_view.*

import me.drakeet.multitype.MultiTypeAdapter

/**
 * Description:美拍任务中心
 */
@DelegateBind(presenter = MeiPaiLiveTaskDetailPresenter::class)
class MeiPaiLiveTaskDetailComponent : MvpDialogFragment<MeiPaiLiveTaskDetailPresenter, MeiPaiLiveTaskDetailComponent>() {

    companion object {
        private const val TAG = "MeiPaiLiveTaskDetailComponent"
    }

    /**
     * Each adapter registers TaskInfo with its own view binder in initAdapters, and its item list
     * is replaced wholesale in onViewUpdate.
     */
    private val giftTaskAdapter = MultiTypeAdapter()
    private val liveTaskAdapter = MultiTypeAdapter()
    private val fanClubTaskAdapter = MultiTypeAdapter()
    /**
     * Shared by every avatar load: circle-cropped, with a default portrait while loading and no
     * fade animation.
     */
    private val avatarOptions = RequestOptions().placeholder(R.drawable.default_portrait)
        .transform(GlideCircleTransform())
        .dontAnimate()


    /**
     * The style must be set here, before onCreateDialog builds the dialog, or the full-screen
     * no-title theme would not apply.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // full-screen theme without title bar
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen)
    }

    /**
     * Anchors the window to the bottom at full width and content height. The transparent
     * background means only the inflated layout is visible, and touching outside cancels the
     * dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            val window = dialog.window
            window.setWindowAnimations(R.style.DialogAnimation)
            window.setBackgroundDrawableResource(R.color.transparent)
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meipai_live_task_detail_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_close.setOnClickListener {
            dismiss()
        }

        // The value EnvUtil.getValue picks from the two addresses is cast to String and opened
        // through the ARouter "/Web/View" route.
        tv_detail.setOnClickListener {
            val strategyUrl = EnvUtil.getValue(
                "https://webtest.vendor.example/live_mp201906/strategy.html",
                "https://web.vendor.example/live_mp201906/strategy.html"
            ) as String
            ARouter.getInstance().build("/Web/View")
                .withString("url", strategyUrl)
                .navigation(context)
        }

        tv_error_tips.setOnClickListener {
            // Retry path: the presenter answers again through onViewUpdate or onLoadError.
            getPresenter().queryAnchorTaskInfo()
        }

        // A uid of 0 means logged out, so a logged-out user never matches. The card opens only
        // when the logged-in user is the current top mic; otherwise the tap does nothing.
        fl_portrait.setOnClickListener {
            val uid = LoginUtil.getUid()
            val channelLinkCore = CoreFactory.getCore(IChannelLinkCore::class.java)
            if (uid != 0L && uid == channelLinkCore.currentTopMicId){ //主页模式直播中进个人名片
                val fragment = MPPersonalCardFragment.newInstance(SpecialCardSource.SOURCE_CHANNEL)
                fragment.setMPPersonalCardUserInfoConsumer(EnterPersonalPageConsumer(this))
                fragment.show(fragmentManager, "MPPersonalCardFragment")
            }
        }

        val uid = LoginUtil.getUid()
        // This is the exact complement of the portrait condition. For example, uid 0 shows the
        // button, and uid 123 with top mic 123 leaves it in its layout state. Visibility is only
        // ever set to VISIBLE here, so the hidden state comes from the layout.
        if (uid == 0L || uid != CoreFactory.getCore(IChannelLinkCore::class.java).currentTopMicId){ //非主页模式直播中
            tv_help_ta.visibility = View.VISIBLE
            tv_help_ta.setOnClickListener {
                // The gift panel is shown from the same fragment manager before this dialog
                // dismisses itself.
                val giftComponent: GiftComponent = GiftComponent.newInstance(false)
                giftComponent.show(fragmentManager, "GiftComponent")
                // 关闭当前界面
                dismiss()
            }
        }
        initAdapters()
    }

    /**
     * A single divider instance is added to all three lists, so changing its drawable changes all
     * of them.
     */
    private fun initAdapters() {
        val divider = DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL)
        divider.setDrawable(this.resources.getDrawable(R.drawable.meipai_live_task_item_decoration))

        giftTaskAdapter.register(TaskInfo::class.java, MeiPaiGiftTaskViewBinder())
        rv_task_gift.adapter = giftTaskAdapter
        rv_task_gift.addItemDecoration(divider)

        liveTaskAdapter.register(TaskInfo::class.java, MeiPaiActivityTaskViewBinder())
        rv_task_activity.adapter = liveTaskAdapter
        rv_task_activity.addItemDecoration(divider)

        fanClubTaskAdapter.register(TaskInfo::class.java, MeiPaiFanclubTaskViewBinder())
        rv_task_fanclub.adapter = fanClubTaskAdapter
        rv_task_fanclub.addItemDecoration(divider)
    }

    /**
     * Each section is updated only when its part of info is non-null. A null part leaves whatever
     * that section showed before.
     */
    internal fun onViewUpdate(info: AnchorTaskInfo) {
        MLog.debug(TAG, "updateView info = %s", info)
        ll_content.visibility = View.VISIBLE
        tv_error_tips.visibility = View.INVISIBLE
        info.anchor?.let { anchorInfo ->
            Glide.with(this).load(anchorInfo.avatar).apply(avatarOptions).into(iv_portrait)
            Glide.with(this).load(anchorInfo.avatarFrame).into(iv_portrait_frame)
            tv_nick.text = anchorInfo.nickname
            // A sex of 0 selects the female icon, and any other value selects the male icon.
            iv_sex.setImageResource(if (anchorInfo.sex==0)R.drawable.meipai_icon_personal_card_sex_female else R.drawable.meipai_live_task_sex_male)

            // Level and title icons are applied as backgrounds and become visible only once Glide
            // delivers them. An empty URL or a failed load leaves the view as it was.
            if(!FP.empty(anchorInfo.anchorLevelIcon)) {
                Glide.with(this).load(anchorInfo.anchorLevelIcon)
                    .into(object :SimpleTarget<Drawable>(){
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            tv_anchor_level.setBackgroundDrawable(resource)
                            tv_anchor_level.visibility = View.VISIBLE
                        }
                    })
            }

            if(!FP.empty(anchorInfo.titleIcon)) {
                Glide.with(this).load(anchorInfo.titleIcon)
                    .into(object :SimpleTarget<Drawable>(){
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            iv_anchor_title.setBackgroundDrawable(resource)
                            iv_anchor_title.visibility = View.VISIBLE
                        }
                    })
            }

            // For example, with nextExp 500 and exp 320, the hint receives 180. At level 0 the
            // level number text is not set, but the level view may still appear if its icon loads.
            if (anchorInfo.anchorLevel == 0) {
                tv_upgrade_hints.text = getString(R.string.meipai_live_task_upgrade_hints_1, (anchorInfo.nextExp - anchorInfo.exp))
            } else {
                tv_anchor_level.text = anchorInfo.anchorLevel.toString()
                tv_anchor_level.visibility = View.VISIBLE
                tv_upgrade_hints.text = getString(R.string.meipai_live_task_upgrade_hints_2, (anchorInfo.nextExp - anchorInfo.exp))
            }
            // Max is set before progress, so the new progress is clamped against the new range
            // rather than the old one.
            pb_exp.max = anchorInfo.nextExp
            pb_exp.progress = anchorInfo.exp
        }

        info.giftTaskList?.let {
            giftTaskAdapter.items = it
            giftTaskAdapter.notifyDataSetChanged()
        }

        info.liveTaskList?.let {
            liveTaskAdapter.items = it
            liveTaskAdapter.notifyDataSetChanged()
        }

        info.fanClubTask?.let {
            val status = it.status
            // A status of 1 gives the plain title. Any other status adds the member threshold,
            // e.g. minCount 10 shows ">10人".
            tv_task_title.text = if (status == 1L) "后援会 " else "后援会（后援会人数>${it.minCount}人时开启）"
        }

        // The fan-club list is replaced only when both fanClubTask and its taskList are non-null,
        // independently of the title update above.
        info.fanClubTask?.taskList?.let {
            fanClubTaskAdapter.items = it
            fanClubTaskAdapter.notifyDataSetChanged()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the content's space, so the dialog height does not collapse
     * while the error shows.
     */
    internal fun onLoadError() {
        tv_error_tips.visibility = View.VISIBLE
        ll_content.visibility = View.INVISIBLE
    }
}
