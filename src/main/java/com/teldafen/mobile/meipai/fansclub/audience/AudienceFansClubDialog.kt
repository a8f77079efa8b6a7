/*
 * Shows a full-width dialog pinned to the bottom of the screen with a viewer's view of an anchor's
 * fans club. The card holds the club name, member count, club rank and top three fans, plus the
 * viewer's intimacy level, a progress bar, and either a list of sub-tasks or a renew button when
 * the membership has expired. onViewCreated binds the views, wires the listeners and registers
 * observers on AudienceFanclubInfoViewModel, and only then sends the page request through
 * IMPFansclubCore. Each FansClubBean the view model emits is stored in three fields and painted by
 * refreshUI, which calls addTaskUI for the task rows. A FansClubMedalsManagerView panel slides in
 * over the card, and closeLayoutFansManager decides whether Back closes that panel or falls
 * through to the dialog.
 */
package com.teldafen.mobile.meipai.fansclub.audience

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.bean.FansClubInfo
import com.teldafen.mobile.meipai.fansclub.bean.FansTask
import com.teldafen.mobile.meipai.fansclub.bean.TopFans
import com.teldafen.mobile.meipai.fansclub.common.FansClubMedalsManagerView
import com.teldafen.mobile.meipai.fansclub.core.IMPFansclubCore
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOptMedalEvent
import com.teldafen.mobile.meipai.fansclub.vm.AudienceFanclubInfoViewModel
import com.teldafen.mobile.meipai.gift.animation.utils.GlideUtil
import com.teldafen.mobile.meipai.pk.utils.AvatarRoundUtil
import com.teldafen.mobile.meipai.pk.utils.NumberUtils
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import com.yymobile.core.ICoreManagerBase

/**
 * Build it through newInstance so the arguments bundle carries the anchor keys that parserArgs
 * reads in onCreate.
 */
class AudienceFansClubDialog : BasePopupComponent() {
    /**
     * refreshUI compares FansTask.mMedalValidity with this value. If they are equal, or the bean's
     * expired flag is set, the level badge and the medal background are drawn with the gray
     * resources. The setter is private, so other code can read the value but not change it.
     */
    var MODAL_validity_OUT = 0 //亲密度 已经过期
        private set

    /**
     * Sub-task status meaning the task can still be done: addTaskUI shows the go-complete string
     * and leaves the button clickable.
     */
    val TASK_NO_FINISH = 1

    /**
     * Sub-task status meaning the task is done: the button shows the completed string and is
     * disabled and greyed.
     */
    val TASK_FNNISH = 2

    /**
     * Sub-task status whose button shows the task's own btntxt and is disabled. Any status other
     * than these three values leaves the button as it was inflated from the layout.
     */
    var TASK_NOOPEN = 0
        private set

