/*
 * Process-wide singleton that drives the anchor's side of a line (lianmai) invitation. init must
 * run on the main thread with the host activity. It takes the inviter from the lianmai core and
 * the anchor view model from the activity. It then subscribes to the countdown and to the
 * inviter's state stream, collecting every subscription and the exit interceptor in one
 * CompositeDisposable. State changes switch the line template, start waiting for invite results
 * and hook PK handling. unInit clears everything and drops the references, and after that
 * newEntrancePresenter falls back to a presenter with no line support.
 */
package com.teldafen.mobile.meipai.lianmai.establish

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Looper
import android.support.annotation.MainThread
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineAnchorTemplateSwitcher
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineInviteCountDownStateHolder
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineTemplateSwitcher
import com.teldafen.mobile.meipai.lianmai.establish.presenter.MPLineInviterEntrancePresenter
import com.teldafen.mobile.meipai.lianmai.establish.presenter.MPLineInviterEntrancePresenterImpl
import com.teldafen.mobile.meipai.lianmai.establish.presenter.NoLineEntrancePresenter
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.exitinterceptor.ExitInterceptor
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineCancel
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviterState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.LineInviter
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.media.LiveConfigType
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

object MPInviterManager {
    private const val TAG = "MPInviterManager"

    // state
    internal val inviterCountDownState = MPLineInviteCountDownStateHolder()

    // dependencies
    private val disposable = CompositeDisposable()
    /**
     * Null before init and after unInit; newEntrancePresenter picks its presenter type from this.
     */
    private var inviter: LineInviter? = null
    private var anchorModel: AnchorLiveViewModule? = null

    // internal
    private var waitForInviteResultTask: Disposable? = null

    @MainThread
    fun init(context: FragmentActivity) {
        // Throws a RuntimeException off the main thread, so the view model and subscriptions are
        // only set up from the UI thread.
        assertMainThread()
        val inviter = ICoreManagerBase.getCore(ILianmaiCore::class.java).invitor(context)
        anchorModel = ViewModelProviders.of(context).get(AnchorLiveViewModule::class.java)
        this.inviter = inviter
        // anchorModel is non-null here because it was assigned two lines above.
        val template: MPLineTemplateSwitcher = MPLineAnchorTemplateSwitcher(context, anchorModel!!)
        disposable.add(inviterCountDownState.currentCountDown().observeOn(mainThread())
                .subscribe(countDownConsumer(inviter)))
        // Inviting starts a wait for the invite result, Connect switches to the line template
        // (true), Idle switches back (false), and every other state is ignored.
        disposable.add(inviter.onStateChange.observeOn(mainThread()).subscribe(Consumer {
            when (it) {
                InviterState.Inviting -> waitForInviteResult(inviter)
                InviterState.Connect -> template.switch(true)
                InviterState.Idle -> template.switch(false)
                else -> Unit
            }
        }))
        // These helpers add more subscriptions to the same composite. interceptWhenExit reads
        // anchorModel, so it must run after the assignment above.
        waitForCancel(inviter)
        interceptWhenExit(inviter)
        interceptPkWhenLine(inviter)
    }

    @MainThread
    fun unInit() {
        assertMainThread()
        // clear disposes every subscription, including the exit interceptor, which removes itself
        // from the view model's list. The composite stays usable, so init can be called again
        // later.
        disposable.clear()
        inviterCountDownState.stop()
        inviter = null
        anchorModel = null
    }

    internal fun showCancelTips() {
        val uid = inviterCountDownState.invitingUid
        // Example: an invitingUid of 0 sends no request, while 12345 fetches that user's card info
        // (cache first) and shows the tip on the main thread; errors go to the logging consumer.
        if (uid > 0) {
            disposable.add(MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(uid,
                    MeiPaiUserInfoCore.CacheStrategy.CacheFirst).observeOn(mainThread())
                    .subscribe(showCancelTipsConsumer(), RxUtils.errorConsumer(TAG)))
        }
    }

