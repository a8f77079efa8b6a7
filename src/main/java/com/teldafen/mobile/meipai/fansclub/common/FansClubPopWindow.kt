/*
 * Shows a tip popup with the given text and, when tapped, opens the fans club dialog by posting a
 * FansClubOpenDialogEvent on RxBus. If the logged-in user is broadcasting, the anchor data comes
 * from the user's own account. Otherwise it is fetched for the current top-mic user, and the live
 * id comes from a video-info query. pop stores the target view, checks that it may show, then
 * schedules calculateAndShow on mHandler, optionally after a delay. dismiss drops any pending
 * scheduled show.
 */
package com.teldafen.mobile.meipai.fansclub.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.widget.toast.ToastCompat
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.mobilelive.IMobileLiveCore

import io.reactivex.functions.Consumer

class FansClubPopWindow(context: Context, text : String) : PopupWindow(context) {

    companion object{
        const val TAG = "FansClubPopWindow"
        /**
         * Delay in milliseconds that pop uses when needDelay is true.
         */
        const val TREASURE_BOX_TIPS_SHOW_DURATION = 3000L

    }
    private var mContext: Context? = null
    private var mContentView: View? = null
    private var textTip: TextView? = null
    private var arrowTip: ImageView? = null
    private var targetView: View? = null
    private var mTipsText : String = ""

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * popup.
     */
    private var mHandler = Handler()
    /**
     * Time of the last accepted non-broadcaster click; 0 means no click has been accepted yet.
     */
    private var lastClickTime: Long = 0

    init {
        mContext = context
        mTipsText = text
        initPopWindow()
    }

    private fun initPopWindow() {
        val inflater: LayoutInflater =
                mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mContentView = inflater.inflate(R.layout.meipai_live_fans_club_pop_layout, null)
        mContentView?.setOnClickListener{
            // Without a network, the tap only shows a toast and nothing is requested.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastCompat.makeText(mContext!!, "网络有问题哦，请稍后重试", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val iMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore::class.java)
            // A broadcasting user is the anchor, so the event is posted at once from local account
            // data without any throttling.
            if (iMobileLiveCore.isLoginUserMobileLive) {
                val extendMap: MutableMap<String, Any?> = mutableMapOf()
                extendMap["param_anchor_id"] = LoginUtil.getUid()
                extendMap["param_anchor_name"] = LoginUtil.getAccountName()?:""
                extendMap["param_anchor_avatar"] = LoginUtil.getCurrentAccount()?.iconUrl ?: ""
                RxBus.getDefault().post(FansClubOpenDialogEvent(true, extendMap))
            }else{
                val current = System.currentTimeMillis()
                // One-second throttle. A click at 5000 ms is accepted; a click at 5600 is ignored;
                // a click at 6000 is accepted.
                if (lastClickTime == 0L || current - lastClickTime >= 1000) {
                    lastClickTime = current
                    // Looks up the current top-mic user, using cached data first when it exists.
                    MeiPaiUserInfoCore.requestChatUserInfo(
                        ICoreManagerBase.getChannelLinkCore().currentTopMicId,
                        MeiPaiUserInfoCore.CacheStrategy.CacheFirst
                    ).subscribe(Consumer {
                        val extendMap: MutableMap<String, Any?> = mutableMapOf()
                        extendMap["param_anchor_id"] = it.uid
                        extendMap["param_anchor_name"] = it.nickname ?: ""
                        extendMap["param_anchor_avatar"] = it.avatar ?: ""
                        val iMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore::class.java)
                        // Checked again because the user may have started broadcasting while the
                        // request was pending; in that case nothing is posted.
                        if (!iMobileLiveCore.isLoginUserMobileLive) {
                            // The event is posted only after the channel's video info returns, so
                            // that the map carries the live id. On error, the error consumer
                            // handles it and no dialog opens.
                            MPVideoInfoMgr.queryVideoInfo(ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid,ICoreManagerBase.getChannelLinkCore().currentChannelInfo.subSid).subscribe(Consumer {
                                extendMap["param_anchor_liveId"] = it.actid
                                RxBus.getDefault().post(FansClubOpenDialogEvent(true, extendMap))
                            }, RxUtils.errorConsumer(TAG))
                        }
                    }, Consumer {
                        MLog.info(TAG, "$it")
                    })
                }
            }
        }
        this.textTip = mContentView?.findViewById(R.id.live_fansclub_pop_content)
        this.arrowTip = mContentView?.findViewById(R.id.live_fansclub_arrow)
        this.textTip?.setText(mTipsText)
        setContentView(mContentView)
        // A background drawable is set, here a transparent one, so the popup shows only the
        // inflated layout.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun pop(targetView: View, needDelay : Boolean) {
        this.targetView = targetView
        if (!checkNeedShow()) {
            return
        }
        // With no delay the show is still posted, so it runs on a later pass of the handler's
        // looper.
        mHandler.postDelayed(Runnable { calculateAndShow() }, if (needDelay) TREASURE_BOX_TIPS_SHOW_DURATION else 0L)
    }

    /**
     * 检查弹窗是否允许显示
     */
    internal fun checkNeedShow(): Boolean {
        if (targetView == null || targetView?.visibility != View.VISIBLE) {
            return false
        }
        // The cast requires the constructor context to be a FragmentActivity.
        if (mContext != null && (mContext as FragmentActivity).isFinishing) {
            return false
        }
        return true
    }

    internal fun calculateAndShow() {
        // The horizontal offset is 118dp minus 43dp, which is 75dp, or 150px at density 2.
        var locationX: Float =
            ResolutionUtils.convertDpToPixel(
                118f,
                BasicConfig.getInstance().appContext
            ) - ResolutionUtils.convertDpToPixel(
                43f,
                BasicConfig.getInstance().appContext
            )
        if (locationX < 0) {
            locationX = 0f
        }
        // The vertical offset is 15dp plus the target's height. With height 100px at density 2,
        // that gives 130px.
        val locationY: Float =
            ResolutionUtils.convertDpToPixel(15f, BasicConfig.getInstance().appContext)
                .plus(targetView!!.height)
        // With NO_GRAVITY, the offsets are measured from the window's top-left corner. The target
        // view supplies only the window token.
        showAtLocation(targetView, Gravity.NO_GRAVITY, locationX.toInt(), locationY.toInt())
        update()
    }

    private fun onDestroy() {
        // Passing null removes every pending callback, including a scheduled calculateAndShow.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun dismiss() {
        onDestroy()
        super.dismiss()
    }
}
