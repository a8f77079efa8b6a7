/*
 * Checks MeiPaiLineRepository against ent with the registry reset before each test. Each request
 * is checked field by field in the last message sent, answers are fed back with respond, fail or
 * broadcast, and the Rx results are read with test observers. Accept answers and notices map their
 * result and code to AcceptResultCode, and failures surface as LineIllegalStateException with a
 * fixed message.
 */
package com.teldafen.mobile.meipai.lianmai

import com.teldafen.mobile.meipai.lianmai.repo.MeiPaiLineRepository
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineAccept
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.exception.LineIllegalStateException
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.AcceptResultCode
import com.yymobile.core.ICoreManagerBase
import nano.MeipaiLianMai.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MeiPaiLineRepositoryTest {
    private lateinit var repo: MeiPaiLineRepository
    private val ent get() = ICoreManagerBase.getEntCore()

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        repo = MeiPaiLineRepository()
    }

    private fun seat(uid: Long, idx: Int) = SeatInfo().apply { this.uid = uid; seatIdx = idx }

    @Test
    fun requestsCarryTheirFieldsAndAcceptAnswersMapToCodes() {
        val invite = repo.sendInviteReq(listOf(LineSeatInfo(42, 1)), LineType.VideoAndAudio).test()
        val req = ent.lastSent(InviteReq::class.java)!!
        assertEquals(listOf(42L to 1), req.uinfo.map { it.uid to it.seatIdx })
        assertEquals(LineType.VideoAndAudio.type, req.type)
        ent.respond(InviteRsp())
        invite.assertComplete()

        // Sends an accept or refusal to invitor 7, checks accpet is 0 to accept and 1 to refuse,
        // replies with the given result and code and a reason of r followed by the code, and
        // returns the single mapped value.
        fun answer(accept: Boolean, result: Long, code: Int) =
            repo.sendAcceptReq(accept, 7, LineAccept.VideoAndAudio).test().also {
                val sent = ent.lastSent(AcceptReq::class.java)!!
                assertEquals(listOf(if (accept) 0L else 1L, 7L), listOf(sent.accpet, sent.invitor))
                ent.respond(AcceptRsp().apply { this.result = result; this.code = code; reason = "r$code" })
            }.values().single()
        with(answer(true, 0, 0)) { assertEquals(listOf(true, AcceptResultCode.RESULT_OK), listOf(success, code)) }
        // Code 1001 maps to the not-real-name code and keeps the reason; an unlisted code such as
        // 777 maps to RESULT_UNKNOWN.
        with(answer(true, 1, 1001)) { assertEquals(listOf(false, AcceptResultCode.RESULT_AUTH_MP_NOT_REALNAME, "r1001"), listOf(success, code, reason)) }
        with(answer(false, 2, 777)) { assertEquals(listOf(false, AcceptResultCode.RESULT_UNKNOWN), listOf(success, code)) }

        val cancel = repo.sendCancelReq(listOf(LineSeatInfo(42, 1))).test()
        assertEquals(42L, ent.lastSent(CancelReq::class.java)!!.uinfo.single().uid)
        ent.respond(CancelRsp())
        cancel.assertComplete()
    }

    @Test
    fun networkErrorsAndFailedSessionQueriesRaiseTheirOwnMessages() {
        val accept = repo.sendAcceptReq(true, 7, LineAccept.VideoAndAudio).test()
        ent.fail(AcceptRsp::class.java, IOException("timeout"))
        // The IOException is not passed through; the error carries the repository's network error
        // message instead.
        accept.assertError { it is LineIllegalStateException && it.message == "网络异常，请稍后重试" }

        val failed = repo.querySessionInfo(1, 2).test()
        assertEquals(listOf(1L, 2L), ent.lastSent(QrySessionInfoReq::class.java)!!.let { listOf(it.topCid, it.subCid) })
        // A nonzero result fails the query, while a response with result left unset succeeds and
        // its seats map seatIdx to seatId.
        ent.respond(QrySessionInfoRsp().apply { result = 1 })
        failed.assertError { it is LineIllegalStateException && it.message == "查询连麦状态失败" }

        val ok = repo.querySessionInfo(1, 2).test()
        ent.respond(QrySessionInfoRsp().apply { uinfo = arrayOf(seat(42, 1)) })
        assertEquals(listOf(42L to 1), ok.values().single().map { it.uid to it.seatId })
    }

    @Test
    fun noticesMapToLetterResultAndLineOver() {
        val letters = repo.receiveInvitation().test()
        val results = repo.receiveAccept().test()
        val overs = repo.receiveCancellation().test()
        // All three observers subscribe before the broadcasts and each receives only its own
        // notice type: one invitation, two accept results in order and one cancellation.
        ent.broadcast(InviteNotify().apply { invitor = 7; type = 1 })
        ent.broadcast(AcceptNotify().apply { accpet = 0; code = 0 })
        ent.broadcast(AcceptNotify().apply { accpet = 1; code = 1001; reason = "未实名" })
        ent.broadcast(CancelNotify().apply { topcid = 1; subcid = 2; uinfo = arrayOf(seat(42, 1)) })

        assertEquals(listOf<Any>(7L, 1), letters.values().single().let { listOf(it.invitor, it.type) })
        // A successful notice with no reason set comes out with an empty reason.
        assertEquals(listOf(listOf(true, AcceptResultCode.RESULT_OK, ""), listOf(false, AcceptResultCode.RESULT_AUTH_MP_NOT_REALNAME, "未实名")),
            results.values().map { listOf(it.accept, it.code, it.reason) })
        with(overs.values().single()) { assertEquals(listOf(1L, 2L, listOf(42L)), listOf(topcid, subcid, seats.map { it.uid })) }
    }
}
