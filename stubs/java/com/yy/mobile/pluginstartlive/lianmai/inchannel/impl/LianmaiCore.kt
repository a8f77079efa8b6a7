// Stand-in for the host's in-channel line framework: two small state machines (the viewer's invitee,
// the anchor's inviter) that talk to the server only through the LineRepository registered in the
// core registry (the plug-in's MeiPaiLineRepository). The start registers LianmaiCore as ILianmaiCore.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.impl

import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineCancel
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineReject
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.Invitation
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InviteeState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.LineInvitee
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviteResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviterState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.LineInviter
import com.yy.mobile.pluginstartlive.lianmai.inchannel.repo.LineRepository
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class LianmaiCore : ILianmaiCore {
    private fun repo() = ICoreManagerBase.getCore(LineRepository::class.java)

    override fun invitee(context: FragmentActivity): LineInvitee = LineInviteeImpl(repo())

    override fun invitor(context: FragmentActivity): LineInviter = LineInviterImpl(repo())
}

/** Idle → (accept sent) Accepting → Connect or Idle; a cancellation naming this user → Idle. */
class LineInviteeImpl(private val repo: LineRepository) : LineStateHolder(), LineInvitee {
    private val state = BehaviorSubject.createDefault(InviteeState.Idle)

    override val onStateChange: Observable<InviteeState> get() = state.distinctUntilChanged()
    override val currentState: InviteeState get() = state.value!!

    override fun connectedChanges(): Observable<Boolean> =
        onStateChange.map { it == InviteeState.Connect }.distinctUntilChanged()

    /** Each invitation remembers the channel it arrived in and when. */
    override fun waitForInvite(): Observable<Invitation> = repo.receiveInvitation().map { letter ->
        val channel = ICoreManagerBase.getChannelLinkCore().currentChannelInfo
        InvitationImpl(Invitation.Inviter(letter.invitor, letter.type, channel.topSid, channel.subSid,
            SystemClock.elapsedRealtime()))
    }

    override fun waitForCancel(): Observable<LineOver> = repo.receiveCancellation()
        .filter { over -> over.seats.any { it.uid == LoginUtil.getUid() } }
        .doOnNext { state.onNext(InviteeState.Idle) }

    override fun cancelSelf(): Completable =
        Completable.defer { repo.sendCancelReq(listOf(LineSeatInfo(LoginUtil.getUid(), GUEST_SEAT))) }
            .doFinally { state.onNext(InviteeState.Idle) }

    private inner class InvitationImpl(inviter: Invitation.Inviter) : Invitation(inviter) {
        override fun accept(type: LineAccept): Single<AcceptResult> = Single.defer {
            state.onNext(InviteeState.Accepting)
            repo.sendAcceptReq(true, inviter.uid, type)
        }.doOnSuccess { state.onNext(if (it.success) InviteeState.Connect else InviteeState.Idle) }
            .doOnError { state.onNext(InviteeState.Idle) }

        override fun reject(reason: LineReject): Completable =
            Completable.defer { repo.sendAcceptReq(false, inviter.uid, LineAccept.VideoAndAudio).ignoreElement() }
    }

    companion object {
        const val GUEST_SEAT = 1
    }
}

/** Idle → (invite sent) Inviting → Connect on an accept, Idle on a refusal; cancelling → Idle. */
class LineInviterImpl(private val repo: LineRepository) : LineStateHolder(), LineInviter {
    private val state = BehaviorSubject.createDefault(InviterState.Idle)
    private var seats: List<LineSeatInfo> = emptyList()

    override val onStateChange: Observable<InviterState> get() = state.distinctUntilChanged()
    override val currentState: InviterState get() = state.value!!

    override fun connectedChanges(): Observable<Boolean> =
        onStateChange.map { it == InviterState.Connect }.distinctUntilChanged()

    override fun invite(invitee: List<LineSeatInfo>, type: LineType): Completable = Completable.defer {
        seats = invitee
        state.onNext(InviterState.Inviting)
        repo.sendInviteReq(invitee, type)
    }.doOnError { state.onNext(InviterState.Idle) }

    override fun waitForResult(): Observable<InviteResult> = repo.receiveAccept()
        .filter { currentState == InviterState.Inviting }
        .doOnNext { state.onNext(if (it.accept) InviterState.Connect else InviterState.Idle) }

    override fun waitForCancel(): Observable<LineOver> = repo.receiveCancellation()
        .filter { over -> currentState != InviterState.Idle && over.seats.any { s -> seats.any { it.uid == s.uid } } }
        .doOnNext { state.onNext(InviterState.Idle) }

    override fun cancelAll(reason: LineCancel): Completable = Completable.defer { repo.sendCancelReq(seats) }
        .doFinally { state.onNext(InviterState.Idle) }
}
