/*
 * Callbacks that MPInviteeManager wires into a viewer's LineInvitee streams for co-host lines.
 * State changes switch the room template. An incoming invitation that passes checkExpire starts
 * the shared inviteeTimer with the seconds it has left and opens the accept dialog. The dialog's
 * buttons go through InvitationDialogListener to reject, or to accept after a permission check. A
 * cancel from the inviter stops the timer, and the small Action and Consumer classes log the
 * results of reject, accept and leave requests or forward them to optional lambdas.
 */
package com.teldafen.mobile.meipai.lianmai.establish

import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import com.teldafen.mobile.meipai.api.YY2MPStartLivePermissionAction
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineTemplateSwitcher
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviteeAcceptDialog
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineReject
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.Invitation
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InviteeState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.LineInvitee
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.ui.utils.dialog.OkDialogListener
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

// The viewer's callbacks of MPInviteeManager, each holding what it needs.

private const val TAG = "MPInviteeManager"

/** A connected viewer gets the co-host template, an idle one the normal template. */
internal class InitStateChangeConsumer(private val switcher: MPLineTemplateSwitcher) : Consumer<InviteeState> {

    override fun accept(state: InviteeState) {
        when (state) {
            // States other than Connect and Idle keep the current template.
            InviteeState.Connect -> switcher.switch(true)
            InviteeState.Idle -> switcher.switch(false)
            else -> Unit
        }
    }
}

/** A valid invitation starts the countdown with the seconds it has left and shows the accept dialog. */
internal class WaitForInvitationConsumer(private val invitee: LineInvitee) : Consumer<Invitation> {

    override fun accept(invitation: Invitation) {
        MLog.info(TAG, "invitation from ${invitation.inviter.uid}")
        // When checkExpire returns false, the invitation gets neither a timer nor a dialog.
        if (MPInviteeManager.checkExpire(invitation)) {
            // inviteTime is compared with elapsedRealtime, so it must come from the same clock.
            // With an INVITING_TIME of 15 and 4,500 ms passed, passed / 1000 truncates to 4, so
            // the countdown starts at 11.
            val passed = SystemClock.elapsedRealtime() - invitation.inviter.inviteTime
            MPInviteeManager.inviteeTimer.start(invitation.inviter.uid,
                MPInviteeManager.INVITING_TIME - (passed / 1000).toInt())
            MPInviteeManager.showInvitationDialog(invitee, invitation)
        }
    }
}

/** The inviter cancelled: stopping the countdown closes the accept dialog. */
internal class WaitForCancelConsumer(private val invitee: LineInvitee) : Consumer<LineOver> {

    override fun accept(over: LineOver) {
        MLog.info(TAG, "cancelled: $over, state = ${invitee.currentState}")
        // The state is logged but not checked, so a cancel in any state stops the timer.
        MPInviteeManager.inviteeTimer.stop()
    }
}

internal object CheckExpireAction : Action {
    override fun run() = MLog.info(TAG, "rejected an expired invitation")
}

/** What the accept dialog's buttons and countdown do with the invitation. */
class InvitationDialogListener(
    val dialog: MPLineInviteeAcceptDialog,
    val invitation: Invitation,
    val activity: FragmentActivity
) {
    /** Accepts once the microphone and camera may be used; otherwise rejects. */
    fun onAccept() {
        // InvitationOkAction runs when permission is granted. On denial the lambda runs instead,
        // rejecting with MissingPermission before the failure notice is shown.
        MPInviteeManager.checkPermission(activity, InvitationOkAction(this)) {
            close(LineReject.MissingPermission)
            MPInviteeManager.onPermissionFail(activity)
        }
    }

    fun onReject() = close(LineReject.Refuse)

    fun onTimeout() = close(LineReject.InvitationTimeout)

    /** Rejects before the countdown stops, so the reason is judged while the invitation still runs. */
    private fun close(reason: LineReject) {
        MPInviteeManager.rejectInvitation(invitation, reason)
        MPInviteeManager.inviteeTimer.stop()
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, for example when the timeout fires in the background.
        dialog.dismissAllowingStateLoss()
    }
}

internal class CheckPermissionListener(
    private val ok: () -> Unit,
    private val fail: () -> Unit
) : YY2MPStartLivePermissionAction.PermissionListener {

    /**
     * Adapts the permission callback to the two lambdas supplied by the caller.
     */
    override fun onGranted() = ok()

    override fun onDenied() = fail()
}

internal object RejectInvitationAction : Action {
    override fun run() = MLog.info(TAG, "rejected as timeout")
}

internal object RejectInvitationErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) = MLog.error(TAG, "reject as timeout failed: $error")
}

internal class RejectOkAction(private val rejectOk: (() -> Unit)?) : Action {
    override fun run() {
        // With a null lambda, success does nothing.
        rejectOk?.invoke()
    }
}

internal class RejectFailConsumer(private val rejectFail: ((Throwable) -> Unit)?) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // The error is logged before the optional lambda runs, so it is logged even when no lambda
        // was given.
        MLog.error(TAG, "reject failed: $error")
        rejectFail?.invoke(error)
    }
}

internal class AcceptOkConsumer(private val acceptOk: ((AcceptResult) -> Unit)?) : Consumer<AcceptResult> {
    override fun accept(result: AcceptResult) {
        acceptOk?.invoke(result)
    }
}

internal class AcceptFailConsumer(private val acceptFail: ((Throwable) -> Unit)?) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        acceptFail?.invoke(error)
    }
}

/** The accept-failure reason dialog closes itself; nothing else to do. */
internal object HandleAcceptResultDialogListener : OkDialogListener {
    override fun onOk() = Unit
}

internal object CancelSelfAction : Action {
    override fun run() = MLog.info(TAG, "line ended by the viewer")
}

/** Confirmed leaving while in a line: ends the line, then leaves the room. */
internal class PreLeaveExitListener(
    private val invitee: LineInvitee,
    private val context: FragmentActivity
) : OkCancelDialogListener {

    override fun onCancel() = Unit

    override fun onOk() {
        // The cancel request is sent but not awaited. The activity finishes at once, and the
        // request's result is only logged.
        invitee.cancelSelf().subscribe(CancelSelfAction, RxUtils.errorConsumer(TAG))
        context.finish()
    }
}

/** The accept could not be sent (expired, network): stop, close and tell why. */
internal class AcceptInvitationFailAction(private val action: InvitationOkAction) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        MPInviteeManager.inviteeTimer.stop()
        action.listener.dialog.dismissAllowingStateLoss()
        // Shows the error's message when there is one, and a fixed fallback text otherwise.
        SingleToastUtil.showToast(error.message ?: "连麦失败，请稍后重试")
    }
}