    /**
     * Assigned in onCreateView and read with !! in onViewCreated, so it must be inflated before
     * initView runs.
     */
    private var root: View? = null
    private var mImageSet: ImageView? = null
    private var mImageQuestion: ImageView? = null
    private var mImageAvatar: ImageView? = null
    private var mImageFansThrid: ImageView? = null
    private var mImageFansSecond: ImageView? = null
    private var mImageFansFirst: ImageView? = null
    private var mFansClubNum: TextView? = null
    private var mAnchorUserName: TextView? = null
    private var mFansRank: TextView? = null
    private var mMyFansRank: TextView? = null
    private var mMyCurrentLevel: TextView? = null
    private var mMyProgress: TextView? = null
    private var mMyTargetLevel: TextView? = null
    private var text_club_level: TextView? = null
    private var text_club_name: TextView? = null
    private var text_madel_level_tip: TextView? = null
    private var text_update_tip: TextView? = null
    private var text_up_title: TextView? = null
    private var view_split_line: TextView? = null
    private var text_up_content: TextView? = null
    private var mTaskContainer: LinearLayout? = null
    private var level_layout: RelativeLayout? = null
    private var mLayoutFansOpen: LinearLayout? = null
    private var layout_content: LinearLayout? = null
    private var layout_fans_empty: LinearLayout? = null
    private var layout_out_of_date: LinearLayout? = null
    /**
     * Panel that slides in over the card. It is hidden by hideMedalManagerView or by Back, and its
     * data is cleared when hideMedalManagerView finishes and again in onDestroyView.
     */
    private var mLayoutFansManager: FansClubMedalsManagerView? = null
    private var mRightArrow: View? = null
    private var medalImageAudience: ImageView? = null // 勋章背景图
    private var button_renew_club: Button? = null// 续费团体按钮
    private var mProgressBarMyHot: ProgressBar? = null
    /**
     * Latest page data. All three fields are replaced together on every emission, with null if the
     * bean is null, and they stay null until the first emission. Click handlers test this field so
     * taps made before data arrives do nothing.
     */
    private var mFansClubBean: FansClubBean? = null
    private var mClubInfo: FansClubInfo? = null
    private var mTaskInfo: FansTask? = null
    /**
     * Read from the arguments, 0 when no bundle was set; passed as a string when the panel asks
     * for medal info.
     */
    private var mAnchorUid: Long = 0
    private var mAnchorNameStr: String? = null
    private var mAnchorAvatar: String? = null
    private var mLiveId: String? = null
    /**
     * False only while the panel has been opened by the gear tap. It turns true again when a close
     * animation ends. Back consumes the key only while the panel is VISIBLE and this flag is
     * false.
     */
    private var closeLayoutFansManager = true
    /**
     * Assigned in onCreate, before any observer in onViewCreated reads it.
     */
    private lateinit var mViewModel: AudienceFanclubInfoViewModel
    private var loadDataEnd = false
    /**
     * The style is set before onCreateDialog builds the dialog, and the arguments are parsed
     * before anything reads the anchor fields. ViewModelProviders.of(this) scopes the view model
     * to this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        parserArgs()
        mViewModel = ViewModelProviders.of(this).get(AudienceFanclubInfoViewModel::class.java)
    }

    /**
     * Reads the four keys written by newInstance. A missing bundle leaves the uid at 0 and the
     * strings null.
     */
    private fun parserArgs() {
        val arguments = arguments
        if (arguments != null) {
            mAnchorUid = arguments.getLong("param_anchor_id")
            mAnchorNameStr = arguments.getString("param_anchor_name")
            mAnchorAvatar = arguments.getString("param_anchor_avatar")
            mLiveId = arguments.getString("param_anchor_liveId")
        }
    }

