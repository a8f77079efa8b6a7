/*
 * Callbacks that MPInviterManager wires into the anchor's LineInviter streams. The countdown
 * consumer cancels all pending invitations with NoAnswer when the countdown reaches 0 while the
 * state is still Inviting. An answer or a cancel from the other side stops the shared
 * inviterCountDownState, and refusals and cancels are shown as toasts. A PkInterceptor is added to
 * PkInconViewUpdateDelegateMgr when a line connects and removed when it goes idle.
 */
package com.teldafen.mobile.meipai.lianmai.establish

import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkIconViewUpdateDelegate
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkInconViewUpdateDelegateMgr
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineCancel
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviteResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviterState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.LineInviter
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

// The anchor's callbacks of MPInviterManager.

private const val TAG = "MPInviterManager"

/** When an unanswered invitation's countdown runs out, it is cancelled and the anchor is told. */
internal fun countDownConsumer(inviter: LineInviter) = Consumer<Int> { seconds ->
    if (seconds == 0 && inviter.currentState == InviterState.Inviting) {
        MPInviterManager.showCancelTips()
        // Stopping emits STOPPED rather than 0, so this branch does not run a second time.
        MPInviterManager.inviterCountDownState.stop()
        inviter.cancelAll(LineCancel.NoAnswer).subscribe(cancelAllAction, cancelAllErrorConsumer())
    }
}

/** Names the user whose invitation or line was cancelled. */
internal fun showCancelTipsConsumer() = Consumer<MPPersonalCardUserInfo> { info ->
    SingleToastUtil.showToast("与${info.nickname}的连麦已取消")
}

/** The invited user answered: the countdown stops, and a refusal is shown with its reason. */
internal fun waitForInviteResultConsumer() = Consumer<InviteResult> { result ->
    MLog.info(TAG, "invite result = $result")
    MPInviterManager.inviterCountDownState.stop()
    if (!result.accept) {
        // An empty reason falls back to a fixed refusal text.
        SingleToastUtil.showToast(result.reason.ifEmpty { "对方拒绝了你的连麦邀请" })
    }
}

/** The other side ended: tell the anchor while the invitation was pending, then stop the countdown. */
internal fun waitForCancelConsumer(inviter: LineInviter) = Consumer<LineOver> { over ->
    MLog.info(TAG, "cancelled: $over, state = ${inviter.currentState}")
    MPInviterManager.showCancelTips()
    MPInviterManager.inviterCountDownState.stop()
}

/** Keeps PK closed while a line is connected. */
internal class PkInterceptor : PkIconViewUpdateDelegate.Interceptor {
    /**
     * Returning true on every call is what blocks PK for as long as this interceptor is
     * registered.
     */
    override fun interceptPk() = true
}

internal class HookPkUpdateDelegate(private val interceptor: PkInterceptor) : Function0<Unit> {
    override fun invoke() = PkInconViewUpdateDelegateMgr.addInterceptor(interceptor)
}

internal class ReleasePkUpdateDelegate(private val interceptor: PkInterceptor) : Function0<Unit> {
    override fun invoke() = PkInconViewUpdateDelegateMgr.removeInterceptor(interceptor)
}

/** A connected line hooks the PK entrance, an idle one releases it. */
internal fun pkStateChangeConsumer(hook: HookPkUpdateDelegate, release: ReleasePkUpdateDelegate) =
    Consumer<InviterState> { state ->
        when (state) {
            // Other states leave the interceptor as it is, so it stays added from Connect until
            // Idle.
            InviterState.Connect -> hook()
            InviterState.Idle -> release()
            else -> Unit
        }
    }

internal val cancelAllAction = Action { MLog.info(TAG, "line cancelled by the anchor") }

internal fun cancelAllErrorConsumer() = Consumer<Throwable> { MLog.error(TAG, "cancel line failed: $it") }
