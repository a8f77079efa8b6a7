// The start: the live room's info bar in a viewer room and an anchor room, the live-over page of both,
// and the anchor's preview page, with the server's answers fed in as the host's server would.
package com.teldafen.mobile.meipai.example

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.duowan.mobile.entlive.events.IMicAudienceClient_onPreLeaveChannel_EventArgs
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.entrance.fanlist.core.MPFanlistCoreImpl
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubCoreImpl
import com.teldafen.mobile.meipai.liveover.LiveOverComponent
import com.teldafen.mobile.meipai.preview.PreviewAddLabelComponent
import com.teldafen.mobile.meipai.preview.PreviewCoverComponent
import com.teldafen.mobile.meipai.preview.core.MobileLiveFilterCoreImpl
import com.teldafen.mobile.meipai.preview.core.StickerFilterCoreImpl
import com.teldafen.mobile.meipai.program.MeiPaiProgramInfoComponent
import com.teldafen.mobile.meipai.program.core.PopularityAndTimesReceiver
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.popularity.server.msg.nano.MeiPaiPopularity
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.pluginunionlive.PluginBus
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.startlivecore.ChannelCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.IChannelCore
import com.yy.mobile.pluginstartlive.template.container.LivePreviewComponentContainer
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.ui.dialog.IUnionDialogCore
import com.yy.mobile.ui.dialog.UnionDialogCore
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.ent.EntCore
import com.yymobile.core.mobilelive.IMobileLiveCore
import java.io.File

private const val STAR = 70007L
private const val FAN = 70070L