    /**
     * Turns the default dialog into a transparent, undimmed bottom sheet that closes when the user
     * touches outside it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.DialogAnimation)
        val mBasicConfig = BasicConfig.getInstance()
        // 436 + 18 gives 454 dp, converted to pixels against the application context. The width is
        // set to MATCH_PARENT.
        val heightDp = (436 + 18).toFloat()
        val heightPx = ResolutionUtils.convertDpToPixel(heightDp, mBasicConfig.appContext).toInt()
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightPx)
        // Without this flag the content behind the sheet would be dimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }

    /**
     * Sets the static isShow flag while a view exists; onDestroyView clears it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.meipai_live_audience_fans_club_fragment, container)
        isShow = true
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound before listeners and observers touch them.
        initView(root!!)
        initListener()
        mLayoutFansManager?.onCreateDataListener(this)
        // Every emission overwrites the bean, club info and task info, then repaints everything
        // through refreshUI.
        mViewModel.mAudienceFanclubInfoLiveData.observe(this, object : Observer<FansClubBean> {
            override fun onChanged(it: FansClubBean?) {
                mFansClubBean = it
                mClubInfo = mFansClubBean?.clubInfo
                mTaskInfo = mFansClubBean?.fanTask
                refreshUI()
            }
        })
        // Closes the medal panel only when result is 0, status is 0 and opt is 2. Any other event,
        // including null, is ignored.
        mViewModel.mFanClubUserOpenUpLiveData.observe(this, object : Observer<FansClubUserOpenEvent> {
            override fun onChanged(it: FansClubUserOpenEvent?) {
                when {
                    it != null -> {
                        if (it.result == 0) {
                            if (it.status == 0) {
                                when (it.opt) {
                                    2 -> hideMedalManagerView()
                                    else -> {}
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        })
        // A medal operation that returns result 0 also slides the panel out, which clears its data
        // when the animation ends.
        mViewModel.mFansClubOptMedalLiveData.observe(this, object : Observer<FansClubUserOptMedalEvent> {
            override fun onChanged(it: FansClubUserOptMedalEvent?) {
                if (it != null) {
                    if (it.result == 0) {
                        hideMedalManagerView()
                    }
                }
            }
        })
        // Dismisses with state loss allowed, so this works even after the state has been saved. A
        // null value posted here throws at end!!.
        mViewModel.mAnchorLiveIsEnd.observe(this, Observer<Boolean> { end ->
            if (end!!) {
                //主播下播
                dismissAllowingStateLoss()
            }
        })
        // The panel needs the host FragmentActivity, so this cast fails if the dialog's context is
        // any other type.
        mLayoutFansManager?.wrapperFragmentActivity(context as FragmentActivity)
        //发送页面数据请求
        val fansclubCore = ICoreManagerBase.getCore(IMPFansclubCore::class.java)
        // The request carries the logged-in uid and the channel's current top-mic id, not
        // mAnchorUid from the arguments.
        val uid = LoginUtil.getUid()
        val channelLinkCore = ICoreManagerBase.getChannelLinkCore()
        fansclubCore.onMobUserFanclubPageReq(uid, channelLinkCore.currentTopMicId)
    }

    /**
     * Clears the panel data and resets isShow when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mLayoutFansManager?.clearData()
        isShow = false
    }

    /**
     * Every binding is nullable and used with ?. later, except for the avatar ImageViews, which
     * refreshUI and setAnchorInfo dereference with !!.
     */
    private fun initView(root: View) {
        mImageSet = root.findViewById<ImageView>(R.id.image_about)
        mImageQuestion = root.findViewById<ImageView>(R.id.image_question)
        mImageAvatar = root.findViewById<ImageView>(R.id.image_avastar)
        mImageFansThrid = root.findViewById<ImageView>(R.id.image_fans_thrid)
        mImageFansSecond = root.findViewById<ImageView>(R.id.image_fans_second)
        mImageFansFirst = root.findViewById<ImageView>(R.id.image_fans_first)
        mRightArrow = root.findViewById<View>(R.id.view_right_arrow)
        mFansClubNum = root.findViewById<TextView>(R.id.text_fans_club_num)
        mAnchorUserName = root.findViewById<TextView>(R.id.text_user_name)
        mFansRank = root.findViewById<TextView>(R.id.text_fans_rank)
        mMyFansRank = root.findViewById<TextView>(R.id.text_rank)
        mMyCurrentLevel = root.findViewById<TextView>(R.id.text_my_current_level)
        mMyProgress = root.findViewById<TextView>(R.id.text_my_progress)
        mProgressBarMyHot = root.findViewById<ProgressBar>(R.id.progressBar_my_hot)
        mMyTargetLevel = root.findViewById<TextView>(R.id.text_my_target_level)
        mTaskContainer = root.findViewById<LinearLayout>(R.id.layout_task_container)
        mLayoutFansOpen = root.findViewById<LinearLayout>(R.id.layout_fans_open)
        mLayoutFansManager = root.findViewById<FansClubMedalsManagerView>(R.id.layout_fans_manager)
        text_club_level = root.findViewById<TextView>(R.id.text_club_level)
        text_club_name = root.findViewById<TextView>(R.id.text_club_name)
        text_madel_level_tip = root.findViewById<TextView>(R.id.text_madel_level_tip)
        text_update_tip = root.findViewById<TextView>(R.id.text_update_tip)
        text_up_title = root.findViewById<TextView>(R.id.text_up_title)
        view_split_line = root.findViewById<TextView>(R.id.view_split_line)
        text_up_content = root.findViewById<TextView>(R.id.text_up_content)
        button_renew_club = root.findViewById<Button>(R.id.button_renew_club)
        level_layout = root.findViewById<RelativeLayout>(R.id.level_layout)
        layout_content = root.findViewById<LinearLayout>(R.id.layout_content)
        layout_fans_empty = root.findViewById<LinearLayout>(R.id.layout_fans_empty)
        layout_out_of_date = root.findViewById<LinearLayout>(R.id.layout_out_of_date)
        medalImageAudience = root.findViewById<ImageView>(R.id.medal_image_audience)
    }

