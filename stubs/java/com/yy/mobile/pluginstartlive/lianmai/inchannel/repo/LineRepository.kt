// Stand-in for the host line framework's transport: the framework (inchannel.impl.LianmaiCore) sends
// and receives every line message through the LineRepository registered in the core registry.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.repo

import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InvitationLetter
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviteResult
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface LineRepository {
    fun sendInviteReq(invitee: List<LineSeatInfo>, type: LineType): Completable

    fun receiveInvitation(): Observable<InvitationLetter>

    fun sendAcceptReq(accept: Boolean, inviter: Long, type: LineAccept): Single<AcceptResult>

    fun receiveAccept(): Observable<InviteResult>

    fun sendCancelReq(invitee: List<LineSeatInfo>): Completable

    fun receiveCancellation(): Observable<LineOver>

    fun sendHeartBeat(): Completable

    fun querySessionInfo(sid: Long, ssid: Long): Single<List<LineSeatInfo>>
}
