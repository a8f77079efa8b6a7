/*
 * Tests MeiPaiProgramInfoComponent, the room's top bar, from both the viewer's and the anchor's
 * side. Setup resets the cores and registers the fans-club and dialog cores. It also registers a
 * mobile-live core that reports live exactly when the logged-in uid is STAR, sets channel
 * 7001/7002 owned by STAR and logs FAN in. Every activity built by newRoom is kept in rooms and
 * destroyed afterwards. open obtains the activity-scoped view model, resets its broadcast flag and
 * nests the bar inside a Room fragment; answerAnchor then supplies the anchor's base info. The
 * tests cover anchor and audience display, number and level formatting, follow and fans club,
 * guards, and leaving.
 */
package com.teldafen.mobile.meipai.program

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.duowan.mobile.entlive.events.IMicAudienceClient_onPreLeaveChannel_EventArgs
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.dialog.MeipaiOkDialog
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubCoreImpl
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryFanClubRelatRsp
import com.teldafen.mobile.meipai.guard.guardlist.GuardListDialog
import com.teldafen.mobile.meipai.guard.protocol.event.MPTopGuardChangeEvent
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardComponent
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.teldafen.mobile.meipai.program.core.MPPopularityAndTimesEvent
import com.teldafen.mobile.meipai.program.entity.PopularityEntity
import com.teldafen.mobile.meipai.program.view_model.MeiPaiProgramInfoViewModel
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.pluginunionlive.PluginBus
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.dialog.IUnionDialogCore
import com.yy.mobile.ui.dialog.UnionDialogCore
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.mobilelive.IMobileLiveCore
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

private const val STAR = 70007L
private const val FAN = 70070L

/** The host's room fragment: the bar is its first component. */
class Room : Fragment() {
    /**
     * The FrameLayout gets android.R.id.custom so that open can commit the bar into it through the
     * Room's child manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = android.R.id.custom }
}

@RunWith(RobolectricTestRunner::class)
class MeiPaiProgramInfoComponentTest {
    private val server get() = ICoreManagerBase.getEntCore()
    /**
     * The cast gives access to setChannel and setChannelTotalOnlineCount on the registry's current
     * channel core.
     */
    private val channel get() = ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore
    private lateinit var activity: AppCompatActivity
    private lateinit var vm: MeiPaiProgramInfoViewModel
    private lateinit var fansClub: MPFansclubCoreImpl
    /**
     * Every controller is kept, including those of rooms built mid-test, so leaveRooms can destroy
     * them all.
     */
    private val rooms = mutableListOf<ActivityController<AppCompatActivity>>()

    @Before
    fun enterRoom() {
        ICoreManagerBase.reset()
        fansClub = ICoreManagerBase.registerDarts(MPFansclubCoreImpl::class.java) as MPFansclubCoreImpl
        ICoreManagerBase.register(IUnionDialogCore::class.java, UnionDialogCore())
        ICoreManagerBase.register(IMobileLiveCore::class.java, object : IMobileLiveCore {
            // A getter evaluated on each read, so logging in as STAR later turns the current user
            // into the live anchor.
            override val isLoginUserMobileLive get() = LoginUtil.getUid() == STAR
        })
        channel.setChannel(7001, 7002, STAR, STAR)
        MeiPaiUserInfoCore.clearCache()
        LoginUtil.login(FAN, "观众")
        GlobalActivityManager.init(RuntimeEnvironment.getApplication())
        activity = newRoom()
    }

    @After
    fun leaveRooms() {
        // Unbinding the fans-club core stops its event handling before the next test's reset.
        fansClub.onEventUnBind()
        rooms.forEach { it.destroy() }
    }

