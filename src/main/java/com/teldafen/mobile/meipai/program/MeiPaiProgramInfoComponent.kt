/*
 * Draws the live-room header: the anchor's avatar, name and level, popularity, a row of audience
 * avatars, guard entry icons, the follow or fans-club button and an exit button. Its data comes
 * from an activity-scoped MeiPaiProgramInfoViewModel whose LiveData fields are observed in
 * subscribeUI and pushed into views. onResume asks the view model to request the data again. The
 * isAudience flag splits behaviour between the audience side and the broadcasting side. On the
 * broadcasting side, exit and back go through AnchorLiveViewModule, and an exit interceptor shows
 * a confirmation dialog.
 */
package com.teldafen.mobile.meipai.program

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.duowan.mobile.entlive.events.IMicAudienceClient_onPreLeaveChannel_EventArgs
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkDialog
import com.teldafen.mobile.meipai.fansclub.FansClubMgr
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.teldafen.mobile.meipai.guard.guardlist.GuardListDialog
import com.teldafen.mobile.meipai.guard.protocol.event.MPTopGuardChangeEvent
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardBuilder
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.teldafen.mobile.meipai.program.adapter.MeipaiWatchPersonAdapter
import com.teldafen.mobile.meipai.program.entity.AudienceEntity
import com.teldafen.mobile.meipai.program.entity.PopularityEntity
import com.teldafen.mobile.meipai.program.entity.TypeOfWatchList
import com.teldafen.mobile.meipai.program.entity.WatchPersonEntity
import com.teldafen.mobile.meipai.program.view_model.MeiPaiProgramInfoViewModel
import com.teldafen.mobile.meipai.userinfo.entity.MPBasicUserInfo
import com.yy.mobile.image.CircleCompatImageView
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.plugin.pluginunionlive.PluginBus
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.dialog.IUnionDialogCore
import com.yy.mobile.ui.utils.dialog.OkDialogListener
import com.yy.mobile.util.log.MLog

class MeiPaiProgramInfoComponent : Component<MvpPresenter<MvpView>, MvpView>() {
    companion object {
        const val TAG = "MeiPaiProgramInfoComponent"
    }

    /**
     * Set in subscribeUI and shared with other users of the same activity. It is null before then,
     * so the click handlers and onResume use safe calls and do nothing until it exists.
     */
    var mViewModel: MeiPaiProgramInfoViewModel? = null

    /**
     * Backs the horizontal audience row. It is created in initView before subscribeUI, so audience
     * and popularity updates always have an adapter to write to.
     */
    private var mWatchPersonAdapter: MeipaiWatchPersonAdapter? = null

    /**
     * True means the audience-side component and false means the broadcasting-side component. It
     * defaults to true when nothing sets it.
     */
    @Autowired(name = "isAudience", desc = "true表示观众端组件，false表示开播端组件")
    var isAudience: Boolean = true

