/*
 * Drives fan-club prompts in a live room, for either the audience or the anchor. init must run
 * first: it binds bus events, gets the activity-scoped view model and stores context and
 * parentView, which later calls use with `!!`. isQueryFansClubState is the shared state. Follow
 * calls move it from 0 to 2 and send a query. The relation result sets it to 1 or 3, a failed
 * basic-info event sets 3, and leaving or logout resets it to 0. createFansClubDialog and the
 * delayed tip read it. onDestory unbinds events and cancels pending handler work.
 */
package com.teldafen.mobile.meipai.fansclub

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Toast

import com.teldafen.mobile.meipai.fansclub.anchor.AnchorFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.AudienceFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.LiveAudienceFansLevelUpDialog
import com.teldafen.mobile.meipai.fansclub.audience.NoneOpenedDialog
import com.teldafen.mobile.meipai.fansclub.common.FansClubPopWindow
import com.teldafen.mobile.meipai.fansclub.common.FansClubSuccessDialog
import com.teldafen.mobile.meipai.fansclub.core.IMPFansclubCore
import com.teldafen.mobile.meipai.fansclub.event.FanClubRelatRspEvent
import com.teldafen.mobile.meipai.fansclub.event.FansCLubPageDialogCloseEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubBasicInfoEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenNeedRecharge
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserLevelUpNotify
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.teldafen.mobile.meipai.fansclub.vm.FansClubViewModel
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pay.PayComponentDelegation
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent
import com.yy.mobile.ui.widget.toast.ToastCompat
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase

import java.text.SimpleDateFormat
import java.util.Date

class FansClubMgr : EventCompat {

    /**
     * The binder is created once and reused, so calling onEventBind again does not subscribe
     * twice.
     */
    private var mFansClubMgrSniperEventBinder: EventBinder? = null

    override fun onEventBind() {
        if (mFansClubMgrSniperEventBinder == null) {
            mFansClubMgrSniperEventBinder = `FansClubMgr$$EventBinder`()
        }
        mFansClubMgrSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        // If onEventBind never ran, this does nothing.
        mFansClubMgrSniperEventBinder?.unBindEvent()
    }

    private var context: Context? = null
    private var parentView: View? = null
    /**
     * Uses the main looper, so the delayed tip runs on the UI thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    private var isFollowAnchor: Boolean = false
    /**
     * Holds the last followState; only FOLLOWSTATE_BY_USER_SURCRIBE is treated specially.
     */
    private var currentFollowAction: Int = 0
    lateinit var mViewModel: FansClubViewModel
    //查询粉丝团关系状态，0. 初始/重置状态，1. 主播已开通粉丝团，2. 查询中，3. 无需再提示（未开通或已加入）
    private var isQueryFansClubState: Int = 0
    private var mParentView: View? = null
    private var isAudience: Boolean = true
    private var mUserFansClubPopWindowTip: String = "加入后援会，可领取专属粉丝勋章"
    private var mAnchorFansClubPopWindowTip: String = "快来组建你的粉丝后援会吧"
    private var fansClubPopWindow: FansClubPopWindow? = null

    fun init(context: Context, parentView: View, isAudience: Boolean) {
        ICoreManagerBase.getCore(IMPFansclubCore::class.java)
        onEventBind()
        // context must be a FragmentActivity or this cast throws. The view model is scoped to that
        // activity, so other callers of ViewModelProviders.of on the same activity share it.
        mViewModel = ViewModelProviders.of((context as FragmentActivity)).get(FansClubViewModel::class.java)
        this.context = context
        this.parentView = parentView
        this.mParentView = parentView
        this.isAudience = isAudience
        if (!isAudience) {
            // The key includes currentTopMicId, so the anchor tip shows once per id. For id 42 the
            // key is ANCHOR_FANSCLUB_ONLINE_TIP_TAG_42, and the flag is written before the tip is
            // shown.
            val hasShowAnchorFansClubTip = CommonPref.instance().getBoolean(ANCHOR_FANSCLUB_ONLINE_TIP_TAG + "_" + ICoreManagerBase.getChannelLinkCore().currentTopMicId, false)
            if (!hasShowAnchorFansClubTip) {
                CommonPref.instance().putBoolean(ANCHOR_FANSCLUB_ONLINE_TIP_TAG + "_" + ICoreManagerBase.getChannelLinkCore().currentTopMicId, true)
                showPopWindow(mAnchorFansClubPopWindowTip)
            }
        }
        // Only the audience registers observers; for the anchor this returns at once.
        initViewModelLiveData()
    }