    private fun newRoom() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { rooms += it }.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The bar in the room, with no popularity broadcast seen yet. */
    private fun open(audience: Boolean = true): MeiPaiProgramInfoComponent {
        // The view model is fetched before the bar, so both share this instance; the idle lets its
        // start-up work finish.
        vm = ViewModelProviders.of(activity, InjectorUtils.provideProgramInfoViewModelFactory()).get(MeiPaiProgramInfoViewModel::class.java)
        idle()
        // The flag is cleared after that idle, so the bar starts as if no popularity broadcast had
        // arrived, whatever happened during start-up.
        vm.mHasReceivePopularityBroadcast = false
        val bar = MeiPaiProgramInfoComponent().apply { isAudience = audience }
        val room = Room()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
        room.childFragmentManager.beginTransaction().add(android.R.id.custom, bar).commitNow()
        idle()
        return bar
    }

    private fun answerAnchor(popularity: Int = 8800) {
        // In this answer, popularity feeds "人气 …" and 25 is the level shown in mTxtAnchorLevel.
        server.respond(MeiPaiUserInfo.AnchorBaseInfoResp(STAR, "美拍主播", "", popularity, 126, 25, 0))
        idle()
    }

    private fun MeiPaiProgramInfoComponent.text(id: Int) = view.findViewById<TextView>(id).text.toString()
    /**
     * createdFromResId tells which drawable resource an ImageView was given.
     */
    private fun MeiPaiProgramInfoComponent.image(id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId
    private fun MeiPaiProgramInfoComponent.shown(id: Int) = view.findViewById<View>(id).visibility

    /** Row [position] of the audience row, bound. */
    private fun MeiPaiProgramInfoComponent.row(position: Int): View {
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        val adapter = list.adapter!!
        // The holder is created and bound by hand, because the list is never laid out; the view
        // type per position gives the tourist and person-times rows their own layouts.
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    @Test
    fun barShowsAnchorAudienceAndPopularityUntilTheFirstBroadcast() {
        channel.setChannelTotalOnlineCount(58)
        val bar = open()
        answerAnchor()
        assertEquals("美拍主播", bar.text(R.id.mTxtAnchorName))
        assertEquals("25", bar.text(R.id.mTxtAnchorLevel))
        assertEquals("人气 8800", bar.text(R.id.mTxtOnlineNum))

        // Worked example: of the 22 viewers given, the list keeps 20, followed by a tourist row at
        // 20 and a person-times row at 21. Ranks 1–3 go to the first three, and medal it % 3 gives
        // 0 none, 1 blue, 2 red.
        server.respond(MeiPaiRoomInfo.AudienceListResp(Array(22) { MeiPaiRoomInfo.Audience(100L + it, "", if (it < 3) it + 1 else 0, it % 3) }))
        idle()
        val rows = bar.view.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!
        assertEquals(22, rows.itemCount)
        listOf(R.drawable.meipai_icon_live_one, R.drawable.meipai_icon_live_two, R.drawable.meipai_icon_live_three).forEachIndexed { i, badge ->
            assertEquals(badge, shadowOf(bar.row(i).findViewById<ImageView>(R.id.img_ranking).drawable).createdFromResId)
        }
        // Row 3 has rank 0 and medal 0, so both badges are hidden.
        assertEquals(View.GONE, bar.row(3).findViewById<View>(R.id.img_ranking).visibility)
        assertEquals(View.GONE, bar.row(3).findViewById<View>(R.id.img_medal).visibility)
        assertEquals(R.drawable.meipai_guadian_image_icon_blue_normal, shadowOf(bar.row(4).findViewById<ImageView>(R.id.img_medal).drawable).createdFromResId)
        assertEquals(R.drawable.meipai_guadian_image_icon_red_normal, shadowOf(bar.row(5).findViewById<ImageView>(R.id.img_medal).drawable).createdFromResId)
        // Tourists: the channel's count less the anchor, or the viewers outside the top three when more.
        assertEquals("57", bar.row(20).findViewById<TextView>(R.id.mTxtTouristNum).text.toString())
        channel.setChannelTotalOnlineCount(0)
        // With 58 online, 58 − 1 = 57 beats the 17 viewers outside the top three (20 − 3); with 0
        // online, 17 is the larger value.
        assertEquals("17", bar.row(20).findViewById<TextView>(R.id.mTxtTouristNum).text.toString())

        // Here 129999 is truncated to "12.99万", and 250049 person-times become "25.00万人次".
        RxBus.getDefault().post(MPPopularityAndTimesEvent(129999, 250049))
        idle()
        assertEquals("人气 12.99万", bar.text(R.id.mTxtOnlineNum))
        assertEquals("25.00万人次", bar.row(21).findViewById<TextView>(R.id.tv_person_times).text.toString())
        MeiPaiUserInfoCore.clearCache()
        // Once a broadcast has been seen, a later anchor-info answer (popularity 9000) no longer
        // overwrites the shown popularity.
        vm.requestAnchorInfo()
        answerAnchor(9000)
        assertEquals("人气 12.99万", bar.text(R.id.mTxtOnlineNum))
    }

    @Test
    fun popularityAndLevelFormatting() {
        val bar = open()
        answerAnchor()
        // The thresholds match the broadcast path: 99999 stays plain, 100000 becomes 10.00万, and
        // 129999 truncates to 12.99万. With no audience answer, row 1 is the person-times row.
        for ((value, shown, times) in listOf(Triple(99999, "人气 99999", "99999人次"), Triple(100000, "人气 10.00万", "10.00万人次"),
                Triple(129999, "人气 12.99万", "12.99万人次"))) {
            vm.mPopularityAndTimes.value = PopularityEntity(value, value)
            assertEquals(shown, bar.text(R.id.mTxtOnlineNum))
            assertEquals(times, bar.row(1).findViewById<TextView>(R.id.tv_person_times).text.toString())
        }
        // Badge ranges: up to 10 uses grade_10, 11–30 grade_30, 31–50 grade_50 and above 50 final;
        // level 0 hides the block.
        for ((level, badge) in listOf(10 to R.drawable.meipai_icon_anchor_grade_10,
                11 to R.drawable.meipai_icon_anchor_grade_30, 30 to R.drawable.meipai_icon_anchor_grade_30,
                31 to R.drawable.meipai_icon_anchor_grade_50, 50 to R.drawable.meipai_icon_anchor_grade_50,
                51 to R.drawable.meipai_icon_anchor_grade_final)) {
            vm.mAnchorLevel.value = level
            assertEquals(View.VISIBLE, bar.shown(R.id.mLyAnchorLevel))
            assertEquals(badge, bar.image(R.id.mImgAnchorLevel))
            assertEquals("$level", bar.text(R.id.mTxtAnchorLevel))
        }
        vm.mAnchorLevel.value = 0
        assertEquals(View.GONE, bar.shown(R.id.mLyAnchorLevel))
    }

    @Test
    fun viewerFollowsThenOpensTheFansClubAndTheCardCloses() {
        val bar = open()
        answerAnchor()
        // respond returns true while a matching request was waiting, so the loop answers every
        // outstanding follow-status query.
        while (server.respond(MeiPaiUserInfo.FollowStatusResp(false))) Unit
        idle()
        assertEquals(R.drawable.meipai_icon_follow_anchor, bar.image(R.id.mImgFollow))
        // Tapping the name opens the personal card in the bar's child manager, and the card's two
        // queries are answered next.
        bar.view.findViewById<View>(R.id.mTxtAnchorName).performClick()
        idle()
        assertTrue(bar.childFragmentManager.findFragmentByTag("PersonalInfoCard") is MeipaiPersonalCardComponent)
        server.respond(MeiPaiUserInfo.FollowStatusResp(false))
        server.respond(MeiPaiUserInfo.InfoCardResp(STAR, 9, "美拍主播", "", 0, 10, 0))

        val follow = bar.view.findViewById<View>(R.id.mImgFollow)
        follow.performClick()
        // While not following, the button sends SubscribeReq for the channel's anchor; result 0
        // swaps the icon to the fans-club icon and consumes mEventIsSubscribe.
        assertEquals(STAR, server.lastSent(MeiPaiUserInfo.SubscribeReq::class.java)!!.anchorUid)
        server.respond(MeiPaiUserInfo.SubscribeResp(0))
        idle()
        assertEquals(R.drawable.meipai_live_fans_club_icon, bar.image(R.id.mImgFollow))
        assertNull(vm.mEventIsSubscribe.value)
        follow.performClick()
        // A second click right away starts nothing, which shows that clicks are throttled; after
        // one second of looper time the click works again.
        assertFalse(server.isWaiting(MeiPaiUserInfo.UserScreenInfoResp::class.java))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        follow.performClick()
        // The fans-club click first fetches the anchor's screen info, then the live's video info.
        server.respond(MeiPaiUserInfo.UserScreenInfoResp(STAR, "美拍主播", ""))
        idle()
        while (server.respond(MeiPaiVideoList.VideoInfo("act-1", true))) Unit
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MeiPaiProgramInfoComponent")!!.isAdded)
        // After the fans-club flow, the personal card is gone from the bar's child manager.
        assertNull(bar.childFragmentManager.findFragmentByTag("PersonalInfoCard"))

        // A failed live lookup is logged, not thrown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        follow.performClick()
        server.respond(MeiPaiUserInfo.UserScreenInfoResp(STAR, "美拍主播", ""))
        idle()
        val crashes = mutableListOf<Throwable>()
        // RxJava's global error handler collects any error that escapes the chain.
        RxJavaPlugins.setErrorHandler { crashes += it }
        server.fail(MeiPaiVideoList.VideoInfo::class.java, IllegalStateException("link down"))
        // The default handler is restored so later tests are unaffected.
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun aFollowFromTheCardReachesTheCacheTheBarAndItsFansClub() {
        // A separate anchor and viewer pair isolate this test's follow, cache and fans-club state.
        channel.setChannel(7001, 7002, 93001, 93001)
        LoginUtil.login(93070)
        val bar = open()
        server.respond(MeiPaiUserInfo.AnchorBaseInfoResp(93001, "美拍主播"))
        while (server.respond(MeiPaiUserInfo.FollowStatusResp(false))) Unit
        idle()
        // The fans-club relation answer arrives before the card opens.
        server.receive(PQueryFanClubRelatRsp(0))
        bar.view.findViewById<View>(R.id.mTxtAnchorName).performClick()
        idle()
        server.respond(MeiPaiUserInfo.FollowStatusResp(false))
        server.respond(MeiPaiUserInfo.InfoCardResp(93001, 9, "美拍主播", "", 0, 500, 0))
        idle()
        val card = bar.childFragmentManager.findFragmentByTag("PersonalInfoCard")!!.view!!.findViewById<TextView>(R.id.personal_card_follow)
        assertEquals("+关注", card.text.toString())
        card.performClick()
        // Exactly one subscribe goes out, from the card, with the viewer→anchor pair; the bar does
        // not send its own.
        assertEquals(listOf(93070L to 93001L), server.sent.filterIsInstance<MeiPaiUserInfo.SubscribeReq>().map { it.uid to it.anchorUid })
        server.respond(MeiPaiUserInfo.SubscribeResp(0))
        idle()
        // The card's label and the bar's mSubscribeStatus both switch to followed.
        assertEquals("已关注" to 1, card.text.toString() to bar.mSubscribeStatus)
        val cached = MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(93001, MeiPaiUserInfoCore.CacheStrategy.CacheOnly).blockingGet()
        // The cached card is updated in place, without a new request: subscribed 1 and fans 500 +
        // 1 = 501.
        assertEquals(1 to 501, cached.subscribeStatus to cached.fans)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.isShowing)
    }

    @Test
    fun guardEntryTipAndList() {
        val bar = open()
        // The user holds an expiring "黄金" guard here, so the plain entry hides and the two "has
        // guard" views show.
        server.respond(MeiPaiRoomInfo.GuardInfoResp(true, "http://img.example/g.png", MeiPaiRoomInfo.MyGuardInfo("黄金", true)))
        idle()
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE),
                listOf(R.id.mImgSouhuTianTuan, R.id.mImgSouhuTianTuanHas, R.id.mImgSouhuTianTuanLattle).map { bar.shown(it) })
        // The tip waits for the anchor's name.
        assertTrue(bar.childFragmentManager.fragments.none { it is MeipaiOkDialog })
        answerAnchor()
        val tip = bar.childFragmentManager.fragments.filterIsInstance<MeipaiOkDialog>().first()
        assertEquals("你对美拍主播的黄金守护即将到期，快去续费继续守护美拍主播吧",
                tip.view.findViewById<TextView>(R.id.ok_dialog_message).text.toString())
        tip.view.findViewById<View>(R.id.ok_dialog_btn_ok).performClick()
        // OK on the tip clears guardInfomation, which is what keeps the tip from showing again.
        assertNull(vm.guardInfomation)
        // The tip shows once, not again on each anchor info.
        vm.mAnchorInfo.value = vm.mAnchorInfo.value
        idle()
        assertTrue(bar.childFragmentManager.fragments.none { it is MeipaiOkDialog })

        // Without a guard of the user's own, only the plain entry is visible.
        server.respond(MeiPaiRoomInfo.GuardInfoResp(true, "", null))
        idle()
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
                listOf(R.id.mImgSouhuTianTuan, R.id.mImgSouhuTianTuanHas, R.id.mImgSouhuTianTuanLattle).map { bar.shown(it) })
        bar.view.findViewById<View>(R.id.mImgSouhuTianTuan).performClick()
        idle()
        // The entry click asks for the guard list of the channel's anchor.
        assertEquals(STAR, server.lastSent(MeiPaiRoomInfo.GuardListReq::class.java)!!.anchorUid)
        server.respond(MeiPaiRoomInfo.GuardListResp(arrayOf(MeiPaiRoomInfo.Guard(1, "大哥", 2), MeiPaiRoomInfo.Guard(2, "小蓝", 1))))
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag(GuardListDialog.TAG)!!
        // Worked example: type 2 is shown as red and type 1 as blue, with entries numbered from 1
        // in answer order.
        assertEquals("1. 大哥  红色守护\n2. 小蓝  蓝色守护", list.view!!.findViewById<TextView>(R.id.guard_list).text.toString())

