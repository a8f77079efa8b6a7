/*
 * A Robolectric test of MP2YYChannelActionImpl, the builder-style action that puts a viewer into a
 * channel. joinChannel records the entry source in MPAudienceLiveStatistic and hands the top sid,
 * sub sid and source to the host's MI2YYChannelActionImpl. Here that host class records its calls
 * in static fields, so the test reads back joined, channelList and the in-channel state.
 */
package com.teldafen.mobile.meipai.mpapi

import android.app.Activity
import com.teldafen.mobile.meipai.channel.statistic.MPAudienceLiveStatistic
import com.teldafen.mobile.meipai.mpapi.impl.MP2YYChannelActionImpl
import com.yy.yyapi.MI2YYChannelActionImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MP2YYChannelActionImplTest {
    @Test
    fun joinRecordsTheEntrySourceThenJoinsAndTheOtherActionsReachTheHost() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val action = MP2YYChannelActionImpl()
        // Without from(...), the source defaults to -1 both in the statistic and in the forwarded
        // join.
        action.instance(11, 22).joinChannel(activity)
        assertEquals(-1, MPAudienceLiveStatistic.enterFrom)
        assertEquals(Triple(11L, 22L, -1), MI2YYChannelActionImpl.joined)

        // A new instance(...) call starts a fresh join, and from(7) carries through to both
        // places.
        action.instance(33, 44).from(7).joinChannel(activity)
        assertEquals(7, MPAudienceLiveStatistic.enterFrom)
        assertEquals(Triple(33L, 44L, 7), MI2YYChannelActionImpl.joined)
        assertTrue(action.isInChannel())
        assertSame(activity, action.getChannelActivity())
        // The channel list string is passed to the host unchanged.
        action.setChannelList("33,44")
        assertEquals("33,44", MI2YYChannelActionImpl.channelList)
        action.leaveChannel()
        assertFalse(action.isInChannel())
    }
}