fun showInfoBar() {
    // Runs before every registration below, so none of them is lost to it.
    ICoreManagerBase.reset()
    val server = ICoreManagerBase.getEntCore()
    // Read by the getter on each call; it turns true only after the anchor's bar has had its first
    // answers.
    var anchorLive = false
    ICoreManagerBase.register(IMobileLiveCore::class.java, object : IMobileLiveCore {
        override val isLoginUserMobileLive get() = anchorLive
    })
    ICoreManagerBase.register(IUnionDialogCore::class.java, UnionDialogCore())
    ICoreManagerBase.register(IChannelCore::class.java, ChannelCore())
    ICoreManagerBase.registerDarts(MPFanlistCoreImpl::class.java)
    ICoreManagerBase.registerDarts(MPFansclubCoreImpl::class.java)
    ICoreManagerBase.registerDarts(StickerFilterCoreImpl::class.java)
    ICoreManagerBase.registerDarts(MobileLiveFilterCoreImpl::class.java)
    val channel = ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore
    channel.setChannel(7001, 7002, STAR, STAR)
    channel.setChannelTotalOnlineCount(58)
    // Set up before any broadcast in this part and torn down just before the preview page.
    PopularityAndTimesReceiver.init()

    // A viewer enters the anchor's room: the bar asks for the anchor, the audience and the guards.
    LoginUtil.login(FAN, "观众小美")
    val room = Host.activity()
    val bar = MeiPaiProgramInfoComponent()
    // commitNow builds the bar's view at once, and the idle lets its opening requests go out
    // before answerBar reads and answers them.
    room.supportFragmentManager.beginTransaction().add(android.R.id.content, bar).commitNow()
    Host.idle()
    // With expiring true the guard answer carries an image and a MyGuardInfo; any dialog the bar
    // opens from these answers is shot and dismissed two lines down.
    answerBar(server, following = false, expiring = true)
    Host.shot(bar.view, "info_bar_viewer")
    Host.idle()
    // Every dialog fragment in the bar's child fragment manager is shot under one name and
    // dismissed, so none stays on top.
    bar.childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { Host.shot(it.dialog!!.window!!.decorView, "info_bar_expire_tip"); it.dismiss() }

    server.broadcast(MeiPaiPopularity.PopularityBroadcast(129999, 250049))
    Host.idle()
    bar.view.findViewById<View>(R.id.mImgFollow).performClick()
    println("server got: SubscribeReq(anchorUid=${server.lastSent(MeiPaiUserInfo.SubscribeReq::class.java)?.anchorUid})")
    server.respond(MeiPaiUserInfo.SubscribeResp(0))
    Host.idle()
    Host.shot(bar.view, "info_bar_viewer_followed")

    // The guard icon asks for the guard list; once it is answered, the dialog is found by its tag
    // in the activity's fragment manager, and the cast throws if it is missing.
    bar.view.findViewById<View>(R.id.mImgSouhuTianTuanLattle).performClick()
    Host.idle()
    server.respond(MeiPaiRoomInfo.GuardListResp(arrayOf(MeiPaiRoomInfo.Guard(41, "守护大哥", 2), MeiPaiRoomInfo.Guard(42, "小蓝", 1))))
    Host.idle()
    val guards = room.supportFragmentManager.findFragmentByTag("GuardListDialog") as DialogFragment
    Host.shot(guards.dialog!!.window!!.decorView, "guard_list")
    guards.dismiss()

    // Subscribed only for the exit tap and disposed right after, so only events posted while
    // subscribed are printed.
    val leave = PluginBus.get().register(IMicAudienceClient_onPreLeaveChannel_EventArgs::class.java).subscribe { println("host got: $it") }
    bar.view.findViewById<View>(R.id.mBtnExitPortrait).performClick()
    leave.dispose()

    // The viewer's live-over page: the act id of the live just left, the watch time, the fan-list link.
    val over = showLiveOver(room, LiveOverComponent.FROM_AUDIENCE)
    server.respond(MeiPaiUserInfo.FollowStatusResp(true))
    server.respond(MeiPaiUserInfo.InfoCardResp(STAR, 9, "美拍主播", "http://img.example/star.png", 0, 1280, 1))
    while (server.respond(MeiPaiVideoList.VideoInfo("act-7001", isLiving = false))) Unit
    Host.idle()
    server.respond(MeiPaiRoomInfo.LiveOverResp(3725, 99999, 0, 0))
    Host.idle()
    Host.shot(over.view, "live_over_viewer")
    over.view.findViewById<View>(R.id.mLyFanlist).performClick()
    // getApi may give null, which prints as null; last() reads the newest page the navigation API
    // recorded.
    println("web page opened: ${(CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java))?.opened?.last()}")

    // The anchor's room: the bar shows the fans club, the exit asks first.
    LoginUtil.login(STAR, "美拍主播")
    val anchorRoom = Host.activity()
    val anchorBar = MeiPaiProgramInfoComponent().apply { isAudience = false }
    anchorRoom.supportFragmentManager.beginTransaction().add(android.R.id.content, anchorBar).commitNow()
    Host.idle()
    // The same answers as before, but with expiring false: an empty guard image and no
    // MyGuardInfo.
    answerBar(server, following = false, expiring = false)
    Host.shot(anchorBar.view, "info_bar_anchor")
    // Flipped before the tap on mImgFollow, so the anchor's bar sees the user live when it handles
    // the tap; after the user-info answer, the fragment under the bar's tag is printed by class
    // name, or null if there is none.
    anchorLive = true
    anchorBar.view.findViewById<View>(R.id.mImgFollow).performClick()
    server.respond(MeiPaiUserInfo.UserScreenInfoResp(STAR, "美拍主播", ""))
    Host.idle()
    println("fans club sheet: ${anchorRoom.supportFragmentManager.findFragmentByTag("MeiPaiProgramInfoComponent")?.javaClass?.simpleName}")
    // The confirm dialog is taken as the last dialog fragment in the room's fragment manager;
    // isFinishing is printed after its btn_ok is pressed.
    anchorBar.view.findViewById<View>(R.id.mBtnExitPortrait).performClick()
    Host.idle()
    val exit = anchorRoom.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
    Host.shot(exit.dialog!!.window!!.decorView, "info_bar_anchor_exit")
    exit.view!!.findViewById<View>(R.id.btn_ok).performClick()
    println("anchor room closing: ${anchorRoom.isFinishing}")

    // The anchor's live-over page: the live's statistics over its last frame, and why the server ended it.
    ICoreManagerBase.register(IAnchorLiveCore::class.java, IAnchorLiveCore.AnchorLiveCore().apply {
        setCurrentAnchorInfo(IAnchorLiveCore.AnchorInfo(STAR, "act-7001"))
    })
    val anchorOver = Host.activity()
    // ViewModelProviders.of(activity) hands the same instance to anything scoped to this activity,
    // so values set here before the page is added are there when it reads them.
    ViewModelProviders.of(anchorOver).get(AnchorLiveViewModule::class.java).apply {
        screenShot = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0x80, 0x40, 0x60)) }
        endLiveReason = "直播内容违反规定，已被结束"
    }
    val anchorOverPage = showLiveOver(anchorOver, LiveOverComponent.FROM_STARTLIVE)
    server.respond(MeiPaiRoomInfo.LiveOverResp(5400, 123456, 8888, 36))
    server.respond(MeiPaiUserInfo.FollowStatusResp(false))
    server.respond(MeiPaiUserInfo.InfoCardResp(STAR, 9, "美拍主播", "http://img.example/star.png", 0, 1316, 0))
    Host.idle()
    Host.shot(anchorOverPage.view, "live_over_anchor")
    // first() throws if the page opened no dialog; the reason dialog is the first one in the
    // page's child fragment manager.
    val reason = anchorOverPage.childFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
    Host.shot(reason.dialog!!.window!!.decorView, "live_over_end_reason")

    PopularityAndTimesReceiver.unInit()
    showPreview()
}