        // A change event with false hides all three guard views.
        vm.mGuardInfo.value = MPTopGuardChangeEvent(false, null)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE),
                listOf(R.id.mImgSouhuTianTuan, R.id.mImgSouhuTianTuanHas, R.id.mImgSouhuTianTuanLattle).map { bar.shown(it) })
    }

    @Test
    fun viewerExitPostsPreLeaveAndAnchorExitAsksFirst() {
        val viewerBar = open()
        answerAnchor()
        // The PluginBus subscription records the pre-leave event the exit button posts.
        val leave = PluginBus.get().register(IMicAudienceClient_onPreLeaveChannel_EventArgs::class.java).test()
        viewerBar.view.findViewById<View>(R.id.mBtnExitPortrait).performClick()
        // A viewer leaves straight away, with no confirmation.
        leave.assertValue(IMicAudienceClient_onPreLeaveChannel_EventArgs(true))

        LoginUtil.login(STAR, "美拍主播")
        // The anchor gets a fresh room; the viewer's room is still destroyed in leaveRooms.
        activity = newRoom()
        val bar = open(audience = false)
        answerAnchor()
        while (server.respond(MeiPaiUserInfo.FollowStatusResp(false))) Unit
        idle()
        // The anchor's bar shows the fans-club icon even though the follow status says not
        // followed.
        assertEquals(R.drawable.meipai_live_fans_club_icon, bar.image(R.id.mImgFollow))
        // Back is consumed and opens a confirmation in the bar's manager; cancel keeps the
        // activity running.
        assertTrue(bar.onBackPressed())
        idle()
        val ask = bar.fragmentManager!!.findFragmentByTag(MeipaiOkCancelDialog.TAG)!!
        assertEquals("你的粉丝正在赶来的路上，确定要结束直播吗？", ask.view!!.findViewById<TextView>(R.id.message).text.toString())
        ask.view!!.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(activity.isFinishing)
        // The exit button asks the same question, and OK finishes the activity.
        bar.view.findViewById<View>(R.id.mBtnExitPortrait).performClick()
        idle()
        bar.fragmentManager!!.findFragmentByTag(MeipaiOkCancelDialog.TAG)!!.view!!.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(activity.isFinishing)
    }
}
