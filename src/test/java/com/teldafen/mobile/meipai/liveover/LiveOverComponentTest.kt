/*
 * Robolectric tests drive LiveOverComponent, the page shown when a live ends, against a fresh core
 * registry. In that registry the ent core records every request the page sends, and each test
 * answers them with respond. Setup registers the dialog, channel, fan-list, sticker-filter and
 * anchor-live cores, stores STAR and "act-8" as the current anchor and joins channel 8001/8002, so
 * every test starts inside that room. open attaches the page with its FROM_KEY argument and drains
 * the main looper, and answerAnchor then supplies the follow status and info card the page waits
 * for. The tests cover the anchor's statistics, number formatting, the viewer's variant, and
 * leaving by back or close.
 */
package com.teldafen.mobile.meipai.liveover

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.entrance.fanlist.core.MPFanlistCoreImpl
import com.teldafen.mobile.meipai.liveover.entity.LiveOverEntity
import com.teldafen.mobile.meipai.liveover.view_model.LiveOverViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.teldafen.mobile.meipai.preview.core.LevelOfEffect
import com.teldafen.mobile.meipai.preview.core.StickerFilterCoreImpl
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.startlivecore.ChannelCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.IChannelCore
import com.yy.mobile.ui.dialog.IUnionDialogCore
import com.yy.mobile.ui.dialog.UnionDialogCore
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * STAR is the anchor's uid, used for the channel owner and the anchor info, while FAN is a viewer
 * who is not the anchor.
 */
private const val STAR = 80008L
private const val FAN = 80080L

@RunWith(RobolectricTestRunner::class)
class LiveOverComponentTest {
    /**
     * A getter rather than a stored value, so every access reads the ent core of the registry as
     * it stands after the reset in setup.
     */
    private val server get() = ICoreManagerBase.getEntCore()
    private lateinit var activity: AppCompatActivity

