// The start: the fans club in a live room, reached through the plug-in's info bar; the host's and the
// server's parts played here.
package com.teldafen.mobile.meipai.example

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.FansClubMgr
import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.bean.FansClubInfo
import com.teldafen.mobile.meipai.fansclub.bean.FansItemBean
import com.teldafen.mobile.meipai.fansclub.bean.FansSubTask
import com.teldafen.mobile.meipai.fansclub.bean.FansTask
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubCoreImpl
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol
import com.teldafen.mobile.meipai.program.MeiPaiProgramInfoComponent
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.mobilelive.IMobileLiveCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

private const val VIEWER = 1001L
private const val ANCHOR = 2002L

/** A viewer in a channel whose anchor has a club: the tip, the join sheet, joining, the viewer's sheet; then the anchor's sheet. */
fun showFansClub() {
    ICoreManagerBase.reset()
    ICoreManagerBase.registerDarts(MPFansclubCoreImpl::class.java)
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(8800, 8801, ANCHOR, ANCHOR)
    val server = ICoreManagerBase.getEntCore()

    // The getter reads this variable on each call, so setting it to true later makes the core
    // report the logged-in user live without registering again.
    var anchorLive = false
    ICoreManagerBase.register(IMobileLiveCore::class.java, object : IMobileLiveCore {
        override val isLoginUserMobileLive get() = anchorLive
    })
    LoginUtil.login(VIEWER, "小鹿", "")
    val viewerRoom = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    val viewer = viewerRoom.get()
    openBar(viewer, true)
    // The server says the viewer follows the anchor: the bar asks whether the anchor has a club; it has.
    server.respond(MeiPaiUserInfo.FollowStatusResp(true))
    Host.idle()
    server.receive(MPFansclubProtocol.PQueryFanClubRelatRsp(0))
    // The tip waits three minutes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
    // Robolectric's shadow application records popup windows; the latest one is the tip, and its
    // contentView is both screenshotted and clicked later.
    val tip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    Host.shot(tip.contentView, "fansclub_tip")

    // Tapping the tip: the anchor's info and the live's id come from the server, then the join sheet opens.
    tip.contentView.performClick()
    server.respond(MeiPaiUserInfo.UserScreenInfoResp(ANCHOR, "主播小美", ""))
    // respond returns whether it answered, so the loop repeats the same VideoInfo until no request
    // takes it, however many were sent.
    while (server.respond(MeiPaiVideoList.VideoInfo("act-77", true))) Unit
    Host.idle()
    // The club page answer; the later ones differ only in the second argument, which is 0 here and
    // 1 once the viewer has joined.
    server.receive(MPFansclubProtocol.PMobUserFanclubPageRsp(0, 0, page()))
    Host.idle()
    // sheet looks the popup up by the bar's TAG in the activity's fragment manager; the !! on its
    // dialog and window hold only while it is showing.
    val join = sheet(viewer)
    Host.shot(join.dialog!!.window!!.decorView, "fansclub_join")

    // Joining: the server opens the club for the viewer.
    join.view!!.findViewById<Button>(R.id.button_join).performClick()
    // The open-club answer carries FansClubMgr.USER_OPEN_FANCLUB alongside the club's name.
    server.receive(MPFansclubProtocol.POpenUpFanClubRsp(0, 0, FansClubMgr.USER_OPEN_FANCLUB, "甜心团", "", 1, 0, ""))
    Host.idle()
    // The welcome is a plain dialog, so ShadowDialog's latest one is taken; it is dismissed so it
    // does not stay on top for the rest of the scene.
    Host.shot(ShadowDialog.getLatestDialog().window!!.decorView, "fansclub_welcome")
    ShadowDialog.getLatestDialog().dismiss()

    // The viewer, now a member, taps the tip again (it takes one tap a second): the viewer's sheet.
    Thread.sleep(1000)
    tip.contentView.performClick()
    while (server.respond(MeiPaiVideoList.VideoInfo("act-77", true))) Unit
    Host.idle()
    server.receive(MPFansclubProtocol.PMobUserFanclubPageRsp(0, 1, page()))
    Host.idle()
    Host.shot(sheet(viewer).dialog!!.window!!.decorView, "fansclub_viewer_sheet")
    // The host leaves the room: the bar, its fans club and their requests end with it.
    viewerRoom.destroy()

    // The anchor's side: the anchor's tip at once, and a tap opens the anchor's sheet.
    anchorLive = true
    LoginUtil.login(ANCHOR, "主播小美", "")
    val anchorRoom = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    val anchor = anchorRoom.get()
    openBar(anchor, false)
    val anchorTip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    Host.shot(anchorTip.contentView, "fansclub_anchor_tip")
    anchorTip.contentView.performClick()
    Host.idle()
    server.receive(MPFansclubProtocol.PMobUserFanclubPageRsp(0, 1, page()))
    Host.idle()
    Host.shot(sheet(anchor).dialog!!.window!!.decorView, "fansclub_anchor_sheet")
    anchorRoom.destroy()
}

/** The live room's info bar, which runs the room's fans club. */
private fun openBar(room: AppCompatActivity, audience: Boolean) = MeiPaiProgramInfoComponent().apply {
    isAudience = audience
    room.supportFragmentManager.beginTransaction().add(android.R.id.content, this).commitNow()
    Host.idle()
}

/** The fans-club sheet the bar opened last. */
private fun sheet(room: AppCompatActivity) =
    room.supportFragmentManager.findFragmentByTag(MeiPaiProgramInfoComponent.TAG) as BasePopupComponent

/** The server's club page for the anchor's club. */
private fun page() = FansClubBean().apply {
    // A level-3 club with four listed fans; the fields are plain values for the sheets to show.
    clubInfo = FansClubInfo().apply {
        avatar = ""; nickName = "主播小美"; mClubName = "甜心团"; level = 3; fansCount = 12800; clubRank = "5"; price = 30
        // mapIndexed numbers the fans from 1 and levels them down from 4: the first pair gets rank
        // 1 and level 4, the fourth gets rank 4 and level 1, and each keeps the intimacy from its
        // pair.
        fansList = listOf("阿杰" to 980L, "小鹿" to 120L, "橙子" to 60L, "大熊" to 20L).mapIndexed { i, (n, v) ->
            FansItemBean().apply { rank = i + 1; name = n; level = 4 - i; intimacy = v; avatar = "" }
        }
    }
    fanTask = FansTask().apply {
        // The numbers agree: 120 of 300 is the 0.4 in mPercent, and 300 − 120 is the 180 in the
        // copy text.
        mCurrentIntimacy = 120; mCurrentIntimacyLevel = 1; mNextLevelIntimacy = 300; mNextIntimacyLevel = 2
        mCopy = "再获得180亲密度升到Lv.2"; mPercent = 0.4f
        // Three sub-tasks with statuses 1, 2 and 0; only the last one has its own button text.
        mProgress = listOf(
                task("送首免礼物", "每日送出免费礼物", 10, 1, null),
                task("观看5分钟", "陪主播聊天", 5, 2, null),
                task("分享直播间", "分享直播给好友", 5, 0, "明日开放"))
    }
    detailUrl = "https://fansclub.example/detail"; weekRankUrl = "https://fansclub.example/week"
    intimatelistUrl = "https://fansclub.example/intimacy"
}

/**
 * behaviourMark is set to the task's name, so the three marks differ as long as the names do.
 */
private fun task(n: String, d: String, v: Int, s: Int, b: String?) = FansSubTask().apply {
    name = n; description = d; intimacy = v; status = s; btntxt = b; behaviourMark = n
}