    internal fun waitForInviteResult(inviter: LineInviter) {
        // 如果前一个 task 还在监听,需要取消它
        waitForInviteResultTask?.dispose()
        val task = inviter.waitForResult().observeOn(mainThread())
                .subscribe(waitForInviteResultConsumer())
        disposable.add(task)
        waitForInviteResultTask = task
    }

    private fun waitForCancel(inviter: LineInviter) {
        // There is no observeOn here, so the cancel consumer runs on whatever thread the inviter's
        // cancel stream emits on.
        disposable.add(inviter.waitForCancel().subscribe(waitForCancelConsumer(inviter)))
    }

    @MainThread
    fun newEntrancePresenter(ui: MPLineInviterEntranceUi): MPLineInviterEntrancePresenter {
        assertMainThread()
        // With an inviter present, the returned presenter shares the countdown state and has its
        // init already called; before init or after unInit, a NoLineEntrancePresenter is returned.
        inviter?.let {
            return MPLineInviterEntrancePresenterImpl(it, ui, inviterCountDownState).apply { init() }
        } ?: return NoLineEntrancePresenter(ui)
    }

    private fun interceptWhenExit(inviter: LineInviter) {
        // The interceptor is added both to the view model's exit list and to the composite, so
        // unInit takes it out of that list again.
        anchorModel?.let {
            val exitInterceptor = AnchorInviterExitInterceptor(inviter, it)
            it.mExitInterceptors.add(exitInterceptor)
            disposable.add(exitInterceptor)
        }
    }

    private fun interceptPkWhenLine(inviter: LineInviter) {
        // One interceptor is wrapped by both the hook and the release delegate. Both are handed to
        // a consumer on the inviter's state stream, observed on the main thread.
        val interceptor = PkInterceptor()
        val hookPkUpdateDelegate = HookPkUpdateDelegate(interceptor)
        val releasePkUpdateDelegate = ReleasePkUpdateDelegate(interceptor)
        disposable.add(inviter.onStateChange.observeOn(mainThread()).subscribe(pkStateChangeConsumer(
                hookPkUpdateDelegate, releasePkUpdateDelegate)))
    }

    private class AnchorInviterExitInterceptor(val inviter: LineInviter, val anchorModel: AnchorLiveViewModule)
        : ExitInterceptor, Disposable {
        override var level: Int = 1

        /**
         * Returns true only while connected: it shows a confirm dialog and leaves the exit to the
         * OK button. In any other state it returns false and does not block the exit. Cancel just
         * closes the dialog.
         */
        override fun intercept(onExit: () -> Unit, fragmentManager: FragmentManager, context: Context): Boolean {
            when (inviter.currentState) {
                InviterState.Connect -> {
                    val message = "确定要结束连麦且关闭直播吗？"
                    val okText = "关闭直播"
                    val cancelText = "继续直播"
                    MeipaiOkCancelDialog.create("", message, okText, cancelText, object : OkCancelDialogListener {
                        override fun onCancel() {

                        }

                        @SuppressLint("CheckResult")
                        override fun onOk() {
                            // On OK, all lines are cancelled as closed by the user (the result
                            // subscription is not kept), the background is cleared, the behaviour
                            // is reset to Normal, and only then does the exit run.
                            inviter.cancelAll(LineCancel.CloseByUser).subscribe(cancelAllAction, cancelAllErrorConsumer())
                            anchorModel.backgroundView.value = null
                            anchorModel.curBehave.value = LiveConfigType.Normal
                            onExit.invoke()
                        }
                    }).show(fragmentManager, "InviterExitDialog")
                    return true
                }
                else ->
                    return false
            }
        }

        override fun isDisposed() = disposed.get()

        private val disposed = AtomicBoolean(false)

        /**
         * compareAndSet lets only the first dispose remove the interceptor, even if it is disposed
         * both directly and through the composite.
         */
        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                anchorModel.mExitInterceptors.remove(this)
            }
        }
    }


    private fun assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("This method can be only invoked in main thread.")
        }
    }
}
