/*
 * Robolectric tests of FansClubMgr, which watches follow changes and fans-club protocol answers
 * and decides which tip, dialog or sheet a viewer or an anchor gets. Managers are built through
 * mgr(), which attaches each one to a header view and records it so it is destroyed after the
 * test. opened collects every open-sheet event posted on RxBus. Server answers are fed through the
 * host's server, and the main looper is advanced to fire the delayed tip. Tips are read as the
 * application's latest popup window, so a popup that is the same object after a step means no new
 * tip was shown.
 */
package com.teldafen.mobile.meipai.fansclub

import android.net.ConnectivityManager
import android.widget.PopupWindow
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.anchor.AnchorFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.AudienceFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.LiveAudienceFansLevelUpDialog
import com.teldafen.mobile.meipai.fansclub.audience.NoneOpenedDialog
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PMobUserFanclubPageRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PNeedRechargeBC
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POpenUpFanClubRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryFanClubRelatReq
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryFanClubRelatRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PUserLevelUpBC
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FansClubMgrTest : FansClubHost() {
    private val mgrs = mutableListOf<FansClubMgr>()
    private val opened = mutableListOf<Map<String, Any>>()
    /**
     * Subscribed while the instance is built, before any manager exists, so no open event is
     * missed. It is disposed after each test.
     */
    private val opens = RxBus.getDefault().register(FansClubOpenDialogEvent::class.java, true).subscribe { opened += it.mutableExtendInfoMap }

    @After
    fun destroy() {
        opens.dispose()
        mgrs.forEach { it.onDestory() }
    }

    /**
     * A TextView set as the activity's content serves as the header. The idle() call runs whatever
     * the manager posts during init, such as the anchor tip.
     */
    private fun mgr(isAudience: Boolean = true) = FansClubMgr().also {
        val header = TextView(activity)
        activity.setContentView(header)
        it.init(activity, header, isAudience)
        mgrs += it
        idle()
    }

    /**
     * Returns the latest popup even after it has closed; tip() keeps it only while it is showing.
     */
    private fun latest(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun tip() = latest()?.takeIf { it.isShowing }

    private fun tipText() = text(tip()!!.contentView, R.id.live_fansclub_pop_content)

    /**
     * Reads the text of each given view in the latest dialog, in order.
     */
    private fun dialogTexts(vararg ids: Int) = ShadowDialog.getLatestDialog().let { d -> ids.map { d.findViewById<TextView>(it).text.toString() } }

    /**
     * Asks for the sheet for ANCHOR. The class of the returned sheet shows which state the manager
     * is in.
     */
    private fun sheet(mgr: FansClubMgr) = mgr.createFansClubDialog(mutableMapOf(FansClubMgr.PARAM_ANCHOR_ID to ANCHOR))

    /**
     * The defaults are success, status 0, opt 1 and no expiry. The last text is what the toast
     * shows when result is not 0.
     */
    private fun openAnswer(result: Int = 0, status: Int = 0, opt: Int = 1, expire: Long = 0) {
        server.receive(POpenUpFanClubRsp(result, status, opt, "甜心团", "url", 2, expire, "余额查询失败"))
        idle()
    }

    @Test
    fun viewerTipPopsThreeMinutesAfterTheAnswerOncePerChannelAndUser() {
        val mgr = mgr()
        // Two unfollows in a row send a single relation query, for ANCHOR.
        mgr.dealWithFollowOperator(false, 1)
        mgr.dealWithFollowOperator(false, 1)
        assertEquals(listOf(ANCHOR), sent(PQueryFanClubRelatReq::class.java).map { it.anchorUid })
        // Status 0 starts a three-minute wait: there is no tip at 179 s and there is one at 180 s.
        server.receive(PQueryFanClubRelatRsp(0))
        idle(Duration.ofSeconds(179))
        assertNull(tip())
        idle(Duration.ofSeconds(1))
        assertEquals("加入后援会，可领取专属粉丝勋章", tipText())
        val first = tip()

        // Leaving the channel resets the state: the next follow queries again, but the tip was shown here already.
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
        mgr.dealWithFollowOperator(false, 1)
        assertEquals(2, sent(PQueryFanClubRelatReq::class.java).size)
        server.receive(PQueryFanClubRelatRsp(0))
        idle(Duration.ofMinutes(3))
        assertSame(first, latest())
        // An anchor without a club (status 1) gives the member's sheet and no tip.
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
        LoginUtil.login(VIEWER + 1)
        mgr.dealWithFollowOperator(false, 1)
        server.receive(PQueryFanClubRelatRsp(1))
        idle(Duration.ofMinutes(3))
        assertSame(first, latest())
        assertTrue(sheet(mgr) is AudienceFansClubDialog)
    }

    @Test
    fun joiningBeforeTheTipStopsItAndShowsTheWelcomeDialog() {
        val mgr = mgr()
        // Following and then a status 0 answer give the not-opened sheet until the open answer
        // arrives.
        mgr.dealWithFollowOperator(true, 1)
        server.receive(PQueryFanClubRelatRsp(0))
        assertTrue(sheet(mgr) is NoneOpenedDialog)
        // A join answer shows the welcome dialog with the club name and level 2 from the answer.
        // It cancels the pending tip and switches the manager to the member's sheet.
        openAnswer(opt = FansClubMgr.USER_OPEN_FANCLUB)
        assertEquals(listOf("欢迎加入后援会", "甜心团", "2"), dialogTexts(R.id.title_text, R.id.live_club_name, R.id.live_level_text))
        idle(Duration.ofMinutes(3))
        assertNull(tip())
        assertTrue(sheet(mgr) is AudienceFansClubDialog)
    }

    @Test
    fun followBySubscribePopsTheTipOnlyWhenTheClubIsKnownOpenAndTheUserFollows() {
        val mgr = mgr()
        // A subscribe follow with no query made yet sends nothing and shows no tip.
        mgr.dealWithFollowOperator(true, FansClubMgr.FOLLOWSTATE_BY_USER_SURCRIBE)
        assertTrue(sent(PQueryFanClubRelatReq::class.java).isEmpty())
        // While the query is still pending, a subscribe follow shows no tip.
        mgr.dealWithFollowOperator(true, 1)
        mgr.dealWithFollowOperator(true, FansClubMgr.FOLLOWSTATE_BY_USER_SURCRIBE)
        idle()
        assertNull(tip())
        server.receive(PQueryFanClubRelatRsp(0))
        // After status 0 has arrived, an unfollow shows nothing, and a subscribe follow then shows
        // the tip at once, without the three-minute wait.
        mgr.dealWithFollowOperator(false, FansClubMgr.FOLLOWSTATE_BY_USER_SURCRIBE)
        idle()
        assertNull(tip())
        mgr.dealWithFollowOperator(true, FansClubMgr.FOLLOWSTATE_BY_USER_SURCRIBE)
        idle()
        assertEquals("加入后援会，可领取专属粉丝勋章", tipText())

        // Logging out resets the state: the next follow queries again. No channel owner: no query.
        LoginUtil.logout()
        mgr.dealWithFollowOperator(true, 1)
        assertEquals(2, sent(PQueryFanClubRelatReq::class.java).size)
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(0, 0, 0, 0)
        mgr.dealWithFollowOperator(true, 1)
        assertEquals(2, sent(PQueryFanClubRelatReq::class.java).size)
    }

    @Test
    fun anchorTipPopsOncePerTopMicAtInitAndItsTapOpensTheSheetAtOnce() {
        // The logged-in user is live and owns the channel, so init alone pops the anchor tip.
        anchorLive = true
        LoginUtil.login(ANCHOR, "主播小美", "face")
        mgr(false)
        assertEquals("快来组建你的粉丝后援会吧", tipText())
        // Tapping the anchor tip posts the open event at once from the login data, without waiting
        // on any server answer.
        tip()!!.contentView.performClick()
        assertEquals(listOf(mapOf(FansClubMgr.PARAM_ANCHOR_ID to ANCHOR, FansClubMgr.PARAM_ANCHOR_NAME to "主播小美",
                FansClubMgr.PARAM_ANCHOR_AVATAR to "face")), opened)
        val first = tip()
        // A second manager with the same channel values shows no new tip and gives the anchor's
        // sheet.
        val mgr = mgr(false)
        assertSame(first, latest())
        assertTrue(sheet(mgr) is AnchorFansClubDialog)
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(8800, 8801, ANCHOR, ANCHOR + 1)
        mgr(false)
        assertTrue(first !== tip())
    }

    @Test
    fun viewerTapFetchesTheAnchorAndTheLiveOnceASecondAndNeedsTheNetwork() {
        val mgr = mgr()
        // The tip is reached through the subscribe path, which shows it without the delay.
        mgr.dealWithFollowOperator(true, 1)
        server.receive(PQueryFanClubRelatRsp(0))
        mgr.dealWithFollowOperator(true, FansClubMgr.FOLLOWSTATE_BY_USER_SURCRIBE)
        idle()
        val tip = tip()!!.contentView
        // A tap first asks for the anchor's screen info; once that answers it asks for the live
        // info. The event is posted only after both answers are in.
        tip.performClick()
        assertEquals(ANCHOR, sent(MeiPaiUserInfo.UserScreenInfoReq::class.java).single().queryUid)
        server.respond(MeiPaiUserInfo.UserScreenInfoResp(ANCHOR, "主播小美", "face"))
        assertTrue(opened.isEmpty())
        server.respond(MeiPaiVideoList.VideoInfo("act-9", true))
        assertEquals(listOf(mapOf(FansClubMgr.PARAM_ANCHOR_ID to ANCHOR, FansClubMgr.PARAM_ANCHOR_NAME to "主播小美",
                FansClubMgr.PARAM_ANCHOR_AVATAR to "face", FansClubMgr.PARAM_LIVE_ID to "act-9")), opened)
        // The live id from the second answer goes into the event and from there into the sheet's
        // arguments.
        val dialog = mgr.createFansClubDialog(opened[0].toMutableMap()) as NoneOpenedDialog
        assertEquals("act-9", dialog.arguments!!.getString(FansClubMgr.PARAM_LIVE_ID))

        // The throttle reads the wall clock.
        tip.performClick()
        // A second tap within one second sends no new live request; after a real one-second sleep,
        // a tap does.
        assertEquals(1, sent(MeiPaiVideoList.VideoInfoReq::class.java).size)
        Thread.sleep(1000)
        tip.performClick()
        assertEquals(2, sent(MeiPaiVideoList.VideoInfoReq::class.java).size)
        // A failed live lookup is logged, not thrown.
        val crashes = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes += it }
        // The failing live answer is taken by the subscription's error path, so nothing reaches
        // RxJava's global handler.
        server.fail(MeiPaiVideoList.VideoInfo::class.java, IllegalStateException("link down"))
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), crashes)

        val cm = activity.getSystemService(ConnectivityManager::class.java)
        // With no active network, a tap only shows a toast and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null)
        tip.performClick()
        assertEquals("网络有问题哦，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(2, sent(MeiPaiVideoList.VideoInfoReq::class.java).size)
    }

    @Test
    fun missingMapEntriesFallBackToZeroAndEmpty() {
        // An empty map still yields a sheet, with 0 as the anchor id and empty strings for the
        // name and the live id.
        val args = mgr().createFansClubDialog(mutableMapOf())!!.arguments!!
        assertEquals(0L, args.getLong(FansClubMgr.PARAM_ANCHOR_ID))
        assertEquals("", args.getString(FansClubMgr.PARAM_ANCHOR_NAME))
        assertEquals("", args.getString(FansClubMgr.PARAM_LIVE_ID))
        // The page answer tells a member: the member's sheet from then on.
        server.receive(PMobUserFanclubPageRsp(0, 1, page()))
        assertTrue(sheet(mgrs[0]) is AudienceFansClubDialog)
    }

    @Test
    fun openAnswersRenewRechargeAndFail() {
        val mgr = mgr()
        // A renewal answer shows the success dialog with the expiry formatted as a date, and the
        // sheet stays the not-opened one.
        openAnswer(opt = FansClubMgr.USER_RENEWALFEE_FANCLUB, expire = 1735732800)
        assertEquals(listOf("续费成功", "勋章将于2025-01-01到期"), dialogTexts(R.id.title_text, R.id.tv_guard_dialog_content))
        assertTrue(sheet(mgr) is NoneOpenedDialog)

        // Status 1 shows the recharge alert. A later recharge broadcast shows it again only when
        // the broadcast names the logged-in user.
        openAnswer(status = 1)
        assertEquals("你的金钻不足，充值后才能开通哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        server.receive(PNeedRechargeBC(VIEWER + 1))
        idle()
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing)
        server.receive(PNeedRechargeBC(VIEWER))
        idle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        // Statuses 2 and 3 and a non-zero result each end in their own toast.
        openAnswer(status = 2)
        assertEquals("购买失败，请稍后再试", ShadowToast.getTextOfLatestToast())
        openAnswer(status = 3)
        assertEquals("开通中", ShadowToast.getTextOfLatestToast())
        openAnswer(result = 1)
        assertEquals("余额查询失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun levelUpNoticeShowsTheLevelUpDialogToThatUserOnly() {
        mgr()
        // A level-up broadcast for another uid shows nothing; for the viewer it shows the level-up
        // dialog with the new level.
        server.receive(PUserLevelUpBC(VIEWER + 1, 4))
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        server.receive(PUserLevelUpBC(VIEWER, 5))
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is LiveAudienceFansLevelUpDialog)
        assertEquals(listOf("Lv.5"), dialogTexts(R.id.text_up_describe))
    }
}