    @Before
    fun endLive() {
        // The reset comes first so that registrations and recorded requests from an earlier test
        // cannot leak into this one.
        ICoreManagerBase.reset()
        ICoreManagerBase.register(IUnionDialogCore::class.java, UnionDialogCore())
        ICoreManagerBase.register(IChannelCore::class.java, ChannelCore())
        ICoreManagerBase.registerDarts(MPFanlistCoreImpl::class.java)
        ICoreManagerBase.registerDarts(StickerFilterCoreImpl::class.java)
        ICoreManagerBase.register(IAnchorLiveCore::class.java, IAnchorLiveCore.AnchorLiveCore().apply {
            // This uid and act id are what the anchor-side LiveOverReq must carry, as the first
            // test asserts.
            setCurrentAnchorInfo(IAnchorLiveCore.AnchorInfo(STAR, "act-8"))
        })
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(8001, 8002, STAR, STAR)
        // Clearing the user-info cache makes the page ask the server for the anchor's card again,
        // so the answers in answerAnchor are not ignored in favour of a cached card.
        MeiPaiUserInfoCore.clearCache()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Runs every task queued on the main looper, so posted LiveData updates and response callbacks
     * land before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(from: Int): LiveOverComponent {
        // FROM_KEY selects between the anchor variant (FROM_STARTLIVE) and the viewer variant
        // (FROM_AUDIENCE), which differ in what they request and what they show.
        val page = LiveOverComponent().apply { arguments = Bundle().apply { putInt(LiveOverComponent.FROM_KEY, from) } }
        // commitNow attaches the page synchronously, and the idle that follows runs the work the
        // page posted while being created, such as its first requests.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        return page
    }

    private fun answerAnchor() {
        // The follow status is answered before the info card; the card's name field is what
        // mTxtAnchorName shows in the first test.
        server.respond(MeiPaiUserInfo.FollowStatusResp(false))
        server.respond(MeiPaiUserInfo.InfoCardResp(STAR, 8, "美拍主播", "", 0, 100, 0))
        idle()
    }

    private fun LiveOverComponent.text(id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun anchorSeesTheLiveStatisticsOverItsLastFrameAndWhyItEnded() {
        LoginUtil.login(STAR, "美拍主播")
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The screenshot and end reason go on the activity-scoped AnchorLiveViewModule before
        // open, because the page reads both from the same activity's view model store.
        ViewModelProviders.of(activity).get(AnchorLiveViewModule::class.java).apply {
            screenShot = frame
            endLiveReason = "直播内容违规"
        }
        val page = open(LiveOverComponent.FROM_STARTLIVE)
        // The anchor's LiveOverReq is already sent while the page opens, filled from the anchor
        // core's current anchor info.
        val request = server.lastSent(MeiPaiRoomInfo.LiveOverReq::class.java)!!
        assertEquals(listOf(STAR, "act-8"), listOf(request.anchorUid, request.actId))
        // Worked numbers: 3725 s is 1 h 2 min 5 s, shown "01:02:05"; a popularity of 123456 is
        // above 99999, so it is shown in units of 万 with two decimals, "12.35万"; diamonds 8888 and
        // follows 36 are shown as they come.
        server.respond(MeiPaiRoomInfo.LiveOverResp(3725, 123456, 8888, 36))
        answerAnchor()
        assertEquals(listOf("01:02:05", "12.35万", "8888", "36", "收到 8888钻石", "美拍主播"),
                listOf(R.id.mTxtLiveTime, R.id.mTxtPopularity, R.id.mTxtDiamondsNum, R.id.mTxtFollowNum, R.id.btn_diamonds, R.id.mTxtAnchorName).map { page.text(it) })
        // The viewer-only watch block is hidden on the anchor's page.
        assertEquals(View.GONE, page.view.findViewById<View>(R.id.view_watch).visibility)
        // assertSame checks that the background is the very bitmap instance put on the view model,
        // not a copy.
        assertSame(frame, (page.view.findViewById<ImageView>(R.id.mImgBg).drawable as BitmapDrawable).bitmap)
        // The end reason is shown in a MeipaiOkCancelDialog held in the page's own child fragment
        // manager.
        val reason = page.childFragmentManager.findFragmentByTag(MeipaiOkCancelDialog.TAG)!!
        assertEquals("直播内容违规", reason.view!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun durationAndPopularityFormatting() {
        LoginUtil.login(STAR, "美拍主播")
        val page = open(LiveOverComponent.FROM_STARTLIVE)
        answerAnchor()
        val data = ViewModelProviders.of(activity).get(LiveOverViewModel::class.java).mLiveOverData
        // Edge cases: 99999 stays plain, 100000 switches to "10.00万", and 129999 rounds up to
        // "13.00万"; 360000 s is 100 hours, so the hour field widens to three digits instead of
        // wrapping.
        for ((entity, shown) in listOf(LiveOverEntity(0, 99999, 0, 0) to listOf("00:00:00", "99999"),
                LiveOverEntity(59, 100000, 0, 0) to listOf("00:00:59", "10.00万"),
                LiveOverEntity(360000, 129999, 0, 0) to listOf("100:00:00", "13.00万"))) {
            // Setting the LiveData on the main thread reaches the active observer at once, so the
            // text can be read without idling.
            data.value = entity
            assertEquals(shown, listOf(page.text(R.id.mTxtLiveTime), page.text(R.id.mTxtPopularity)))
        }
    }

    @Test
    fun viewerSeesTheWatchTimeAndTheFanListOfTheLiveLeft() {
        LoginUtil.login(FAN, "观众")
        // A viewer's page does not know the act id up front, so it first asks for the live's video
        // info and only then sends LiveOverReq.
        val page = open(LiveOverComponent.FROM_AUDIENCE)
        answerAnchor()
        // The act id from this VideoInfo answer ("act-9") is the one the following LiveOverReq
        // carries.
        server.respond(MeiPaiVideoList.VideoInfo("act-9", false))
        idle()
        assertEquals("act-9", server.lastSent(MeiPaiRoomInfo.LiveOverReq::class.java)!!.actId)
        // 61 s is shown as "00:01:01", and 500 is below the 万 threshold, so it stays plain.
        server.respond(MeiPaiRoomInfo.LiveOverResp(61, 500, 0, 0))
        idle()
        assertEquals(listOf("00:01:01", "500"), listOf(page.text(R.id.mTxtPersonTimeForWatch), page.text(R.id.mTxtPopularityForWatch)))
        assertEquals(View.GONE, page.view.findViewById<View>(R.id.mLyDiamonds).visibility)
        // The fan-list row opens a web page through NavigationUtilApi, whose query carries the act
        // id, the anchor uid and type 2; the API here records every opened address.
        page.view.findViewById<View>(R.id.mLyFanlist).performClick()
        assertEquals("https://web.vendor.example/live_mp201906/fanlist.html?actId=act-9&anchorUid=$STAR&showTitleBar=false&type=2",
                CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!.opened.last())
    }

    @Test
    fun closeAndBackLeaveTheChannelAndClearTheEffects() {
        LoginUtil.login(FAN, "观众")
        val effects = ICoreManagerBase.getCore(IStickerFilterCore::class.java)
        effects.setEffect(LevelOfEffect.values()[0], "face.zip")
        val page = open(LiveOverComponent.FROM_AUDIENCE)
        answerAnchor()
        // Back must leave the channel (topSid falls back to 0) and clear the face effect set
        // before opening.
        page.onBackPressed()
        assertEquals(0L, ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid)
        assertNull(effects.getEffect(LevelOfEffect.values()[0]))

        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(8001, 8002, STAR, STAR)
        effects.setEffect(LevelOfEffect.values()[0], "face.zip")
        assertFalse(activity.isFinishing)
        page.view.findViewById<View>(R.id.mImgLiveOverClose).performClick()
        // Unlike back, the close button also finishes the hosting activity.
        assertTrue(activity.isFinishing)
        assertEquals(0L, ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid)
        assertNull(effects.getEffect(LevelOfEffect.values()[0]))
    }
}
