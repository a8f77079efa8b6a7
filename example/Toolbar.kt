// The start's toolbar part: the anchor's toolbar and its sheets (more popup and admin list, received gifts,
// stickers, beauty, share), the viewer's share and the line toolbar, and the certify page opened from its JS
// call. It plays the server and the host's share sheet; the sticker file is served from a local folder. Not a test.
package com.teldafen.mobile.meipai.example

import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.certify.MeipaiCertifyActivity
import com.teldafen.mobile.meipai.certify.StartCertifyActivity
import com.teldafen.mobile.meipai.facesticker.MeipaiFaceStickerComponent
import com.teldafen.mobile.meipai.function.anchor.MeiPaiAnchorInteractiveComponent
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminListComponent
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminListPresenter.AdminListResp
import com.teldafen.mobile.meipai.function.audience.MeiPaiInteractiveComponent
import com.teldafen.mobile.meipai.function.audience.MeiPaiLineInteractiveComponent
import com.teldafen.mobile.meipai.gift.ui.GiftReceiveInLiveDailog
import com.teldafen.mobile.meipai.gift.ui.GiftReceiveInLiveDailog.ReceivedGift
import com.teldafen.mobile.meipai.preview.MobileLiveFilterSelectComponent
import com.teldafen.mobile.meipai.preview.core.MobileLiveFilterCoreImpl
import com.teldafen.mobile.meipai.preview.core.StickerFilterCoreImpl
import com.teldafen.mobile.meipai.share.MeipaiShareInfoManager.ShareInfoResp
import com.yy.certify.YYCertifyPhotoSourceType
import com.yy.certify.YYCertifySDK
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.pref.CommonPref
import com.yy.udbauth.AuthSDK
import com.yy.yyapi.YY2MPShareActionImpl
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.ent.RequestOption
import com.yymobile.core.statistic.IHiidoStatisticNewCore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Owner of the viewer's channel, used for its owner ids and in the other anchor's info answer.
 */
private const val OTHER_OWNER = 30003L

/**
 * Registers the filter cores, the anchor core and the share action first. It then plays the
 * anchor's toolbar, the viewer's toolbar, the line toolbar and the certify page in that order on
 * one ent core.
 */
