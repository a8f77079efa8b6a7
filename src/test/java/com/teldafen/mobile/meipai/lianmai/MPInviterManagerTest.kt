/*
 * Tests the inviter side as uid 1: the manager is initialised with the activity and an entrance
 * presenter whose UI callbacks append strings to shown, so assertions read which entrance,
 * countdown and lining updates happened and in what order. inviteAndAnswer taps the entrance for
 * uid 42, answers the InviteRsp and may broadcast an AcceptNotify. The anchor view model is
 * checked for the live config, background view and PK interception while a line is up and after it
 * ends.
 */
package com.teldafen.mobile.meipai.lianmai

import android.arch.lifecycle.ViewModelProviders
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.lianmai.LineTestHost.click
import com.teldafen.mobile.meipai.lianmai.LineTestHost.dialog
import com.teldafen.mobile.meipai.lianmai.LineTestHost.ent
import com.teldafen.mobile.meipai.lianmai.LineTestHost.idle
import com.teldafen.mobile.meipai.lianmai.establish.MPInviterManager
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkInconViewUpdateDelegateMgr
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yymobile.core.media.LiveConfigType
import nano.MeipaiLianMai.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MPInviterManagerTest {
    private val activity = LineTestHost.setUp(1)
    private val model = ViewModelProviders.of(activity).get(AnchorLiveViewModule::class.java)
    private val shown = mutableListOf<String>()
    private val presenter = MPInviterManager.also { it.init(activity) }.newEntrancePresenter(object : MPLineInviterEntranceUi {
        override fun showEntrance(show: Boolean) { shown += "entrance $show" }
        override fun showCountDown(seconds: Int) { shown += "$seconds" }
        override fun showLining(lining: Boolean) { shown += "lining $lining" }
    })

    @After
    fun tearDown() = MPInviterManager.unInit()

    /**
     * Null leaves the invitation unanswered; the tests pass 0 to accept and 1 to refuse.
     */
    private fun inviteAndAnswer(accept: Long?) {
        presenter.onEntranceClick(42)
        ent.respond(InviteRsp())
        idle()
        accept?.let { ent.broadcast(AcceptNotify().apply { accpet = it }) }
        idle()
    }

    @Test
    fun countdownRunsWhileInvitingAndTheLineSwitchesTheTemplate() {
        inviteAndAnswer(null)
        assertEquals(42L, ent.lastSent(InviteReq::class.java)!!.uinfo.single().uid)
        // Five seconds into the countdown both 15 and 10 have been shown.
        idle(5)
        assertTrue(shown.containsAll(listOf("entrance true", "15", "10", "lining false")))
        ent.broadcast(AcceptNotify().apply { accpet = 0 })
        idle()
        // Acceptance shows -1 on the countdown and lining true, checked in either order.
        assertEquals(setOf("-1", "lining true"), shown.takeLast(2).toSet())
        assertEquals(LiveConfigType.Line, model.curBehave.value)
        assertNotNull(model.backgroundView.value)
        assertTrue(PkInconViewUpdateDelegateMgr.isPkIntercepted())

        ent.broadcast(CancelNotify().apply { uinfo = arrayOf(SeatInfo().apply { uid = 42 }) })
        idle()
        assertEquals(LiveConfigType.Normal, model.curBehave.value)
        assertNull(model.backgroundView.value)
        assertFalse(PkInconViewUpdateDelegateMgr.isPkIntercepted())
        // After the line ends, a new invitation refused with accpet 1 shows the refusal toast.
        inviteAndAnswer(1)
        assertEquals("对方拒绝了你的连麦邀请", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnansweredInvitationIsCancelledAndTheTipNamesTheUser() {
        inviteAndAnswer(null)
        // After 15 unanswered seconds a CancelReq for uid 42 is sent; the tip is built only once
        // the follow status and info card responses arrive, which is how the name from the info
        // card ends up in the toast.
        idle(15)
        assertEquals(42L, ent.lastSent(CancelReq::class.java)!!.uinfo.single().uid)
        ent.respond(MeiPaiUserInfo.FollowStatusResp(false))
        ent.respond(MeiPaiUserInfo.InfoCardResp(42, 0, "小美"))
        idle()
        assertEquals("与小美的连麦已取消", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitingWhileConnectedAsksThenCancelsResetsAndExits() {
        inviteAndAnswer(0)
        // With a line up, exit shows a confirm dialog instead of finishing; OK sends the cancel,
        // clears the background, resets to Normal and finishes before CancelRsp arrives.
        model.onAnchorExit(activity.supportFragmentManager, activity)
        idle()
        assertFalse(activity.isFinishing)
        activity.dialog("InviterExitDialog")!!.click(R.id.btn_ok)
        assertEquals(42L, ent.lastSent(CancelReq::class.java)!!.uinfo.single().uid)
        assertEquals(listOf(null, LiveConfigType.Normal), listOf(model.backgroundView.value, model.curBehave.value))
        assertTrue(activity.isFinishing)
        ent.respond(CancelRsp())
        idle()
    }
}
