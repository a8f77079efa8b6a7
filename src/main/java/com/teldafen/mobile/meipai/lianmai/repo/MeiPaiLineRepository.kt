/*
 * Connects the line-linking flow to the entertainment network core. Each outgoing operation builds
 * a request message from domain values, logs it, sends it as a Single through the shared network
 * object, and then reduces the response to a Completable, a Boolean, a result object or a seat
 * list. Each incoming broadcast stream is mapped, notification by notification, into a domain
 * object. Most request paths pass failures through onNetworkErrorReturn, so callers see a
 * LineIllegalStateException with a user message instead of a raw network error. Invite and cancel
 * both build their seat arrays in the same way.
 */
package com.teldafen.mobile.meipai.lianmai.repo

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineOver
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.exception.LineIllegalStateException
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResultCode
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InvitationLetter
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviteResult
import com.yy.mobile.pluginstartlive.lianmai.inchannel.repo.LineRepository
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.DefaultEntRetryPolicy
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import nano.MeipaiLianMai.*

@DartsRegister(dependent = LineRepository::class)
class MeiPaiLineRepository : LineRepository {

    // OK and NO are the wire values for success and refusal. Both outgoing flags and incoming
    // result fields are compared against them.
    companion object {
        private const val TAG = "LineInviteRepo"

        private const val OK = 0L
        private const val NO = 1L
    }

    // Shared by every request and broadcast registration in the class, and obtained once when the
    // instance is created.
    private val network = ICoreManagerBase.getEntCore()

    // Each LineSeatInfo becomes one SeatInfo carrying its uid and seat index, so an empty invitee
    // list sends an empty array. The response content is discarded, and only success or failure
    // reaches the caller.
    override fun sendInviteReq(invitee: List<LineSeatInfo>, type: LineType) = InviteReq().apply {
        uinfo = invitee.map { info ->
            SeatInfo().apply {
                uid = info.uid
                seatIdx = info.seatId
            }
        }.toTypedArray()
        this.type = type.type
    }.also {
        MLog.info(TAG, "send invite req = $it")
    }.let { req ->
        val retry = DefaultEntRetryPolicy(10_000, 1, 1f)

        // Only this request passes an explicit retry policy; the other requests use the
        // sendAsSingle overload without one.
        network.sendAsSingle(InviteRsp::class.java, req, retry)
    }
            .onNetworkErrorReturn()
            .doOnEvent { rsp, error ->
                MLog.info(TAG, "send invite rsp = $rsp, error = $error")
            }
            .toCompletable()

    // Every InviteNotify on the broadcast stream yields one InvitationLetter holding the inviter
    // and the line type.
    override fun receiveInvitation() = network.registerBroadcast(InviteNotify::class.java)
            .map { notify ->
                MLog.info(TAG, "receive invitation = $notify")

                InvitationLetter(notify.invitor, notify.type)
            }

    override fun sendAcceptReq(accept: Boolean, inviter: Long, type: LineAccept) = AcceptReq().apply {
        // the server expects OK (0) for accept and NO (1) for refuse
        this.accpet = if (accept) OK else NO
        this.invitor = inviter
        this.type = type.type
    }.also {
        MLog.info(TAG, "send accept req = $it")
    }.let { req ->
        network.sendAsSingle(AcceptRsp::class.java, req)
    }
            .onNetworkErrorReturn()
            .map { rsp ->
                MLog.info(TAG, "send accept rsp = $rsp")

                // Unrecognised codes fall back to RESULT_UNKNOWN instead of failing. For example,
                // a response code that matches no enum entry still yields an AcceptResult.
                val code = AcceptResultCode.values().find { it.code == rsp.code }
                        ?: AcceptResultCode.RESULT_UNKNOWN

                // Success means rsp.result equals 0. Any other value, including NO, gives false.
                AcceptResult(rsp.result == OK, code, rsp.reason)
            }
            .doOnError { error ->
                MLog.error(TAG, "send accept req error = $error")
            }

