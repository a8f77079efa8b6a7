/*
 * Tests the user-info core against a fake EntCore: each request kind sends its own message, caches
 * the answer per uid, and a cache strategy or force flag chooses between cache and network. Cached
 * answers stay fresh for ten seconds of the system clock, which Robolectric advances here.
 * Concurrent requests for one uid share one message and one answer or error, and the personal card
 * needs two calls in order, follow status and then the card.
 */
package com.teldafen.mobile.meipai.userinfo

import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore.CacheStrategy
import com.teldafen.mobile.meipai.userinfo.entity.MPSimpleUserInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.ent.EntCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// Instrumented, so that the cache's System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = ["com.teldafen.mobile.meipai.userinfo"])
class MeiPaiUserInfoCoreTest {
    private lateinit var server: EntCore

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        server = ICoreManagerBase.getEntCore()
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 101, 7, 7)
        // Uid 1 is the viewer the follow-status request later asks about.
        LoginUtil.login(1)
        // The cache is reached through static calls and outlives each test, so it is emptied here.
        MeiPaiUserInfoCore.clearCache()
    }

    private fun basicAnswer(uid: Long, nick: String) = MeiPaiUserInfo.AnchorBaseInfoResp(uid, nick, "face", 5, 6, 3, 1)

    @Test
    fun basicInfoIsAskedForTheAnchorAndCachedForTenSeconds() {
        val first = MeiPaiUserInfoCore.requestMPBasicUserInfo(8).test()
        assertEquals(8L, server.lastSent(MeiPaiUserInfo.AnchorBaseInfoReq::class.java)!!.anchorUid)
        server.respond(basicAnswer(8, "A"))
        val info = first.values().single()
        assertEquals("A", info.nickname)

        val sent = server.sent.size
        // At 9 999 ms the entry is still fresh: the cache returns the same object and nothing is
        // sent.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9_999))
        MeiPaiUserInfoCore.requestMPBasicUserInfo(8).test().assertValue(info)
        assertEquals(sent, server.sent.size)

        // At exactly 10 000 ms the entry is stale: CacheFirst still returns it, while the default
        // strategy sends a new request and emits the new nick.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        MeiPaiUserInfoCore.requestMPBasicUserInfo(8, CacheStrategy.CacheFirst).test().assertValue(info)
        val timed = MeiPaiUserInfoCore.requestMPBasicUserInfo(8).test()
        assertEquals(sent + 1, server.sent.size)
        server.respond(basicAnswer(8, "B"))
        assertEquals("B", timed.values().single().nickname)

        // forceFromNet asks the server even right after a fresh answer.
        MeiPaiUserInfoCore.requestMPBasicUserInfo(8, forceFromNet = true).test()
        assertEquals(sent + 2, server.sent.size)
    }

    @Test
    fun cacheOnlyBadUidsAndClearingFailWithoutAsking() {
        // Uid 0 fails with IllegalArgumentException and CacheOnly on an empty cache errors,
        // neither sending a message.
        MeiPaiUserInfoCore.requestChatUserInfo(0).test().assertError(IllegalArgumentException::class.java)
        MeiPaiUserInfoCore.requestChatUserInfo(5, CacheStrategy.CacheOnly).test().assertError(RuntimeException::class.java)
        assertEquals(0, server.sent.size)

        MeiPaiUserInfoCore.requestChatUserInfo(5).test()
        MeiPaiUserInfoCore.requestMPBasicUserInfo(5).test()
        server.respond(MeiPaiUserInfo.UserScreenInfoResp(5, "C", "c"))
        server.respond(basicAnswer(5, "C"))
        MeiPaiUserInfoCore.requestChatUserInfo(5, CacheStrategy.CacheOnly).test().assertValue { it.nickname == "C" }
        // clearCacheUid drops both the chat entry and the basic entry for that uid.
        MeiPaiUserInfoCore.clearCacheUid(5)
        MeiPaiUserInfoCore.requestChatUserInfo(5, CacheStrategy.CacheOnly).test().assertError(RuntimeException::class.java)
        MeiPaiUserInfoCore.requestMPBasicUserInfo(5, CacheStrategy.CacheOnly).test().assertError(RuntimeException::class.java)
    }

    @Test
    fun personalCardAsksFollowStatusThenTheCardAndTracksSubscribing() {
        val card = MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(9).test()
        val follow = server.lastSent(MeiPaiUserInfo.FollowStatusReq::class.java)!!
        assertEquals(1L to 9L, follow.uid to follow.anchorUid)
        // The card request waits for the follow status, which later gives the card its
        // isFollowing.
        assertFalse(server.isWaiting(MeiPaiUserInfo.InfoCardResp::class.java))
        server.respond(MeiPaiUserInfo.FollowStatusResp(true))
        val req = server.lastSent(MeiPaiUserInfo.InfoCardReq::class.java)!!
        // The card asks about the queried uid 9 within the channel's anchor 7.
        assertEquals(9L to 7L, req.queryUid to req.anchorUid)
        server.respond(MeiPaiUserInfo.InfoCardResp(9, 900, "D", "d", 0, 10, 1))
        val info = card.values().single()
        assertEquals(true to 10, info.isFollowing to info.fans)

        // The update changes the object subscribers already hold: status 0 takes one fan off (10
        // to 9), status 1 puts it back (9 to 10).
        MeiPaiUserInfoCore.updateSubscribeStatusInCache(9, 0)
        assertEquals(0 to 9, info.subscribeStatus to info.fans)
        MeiPaiUserInfoCore.updateSubscribeStatusInCache(9, 1)
        assertEquals(1 to 10, info.subscribeStatus to info.fans)
        MeiPaiUserInfoCore.clearCache()
        MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(9, CacheStrategy.CacheOnly).test().assertError(RuntimeException::class.java)
    }

    @Test
    fun aSecondRequestWaitsForTheFirstAndErrorsReachEveryWaiter() {
        // Both observers get the same object from one request.
        val a = MeiPaiUserInfoCore.requestChatUserInfo(5, true).test()
        val b = MeiPaiUserInfoCore.requestChatUserInfo(5, true).test()
        // late is built now but subscribed only after the answer.
        val late = MeiPaiUserInfoCore.requestChatUserInfo(5)
        assertEquals(1, server.sent.size)
        val req = server.lastSent(MeiPaiUserInfo.UserScreenInfoReq::class.java)!!
        assertEquals(5L to 7L, req.queryUid to req.anchorUid)
        server.respond(MeiPaiUserInfo.UserScreenInfoResp(5, "E", "e"))
        assertEquals("E", a.values().single().nickname)
        b.assertValue(a.values().single())
        // Subscribed after the answer, a waiter asks again (here the cache answers).
        late.test().assertValue(a.values().single())

        val c = MeiPaiUserInfoCore.requestChatUserInfo(6, true).test()
        val d = MeiPaiUserInfoCore.requestChatUserInfo(6, true).test()
        // A waiter that gave up is dropped; the next call asks again and the others still wait.
        MeiPaiUserInfoCore.requestChatUserInfo(6, true).test().dispose()
        MeiPaiUserInfoCore.requestChatUserInfo(6, true).test()
        val error = IllegalStateException("link down")
        // One failure reaches every observer still waiting for uid 6.
        server.fail(MeiPaiUserInfo.UserScreenInfoResp::class.java, error)
        c.assertError(error)
        d.assertError(error)
    }

    @Test
    fun listOfSimpleUserInfoGoesToTheAppServer() {
        val list = MeiPaiUserInfoCore.requestListOfSimpleUserInfo(mutableListOf(3L, 4L)).test()
        // The list goes out as an option with the app-server URL, and the answer is routed back to
        // that option.
        val option = server.lastSent(RequestMeiPaiOption::class.java)!!
        assertEquals("http://api.example/user/listSimpleInfo", option.url)
        assertEquals(listOf(3L, 4L), (option.req as MeiPaiUserInfo.UserScreenInfoListReq).queryUidList)
        server.respond(MeiPaiUserInfo.UserScreenInfoListResp().apply {
            userSimpleInfos = arrayOf(MeiPaiUserInfo.UserSimpleInfo(3, "F", "f", true), MeiPaiUserInfo.UserSimpleInfo(4, "G", "g", false))
        }, to = option)
        // Each simple info becomes an MPSimpleUserInfo with the same four values, in the same
        // order.
        list.assertValue(listOf(MPSimpleUserInfo(3, "F", "f", true), MPSimpleUserInfo(4, "G", "g", false)))
    }
}
