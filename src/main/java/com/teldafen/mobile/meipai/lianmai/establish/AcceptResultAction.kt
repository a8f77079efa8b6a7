/*
 * Handles the accept outcome: stops the shared invitee countdown, dismisses the invitation dialog,
 * then hands only failed results to MPInviteeManager.handleAcceptResult with the listener's
 * activity and invitation.
 */
package com.teldafen.mobile.meipai.lianmai.establish

import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult

internal class AcceptResultAction(private val action: InvitationOkAction) : Function1<AcceptResult, Unit> {

    override fun invoke(result: AcceptResult) {
        MPInviteeManager.inviteeTimer.stop()
        action.listener.dialog.dismissAllowingStateLoss()
        if (!result.success) {
            MPInviteeManager.handleAcceptResult(action.listener.activity, result, action.listener.invitation)
        }
    }
}