    override fun receiveAccept() = network.registerBroadcast(AcceptNotify::class.java)
            .map { notify ->
                MLog.info(TAG, "receive accept = $notify")

                val code = AcceptResultCode.values().find { it.code == notify.code }
                        ?: AcceptResultCode.RESULT_UNKNOWN

                // The inviter side learns the outcome here, and it counts as accepted only when
                // the invitee sent OK.
                InviteResult(notify.accpet == OK, code, notify.reason)
            }

    // Cancellation reuses the invite's seat mapping but sends no line type.
    override fun sendCancelReq(invitee: List<LineSeatInfo>) = CancelReq().apply {
        uinfo = invitee.map { info ->
            SeatInfo().apply {
                uid = info.uid
                seatIdx = info.seatId
            }
        }.toTypedArray()
    }.also {
        MLog.info(TAG, "send cancel req = $it")
    }.let { req ->
        network.sendAsSingle(CancelRsp::class.java, req)
    }
            .onNetworkErrorReturn()
            .doOnEvent { rsp, error ->
                MLog.info(TAG, "send cancel rsp = $rsp, error = $error")
            }
            .toCompletable()

    override fun receiveCancellation() = network.registerBroadcast(CancelNotify::class.java)
            .map { notify ->
                MLog.info(TAG, "receive cancellation = $notify")

                // Wraps the top and sub channel ids together with every seat listed in the
                // notification.
                LineOver(
                        notify.topcid,
                        notify.subcid,
                        notify.uinfo.map { LineSeatInfo(it.uid, it.seatIdx) }
                )
            }

    // The map runs before the error conversion, so any failure raised while mapping is also
    // converted into a LineIllegalStateException.
    fun checkSimpleAuth(uid: Long): Single<Boolean> = SimpleAuthReq().apply {
        this.uid = uid
    }.also {
        MLog.info(TAG, "send simple auth req = $it")
    }.let { req ->
        network.sendAsSingle(SimpleAuthRsp::class.java, req)
    }
            .map { rsp ->
                MLog.info(TAG, "send simple auth rsp = $rsp")

                rsp.result == OK
            }
            .onNetworkErrorReturn()
            .doOnError { error ->
                MLog.error(TAG, "send simple auth req error = $error")
            }

    // No error conversion or logging is applied here, so network failures reach the caller
    // unchanged.
    override fun sendHeartBeat(): Completable = HeartBeatReq().let { req ->
        network.sendAsSingle(HeartBeatRsp::class.java, req)
    }.toCompletable()

    override fun querySessionInfo(sid: Long, ssid: Long): Single<List<LineSeatInfo>> = QrySessionInfoReq().apply {
        topCid = sid
        subCid = ssid
    }.also {
        MLog.info(TAG, "query session req = $it")
    }.let { req ->
        network.sendAsSingle(QrySessionInfoRsp::class.java, req)
    }
            .onNetworkErrorReturn()
            .map { rsp ->
                MLog.info(TAG, "query session rsp = $rsp")

                // A non-OK result raises LineIllegalStateException inside map, after
                // onNetworkErrorReturn has already run. That exception therefore reaches the
                // subscriber without being rewrapped.
                if (rsp.result == OK) {
                    rsp.uinfo.map { LineSeatInfo(it.uid, it.seatIdx) }
                } else {
                    throw LineIllegalStateException("查询连麦状态失败", "query session rsp = $rsp")
                }
            }

    /**
     * Turns a failed request into a [LineIllegalStateException] carrying [text] as the user message.
     */
    private fun <T> Single<T>.onNetworkErrorReturn(text: String = "网络异常，请稍后重试"): Single<T> =
            onErrorResumeNext(Function<Throwable, SingleSource<out T>> { error ->
                if (error is LineIllegalStateException) {
                    // An exception that is already a LineIllegalStateException keeps its own user
                    // message instead of being replaced by the default one.
                    Single.error(error)
                } else {
                    // Every other error is wrapped with the given user text, and the original
                    // error is kept as a string in the detail message.
                    Single.error(LineIllegalStateException(text, "network error = $error"))
                }
            })
}
