// The start's co-hosting part: registers the plug-in's line repository and the host's line framework,
// opens a viewer room and an anchor room with the line components, and plays the server: an
// invitation arrives, is accepted, the line is cancelled. Not a test.
package com.teldafen.mobile.meipai.example

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import android.widget.TextView
import com.duowan.mobile.basemedia.watchlive.activity.DLViewingRoom
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPStartLivePermissionAction
import com.teldafen.mobile.meipai.lianmai.controller.MeiPaiLineAnchorVideoLayoutController
import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.teldafen.mobile.meipai.lianmai.establish.MPInviterManager
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.teldafen.mobile.meipai.lianmai.repo.MeiPaiLineRepository
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.impl.LianmaiCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.sdkwrapper.flowmanagement.api.audience.AudienceVideoView
import com.yy.mobile.sdkwrapper.flowmanagement.api.layout.videosize.AudienceVideoSizeChangeEventHandler
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore
import com.yy.mobile.ui.meidabasicvideoview.uicore.MediaVideoBasicCore
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import nano.MeipaiLianMai.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * File-private uids for this part. PersonalCard.kt declares its own ANCHOR and VIEWER with other
 * values.
 */
private const val ANCHOR = 1L
private const val VIEWER = 100L

/**
 * Builds an entrance UI that only prints each callback, prefixed with the side. A negative
 * countdown prints nothing: showCountDown(-1) is silent, while showCountDown(3) prints "viewer
 * entrance: 3s".
 */
private fun entranceUi(side: String) = object : MPLineInviterEntranceUi {
    override fun showEntrance(show: Boolean) = println("$side entrance: ${if (show) "shown" else "hidden"}")
    override fun showCountDown(seconds: Int) { if (seconds >= 0) println("$side entrance: ${seconds}s") }
    override fun showLining(lining: Boolean) = println("$side entrance: ${if (lining) "in a line" else "no line"}")
}

/**
 * A seat holding the given uid at seat index 1. The cancel notices below name the user whose line
 * ends through it.
 */
private fun seat(uid: Long) = SeatInfo().apply { this.uid = uid; seatIdx = 1 }

/**
 * Registers the cores and the permission action before any room opens. It then plays the viewer
 * side to its end and releases it before the anchor side starts. Each server event is followed by
 * Host.idle() before its effect is read.
 */
