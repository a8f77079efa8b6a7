/*
 * Singleton that drives the audience side of a line invitation. init takes a LineInvitee from the
 * lianmai core, routes its state changes to a template switcher and starts listening for
 * invitations and cancellations; every such subscription goes into one CompositeDisposable, which
 * unInit clears along with the invitee, the activity reference and the room. checkExpire and
 * isExpireInvitation both gate an invitation on the 15-second window measured from inviteTime, and
 * accept or reject then reply through the Invitation streams. The pre* methods let callers ask
 * before leaving: while the invitee is not Idle they show a confirm dialog, return true and run
 * the cancel path only after confirmation. Most public methods throw when called off the main
 * thread.
 */
package com.teldafen.mobile.meipai.lianmai.establish

import android.annotation.SuppressLint
import android.os.Looper
import android.os.SystemClock
import android.support.annotation.MainThread
import android.support.v4.app.FragmentActivity
import com.duowan.mobile.basemedia.watchlive.activity.DLViewingRoom
import com.teldafen.mobile.meipai.api.YY2MPStartLivePermissionAction
import com.teldafen.mobile.meipai.api.YY2MPVerifiedAction
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.dialog.MeipaiOkDialog
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineAudienceTemplateSwitcher
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineInviteCountDownStateHolder
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineTemplateSwitcher
import com.teldafen.mobile.meipai.lianmai.establish.presenter.MPLineInviteeEntrancePresenterImpl
import com.teldafen.mobile.meipai.lianmai.establish.presenter.MPLineInviterEntrancePresenter
import com.teldafen.mobile.meipai.lianmai.establish.presenter.NoLineEntrancePresenter
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviteeAcceptDialog
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.teldafen.mobile.meipai.route.MPH5ChannelInterceptor
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineReject
import com.yy.mobile.pluginstartlive.lianmai.inchannel.exception.LineCancelException
import com.yy.mobile.pluginstartlive.lianmai.inchannel.impl.LineStateHolder
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResultCode
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.Invitation
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InviteeState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.LineInvitee
import com.yy.mobile.permission.PermissionPageUtils
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.router.service.GlobalDegradeService
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

object MPInviteeManager {

    private const val TAG = "MPInviteeManager"

    /**
     * Holds the subscriptions started by init, reject and accept; unInit calls clear, which
     * disposes them but leaves the composite usable for a later init.
     */
    internal val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Seconds; multiplied by 1000 before comparing with elapsedRealtime differences, so 15 means a
     * 15000 ms window.
     */
    const val INVITING_TIME = 15

    /**
     * Shared countdown passed to the accept dialog and the entrance presenter; isExpireInvitation
     * treats countDownForInvitation <= 0 as expired, and AcceptResultAction stops it.
     */
    internal val inviteeTimer = MPLineInviteCountDownStateHolder()

    /**
     * Non-null only between init and unInit; while null, newEntrancePresenter, the pre* methods
     * and isLining return their fallback values.
     */
    private var invitee: LineInvitee? = null

    /**
     * Weak, so this long-lived object does not keep the activity alive; get() can return null
     * after the activity is collected.
     */
    @SuppressLint("StaticFieldLeak")
    private var contextHolder: WeakReference<FragmentActivity>? = null

    @SuppressLint("StaticFieldLeak")
    internal var viewingRoom: DLViewingRoom? = null

    /**
     * Runs once, on first access to the object, so the interceptor is registered a single time no
     * matter how often init is called.
     */
    init {
        GlobalDegradeService.addDegradeInterceptor(MPH5ChannelInterceptor())
    }

    @MainThread
    fun init(room: DLViewingRoom, context: FragmentActivity) {
        assertMainThread()
        val invitee = ICoreManagerBase.getCore(ILianmaiCore::class.java)
            .invitee(context)

        val switcher: MPLineTemplateSwitcher = MPLineAudienceTemplateSwitcher(room, context)
        // Observed on the main thread so the switcher can touch views.
        disposable.add(invitee.onStateChange.observeOn(AndroidSchedulers.mainThread())
            .subscribe(InitStateChangeConsumer(switcher)))

        waitForInvitation(invitee)
        // Unlike the invitation stream, this one has no observeOn, so WaitForCancelConsumer runs
        // on whatever thread the cancel stream emits on.
        waitForCancel(invitee)

        // Fields are set only after the subscriptions exist; callers that read them see null until
        // init finishes.
        this.viewingRoom = room
        this.contextHolder = WeakReference(context)
        this.invitee = invitee
    }