fun showToolbars() {
    ICoreManagerBase.registerDarts(MobileLiveFilterCoreImpl::class.java)
    ICoreManagerBase.registerDarts(StickerFilterCoreImpl::class.java)
    // The current anchor info holds ANCHOR_UID and the act id "act-5001", and it is registered
    // before the anchor's toolbar is added.
    ICoreManagerBase.register(IAnchorLiveCore::class.java, IAnchorLiveCore.AnchorLiveCore().apply {
        currentAnchorInfo = IAnchorLiveCore.AnchorInfo(ANCHOR_UID, "act-5001")
    })
    // YY2MPShareActionImpl is used as an object: its dialog is read and finish is called on it
    // directly further down.
    ApiBridge.register(YY2MPShareAction::class.java, YY2MPShareActionImpl)
    val server = ICoreManagerBase.getEntCore()
    // Retries respond up to 300 times, 10 ms apart (about three seconds), until it reports true,
    // then idles. If it never does, the loop just ends and the run goes on.
    val feed = { response: Any, to: Any ->
        for (i in 0 until 300) if (server.respond(response, to)) break else Thread.sleep(10)
        Host.idle()
    }

    // The anchor's room.
    LoginUtil.login(ANCHOR_UID, "美拍主播")
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(5001, 5002, ANCHOR_UID, ANCHOR_UID)
    val room = Host.activity()
    // add commits at once, so the toolbar's view exists for the shot on the next line.
    val toolbar = add(room, MeiPaiAnchorInteractiveComponent())
    Host.shot(toolbar.view, "anchor_toolbar")

    click(toolbar.view, R.id.meipai_more_button)
    // The latest popup window shown in the app, which the more button's click must have opened.
    val popup = shadowOf(room.application).latestPopupWindow
    Host.shot(popup.contentView, "anchor_more_popup")
    click(popup.contentView, R.id.meipai_more_admin)
    // The admin list is answered by its class; the user info that follows is answered against the
    // last RequestOption sent.
    feed(AdminListResp(listOf(40004L, 40005L)), AdminListResp::class.java)
    feed(MeiPaiUserInfo.UserScreenInfoListResp().apply {
        userSimpleInfos = arrayOf(MeiPaiUserInfo.UserSimpleInfo(40004, "房管小A", "", true), MeiPaiUserInfo.UserSimpleInfo(40005, "房管小B"))
    }, server.lastSent(RequestOption::class.java)!!)
    // The admin list sits in the toolbar's child fragment manager, while the other sheets are
    // found in the activity's.
    val admins = toolbar.childFragmentManager.findFragmentByTag(MeipaiAnchorAdminListComponent.TAG) as DialogFragment
    shot(admins, "anchor_admin_list")
    click(admins.view!!, R.id.meipai_admin_list_back)

    click(toolbar.view, R.id.meipai_gift_button)
    // With ?. this prints null instead of throwing if no GiftReceiveReq was sent.
    println("server got: GiftReceiveReq(actId=${server.lastSent(GiftReceiveInLiveDailog.GiftReceiveReq::class.java)?.actId})")
    feed(GiftReceiveInLiveDailog.GiftReceiveResp(listOf(ReceivedGift("观众小美", "跑车", 1), ReceivedGift("路人", "玫瑰", 9))),
        GiftReceiveInLiveDailog.GiftReceiveResp::class.java)
    shot(sheet(room, "GiftReceiveInLiveDailog"), "anchor_received_gifts")

    // Sticker files are given as file URIs into this folder; only cat.zip is written, and dog.zip
    // is never created.
    val stickers = File("target/sticker-server").apply { mkdirs() }
    File(stickers, "cat.zip").writeText("cat ears")
    click(toolbar.view, R.id.meipai_sticker_button)
    feed(MeipaiFaceStickerComponent.StickerConfigResp("""[{"id":3,"image":"","stickerFile":"${File(stickers, "cat.zip").toURI()}"},
        {"id":8,"image":"","stickerFile":"${File(stickers, "dog.zip").toURI()}"}]"""), MeipaiFaceStickerComponent.StickerConfigResp::class.java)
    val stickerSheet = sheet(room, MeipaiFaceStickerComponent::class.java.name)
    shot(stickerSheet, "anchor_stickers")
    val list = stickerSheet.view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.meipai_face_sticker_list)
    // Clicks adapter position 2 only if a holder is bound there; the ?. chain skips the click
    // otherwise.
    list.findViewHolderForAdapterPosition(2)?.itemView?.performClick()
    // Polls the stickerList preference up to 300 times, sleeping 10 ms and idling each round,
    // until it is set. The next line prints null if it never is.
    for (i in 0 until 300) if (CommonPref.instance().get("stickerList") == null) Thread.sleep(10).also { Host.idle() } else break
    println("sticker chosen, stickerList = ${CommonPref.instance().get("stickerList")}")
    stickerSheet.dismiss()

    click(toolbar.view, R.id.meipai_beauty_button)
    shot(sheet(room, MobileLiveFilterSelectComponent::class.java.name), "anchor_beauty")

    click(toolbar.view, R.id.meipai_toolbar_share_btn)
    feed(ShareInfoResp("美拍主播正在直播", "快来看我的直播吧", "http://img.example/a.png", "http://live.example/5001"), ShareInfoResp::class.java)
    Host.shot(YY2MPShareActionImpl.dialog!!.window!!.decorView, "anchor_share")
    // Closes the anchor's share with true; the viewer's share below is closed with false.
    YY2MPShareActionImpl.finish(true)

    // A viewer's room, then the line toolbar of a viewer on the mic.
    LoginUtil.login(VIEWER_UID, "观众小美")
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(6001, 6001, OTHER_OWNER, OTHER_OWNER)
    val viewerRoom = Host.activity()
    val viewer = add(viewerRoom, MeiPaiInteractiveComponent())
    click(viewer.view, R.id.meipai_toolbar_share_btn)
    // The other anchor's base info is answered first, then the share info.
    feed(MeiPaiUserInfo.AnchorBaseInfoResp(OTHER_OWNER, "另一位主播"), MeiPaiUserInfo.AnchorBaseInfoResp::class.java)
    feed(ShareInfoResp("另一位主播正在直播", "一起来看", "http://img.example/b.png", "http://live.example/6001"), ShareInfoResp::class.java)
    Host.shot(YY2MPShareActionImpl.dialog!!.window!!.decorView, "viewer_share")
    YY2MPShareActionImpl.finish(false)
    val line = add(Host.activity(), MeiPaiLineInteractiveComponent())
    Host.shot(line.view, "line_toolbar")
    click(line.view, R.id.meipai_line_toolbar_switch_btn)
    println("line toolbar: switch camera → toast \"${ShadowToast.getTextOfLatestToast()}\"")

    // The certify page, opened by the web page's JS call ui.startCertifyActivity.
    ICoreManagerBase.register(IHiidoStatisticNewCore::class.java, object : IHiidoStatisticNewCore {
        override val hdid = "hdid-of-this-device"
    })
    AuthSDK.setWebToken("web-token-10001")
    // Started with an empty JSON argument and a callback that ignores its result; the activity it
    // starts is read back next.
    StartCertifyActivity().invoke("{}", viewerRoom, object : IApiModule.IJSCallback {
        override fun invokeCallback(result: String) {}
    })
    // nextStartedActivity takes the intent the viewer room started, and setup runs the certify
    // activity through its start-up lifecycle.
    val certify = Robolectric.buildActivity(MeipaiCertifyActivity::class.java, shadowOf(viewerRoom).nextStartedActivity).setup().get()
    val sdk = YYCertifySDK.last!!
    println("certify SDK: device ${sdk.config!!.deviceData}, uid ${sdk.authInfo!!.uid}, started ${sdk.started}")
    sdk.requestPhoto(YYCertifyPhotoSourceType.PHOTO_TYPE_ALBUM)
    // nextStartedActivityForResult is read without a null check, so this throws if no activity was
    // started for a result.
    println("certify page asks for a photo from the album: request ${shadowOf(certify).nextStartedActivityForResult.requestCode}")
    Host.shot(certify.window.decorView, "certify")
}

/**
 * commitNow adds the fragment to the content view synchronously and returns it with its own type,
 * so callers can use its view at once.
 */
private fun <F : Fragment> add(activity: AppCompatActivity, fragment: F): F = fragment.also {
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
}

/**
 * Every click is followed by Host.idle() before the caller goes on.
 */
private fun click(root: View, id: Int) {
    root.findViewById<View>(id).performClick()
    Host.idle()
}

/**
 * The cast throws if no fragment in the activity has this tag.
 */
private fun sheet(activity: AppCompatActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

/**
 * Idles before the capture, as shotDialog in PersonalCard.kt does.
 */
private fun shot(dialog: DialogFragment, name: String) {
    Host.idle()
    Host.shot(dialog.dialog!!.window!!.decorView, name)
}
