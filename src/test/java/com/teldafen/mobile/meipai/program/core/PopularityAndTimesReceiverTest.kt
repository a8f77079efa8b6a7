/*
 * Checks that popularity broadcasts from the ent core reach RxBus as MPPopularityAndTimesEvent
 * only between init and unInit, and that lazyInit posts the latest event again once one exists.
 */
package com.teldafen.mobile.meipai.program.core

import android.os.Looper
import com.yy.ent.mobile.mp.popularity.server.msg.nano.MeiPaiPopularity
import com.yy.mobile.RxBus
import com.yymobile.core.ICoreManagerBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopularityAndTimesReceiverTest {
    @Test
    fun broadcastsBecomeEventsAndLazyInitReplaysTheLast() {
        // Reset first so no event is stored from an earlier test, which is why the lazyInit before
        // any broadcast posts nothing.
        ICoreManagerBase.reset()
        val server = ICoreManagerBase.getEntCore()
        val events = RxBus.getDefault().register(MPPopularityAndTimesEvent::class.java, true).test()
        PopularityAndTimesReceiver.lazyInit()
        events.assertNoValues()

        PopularityAndTimesReceiver.init()
        server.broadcast(MeiPaiPopularity.PopularityBroadcast(1200, 35))
        // Delivery is posted to the main looper, so without idling it the assertion would run
        // before the event arrives.
        shadowOf(Looper.getMainLooper()).idle()
        events.assertValue(MPPopularityAndTimesEvent(1200, 35))
        // With a stored event, lazyInit re-posts it, so the same 1200/35 value now appears twice.
        PopularityAndTimesReceiver.lazyInit()
        events.assertValues(MPPopularityAndTimesEvent(1200, 35), MPPopularityAndTimesEvent(1200, 35))

        PopularityAndTimesReceiver.unInit()
        // After unInit this 1300/36 broadcast is not turned into an event, so the count stays at
        // the two seen before.
        server.broadcast(MeiPaiPopularity.PopularityBroadcast(1300, 36))
        shadowOf(Looper.getMainLooper()).idle()
        events.assertValueCount(2)
        events.dispose()
    }
}