    @MainThread
    fun unInit() {
        assertMainThread()
        // Disposes all listening streams first, then drops the references so later pre* calls
        // return false.
        disposable.clear()
        invitee = null
        contextHolder = null
        viewingRoom = null
    }

    private fun assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("This method can be only invoked in main thread.")
        }
    }

    private fun waitForInvitation(invitee: LineInvitee) {
        disposable.add(invitee.waitForInvite().observeOn(AndroidSchedulers.mainThread())
            .subscribe(WaitForInvitationConsumer(invitee)))
    }

    private fun waitForCancel(invitee: LineInvitee) {
        disposable.add(invitee.waitForCancel().subscribe(WaitForCancelConsumer(invitee)))
    }

    /**
     * 判断邀请是否过期时效，从收到邀请就开始计时
     */
    @SuppressLint("CheckResult")
    internal fun checkExpire(invitation: Invitation): Boolean {
        var isValid = true
        // Treats a missing reference, a collected activity or a finishing activity all as invalid,
        // because the comparison is against exactly true.
        if (contextHolder?.get()?.run { !isFinishing } != true) {
            isValid = false
        }

        if (isValid) {
            val now = SystemClock.elapsedRealtime()
            val inviteTime = invitation.inviter.inviteTime
            // inviteTime must be on the elapsedRealtime clock. Example: inviteTime 100000, now
            // 114999 gives 14999 < 15000, valid; now 115000 gives invalid.
            isValid = now - inviteTime < INVITING_TIME * 1000
        }

        if (isValid) {
            // 校验房间
            val linkCore = ICoreManagerBase.getChannelLinkCore()
            val channelInfo = linkCore.currentChannelInfo
            // Both the top channel id and the sub channel id must match the inviter's, otherwise
            // the viewer has moved rooms.
            if (channelInfo.topSid != invitation.inviter.sid
                || channelInfo.subSid != invitation.inviter.ssid
            ) {
                isValid = false
            }
        }

        // Whichever check failed, the reply is InvitationTimeout; this subscription is not added
        // to disposable, so unInit does not cancel it. The Boolean is returned before the reject
        // completes.
        if (!isValid) {
            invitation.reject(LineReject.InvitationTimeout)
                .subscribe(CheckExpireAction, RxUtils.errorConsumer(TAG))
        }
        return isValid
    }

    internal fun showInvitationDialog(invitee: LineInvitee, invitation: Invitation) {
        // Prefers the foreground activity if it is a FragmentActivity, falling back to the stored
        // one; if both are unavailable no dialog is shown.
        val context = YYActivityManager.getCurrentActivity() as? FragmentActivity
            ?: contextHolder?.get()
        context?.run {
            MPLineInviteeAcceptDialog().apply {
                // The cast throws ClassCastException if the invitee is not also a LineStateHolder.
                state = invitee as LineStateHolder
                timer = inviteeTimer
                // Inside apply, this is the dialog and this@run is the activity, so the listener
                // gets both.
                listener = InvitationDialogListener(this, invitation, this@run)
            }.show(supportFragmentManager, "LineInviteDialog")
        }
    }

    internal fun checkPermission(
        context: FragmentActivity,
        ok: () -> Unit,
        fail: () -> Unit
    ) {
        val permissionApi = ApiBridge.getApi(YY2MPStartLivePermissionAction::class.java)
        if (permissionApi != null) {
            permissionApi.checkStartLivePermission(context, CheckPermissionListener(ok, fail))
        } else {
            MLog.error(TAG, "YY2MPStartLivePermissionAction is Null")
            // Without the permission API the check is skipped and the ok path runs.
            ok()
        }
    }

    internal fun onPermissionFail(
        activity: FragmentActivity
    ) {
        val key = "LineInviteePermissionFailManyTimes"
        // The first failure only toasts and sets the flag; every later failure shows a dialog
        // offering the system permission page. Nothing here resets the flag.
        val failManyTimes = CommonPref.instance().getBoolean(key, false)
        if (failManyTimes) {
            MeipaiOkCancelDialog.create(
                "",
                "连麦需要开启麦克风和摄像头权限哦，可在手机设置中开启权限",
                "去开启",
                "取消",
                object : OkCancelDialogListener {

                    override fun onCancel() {
                        SingleToastUtil.showToast("授权失败，无法开启连麦")
                    }

                    override fun onOk() {
                        val pageUtil = PermissionPageUtils(activity)
                        pageUtil.jumpPermissionPage()
                    }
                }
            ).show(activity.supportFragmentManager, "LinePermissionFailDialog")
        } else {
            SingleToastUtil.showToast("授权失败，无法开启连麦")
            CommonPref.instance().putBoolean(key, true)
        }
    }

    internal fun rejectInvitation(
        invitation: Invitation,
        reason: LineReject,
        rejectOk: (() -> Unit)? = null,
        rejectFail: ((Throwable) -> Unit)? = null
    ) {
        // An expired invitation is answered with InvitationTimeout regardless of reason, and
        // rejectOk runs at once without waiting for the reply or switching threads.
        if (isExpireInvitation(invitation)) { // 已过期，回复对方
            disposable.add(
                invitation.reject(LineReject.InvitationTimeout)
                    .subscribe(
                        RejectInvitationAction,
                        RejectInvitationErrorConsumer
                    )
            )
            rejectOk?.invoke()
        } else { // 未过期，正常拒绝
            // retry(3) resubscribes after up to three errors, so the reject is attempted at most
            // four times before rejectFail runs on the main thread.
            disposable.add(
                invitation.reject(reason)
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        RejectOkAction(rejectOk),
                        RejectFailConsumer(rejectFail)
                    )
            )
        }
    }

    internal fun acceptInvitation(
        invitation: Invitation,
        acceptOk: ((AcceptResult) -> Unit)? = null,
        acceptFail: ((Throwable) -> Unit)? = null
    ) {
        // Expiry is reported synchronously through acceptFail with no network call; with a null
        // acceptFail the caller hears nothing.
        if (isExpireInvitation(invitation)) {
            acceptFail?.invoke(LineCancelException("邀请已过期", "invitation timeout"))
            return
        }

        // Always accepts with both video and audio.
        disposable.add(
            invitation.accept(LineAccept.VideoAndAudio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    AcceptOkConsumer(acceptOk),
                    AcceptFailConsumer(acceptFail)
                )
        )
    }

    /**
     * Expired once the countdown reaches 0 or more than 15000 ms have passed. At exactly 15000 ms
     * this returns false, while checkExpire already treats 15000 as invalid.
     */
    private fun isExpireInvitation(invitation: Invitation) =
        inviteeTimer.countDownForInvitation <= 0 ||
        SystemClock.elapsedRealtime() - invitation.inviter.inviteTime > INVITING_TIME * 1000

    internal fun handleAcceptResult(context: FragmentActivity, result: AcceptResult, invitation: Invitation) {
        // Successful results need no handling here.
        if (!result.success) {
            when (result.code) {
                // Real-name case: cancelling rejects with MissingPermission; confirming with the
                // verify API available rejects with InvitationTimeout and then opens verification.
                AcceptResultCode.RESULT_AUTH_MP_NOT_REALNAME -> {
                    MeipaiOkCancelDialog.create(
                        "",
                        "连麦需要实名，请先进行实名认证",
                        "去实名",
                        "取消",
                        object : OkCancelDialogListener {

                            override fun onCancel() {
                                rejectInvitation(invitation, LineReject.MissingPermission)
                            }

                            override fun onOk() {
                                val api = ApiBridge.getApi(YY2MPVerifiedAction::class.java)
                                if (api != null) {
                                    rejectInvitation(invitation, LineReject.InvitationTimeout)
                                    api.showVerifiedActivity(context, null)
                                } else {
                                    rejectInvitation(invitation, LineReject.MissingPermission)
                                    SingleToastUtil.showToast("需要先实名认证！")
                                }
                            }
                        }
                    ).show(context.supportFragmentManager, "RealNameDialog")
                }
                else -> {
                    // Any other failure code rejects immediately, before the dialog showing
                    // result.reason appears.
                    rejectInvitation(invitation, LineReject.MissingPermission)
                    MeipaiOkDialog.create("", result.reason, "我知道了", HandleAcceptResultDialogListener)
                        .show(context.supportFragmentManager, "AcceptFailDialog")
                }
            }
        }
    }

    @MainThread
    fun newEntrancePresenter(ui: MPLineInviterEntranceUi): MPLineInviterEntrancePresenter {
        assertMainThread()
        // With an invitee, the presenter is initialised before being returned; without one a
        // NoLineEntrancePresenter is returned and init is not called on it.
        return invitee?.run {
            val presenter = MPLineInviteeEntrancePresenterImpl(ui, this, inviteeTimer)
            presenter.init()
            presenter
        } ?: NoLineEntrancePresenter(ui)
    }

    @MainThread
    fun preSwipeChannel(whenOK: (()->Unit)? = null): Boolean {
        assertMainThread()
        return invitee?.run {
            val context = viewingRoom?.activity as? FragmentActivity
            // Returns true only when a dialog was shown; the caller must then wait, because whenOK
            // runs only after the user confirms.
            if (currentState != InviteeState.Idle && context != null) {
                MeipaiOkCancelDialog.create("", "确定要结束连麦且切换直播间吗？", "确定", "暂不", object:OkCancelDialogListener {
                    override fun onCancel() {
                    }

                    override fun onOk() {
                        // The cancel subscription is not stored in disposable, so it keeps running
                        // after unInit.
                        cancelSelf().subscribe(CancelSelfAction, RxUtils.errorConsumer(TAG))
                        whenOK?.invoke()
                    }
                }).show(context.supportFragmentManager, "InviteeExitDialog")
                true
            } else {
                false
            }
        } ?: false
    }

    @MainThread
    fun preLeaveChannel(): Boolean {
        assertMainThread()
        return invitee?.run {
            val context = viewingRoom?.activity as? FragmentActivity
            if (currentState != InviteeState.Idle && context != null) {
                // What happens on confirm is decided by PreLeaveExitListener, which receives the
                // invitee and the activity.
                MeipaiOkCancelDialog.create("", "确定要结束连麦且退出直播间吗？", "确定", "暂不", PreLeaveExitListener(this, context))
                    .show(context.supportFragmentManager, "InviteeExitDialog")
                true
            } else {
                false
            }
        } ?: false
    }

    /**
     * No main-thread assertion here: the dialog is posted to the main thread with scheduleDirect,
     * so true is returned before the dialog is shown.
     */
    fun preEnterOtherPage(whenOK: (()->Unit)? = null): Boolean {
        return invitee?.run {
            val context = GlobalActivityManager.getCurrentActivity() as? FragmentActivity
            if (currentState != InviteeState.Idle && context != null) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    MeipaiOkCancelDialog.create(
                        "",
                        "当前正在连麦，离开会结束连麦哦",
                        "确定离开",
                        "取消",
                        object : OkCancelDialogListener {

                            override fun onCancel() {
                            }

                            @SuppressLint("CheckResult")
                            override fun onOk() {
                                cancelSelf().subscribe(CancelSelfAction, RxUtils.errorConsumer(TAG))
                                // The foreground page is finished only when it is not the room's
                                // activity, so confirming from the room itself does not close the
                                // room.
                                if (context != viewingRoom?.activity) {
                                    context.finish()
                                }
                                whenOK?.invoke()
                            }
                        }
                    ).show(context.supportFragmentManager, "InviteeExitDialog")
                }
                true
            } else {
                false
            }
        } ?: false
    }

    fun isLining(): Boolean {
        // True only in Connect; the pre* methods treat every non-Idle state as active, so they can
        // ask for confirmation while this still returns false.
        return invitee?.run { currentState == InviteeState.Connect } ?: false
    }
}
