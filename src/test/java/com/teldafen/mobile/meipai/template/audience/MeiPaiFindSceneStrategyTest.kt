/*
 * Tests how the audience scene strategy picks the room function: it emits "MeiPai" at once, asks
 * for the channel's video info, and emits "MeiPaiLiveOver" and completes when the live is not
 * running or three lookups fail. One strategy instance remembers each channel it looked up, so a
 * known function there skips the lookup.
 */
package com.teldafen.mobile.meipai.template.audience

import android.os.Looper
import com.duowan.mobile.basemedia.watchlive.template.IChannelBaseParam
import com.duowan.mobile.basemedia.watchlive.template.ViewingRoomContext
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.mobile.ui.ylink.MeiPaiAudienceFindSceneStrategy.FindSceneStrategyDelegate
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.EntCore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeiPaiFindSceneStrategyTest {
    private lateinit var server: EntCore

    private class Param(override val function: String, override val sid: Long, override val ssid: Long) : IChannelBaseParam

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        server = ICoreManagerBase.getEntCore()
    }

    /**
     * Maps each emitted scene to its function name and subscribes a test observer, so the
     * assertions compare plain strings.
     */
    private fun find(strategy: FindSceneStrategyDelegate, param: IChannelBaseParam) =
        strategy.findScene(ViewingRoomContext(), param).map { (it as MeiPaiViewScene).function }.test()

    /**
     * Runs the queued main-looper tasks; each test calls it after an answer and before checking
     * what arrived.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun meiPaiAtOnceThenWhatTheVideoInfoSays() {
        val scenes = find(MeiPaiFindSceneStrategy(), Param("default", 100, 101))
        scenes.assertValues("MeiPai")
        val req = server.lastSent(MeiPaiVideoList.VideoInfoReq::class.java)!!
        assertEquals(100L to 101L, req.topSid to req.subSid)
        server.respond(MeiPaiVideoList.VideoInfo("act", isLiving = false))
        idle()
        scenes.assertValues("MeiPai", "MeiPaiLiveOver").assertComplete()

        val living = find(MeiPaiFindSceneStrategy(), Param("", 100, 101))
        server.respond(MeiPaiVideoList.VideoInfo("act", isLiving = true))
        idle()
        living.assertValues("MeiPai", "MeiPai")
    }

    @Test
    fun afterThreeFailedLookupsTheLiveIsOver() {
        val scenes = find(MeiPaiFindSceneStrategy(), Param("default", 100, 101))
        var tries = 0
        // Each call fails the pending lookup; the loop runs while fail reports one was pending and
        // ends once the strategy tries no more, here after three.
        while (server.fail(MeiPaiVideoList.VideoInfo::class.java, IllegalStateException("no answer"))) tries++
        idle()
        assertEquals(3, tries)
        scenes.assertValues("MeiPai", "MeiPaiLiveOver").assertComplete()
    }

    @Test
    fun aKnownFunctionInTheSameChannelSkipsTheLookup() {
        val strategy = MeiPaiFindSceneStrategy()
        find(strategy, Param("default", 100, 101))
        // Channel 100/101 was looked up already, so a known function there sends nothing; a new
        // channel, 200/201, is looked up again.
        find(strategy, Param("MeiPaiLiveOver", 100, 101)).assertValues("MeiPaiLiveOver").assertComplete()
        assertEquals(1, server.sent.size)
        find(strategy, Param("MeiPai", 200, 201))
        assertEquals(2, server.sent.size)
    }
}