    /**
     * 监听ViewModel中的各项数据
     */
    private fun initViewModelLiveData() {
        if (isAudience) {
            // The observers follow the activity's lifecycle and stop when it is destroyed.
            mViewModel.mFanClubRelatLiveData.observe(context as FragmentActivity, Observer<FanClubRelatRspEvent> {
                // Status 0 moves the state to 1. Any other status, or a null value, moves it to 3,
                // which blocks both the tip and further queries.
                val result = it != null && it.status == 0
                if (result) {
                    isQueryFansClubState = FOLLOWSTATE_BY_QUERY_ANCHOR
                    //查看是否展示过粉丝后援会popwindow提示，同一直播间展示一次
                    val hasShowFansclubTip = CommonPref.instance().getBoolean(USER_FANSCLUB_ONLIVE_TIP_TAG + "_" + ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid + "_" + LoginUtil.getUid(), false)
                    if (!hasShowFansclubTip) {
                        // The delay is 3 * 60 * 1000 = 180000 ms. The runnable checks the state
                        // again when it runs.
                        mHandler.postDelayed(delayRunnable, FANSCLUB_AUDIENCE_POPWINDOW_SHOW_TIME)
                    }
                } else if (result == false) {
                    isQueryFansClubState = 3
                }
            })

            mViewModel.mFanClubUserLevelUpLiveData.observe(context as FragmentActivity, Observer<FansClubUserLevelUpNotify> {
                LiveAudienceFansLevelUpDialog(context!!, it?.level.toString()).show()
            })

            mViewModel.mFanClubUserOpenUpLiveData.observe(context as FragmentActivity, Observer<FansClubUserOpenEvent> {
                // result 0 means the call succeeded; status then chooses success, recharge, or a
                // toast.
                val result = it != null && it.result == 0
                if (result) {
                    it!!.run {
                        // Status 0 branches on opt, 1 opens the recharge dialog, and 2 and 3 show
                        // toasts. Other values do nothing.
                        when (status) {
                            0 -> {
                                when (opt) {
                                    USER_OPEN_FANCLUB -> {
                                        val builder = FansClubSuccessDialog(context as FragmentActivity).Builder(context as FragmentActivity, FANSCLUB_STATE_OPEN)
                                                .setTitle("欢迎加入后援会")
                                                .setClubName(it.clubName)
                                                .setLevel(it.level)
                                                .setContent("您已点亮主播粉丝勋章")
                                                .setSureBtnUrl(it.url)
                                                .setSureStr("获得粉丝特权")
                                        val dialog = builder.build(context as FragmentActivity)
                                        dialog.show()
                                        //开通成功，不需要再查询
                                        isQueryFansClubState = 3
                                    }
                                    USER_RENEWALFEE_FANCLUB -> {
                                        // expire is treated as seconds and multiplied by 1000 to
                                        // get milliseconds for Date.
                                        val expiredAt = "勋章将于" + SimpleDateFormat("yyyy-MM-dd").format(Date(it.expire * 1000)) + "到期"
                                        val builder = FansClubSuccessDialog(context as FragmentActivity).Builder(context as FragmentActivity, FANSCLUB_STATE_EXPIRE)
                                                .setTitle("续费成功")
                                                .setClubName(it.clubName)
                                                .setLevel(it.level)
                                                .setContent(expiredAt)
                                        val dialog = builder.build(context as FragmentActivity)
                                        dialog.show()
                                    }
                                }
                            }
                            1 -> toRecharge()
                            3 -> ToastCompat.makeText(context!!, "开通中", Toast.LENGTH_SHORT).show()
                            2 -> ToastCompat.makeText(context!!, "购买失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else if (result == false) {
                    ToastCompat.makeText(context!!, it?.retMsg.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        }
    }


    companion object {
        const val TAG = "FansClubMgr"
        const val PARAM_ANCHOR_ID = "param_anchor_id"
        const val PARAM_ANCHOR_NAME = "param_anchor_name"
        const val PARAM_ANCHOR_AVATAR = "param_anchor_avatar"
        const val PARAM_LIVE_ID = "param_anchor_liveId"
        const val ARGS_FANS_CLUB_NAME = "ARGS_FANS_CLUB_NAME"
        const val USER_NOT_OPEN_FANCLUB = 0
        const val MODEL_STATUS_USE = 0//可开通，可续费
        const val MODEL_STATUS_UNUSE = 1//不可用
        const val USER_OPEN_FANCLUB = 1//首次开通后援会
        const val USER_RENEWALFEE_FANCLUB = 2//后援会续费
        const val FOLLOWSTATE_BY_QUERY_ANCHOR = 1//主动查询主播开通情况
        const val FOLLOWSTATE_BY_USER_SURCRIBE = 2//不查询，用户主动订阅


        const val FANSCLUB_STATE_OPEN = 1
        const val FANSCLUB_STATE_EXPIRE = 2

        /**
         * 180000 ms between a successful relation result and the audience tip.
         */
        const val FANSCLUB_AUDIENCE_POPWINDOW_SHOW_TIME = 3 * 60 * 1000L

        //tag
        const val ANCHOR_FANSCLUB_ONLINE_TIP_TAG = "ANCHOR_FANSCLUB_ONLINE_TIP_TAG"//一次直播，只展示一次
        const val USER_FANSCLUB_ONLIVE_TIP_TAG = "USER_FANSCLUB_ONLIVE_TIP_TAG"//一次直播，只展示一次

        //任务类型常量
        //赠送礼物
        const val TASKTYPE_FIRSTSENDGIFT_DAILY = "dailyGift"//送首免礼物
        const val TASKTYPE_SENDGIFT_EXCLUSIVE = "exclusiveGift"//送专属礼物

        //进入频道
        const val TASKTYPE_LIVE_INCHANNEL_5MINUTE = "dailyCompany"//陪主播聊天 观看5分钟

        //发送聊天
        const val TASKTYPE_COMMENT_ANCHOR = "dailyComment"//评论主播

        //分享直播间
        const val TASKTYPE_SHARE_CHANNEL = "dailyShare"//分享直播给好友
    }


    fun onDestory() {
        // Unbinding first stops bus events from changing state during teardown.
        onEventUnBind()
        // Passing null removes every pending callback, including delayRunnable.
        mHandler.removeCallbacksAndMessages(null)
        // Only the anchor's popup is dismissed here.
        if (!isAudience) {
            if (fansClubPopWindow != null) {
                fansClubPopWindow?.dismiss()
            }
        }
        // Tells listeners the fan-club dialogs should close.
        RxBus.getDefault().post(FansCLubPageDialogCloseEvent(true))
    }

    /**
     * 关注逻辑
     */
    fun dealWithFollowOperator(isFollow: Boolean, followState: Int) {
        // The arguments are stored before the owner check, so they are kept even when the method
        // returns early.
        this.isFollowAnchor = isFollow
        this.currentFollowAction = followState
        MLog.info(TAG, "isFollowAnchor = $isFollowAnchor, currentFollowAction = $currentFollowAction,isQueryFansClubState=$isQueryFansClubState")

        // Without a channel owner uid there is nothing to query, and the state stays as it is.
        if (ICoreManagerBase.getChannelLinkCore().channelOwUid == 0L) return

        // Moving to 2 blocks repeat queries until a result or a reset arrives. For example, a
        // second call with state 2 and a non-subscribe action matches neither branch.
        if (isQueryFansClubState == 0 && currentFollowAction != FOLLOWSTATE_BY_USER_SURCRIBE) {
            isQueryFansClubState = 2
            ICoreManagerBase.getCore(IMPFansclubCore::class.java).onQueryFanClubRelatdReq(ICoreManagerBase.getChannelLinkCore().channelOwUid)
        } else if (currentFollowAction == FOLLOWSTATE_BY_USER_SURCRIBE) {
            // A subscribe action shows the tip only if the anchor is known to have a club (state
            // 1), the user followed, and this channel and uid have not seen the tip.
            if (isQueryFansClubState == 1) {
                //查看是否展示过粉丝后援会popwindow提示，同一直播间展示一次
                val hasShowFansclubTip = CommonPref.instance().getBoolean(USER_FANSCLUB_ONLIVE_TIP_TAG + "_" + ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid + "_" + LoginUtil.getUid(), false)
                if (!hasShowFansclubTip && isFollow) {
                    showPopWindow(mUserFansClubPopWindowTip)
                }
            } else {
                MLog.info(TAG, "isQueryFansClubState != 1")
            }
        }
    }

    /**
     * 粉丝团信息回调
     */
    @BusEvent
    fun onFansClubBasicInfoEvent(event: FansClubBasicInfoEvent) {
        // A non-zero status sets 3, so createFansClubDialog picks AudienceFansClubDialog and the
        // delayed tip is skipped.
        if (event.status != 0) isQueryFansClubState = 3
    }

    @BusEvent
    fun onLeaveCurrentChannel(eventArgs: IChannelLinkClient_leaveCurrentChannel_EventArgs) {
        // Resetting to 0 lets the next follow call query the new channel.
        isQueryFansClubState = 0
    }

    @BusEvent(sync = true)
    fun onLogout(busEventArgs: IAuthClient_onLogout_EventArgs) {
        // Resetting to 0 means a later login queries again instead of reusing the old result.
        isQueryFansClubState = 0
    }


    fun createFansClubDialog(mutableExtendInfoMap: MutableMap<String, Any>): BasePopupComponent? {
        // Missing keys fall back to 0L or "". The casts below throw if a stored value has another
        // type, such as an Int id.
        val anchorUid = mutableExtendInfoMap[PARAM_ANCHOR_ID] ?: 0L
        val anchorName = mutableExtendInfoMap[PARAM_ANCHOR_NAME] ?: ""
        val anchorAvator = mutableExtendInfoMap[PARAM_ANCHOR_AVATAR] ?: ""
        MLog.info(TAG, "isQueryFansClubState = $isQueryFansClubState")

        return if (isAudience) {
            val liveId = mutableExtendInfoMap[PARAM_LIVE_ID] ?: ""
            // States 0, 1 and 2 all give NoneOpenedDialog; only 3 gives the audience club dialog.
            if (isQueryFansClubState != 3) {
                NoneOpenedDialog.newInstance(anchorUid as Long, anchorName as String, anchorAvator as String, liveId as String)
            } else {
                AudienceFansClubDialog.newInstance(anchorUid as Long, anchorName as String, anchorAvator as String, liveId as String)
            }
        } else {
            // The anchor dialog ignores liveId and the query state.
            AnchorFansClubDialog.newInstance(anchorUid as Long, anchorName as String, anchorAvator as String)
        }
    }


    private var delayRunnable: Runnable = object : Runnable {
        override fun run() {
            // The state and the shown flag are read when the runnable runs, not when it was posted.
            if (isQueryFansClubState != 3 && !CommonPref.instance().getBoolean(USER_FANSCLUB_ONLIVE_TIP_TAG + "_" +
                            ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid + "_" + LoginUtil.getUid(), false)) {
                showPopWindow(mUserFansClubPopWindowTip)
            }
        }
    }


    private fun showPopWindow(text: String) {
        // Dismissing any previous popup means only one is held and shown at a time.
        if (fansClubPopWindow != null) {
            fansClubPopWindow?.dismiss()
        }
        // The audience flag is keyed by topSid and uid, so each user sees the tip once per
        // channel; the anchor's flag is set in init instead.
        if (isAudience) {
            //打点，只有在展示的时候
            CommonPref.instance().putBoolean(USER_FANSCLUB_ONLIVE_TIP_TAG + "_" +
                    ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid + "_" +
                    LoginUtil.getUid(), true)
        }
        // context and parentView come from init; before init, these `!!` throw.
        fansClubPopWindow = FansClubPopWindow(context!!, text)
        fansClubPopWindow?.pop(parentView!!,false)
    }

    /**
     * 开通粉丝团需要充值
     */
    @BusEvent
    fun noticeNeedToRecharge(event: FansClubOpenNeedRecharge) {
        // Uses the same recharge dialog as open status 1.
        toRecharge()
    }

    private fun toRecharge() {
        /**
         * 金钻不足
         */
        PayComponentDelegation.getInstances().showPayDialog(context as FragmentActivity, "你的金钻不足，充值后才能开通哦~", true)
    }

}
