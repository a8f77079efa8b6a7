/*
 * Tests MPPayCoreImpl's balance query and its handling of the answer. Setup resets the cores and
 * registers a RevenueInfo with money types 19 and 1, which the core reads to fill its request. It
 * then logs in uid 42, creates the core through registerDarts and subscribes a TestObserver to
 * BalancesEvent on the RxBus. tearDown unbinds the core and disposes the observer, so no listener
 * survives into the next test.
 */
package com.teldafen.mobile.meipai.pay

import com.teldafen.mobile.meipai.pay.event.BalancesEvent
import com.teldafen.mobile.spdt.SpdtProxy
import com.yy.mobile.RxBus
import com.yy.mobile.baseapi.common.RevenueInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.yyprotocol.core.Uint32
import com.yy.mobile.yyprotocol.core.Uint8
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.EntCore
import com.yymobile.core.ent.protos.IEntProtocol
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPPayCoreImplTest {
    private lateinit var server: EntCore
    private lateinit var core: MPPayCoreImpl
    private lateinit var events: TestObserver<BalancesEvent>

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        server = ICoreManagerBase.getEntCore()
        SpdtProxy.register(RevenueInfo::class.java, object : RevenueInfo {
            override val moneyType = 19
            override val moneyTypeToYY = 1
            override val srcType = "meipai"
        })
        LoginUtil.login(42)
        // The cast gives access to onEventUnBind, which both tearDown and the second test call
        // directly.
        core = ICoreManagerBase.registerDarts(MPPayCoreImpl::class.java) as MPPayCoreImpl
        events = RxBus.getDefault().register(BalancesEvent::class.java, true).test()
    }

    @After
    fun tearDown() {
        core.onEventUnBind()
        events.dispose()
    }

    @Test
    fun queryBalancesSendsBothMoneyTypesWithTheUnionTokenWhenItComes() {
        LoginUtil.setUnionToken("open-42" to "token-42")
        ICoreManagerBase.getCore(IMPPayCore::class.java).queryBalances()
        val req = server.lastSent(MPPayProtocol.PQueryBalancesReq::class.java)!!
        // The request carries the uid as Uint32, account type 0, the fixed appData and both money
        // types from RevenueInfo, in the order moneyType then moneyTypeToYY.
        assertEquals(listOf<Any>(Uint32(42), Uint8(0), "yy_meipai", listOf(Uint32(19), Uint32(1))), listOf(req.uid, req.accounttype, req.appData, req.moneyType))
        // When a union token pair exists, it goes into extendInfo under OTHERUID and TOKEN.
        assertEquals(mapOf("OTHERUID" to "open-42", "TOKEN" to "token-42"), req.extendInfo)

        // Without a token the query is still sent, now with an empty extendInfo, which makes two
        // requests in all.
        LoginUtil.setUnionToken(null)
        core.queryBalances()
        assertEquals(2, server.sent.size)
        assertEquals(emptyMap<String, String>(), server.lastSent(MPPayProtocol.PQueryBalancesReq::class.java)!!.extendInfo)
    }

    @Test
    fun theAnswerSumsBothMoneyTypesInYuanAndOtherTypesAreIgnored() {
        // Neither a request type nor a protocol that shares the answer's min type but has another
        // max type produces an event; only PQueryBalancesRsp is handled.
        server.receive(MPPayProtocol.PQueryBalancesReq())
        val otherMax = object : IEntProtocol {
            override fun getMaxType() = Uint32(1)
            override fun getMinType() = MPPayProtocol.MsgMinType.MSG_MIN_QUERY_BALANCES_RSP
        }
        server.registerProtocols(otherMax.javaClass)
        server.receive(otherMax)
        events.assertNoValues()

        // Worked example: in each entry, key 1 is the money type and key 2 the amount; types 19
        // and 1 give 250 + 1099 = 1349, and integer division by 100 gives 13, while type 5 is
        // skipped. The result code 3 is passed through as the event's first field.
        server.receive(MPPayProtocol.PQueryBalancesRsp().apply {
            result = Uint32(3)
            payRsp += mapOf(Uint32(1) to "19", Uint32(2) to "250")
            payRsp += mapOf(Uint32(1) to "1", Uint32(2) to "1099")
            payRsp += mapOf(Uint32(1) to "5", Uint32(2) to "100000")
        })
        events.assertValue(BalancesEvent(3, 13))

        // After onEventUnBind, a further answer no longer produces an event, so the count stays at
        // 1.
        core.onEventUnBind()
        server.receive(MPPayProtocol.PQueryBalancesRsp())
        events.assertValueCount(1)
    }
}
