/*
 * Runs when the invitation dialog is confirmed: puts the dialog into a waiting state, then asks
 * MPInviteeManager to accept, passing AcceptResultAction and AcceptInvitationFailAction as
 * callbacks.
 */
package com.teldafen.mobile.meipai.lianmai.establish

internal class InvitationOkAction(val listener: InvitationDialogListener) : Function0<Unit> {

    override fun invoke() {
        listener.dialog.changeState("正在接受...", false, null, false)
        MPInviteeManager.acceptInvitation(
            listener.invitation,
            AcceptResultAction(this),
            AcceptInvitationFailAction(this)
        )
    }
}
