// Stand-in for the host line framework's viewer side: the invitee, its states and what it is sent.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee

import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineReject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** Idle: no line; Accepting: the accept request is on its way; Connect: in a line. */
enum class InviteeState { Idle, Accepting, Connect }

/** The server's answer codes to an accept request. */
enum class AcceptResultCode(val code: Int) {
    RESULT_OK(0),
    RESULT_AUTH_MP_NOT_REALNAME(1001),
    RESULT_UNKNOWN(-1)
}

class AcceptResult(val success: Boolean, val code: AcceptResultCode, val reason: String) {
    override fun toString() = "AcceptResult(success=$success, code=$code, reason=$reason)"
}

/** An invitation notice as it came from the server: who invites, to which kind of line. */
class InvitationLetter(val invitor: Long, val type: Int)

/** An invitation to answer; [inviter] holds who sent it, where (sid/ssid) and when (elapsedRealtime). */
abstract class Invitation(val inviter: Inviter) {
    class Inviter(val uid: Long, val type: Int, val sid: Long, val ssid: Long, val inviteTime: Long)

    abstract fun accept(type: LineAccept): Single<AcceptResult>

    /** Each subscription sends the refusal again. */
    abstract fun reject(reason: LineReject): Completable
}

interface LineInvitee {
    val onStateChange: Observable<InviteeState>

    val currentState: InviteeState

    fun waitForInvite(): Observable<Invitation>

    /** The lines and invitations to this user that the inviter cancelled. */
    fun waitForCancel(): Observable<LineOver>

    /** Ends this user's line. */
    fun cancelSelf(): Completable
}
