// Stand-in for the host line framework's anchor side: the inviter and its states.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor

import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineCancel
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResultCode
import io.reactivex.Completable
import io.reactivex.Observable

/** Idle: no line; Inviting: waiting for the invited user's answer; Connect: in a line. */
enum class InviterState { Idle, Inviting, Connect }

/** The invited user's answer. */
class InviteResult(val accept: Boolean, val code: AcceptResultCode, val reason: String) {
    override fun toString() = "InviteResult(accept=$accept, code=$code, reason=$reason)"
}

interface LineInviter {
    val onStateChange: Observable<InviterState>

    val currentState: InviterState

    fun invite(invitee: List<LineSeatInfo>, type: LineType): Completable

    fun waitForResult(): Observable<InviteResult>

    /** The lines of this anchor that the other side ended. */
    fun waitForCancel(): Observable<LineOver>

    /** Ends the invitation or line with everyone invited. */
    fun cancelAll(reason: LineCancel): Completable
}