    private fun initListener() {
        // The panel slides from one full width to the right (x from 1.0 to 0.0 of its own width)
        // over 300 ms. It asks for medal info only when club info has already arrived, and
        // otherwise just logs.
        mImageSet?.setOnClickListener {
            val mShowListAnim = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
            mShowListAnim.setDuration(300)
            if (mLayoutFansManager != null) {
                mLayoutFansManager?.startAnimation(mShowListAnim)
                mLayoutFansManager?.visibility = View.VISIBLE
                if (mClubInfo != null) {
                    mLayoutFansManager?.getMedalInfo(mAnchorUid.toString(), mClubInfo!!)
                } else {
                    MLog.info(TAG, "mclubInfo is null")
                }
            }
            // Marks the panel as open so the next Back closes the panel instead of the dialog.
            closeLayoutFansManager = false
        }
        mLayoutFansManager?.mImageBack?.setOnClickListener(View.OnClickListener { hideMedalManagerView() })
        // Opens detailUrl in the JS-capable web view and leaves the dialog open. The renew button
        // below opens the same URL but also dismisses the dialog.
        mImageQuestion?.setOnClickListener(View.OnClickListener {
            if (mFansClubBean == null) {
                return@OnClickListener
            }
            val api = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!
            api.toJSSupportedWebView(activity, mFansClubBean?.detailUrl)
        })
        button_renew_club?.setOnClickListener(View.OnClickListener {
            if (mFansClubBean == null) {
                return@OnClickListener
            }
            val api = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!
            api.toJSSupportedWebView(activity, mFansClubBean?.detailUrl)
            dismissAllowingStateLoss()
        })
        // consume clicks so they don't reach the views below
        layout_fans_empty?.setOnClickListener { }
        // The club rank text opens weekRankUrl and dismisses the dialog.
        mFansRank?.setOnClickListener(View.OnClickListener {
            if (mFansClubBean == null) {
                return@OnClickListener
            }
            val api = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!
            api.toJSSupportedWebView(activity, mFansClubBean?.weekRankUrl)
            dismissAllowingStateLoss()
        })
        // dialog!! relies on onCreateDialog having already run, which holds once the view is
        // created.
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With the panel open, Back plays the slide-out and returns true so the dialog
                    // stays. In every other case it returns false, and the dialog's default Back
                    // handling runs.
                    if (mLayoutFansManager != null && mLayoutFansManager?.visibility == View.VISIBLE
                            && !closeLayoutFansManager) {
                        mLayoutFansOpen?.visibility = View.VISIBLE
                        val mCloseListAnim = TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
                        mCloseListAnim.setDuration(300)
                        mLayoutFansManager?.startAnimation(mCloseListAnim)
                        // This animation's end hides the panel and resets the flag but, unlike
                        // hideMedalManagerView, does not clear the panel's data.
                        mCloseListAnim.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                if (mLayoutFansManager != null) {
                                    mLayoutFansManager?.visibility = View.GONE
                                }
                                closeLayoutFansManager = true
                            }

                            override fun onAnimationRepeat(animation: Animation?) {}
                        })
                        return true
                    }
                }
                return false
            }
        })
        // The three top-fan avatars and the arrow all share rankListListener.
        mImageFansThrid?.setOnClickListener(rankListListener)
        mImageFansSecond?.setOnClickListener(rankListListener)
        mImageFansFirst?.setOnClickListener(rankListListener)
        mRightArrow?.setOnClickListener(rankListListener)
    }

    /**
     * 关掉勋章管理的动画的播放
     */
    private fun hideMedalManagerView() {
        // mLayoutFansOpen is shown first, then the panel slides right by its own width over 300
        // ms. The panel is set to GONE, the flag is reset and its data is cleared only when the
        // animation ends, so the panel stays visible while it moves.
        mLayoutFansOpen?.visibility = View.VISIBLE
        val mCloseListAnim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f)
        mCloseListAnim.setDuration(300)
        mCloseListAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                if (mLayoutFansManager != null) {
                    mLayoutFansManager?.visibility = View.GONE
                }
                closeLayoutFansManager = true
                mLayoutFansManager?.clearData()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        mLayoutFansManager?.startAnimation(mCloseListAnim)
    }

    /**
     * Opens intimatelistUrl from the current bean and dismisses the dialog. It does nothing before
     * the first data arrives.
     */
    private val rankListListener = View.OnClickListener /* 去往排名 */ {
        if (mFansClubBean == null) {
            return@OnClickListener
        }
        val api = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!
        api.toJSSupportedWebView(activity, mFansClubBean?.intimatelistUrl)
        dismissAllowingStateLoss()
    }

    /**
     * An empty avatar URL leaves the ImageView untouched, and a non-empty one loads a circle crop
     * with a rounded placeholder. An empty nick makes the name INVISIBLE, so it still keeps its
     * space in the layout.
     */
    private fun setAnchorInfo(avatar: String, nick: String) {
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(context!!.applicationContext)
                    .load(avatar)
                    .apply(RequestOptions.circleCropTransform().placeholder(
                            AvatarRoundUtil.getRoundAvatar(mImageAvatar?.context, R.drawable.meipai_live_circle_icon_avatar_middle)))
                    .into(mImageAvatar!!)
        }
        if (TextUtils.isEmpty(nick)) {
            mAnchorUserName?.visibility = View.INVISIBLE
        } else {
            mAnchorUserName?.text = nick
            mAnchorUserName?.visibility = View.VISIBLE
        }
    }

    /**
     * UI逻辑
     */
    private fun refreshUI() {
        // Returns early once the activity is gone or finishing, so a late emission never touches
        // the views.
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        val count: Int?
        layout_content?.visibility = View.VISIBLE
        layout_fans_empty?.visibility = View.GONE
        if (mClubInfo != null) {
            // Both avatar and nickName are dereferenced with !!, so they must be non-null whenever
            // clubInfo is present.
            setAnchorInfo(mClubInfo?.avatar!!, mClubInfo?.nickName!!)
            text_club_name?.text = mClubInfo?.mClubName
            count = mClubInfo?.fansCount
            if (mFansClubNum != null) {
                // A null or zero fansCount hides the count. A count above 0 is formatted by
                // NumberUtils and wrapped as "( value )".
                if ((count ?: 0) > 0) {
                    val countText = "( " + NumberUtils.formatNumber(count?.toLong(), 1, 1, 1, 1, 1) + " )"
                    mFansClubNum!!.visibility = View.VISIBLE
                    mFansClubNum!!.text = countText
                } else {
                    mFansClubNum!!.visibility = View.GONE
                }
            }
            if (mFansRank != null) {
                // clubRank is parsed to an int. A value above 0 goes into the rank format string,
                // for example "7"; any other result shows the no-rank string.
                if (StringUtils.safeParseInt(mClubInfo?.clubRank) > 0) {
                    mFansRank!!.text = String.format(resources.getString(R.string.meipai_live_anchor_fans_club_rank), mClubInfo?.clubRank.toString())
                } else {
                    mFansRank!!.text = resources.getString(R.string.meipai_live_anchor_fans_club_rank_no)
                }
            }
            val topFansList = mClubInfo?.topFans
            if (topFansList != null && !topFansList.isEmpty()) {
                val fansFirst: TopFans?
                val fansSecond: TopFans?
                val fansThird: TopFans?
                val len = topFansList.size
                // Maps the list size to up to three slots. Size 2 fills first and second only;
                // size 5 uses only entries 0, 1 and 2. A slot with no fan or an empty avatar keeps
                // whatever image it already had.
                if (len == 1) {
                    fansFirst = topFansList[0]
                    fansSecond = null
                    fansThird = null
                } else if (len == 2) {
                    fansFirst = topFansList[0]
                    fansSecond = topFansList[1]
                    fansThird = null
                } else if (len >= 3) {
                    fansFirst = topFansList[0]
                    fansSecond = topFansList[1]
                    fansThird = topFansList[2]
                } else {
                    fansFirst = null
                    fansSecond = null
                    fansThird = null
                }
                if (fansFirst != null && !TextUtils.isEmpty(fansFirst.avatar)) {
                    Glide.with(context!!.applicationContext)
                            .load(fansFirst.avatar)
                            .apply(RequestOptions.circleCropTransform().placeholder(AvatarRoundUtil.getRoundAvatar(context,
                                    R.drawable.meipai_live_circle_icon_avatar_middle)))
                            .into(mImageFansFirst!!)
                }
                if (fansSecond != null && !TextUtils.isEmpty(fansSecond.avatar)) {
                    Glide.with(context!!.applicationContext)
                            .load(fansSecond.avatar)
                            .apply(RequestOptions.circleCropTransform().placeholder(AvatarRoundUtil.getRoundAvatar(context,
                                    R.drawable.meipai_live_circle_icon_avatar_middle)))
                            .into(mImageFansSecond!!)
                }
                if (fansThird != null && !TextUtils.isEmpty(fansThird.avatar)) {
                    Glide.with(context!!.applicationContext)
                            .load(fansThird.avatar)
                            .apply(RequestOptions.circleCropTransform().placeholder(AvatarRoundUtil.getRoundAvatar(context,
                                    R.drawable.meipai_live_circle_icon_avatar_middle)))
                            .into(mImageFansThrid!!)
                }
            }
        }
        // The viewer section is painted only when task info exists. Its expired check also reads
        // mFansClubBean with !!, which holds because mTaskInfo comes from that same bean.
        if (mTaskInfo != null) {
            // Current intimacy is truncated to an Int for the rank text and the progress text.
            mMyFansRank?.text = String.format("%d", mTaskInfo?.mCurrentIntimacy?.toInt())
            mMyCurrentLevel?.text = String.format("Lv.%d", mTaskInfo?.mCurrentIntimacyLevel)
            val medalValidity = mTaskInfo!!.mMedalValidity
            val isExpired = mFansClubBean!!.expired
            if (MODAL_validity_OUT == medalValidity || isExpired) {
                text_club_level?.setTextColor(resources.getColor(R.color.meipai_live_color_8B8D93))
                text_club_level?.setBackgroundResource(R.drawable.meipai_fansclub_level_bg_gray)
                medalImageAudience?.setBackgroundResource(R.drawable.meipai_fansclub_layout_bg_gray)
            } else {
                text_club_level?.setTextColor(resources.getColor(R.color.meipai_live_color_FF6756))
                text_club_level?.setBackgroundResource(R.drawable.meipai_fansclub_level_bg)
                medalImageAudience?.setBackgroundResource(R.drawable.meipai_fansclub_layout_bg)
            }
            text_madel_level_tip?.text = mTaskInfo?.mCopy
            // The bar runs from 0 to 100 and mPercent is treated as a fraction, so 0.37 gives
            // progress 37. Zero or negative becomes 0.01, giving progress 1, so a sliver is always
            // drawn. mPercent!! is only evaluated when the bar exists.
            var mPercent: Float? = mTaskInfo?.mPercent
            val mIntimacy: Int? = mTaskInfo?.mNextLevelIntimacy?.toInt()
            if (mProgressBarMyHot != null) {
                mProgressBarMyHot?.max = 100
                if (mPercent!! <= 0.0f) {
                    mPercent = 0.01f
                }
                mProgressBarMyHot?.progress = (mPercent * 100).toInt()
            }
            text_club_level?.text = mTaskInfo?.mCurrentIntimacyLevel.toString()
            // Current and next-level intimacy as "current / next", for example 120 and 300 give
            // "120 / 300". The next line shows the next level as "Lv." plus its number.
            mMyProgress?.text = mTaskInfo?.mCurrentIntimacy?.toInt().toString() + " / " + mIntimacy
            mMyTargetLevel?.text = "Lv." + mTaskInfo?.mNextIntimacyLevel

            // Only the bean's expired flag decides this branch; the medal validity only affected
            // the colors above. When expired, the task list and upgrade texts are hidden and the
            // renew button and out-of-date layout are shown. Otherwise that is reversed, and
            // addTaskUI appends the task rows.
            if (isExpired) {//粉丝团过期
                mTaskContainer?.visibility = View.GONE
                text_update_tip?.visibility = View.GONE
                text_up_title?.visibility = View.GONE
                view_split_line?.visibility = View.GONE
                text_up_content?.visibility = View.GONE
                button_renew_club?.visibility = View.VISIBLE
                // The renew label is built by concatenating the club price into the text.
                button_renew_club?.text = "立即续费(" + mClubInfo?.price + "金钻/月)"
                layout_out_of_date?.visibility = View.VISIBLE
            } else {
                mTaskContainer?.visibility = View.VISIBLE
                text_update_tip?.visibility = View.VISIBLE
                text_up_title?.visibility = View.VISIBLE
                view_split_line?.visibility = View.VISIBLE
                text_up_content?.visibility = View.VISIBLE
                button_renew_club?.visibility = View.GONE
                layout_out_of_date?.visibility = View.GONE
                addTaskUI()
            }
        }
    }

    /**
     * Inflates one row per sub-task and adds it to mTaskContainer alongside any rows it already
     * holds. A null or empty list adds nothing.
     */
    private fun addTaskUI() {
        val mFansSubTasks = mTaskInfo?.mProgress
        if (mFansSubTasks != null && !mFansSubTasks.isEmpty()) {
            for (fansSubTask in mFansSubTasks) {
                // Inflated with a null parent, so the container gives the row layout params when
                // addView runs.
                val view: View = LayoutInflater.from(context)
                        .inflate(R.layout.meipai_live_audience_fans_club_task_item, null)
                val taskIcon = view.findViewById<ImageView>(R.id.image_task)
                val text_task = view.findViewById<TextView>(R.id.text_task)
                val text_task_effect = view.findViewById<TextView>(R.id.text_task_effect)
                val text_task_describe = view.findViewById<TextView>(R.id.text_task_describe)
                val button_task = view.findViewById<Button>(R.id.button_send_gift)
                GlideUtil.loadCircleImage(context!!.applicationContext, taskIcon, fansSubTask.icon)
                text_task.text = fansSubTask.name
                text_task_describe.text = fansSubTask.description
                text_task_effect.text = "+${fansSubTask.intimacy}亲密度"
                // Stores behaviourMark on the button so the click handler can log which task was
                // tapped.
                button_task.tag = fansSubTask.behaviourMark
                val state = fansSubTask.status
                if (TASK_NO_FINISH == state) {
                    button_task.text = getString(R.string.meipai_live_fansclub_task_go_complete)
                    button_task.isClickable = true
                } else if (TASK_FNNISH == state) {
                    button_task.text = getString(R.string.meipai_live_fansclub_task_go_completed)
                    button_task.isClickable = false
                    button_task.isEnabled = false
                    button_task.setTextColor(resources.getColor(R.color.meipai_live_color_d8d8d8))
                    button_task.setBackgroundResource(R.drawable.meipai_live_fans_club_manager_shape)
                } else if (TASK_NOOPEN == state) {
                    button_task.text = fansSubTask.btntxt
                    button_task.isEnabled = false
                    button_task.isClickable = false
                    button_task.setTextColor(resources.getColor(R.color.meipai_live_color_d8d8d8))
                    button_task.setBackgroundResource(R.drawable.meipai_live_fans_club_manager_shape)
                }
                // Every row button logs its tag and dismisses the dialog when task info is
                // present. Disabled buttons do not deliver the click.
                button_task.setOnClickListener {
                    // the tag holds the behaviour mark of the clicked task
                    MLog.info(TAG, "task clicked: " + button_task.tag)
                    if (mTaskInfo != null) {
                        dismissAllowingStateLoss()
                    }
                }
                mTaskContainer?.addView(view)
            }
        }
    }

    companion object {
        @JvmField
        val TAG = "AudienceFansClubDialog"

        /**
         * 当前弹窗是否正在显示
         */
        @JvmStatic
        var isShow = false

        /**
         * Writes the four argument keys that parserArgs reads back, so the key strings in both
         * places must match.
         */
        @JvmStatic
        fun newInstance(anchor_uid: Long, anchor_name: String, avatar: String, liveId: String): AudienceFansClubDialog {
            val dialog = AudienceFansClubDialog()
            val args = Bundle()
            args.putLong("param_anchor_id", anchor_uid)
            args.putString("param_anchor_name", anchor_name)
            args.putString("param_anchor_avatar", avatar)
            args.putString("param_anchor_liveId", liveId)
            dialog.arguments = args
            return dialog
        }
    }
}
