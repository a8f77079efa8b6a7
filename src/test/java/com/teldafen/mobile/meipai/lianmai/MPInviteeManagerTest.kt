/*
 * Tests the invitee side of a line as uid 100 in channel 1/2: the room is built, handed to
 * MPInviteeManager, and invitation and answer messages are pushed through ent. Results are read
 * back as dialogs by tag, toasts, the room template and the AcceptReq messages sent. The
 * permission action registered in init answers from the granted flag at each check, so a test sets
 * that flag before accepting. tearDown uninitialises the manager and stops its invitee timer so no
 * countdown carries into the next test.
 */
package com.teldafen.mobile.meipai.lianmai

import android.net.Uri
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.facade.Postcard
import com.duowan.mobile.basemedia.watchlive.activity.DLViewingRoom
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPStartLivePermissionAction
import com.teldafen.mobile.meipai.api.YY2MPVerifiedAction
import com.teldafen.mobile.meipai.lianmai.LineTestHost.channel
import com.teldafen.mobile.meipai.lianmai.LineTestHost.click
import com.teldafen.mobile.meipai.lianmai.LineTestHost.dialog
import com.teldafen.mobile.meipai.lianmai.LineTestHost.ent
import com.teldafen.mobile.meipai.lianmai.LineTestHost.idle
import com.teldafen.mobile.meipai.lianmai.LineTestHost.text
import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.router.service.GlobalDegradeService
import nano.MeipaiLianMai.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MPInviteeManagerTest {
    /**
     * Property initialisers run in order, so the registry is reset and the user logged in before
     * the room is built and the manager initialised with it.
     */
    private val activity = LineTestHost.setUp(100)
    private val room = DLViewingRoom(activity).also { MPInviteeManager.init(it, activity) }
    private var granted = true

    init {
        ApiBridge.register(YY2MPStartLivePermissionAction::class.java, object : YY2MPStartLivePermissionAction {
            override fun checkStartLivePermission(context: FragmentActivity, listener: YY2MPStartLivePermissionAction.PermissionListener) =
                if (granted) listener.onGranted() else listener.onDenied()
        })
    }

    @After
    fun tearDown() {
        MPInviteeManager.unInit()
        MPInviteeManager.inviteeTimer.stop()
    }

    /**
     * after runs between the broadcast and idle(), so a clock or channel change made there is
     * already in place when the queued notice is handled; the expiry and wrong-room cases depend
     * on that order.
     */
    private fun invite(uid: Long, after: () -> Unit = {}) {
        ent.broadcast(InviteNotify().apply { invitor = uid; type = 1 })
        after()
        idle()
    }

    /**
     * Invitors of every AcceptReq with accpet 1, in sending order; accepting sends accpet 0, so
     * this lists refusals, retries included.
     */
    private fun rejected() = ent.sent.filterIsInstance<AcceptReq>().filter { it.accpet == 1L }.map { it.invitor }

    /**
     * Opens the invitation dialog, taps OK, then answers the AcceptReq that tap sent with the
     * given response.
     */
    private fun acceptAnd(uid: Long, answer: AcceptRsp) {
        invite(uid)
        activity.dialog("LineInviteDialog")!!.click(R.id.btn_ok)
        ent.respond(answer, ent.lastSent(AcceptReq::class.java)!!)
        idle()
    }

    @Test
    fun invitationCountsDownAndAcceptConnectsTheRoomUntilTheLineIsCancelled() {
        invite(7)
        val dialog = activity.dialog("LineInviteDialog")!!
        // The reject label starts at 15s and loses one second per second of looper time, so
        // idle(3) leaves 12s.
        assertEquals("拒绝(15s)", dialog.text(R.id.btn_cancel).text.toString())
        idle(3)
        assertEquals("拒绝(12s)", dialog.text(R.id.btn_cancel).text.toString())
        dialog.click(R.id.btn_ok)
        assertEquals("正在接受...", dialog.text(R.id.message).text.toString())
        assertFalse(dialog.text(R.id.btn_ok).isEnabled || MPInviteeManager.isLining())
        with(ent.lastSent(AcceptReq::class.java)!!) { assertEquals(listOf(0L, 7L), listOf(accpet, invitor)) }

        ent.respond(AcceptRsp(), ent.lastSent(AcceptReq::class.java)!!)
        idle()
        assertNull(activity.dialog("LineInviteDialog"))
        assertTrue(MPInviteeManager.isLining())
        assertEquals("MeiPaiLine", room.templateId)

        // A cancel naming this user's seat, uid 100, ends the line and returns the room template
        // to MeiPai.
        ent.broadcast(CancelNotify().apply { uinfo = arrayOf(SeatInfo().apply { uid = 100 }) })
        idle()
        assertFalse(MPInviteeManager.isLining())
        assertEquals("MeiPai", room.templateId)
    }

    @Test
    fun expiredWrongRoomAndUnansweredInvitationsAreRejected() {
        // Advancing the clock the full 15 s before handling makes invitation 7 expired, and
        // invitation 8 arrives while the channel is 3/4; both are refused without showing a
        // dialog.
        invite(7) { ShadowSystemClock.advanceBy(Duration.ofMillis(15_000)) }
        invite(8) { channel(3, 4) }
        channel(1, 2)
        assertNull(activity.dialog("LineInviteDialog"))
        assertEquals(listOf(7L, 8L), rejected())

        // 14,999 ms leaves under one second, shown as 1s, so the timeout falls inside idle(1),
        // which dismisses the dialog and sends the refusal.
        invite(9) { ShadowSystemClock.advanceBy(Duration.ofMillis(14_999)) }
        assertEquals("拒绝(1s)", activity.dialog("LineInviteDialog")!!.text(R.id.btn_cancel).text.toString())
        idle(1)
        assertNull(activity.dialog("LineInviteDialog"))
        assertEquals(listOf(7L, 8L, 9L), rejected())
    }

    @Test
    fun refusedAcceptsAskForRealNameOrShowTheReasonAndReject() {
        val verified = mutableListOf<FragmentActivity>()
        ApiBridge.register(YY2MPVerifiedAction::class.java, object : YY2MPVerifiedAction {
            override fun showVerifiedActivity(context: FragmentActivity, extra: android.os.Bundle?) { verified += context }
        })
        // Result 1 with code 1001 opens the real-name dialog, whose OK starts the verified
        // activity on this activity; another code shows the response's reason. Both cases still
        // refuse the invitation.
        acceptAnd(7, AcceptRsp().apply { result = 1; code = 1001 })
        activity.dialog("RealNameDialog")!!.click(R.id.btn_ok)
        assertEquals(listOf<FragmentActivity>(activity), verified)

        acceptAnd(8, AcceptRsp().apply { result = 1; code = 5; reason = "主播已结束连麦" })
        assertEquals("主播已结束连麦", activity.dialog("AcceptFailDialog")!!.text(R.id.ok_dialog_message).text.toString())
        assertEquals(listOf(7L, 8L), rejected())
        assertFalse(MPInviteeManager.isLining())
    }

    @Test
    fun rejectIsRetriedThreeTimes() {
        invite(7)
        activity.dialog("LineInviteDialog")!!.click(R.id.btn_cancel)
        // Four failures give four AcceptReq refusals for invitor 7: the first send plus three
        // retries.
        repeat(4) { ent.fail(AcceptRsp::class.java, java.io.IOException("lost")) }
        idle()
        assertEquals(listOf(7L, 7L, 7L, 7L), rejected())
        assertNull(activity.dialog("LineInviteDialog"))
    }

    @Test
    fun missingPermissionToastsFirstThenOffersTheSettings() {
        // A first denial only toasts and refuses; a second offers a dialog whose OK opens the app
        // details settings.
        granted = false
        invite(7)
        activity.dialog("LineInviteDialog")!!.click(R.id.btn_ok)
        assertEquals("授权失败，无法开启连麦", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(7L), rejected())

        invite(8)
        activity.dialog("LineInviteDialog")!!.click(R.id.btn_ok)
        activity.dialog("LinePermissionFailDialog")!!.click(R.id.btn_ok)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun leavingSwitchingOrOpeningAChannelWhileConnectedAsksFirst() {
        // The host asks its degrade service (where MPInviteeManager put the H5 channel interceptor).
        fun navigate(uri: String) = GlobalDegradeService.intercept(activity, Postcard("", "", Uri.parse(uri), null))
        // With no line up, neither the leave and swipe checks nor channel navigation is
        // intercepted.
        assertFalse(MPInviteeManager.preLeaveChannel() || MPInviteeManager.preSwipeChannel()
            || navigate("yymobile://Channel/Live/1/2"))

        acceptAnd(7, AcceptRsp())
        // While lining only channel links are intercepted; a web view link passes through.
        assertFalse(navigate("yymobile://Web/View"))
        assertTrue(navigate("yymobile://Channel/Live/1/2"))
        idle()
        // Cancel keeps the line; OK on the swipe's dialog runs the callback, sends CancelReq for
        // uid 100, and the line ends once CancelRsp is handled.
        activity.dialog("InviteeExitDialog")!!.click(R.id.btn_cancel)
        var swiped = false
        assertTrue(MPInviteeManager.preSwipeChannel { swiped = true })
        idle()
        activity.dialog("InviteeExitDialog")!!.click(R.id.btn_ok)
        assertTrue(swiped)
        assertEquals(100L, ent.lastSent(CancelReq::class.java)!!.uinfo.single().uid)
        ent.respond(CancelRsp())
        idle()
        assertFalse(MPInviteeManager.isLining())

        acceptAnd(8, AcceptRsp())
        assertTrue(MPInviteeManager.preLeaveChannel())
        idle()
        activity.dialog("InviteeExitDialog")!!.click(R.id.btn_ok)
        assertTrue(activity.isFinishing)
    }
}