fun showLianmai() {
    ICoreManagerBase.registerDarts(MeiPaiLineRepository::class.java)
    ICoreManagerBase.register(ILianmaiCore::class.java, LianmaiCore())
    ICoreManagerBase.register(IMediaVideoBasicCore::class.java, MediaVideoBasicCore())
    // Answers onGranted at once and never onDenied, so every permission check going through this
    // action is granted immediately.
    ApiBridge.register(YY2MPStartLivePermissionAction::class.java, object : YY2MPStartLivePermissionAction {
        override fun checkStartLivePermission(context: FragmentActivity, listener: YY2MPStartLivePermissionAction.PermissionListener) =
            listener.onGranted()
    })
    GlobalActivityManager.init(RuntimeEnvironment.getApplication())
    // The ent core plays the server throughout: broadcast pushes a notice, respond answers a
    // request, and lastSent reads back what was sent.
    val server = ICoreManagerBase.getEntCore()
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(1001, 1001, ANCHOR, ANCHOR)

    // The viewer's room.
    LoginUtil.login(VIEWER, "小美")
    val viewer = Host.activity()
    val room = DLViewingRoom(viewer)
    // The invitee manager is initialised with the room and activity before its entrance presenter
    // is created.
    MPInviteeManager.init(room, viewer)
    MPInviteeManager.newEntrancePresenter(entranceUi("viewer"))
    // An invitation from ANCHOR with type 1. The anchor-info answer is fed after it, and the
    // accept dialog is looked up only after both.
    server.broadcast(InviteNotify().apply { invitor = ANCHOR; type = 1 })
    Host.idle()
    server.respond(MeiPaiUserInfo.AnchorBaseInfoResp(ANCHOR, "美拍主播"))
    Host.idle()
    // The cast throws if no fragment has the tag "LineInviteDialog", so this line also checks that
    // the dialog opened.
    val dialog = viewer.supportFragmentManager.findFragmentByTag("LineInviteDialog") as DialogFragment
    Host.shot(dialog.dialog!!.window!!.decorView, "lianmai_accept_dialog")
    // Tapping btn_ok is the acceptance. The !! on the AcceptReq read next throws if none was sent.
    dialog.view!!.findViewById<TextView>(R.id.btn_ok).performClick()
    Host.idle()
    val accept = server.lastSent(AcceptReq::class.java)!!
    // Prints accept=true when accpet is 0, the same value the anchor side later receives in its
    // AcceptNotify.
    println("server got: accept=${accept.accpet == 0L} invitor=${accept.invitor}")
    server.respond(AcceptRsp(), accept)
    Host.idle()
    println("viewer: lining=${MPInviteeManager.isLining()} template=${room.templateId} dialog open=${dialog.isAdded}")
    // Channel ids 1001/1001 match the channel set at the start, and the seat names VIEWER as the
    // user whose line ends.
    server.broadcast(CancelNotify().apply { topcid = 1001; subcid = 1001; uinfo = arrayOf(seat(VIEWER)) })
    Host.idle()
    println("viewer after the anchor cancelled: lining=${MPInviteeManager.isLining()} template=${room.templateId}")
    // Uninitialised before the anchor's room opens, since both parts share the same ent core and
    // its broadcasts.
    MPInviteeManager.unInit()

    // The anchor's room.
    LoginUtil.login(ANCHOR, "美拍主播")
    val anchor = Host.activity()
    // Scoped to the anchor activity. Its curBehave and backgroundView are printed after the
    // acceptance and again after the cancel.
    val model = ViewModelProviders.of(anchor).get(AnchorLiveViewModule::class.java)
    // addView inside a FrameLayout gives the video FrameLayout.LayoutParams of 10 by 10, which is
    // why the later cast to FrameLayout.LayoutParams holds.
    val video = AudienceVideoView(anchor).also { anchor.setContentView(FrameLayout(anchor).apply { addView(it, 10, 10) }) }
    val layout = MeiPaiLineAnchorVideoLayoutController(video)
    MPInviterManager.init(anchor)
    val entrance = MPInviterManager.newEntrancePresenter(entranceUi("anchor"))
    entrance.onEntranceClick(VIEWER)
    println("server got: invite ${server.lastSent(InviteReq::class.java)!!.uinfo.map { it.uid }}")
    server.respond(InviteRsp())
    // Advances the main looper's clock by three seconds, so work posted with delays up to that
    // long runs before the acceptance arrives.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    server.broadcast(AcceptNotify().apply { accpet = 0 })
    Host.idle()
    AudienceVideoSizeChangeEventHandler.getInstance().notifyVideoSizeChanged(VideoSizeInfo(720, 640))
    val lp = video.layoutParams as FrameLayout.LayoutParams
    println("anchor: behave=${model.curBehave.value} background=${model.backgroundView.value != null} " +
        "video at (${lp.leftMargin}, ${lp.topMargin}) ${lp.width}x${lp.height}, first mic " +
        (ICoreManagerBase.getCore(IMediaVideoBasicCore::class.java) as MediaVideoBasicCore).firstFrame)
    server.broadcast(CancelNotify().apply { topcid = 1001; subcid = 1001; uinfo = arrayOf(seat(VIEWER)) })
    Host.idle()
    println("anchor after the viewer left: behave=${model.curBehave.value} background=${model.backgroundView.value != null}")
    // Releases in reverse order of creation: the layout controller, then the entrance presenter,
    // then the inviter manager.
    layout.release()
    entrance.release()
    MPInviterManager.unInit()
}