    /**
     * The layout is inflated without a parent, so layout params on the XML root are not resolved
     * against a container here.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.meipai_fragment_program_info, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.mBtnExitPortrait).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // On the broadcasting side, the exit button runs the same exit flow as back press.
                // On the audience side, it only posts a pre-leave-channel event with true on the
                // plugin bus.
                if (!isAudience) {
                    onAnchorExit()
                } else {
                    PluginBus.get().post(IMicAudienceClient_onPreLeaveChannel_EventArgs(true))
                }
            }
        })

        // The order matters. initView creates the adapter and sets up the interceptor, subscribeUI
        // then obtains the view model that the click handlers read when clicked, and the fans club
        // manager is initialised last with the root view's parent.
        initView()
        subscribeUI()
        mFansClubMgr.init(context!!, view.parent as View, isAudience)
    }

    override fun onResume() {
        super.onResume()
        MLog.info(TAG, "-- onResume")
        // 刷新头像下的主播信息
        mViewModel?.requestAnchorInfo()
        // Follow status and guard info are also requested on every resume. On the first display
        // this repeats the anchor-info and guard requests made at the end of subscribeUI.
        mViewModel?.requestFollowStatus()
        mViewModel?.queryUserGuardInfo()
    }

    override fun onBackPressed(): Boolean {
        // On the broadcasting side, back is always consumed and routed into the anchor exit flow.
        // On the audience side, the default handling runs.
        if (!isAudience) {
            onAnchorExit()
            return true
        }
        return super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mFansClubMgr.onDestory()
    }

    /**
     * Wires the audience list, the guard icons, the follow button and the exit interceptor. It
     * relies on view being non-null, so it must run from onViewCreated or later.
     */
    private fun initView() {
        mWatchPersonAdapter = MeipaiWatchPersonAdapter()
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            adapter = mWatchPersonAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        // Starts with an empty list so the row has data before the first audience emission.
        mWatchPersonAdapter?.setData(ArrayList())
        // All three guard views open the same guard list dialog. Each uses the anchor id held by
        // the view model at click time, which is null if the view model is not set yet.
        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GuardListDialog.showGuardListDialog(activity, mViewModel?.anchorId)
            }
        })
        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GuardListDialog.showGuardListDialog(activity, mViewModel?.anchorId)
            }
        })
        view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GuardListDialog.showGuardListDialog(activity, mViewModel?.anchorId)
            }
        })
        view!!.findViewById<ImageView>(R.id.mImgFollow).setOnClickListener(FollowClickListener(this))
        // The broadcasting side always starts with the fans club icon. The audience side keeps the
        // layout's default icon but forces it visible.
        if (!isAudience) {
            view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_live_fans_club_icon))
        } else {
            view!!.findViewById<ImageView>(R.id.mImgFollow).visibility = View.VISIBLE
        }
        // Registered on both sides. It is a no-op when there is no context or no
        // AnchorLiveViewModule for it.
        initAnchorDefaultExitInterceptor()
    }

    private fun subscribeUI() {
        val factory = InjectorUtils.provideProgramInfoViewModelFactory()
        // Scoping the view model to the hosting activity means other components of that activity
        // get the same instance and the same LiveData.
        mViewModel = ViewModelProviders.of(context as FragmentActivity, factory)
                .get(MeiPaiProgramInfoViewModel::class.java)
        mViewModel?.setMIsFromStartLive(!isAudience)
        mViewModel?.mAnchorInfo?.observe(this, object : Observer<MPBasicUserInfo> {
            override fun onChanged(value: MPBasicUserInfo?) {
                MLog.info(TAG, "-- subscribeUI anchorInfo = $value")
                setAnchorInfo(value)
            }
        })
        mViewModel?.mAnchorFollowStatus?.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // The fans club manager is told first, with mode 1, and then the icon and
                // mSubscribeStatus are updated.
                mFansClubMgr.dealWithFollowOperator(value!!, 1)
                if (value == true) {
                    mSubscribeStatus = 1;
                    view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_live_fans_club_icon))
                } else {
                    mSubscribeStatus = 0;
                    if (isAudience) {
                        view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_icon_follow_anchor))
                        view!!.findViewById<ImageView>(R.id.mImgFollow).visibility = View.VISIBLE
                    }
                }
            }
        })
        mViewModel?.mAudienceList?.observe(this, object : Observer<List<AudienceEntity>> {
            override fun onChanged(value: List<AudienceEntity>?) {
                MLog.info(TAG, "-- subscribeUI audienceList = $value")
                setAudienceList(value)
            }
        })
        mViewModel?.mPopularityAndTimes?.observe(this, object : Observer<PopularityEntity> {
            override fun onChanged(value: PopularityEntity?) {
                MLog.info(TAG, "-- subscribeUI popularity = ${value?.popularity}, times = ${value?.times}")
                setPopularity(value)
            }
        })
        // Unlike mAnchorFollowStatus, a false value here resets the icon on both sides, a true
        // value passes mode 2 to the fans club manager, and a null value is ignored.
        mViewModel?.mIsSubscribe?.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                MLog.info(TAG, "-- subscribeUI isSubscribe = $value")
                if (value != null) {
                    if (value) {
                        mSubscribeStatus = 1;
                        view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_live_fans_club_icon))
                        mFansClubMgr.dealWithFollowOperator(true, 2)
                    } else {
                        mSubscribeStatus = 0;
                        view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_icon_follow_anchor))
                        view!!.findViewById<ImageView>(R.id.mImgFollow).visibility = View.VISIBLE
                    }
                }
            }
        })
        // Handled exactly like mIsSubscribe, so either source leaves the icon and mSubscribeStatus
        // in the same state.
        mViewModel?.mEventIsSubscribe?.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                if (value != null) {
                    if (value) {
                        mSubscribeStatus = 1;
                        view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_live_fans_club_icon))
                        mFansClubMgr.dealWithFollowOperator(true, 2)
                    } else {
                        mSubscribeStatus = 0;
                        view!!.findViewById<ImageView>(R.id.mImgFollow).setImageDrawable(activity?.resources?.getDrawable(R.drawable.meipai_icon_follow_anchor))
                        view!!.findViewById<ImageView>(R.id.mImgFollow).visibility = View.VISIBLE
                    }
                }
            }
        })
        mViewModel?.mGuardInfo?.observe(this, object : Observer<MPTopGuardChangeEvent> {
            override fun onChanged(value: MPTopGuardChangeEvent?) {
                MLog.info(TAG, "-- subscribeUI mGuardInfo = $value")
                if (value != null) {
                    // These three VISIBLE settings are overwritten by both inner branches. The
                    // final state depends only on whether a picture URL is usable. A null event
                    // leaves the icons unchanged.
                    if (value.show) {
                        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).visibility = View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).visibility = View.VISIBLE
                        view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).visibility = View.VISIBLE
                        // A non-empty picture URL with a live activity hides the plain icon and
                        // shows the second icon plus the small circle. The circle is filled by
                        // Glide, which falls back to the default small avatar while loading or on
                        // error.
                        if (value.picUrl != null && value.picUrl != "" && activity != null) {
                            MLog.info(TAG, "-- subscribeUI mGuardInfo enter if")
                            view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).visibility = View.INVISIBLE
                            view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).visibility = View.VISIBLE
                            view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).visibility = View.VISIBLE
                            Glide.with(activity!!)
                                    .load(value.picUrl)
                                    .apply(RequestOptions
                                            .placeholderOf(R.drawable.meipai_default_avatar_small)
                                            .error(R.drawable.meipai_default_avatar_small))

                                    .into(view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle))
                        } else {
                            // Without a usable picture, only the plain guard icon stays visible.
                            MLog.info(TAG, "-- subscribeUI mGuardInfo enter else")
                            view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).visibility = View.VISIBLE
                            view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).visibility = View.INVISIBLE
                            view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).visibility = View.INVISIBLE
                        }
                    } else {
                        // When show is false, all three guard views are GONE, the same end state
                        // as cleanAnchorInfo.
                        MLog.info(TAG, "-- subscribeUI mGuardInfo enter final else")
                        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).visibility = View.GONE
                        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).visibility = View.GONE
                        view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).visibility = View.GONE
                    }
                }
            }
        })
        mViewModel?.mIsExpireTip?.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                if (value != null) {
                    if (value) {
                        // Only true triggers the tip; false and null are ignored.
                        showExpireTipDialog()
                    }
                }
            }
        })
        mViewModel?.mAnchorLevel?.observe(this, object : Observer<Int> {
            override fun onChanged(value: Int?) {
                MLog.info(TAG, "-- subscribe anchorLevel = $value")
                if (value != null) {
                    setAnchorLevel(value)
                }
            }
        })
        mViewModel?.mCleanAnchorInfo?.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                MLog.info(TAG, "-- subscribe cleanAnchorName = $value")
                if (value != null) {
                    if (value) {
                        // Resets the header only for true. A later anchor-info emission fills it
                        // again through setAnchorInfo.
                        cleanAnchorInfo()
                    }
                }
            }
        })
        //粉丝团埋入式
        mViewModel?.mFansClubDialogEvent?.observe(this, object : Observer<FansClubOpenDialogEvent> {
            override fun onChanged(value: FansClubOpenDialogEvent?) {
                if (value != null) {
                    if (value.isOpen) {
                        // The dialog is shown only when the event is open and the fans club
                        // manager returns a dialog. It uses the map carried by the event, not one
                        // built here.
                        val fansclubDialog = mFansClubMgr.createFansClubDialog(value.mutableExtendInfoMap)
                        if (fansclubDialog != null) {
                            fansclubDialog.show(activity?.supportFragmentManager, "MeiPaiProgramInfoComponent")
                        }
                    }
                }
            }
        })

        // These initial requests fill the observers registered above. They run after registration,
        // so their results are delivered to this fragment.
        mViewModel?.requestAnchorInfo()
        mViewModel?.requestPreAudienceList()
        mViewModel?.queryUserGuardInfo()
    }

    /**
     * Restores the avatar to the default image, empties the name and hides all guard views. It
     * leaves the level, popularity and audience row as they are.
     */
    private fun cleanAnchorInfo() {
        view!!.findViewById<CircleCompatImageView>(R.id.mImgAnchorCover).setImageResource(R.drawable.meipai_default_avatar_small)
        view!!.findViewById<TextView>(R.id.mTxtAnchorName).text = ""

        MLog.info(TAG, "-- cleanAnchorInfo")
        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuan).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.mImgSouhuTianTuanHas).visibility = View.GONE
        view!!.findViewById<CircleCompatImageView>(R.id.mImgSouhuTianTuanLattle).visibility = View.GONE
    }

    private fun setAnchorInfo(info: MPBasicUserInfo?) {
        if (info != null) {
            view!!.findViewById<TextView>(R.id.mTxtAnchorName).text = info.nickname
            // Anchor-info popularity is used only while no popularity broadcast has arrived, so a
            // live broadcast value is not overwritten by older profile data. A null view model
            // skips this, because null is not equal to false.
            if (mViewModel?.mHasReceivePopularityBroadcast == false) {
                MLog.info(TAG, "-- setAnchorInfo popularity = ${info.popularity}, times = ${info.times}")
                setPopularity(PopularityEntity(info.popularity, info.times))
            }

            // 修改头像
            Glide.with(this@MeiPaiProgramInfoComponent)
                    .load(info.avatar)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.meipai_default_avatar_small)
                            .error(R.drawable.meipai_default_avatar_small))
                    .into(view!!.findViewById<CircleCompatImageView>(R.id.mImgAnchorCover))
            // The listeners are re-set on each emission and capture that info, so a tap opens the
            // personal card of the most recently shown anchor.
            view!!.findViewById<CircleCompatImageView>(R.id.mImgAnchorCover).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MeipaiPersonalCardBuilder(info.uid)
                            .fromWhereArea(MeipaiPersonalCardBuilder.FromWhereArea.ANCHOR)
                            .withChildFragmentManager(childFragmentManager)
                            .show()
                }
            })
            view!!.findViewById<TextView>(R.id.mTxtAnchorName).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MeipaiPersonalCardBuilder(info.uid)
                            .fromWhereArea(MeipaiPersonalCardBuilder.FromWhereArea.ANCHOR)
                            .withChildFragmentManager(childFragmentManager)
                            .show()
                }
            })
            // 主播等级
            setAnchorLevel(info.anchorLevel)
        }
    }

    private fun setAnchorLevel(level: Int) {
        MLog.info(TAG, "-- setAnchorLevel level = $level")
        // Picks the badge by range. For example, level 7 uses grade_10, 25 uses grade_30, 42 uses
        // grade_50 and 120 uses grade_final, each showing the number.
        when (level) {
            in 1..10 -> {
                view!!.findViewById<ConstraintLayout>(R.id.mLyAnchorLevel).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.mImgAnchorLevel).setImageResource(R.drawable.meipai_icon_anchor_grade_10)
                view!!.findViewById<TextView>(R.id.mTxtAnchorLevel).text = "$level"
            }
            in 11..30 -> {
                view!!.findViewById<ConstraintLayout>(R.id.mLyAnchorLevel).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.mImgAnchorLevel).setImageResource(R.drawable.meipai_icon_anchor_grade_30)
                view!!.findViewById<TextView>(R.id.mTxtAnchorLevel).text = "$level"
            }
            in 31..50 -> {
                view!!.findViewById<ConstraintLayout>(R.id.mLyAnchorLevel).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.mImgAnchorLevel).setImageResource(R.drawable.meipai_icon_anchor_grade_50)
                view!!.findViewById<TextView>(R.id.mTxtAnchorLevel).text = "$level"
            }
            in 51..Int.MAX_VALUE -> {
                view!!.findViewById<ConstraintLayout>(R.id.mLyAnchorLevel).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.mImgAnchorLevel).setImageResource(R.drawable.meipai_icon_anchor_grade_final)
                view!!.findViewById<TextView>(R.id.mTxtAnchorLevel).text = "$level"
            }
            else -> {
                // Levels of 0 or below hide the whole level block.
                view!!.findViewById<ConstraintLayout>(R.id.mLyAnchorLevel).visibility = View.GONE
            }
        }
    }

    /**
     * Maps every audience entry to a NORMAL watch-person item that keeps avatar, uid, consume rank
     * and guard type. A null list leaves the row as it was, and an empty list clears it.
     */
    private fun setAudienceList(list: List<AudienceEntity>?) {
        MLog.info(TAG, "-- setAudienceList list = $list")
        if (list != null) {
            val audienceList = ArrayList<WatchPersonEntity>()
            list.forEach {
                audienceList.add(WatchPersonEntity(TypeOfWatchList.NORMAL, it.avatar, it.uid, it.consumeTop, it.guardType))
            }
            // At most 20 people are shown. With 25 entries, items 0 through 19 are passed as a
            // sublist view of the new list.
            if (audienceList.size > 20) {
                mWatchPersonAdapter?.setData(audienceList.subList(0, 20))
            } else {
                mWatchPersonAdapter?.setData(audienceList)
            }
        }
    }

    private fun showExpireTipDialog() {
        // When anchor info has not arrived yet, the dialog waits for the next mAnchorInfo
        // emission, because the tip needs the nickname, and shows once.
        val mAnchorInfo = mViewModel?.mAnchorInfo?.value
        if (mAnchorInfo != null) {
            showExpireTipDialog(mAnchorInfo)
        } else {
            mViewModel?.mAnchorInfo?.observe(this, object : Observer<MPBasicUserInfo> {
                override fun onChanged(value: MPBasicUserInfo?) {
                    // The observer removes itself only after a non-null value, so a null emission
                    // shows nothing and keeps waiting.
                    if (value != null) mViewModel?.mAnchorInfo?.removeObserver(this)
                    showExpireTipDialog(value)
                }
            })
        }
    }


    private fun showExpireTipDialog(anchorInfo: MPBasicUserInfo?) {
        if (anchorInfo != null) {
            // The tip string receives the anchor nickname, the user's guard name (or an empty
            // string when unknown) and the nickname again, in that order.
            val tip = String.format(
                    getString(R.string.meipai_guard_expire_tip),
                    anchorInfo.nickname,
                    mViewModel?.guardInfomation?.myGuardInfo?.name ?: "",
                    anchorInfo.nickname)
            val dialog = MeipaiOkDialog.create("", tip, object : OkDialogListener {
                override fun onOk() {
                    // Confirming clears the stored guard information held by the view model.
                    mViewModel?.guardInfomation = null
                }
            })
            dialog.show(childFragmentManager, "")
        }
    }

    /**
     * Set to 1 whenever an observer reports that the anchor is followed and to 0 when not. It
     * starts at 0.
     */
    var mSubscribeStatus = 0
    /**
     * Created with the component, initialised in onViewCreated and released in onDestroy.
     * AnchorInfoConsumer reaches it through the follow listener to open the fans club dialog.
     */
    var mFansClubMgr = FansClubMgr()

    /**
     * 设置人气和次数的展示
     */

    @SuppressLint("SetTextI18n")
    private fun setPopularity(entity: PopularityEntity?) {
        MLog.info(TAG, "-- setPopularity entity = $entity")
        if (entity != null) {
            // From 100000 upward, the last two digits are dropped and the value is shown in units
            // of ten thousand with two decimals. For example, 123456 becomes 123400, then 12.34万.
            // A value of 99999 is shown as is.
            view!!.findViewById<TextView>(R.id.mTxtOnlineNum).text = if (entity.popularity >= 100000) {
                // 超过十万，显示起来单位要变
                "人气 " + String.format("%.2f万", 1.0f * (entity.popularity - (entity.popularity % 100)) / 10000)
            } else {
                "人气 ${entity.popularity}"
            }

            // Viewer times use the same rule without the prefix, so 250099 is shown as 25.00万. The
            // text goes to the adapter rather than to a view here.
            mWatchPersonAdapter?.setPersonTimes(if (entity.times >= 100000) {
                // 超过十万，显示起来单位要变
                String.format("%.2f万", 1.0f * (entity.times - (entity.times % 100)) / 10000)
            } else {
                "${entity.times}"
            })
        }
    }

    private fun onAnchorExit() {
        // Runs the anchor exit flow only when both context and fragment manager are present.
        // Otherwise the tap or back press does nothing further.
        context?.let { context ->
            fragmentManager?.let { fragmentManager ->
                AnchorLiveViewModule.get(context)?.onAnchorExit(fragmentManager, context)
            }
        }
    }

    private var lastClickTime : Long = 0

    /**
     * Adds an exit interceptor to the anchor live module's list. Each call adds another one, so it
     * is tied to each view creation through initView.
     */
    private fun initAnchorDefaultExitInterceptor() {
        context?.let { context ->
            val anchorLiveViewModule = AnchorLiveViewModule.get(context)

            anchorLiveViewModule?.mExitInterceptors?.run {
                add(object : ExitInterceptor {
                    // Registered at level 0 in the module's list of exit interceptors.
                    override var level : Int = 0
                    override fun intercept(exitBtnAction: () -> Unit, fragmentManager: FragmentManager, context: Context): Boolean {
                        // Show Anchor Exit Dialog
                        onShowAnchorExitDialog(exitBtnAction)

                        // Returning true stops the exit at this point. The exit action reaches the
                        // dialog's listener, and the dialog decides whether it runs.
                        return true
                    }
                })
            }
        }
    }

    private fun onShowAnchorExitDialog(onExit : () -> Unit) {
        fragmentManager?.let {
            // The OK/cancel dialog is shown only when a fragment manager and the dialog core are
            // available. ExitDialogListener receives the exit action to run.
            getCore(IUnionDialogCore::class.java)?.showOkCancelDialog(it,
                    "",
                    "你的粉丝正在赶来的路上，确定要结束直播吗？",
                    "结束","继续直播",
                    true,
                    true,
                    ExitDialogListener(onExit))
        }
    }
}