/** The server's answers to the bar's requests. */
private fun answerBar(server: EntCore, following: Boolean, expiring: Boolean) {
    // Prints the anchor request the bar sent, then feeds the anchor, audience, guard and follow
    // answers; one idle at the end delivers them all.
    println("server got: AnchorBaseInfoReq(anchorUid=${server.lastSent(MeiPaiUserInfo.AnchorBaseInfoReq::class.java)?.anchorUid})")
    server.respond(MeiPaiUserInfo.AnchorBaseInfoResp(STAR, "美拍主播", "http://img.example/star.png", 8800, 126, 25, 0))
    // 22 audience entries: uid 50 + i with image fan<i>; the first three get 1, 2 and 3 in the
    // third field and the rest get 0; the last field is 2 for index 1, 1 for index 4, else 0. So
    // index 1 is uid 51 with 2 and 2.
    server.respond(MeiPaiRoomInfo.AudienceListResp(Array(22) {
        MeiPaiRoomInfo.Audience(50L + it, "http://img.example/fan$it.png", if (it < 3) it + 1 else 0, if (it == 1) 2 else if (it == 4) 1 else 0)
    }))
    val guard = MeiPaiRoomInfo.GuardInfoResp(true, if (expiring) "http://img.example/guard.png" else "",
        if (expiring) MeiPaiRoomInfo.MyGuardInfo("黄金", true) else null)
    // Each loop answers every request of its kind still waiting, however many the bar sent.
    while (server.respond(guard)) Unit
    while (server.respond(MeiPaiUserInfo.FollowStatusResp(following))) Unit
    Host.idle()
}

private fun showLiveOver(activity: AppCompatActivity, from: Int): LiveOverComponent {
    // The arguments go in before the add, so the page has its from value when it is created.
    val page = LiveOverComponent().apply { arguments = Bundle().apply { putInt(LiveOverComponent.FROM_KEY, from) } }
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    Host.idle()
    return page
}

/** The anchor's preview page: a cover from the picker, a title, a label from the sheet. */
private fun showPreview() {
    val activity = Host.activity()
    val preview = ViewModelProviders.of(activity).get(PreviewViewModel::class.java)
    // The 24 labels are in the view model before the preview components are built.
    preview.mPreviewAddLabelList.value = (1..24).map { "热点$it" }
    val container = LivePreviewComponentContainer()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
    val cover = PreviewCoverComponent()
    // The cover goes into the container's child manager; fl_preview_components has to exist in the
    // container's view, which the commitNow above ensures.
    container.childFragmentManager.beginTransaction().add(R.id.fl_preview_components, cover).commitNow()
    Host.idle()
    Host.shot(activity.window.decorView, "preview")

    // The host's photo picker answers with a picture on disk.
    val picture = File(activity.cacheDir, "cover.png")
    picture.outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0xFF, 0x98, 0x00)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The picker result is delivered by calling onActivityResult directly, with the component's
    // own request code and the file path under take_pic_local_path_key.
    cover.onActivityResult(PreviewCoverComponent.REQUEST_CODE, 0, Intent().putExtra("take_pic_local_path_key", picture.path))
    // 20 rounds of a 50 ms sleep and an idle, about 1 s of real time, give the picture time to
    // load off the main thread and post back.
    repeat(20) { Thread.sleep(50); Host.idle() }
    cover.view.findViewById<EditText>(R.id.mEtConversation).setText("今晚一起唱歌吧🎤🎤🎤，点歌的朋友们快来快来快来呀")
    // Prints what the view model holds after setText, which shows whether the component copied the
    // title into it.
    println("title kept: ${preview.conversation}")
    cover.view.findViewById<View>(R.id.mTxtAddLabel).performClick()
    Host.idle()
    Host.shot(activity.window.decorView, "preview_label_sheet")
    // Found by its tag in the container's child manager; position 2 is the third row, and the !!
    // needs that row to be laid out.
    val sheet = container.childFragmentManager.findFragmentByTag(PreviewCoverComponent.ADD_LABEL_COMPONENT) as PreviewAddLabelComponent
    val labels = sheet.view.findViewById<RecyclerView>(R.id.mPopularRecyclerView)
    labels.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
    Host.idle()
    Host.shot(activity.window.decorView, "preview_labelled")
}
