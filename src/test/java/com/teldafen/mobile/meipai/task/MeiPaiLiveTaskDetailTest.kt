package com.teldafen.mobile.meipai.task

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.duowan.mobile.basemedia.watchlive.activity.DLViewingRoom
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import com.teldafen.mobile.meipai.api.YY2MPStartLivePermissionAction
import com.teldafen.mobile.meipai.gift.core.IMPGiftCore
import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr
import com.teldafen.mobile.meipai.gift.ui.GiftComponent
import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.teldafen.mobile.meipai.lianmai.repo.MeiPaiLineRepository
import com.teldafen.mobile.meipai.task.ui.MeiPaiLiveTaskDetailComponent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.ui.MPPersonalCardFragment
import com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano.MeiPaiAnchorTask
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.impl.LianmaiCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yymobile.core.EnvUriSetting
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import nano.MeipaiLianMai
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeiPaiLiveTaskDetailTest {
    private lateinit var activity: AppCompatActivity
    private val link get() = ICoreManagerBase.getEntCore()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        MeiPaiUserInfoCore.clearCache()
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 100, 9, 9)
        LoginUtil.login(7)
        EnvUriSetting.current = EnvUriSetting.Product
        GlobalActivityManager.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun open(): MeiPaiLiveTaskDetailComponent {
        val task = MeiPaiLiveTaskDetailComponent()
        task.show(activity.supportFragmentManager, "task")
        idle()
        return task
    }

    private fun answer(json: String, result: Int = 0) {
        assertTrue(link.respond(MeiPaiAnchorTask.AnchorTaskInfoResp().apply { this.result = result; data = json }))
        idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility
    private fun View.items(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun answerFillsTheHeaderAndTheTaskLists() {
        val task = open()
        assertEquals(9L, link.lastSent(MeiPaiAnchorTask.AnchorTaskInfoReq::class.java)!!.anchorUid)
        answer("""{"anchor":{"nickname":"小美","sex":0,"anchorLevel":0,"exp":320,"nextExp":500},
            "giftTaskList":[{"name":"礼物 收到玫瑰","exp":10,"star":1}],
            "liveTaskList":[{"name":"直播 开播30分钟","exp":20},{"name":"签到","exp":5,"status":1}],
            "fanClubTask":{"status":0,"minCount":50,"taskList":[{"name":"后援会 新增会员","exp":30}]}}""")
        val view = task.view
        assertEquals("小美", view.text(R.id.tv_nick))
        assertEquals(R.drawable.meipai_icon_personal_card_sex_female,
            shadowOf(view.findViewById<ImageView>(R.id.iv_sex).drawable).createdFromResId)
        assertEquals(View.GONE, view.shown(R.id.tv_anchor_level))
        assertEquals("还差180经验成为1级主播", view.text(R.id.tv_upgrade_hints))
        val progress = view.findViewById<ProgressBar>(R.id.pb_exp)
        assertEquals(500 to 320, progress.max to progress.progress)
        assertEquals(listOf(1, 2, 1), listOf(R.id.rv_task_gift, R.id.rv_task_activity, R.id.rv_task_fanclub).map { view.items(it) })
        assertEquals("后援会（后援会人数>50人时开启）", view.text(R.id.tv_task_title))
        task.dismiss()

        val open = open().view
        answer("""{"anchor":{"nickname":"小美","sex":1,"anchorLevel":3,"exp":100,"nextExp":400},"fanClubTask":{"status":1,"minCount":50}}""")
        assertEquals("3" to View.VISIBLE, open.text(R.id.tv_anchor_level) to open.shown(R.id.tv_anchor_level))
        assertEquals("距离升级还差300经验", open.text(R.id.tv_upgrade_hints))
        assertEquals(R.drawable.meipai_live_task_sex_male, shadowOf(open.findViewById<ImageView>(R.id.iv_sex).drawable).createdFromResId)
        assertEquals("后援会 ", open.text(R.id.tv_task_title))
    }

    @Test
    fun errorShowsTheRetryTextAndATapRetries() {
        val view = open().view
        link.fail(MeiPaiAnchorTask.AnchorTaskInfoResp::class.java, RuntimeException("timeout"))
        idle()
        assertEquals(View.VISIBLE to View.INVISIBLE, view.shown(R.id.tv_error_tips) to view.shown(R.id.ll_content))
        view.findViewById<View>(R.id.tv_error_tips).performClick()
        answer("""{"anchor":{"nickname":"小美"}}""")
        assertEquals(View.INVISIBLE to View.VISIBLE, view.shown(R.id.tv_error_tips) to view.shown(R.id.ll_content))
        assertEquals("小美", view.text(R.id.tv_nick))
        view.findViewById<View>(R.id.tv_error_tips).performClick()
        answer("{}", result = 1)
        assertEquals(View.VISIBLE, view.shown(R.id.tv_error_tips))
    }

    @Test
    fun strategyLinkOpensTheTestOrTheProductPage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        ARouter.init(app)
        // As the host's generated route groups would: ARouter's own services and the host's web page.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
            .apply { isAccessible = true }.invoke(null)
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas["/Web/View"] = RouteMeta.build(RouteType.ACTIVITY, AppCompatActivity::class.java, "/Web/View", "Web", null, -1, Int.MIN_VALUE)
        }
        val view = open().view
        for ((env, host) in listOf(EnvUriSetting.Test to "webtest", EnvUriSetting.Product to "web")) {
            EnvUriSetting.current = env
            view.findViewById<View>(R.id.tv_detail).performClick()
            idle()
            assertEquals("https://$host.vendor.example/live_mp201906/strategy.html",
                shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        }
    }

    @Test
    fun portraitOpensTheOwnCardOnlyForTheTopMicUserWhosePageIsRefusedWhileLiveOrCohosting() {
        val opened = mutableListOf<Long>()
        ApiBridge.register(YY2MPEnterPersonalPageAction::class.java, object : YY2MPEnterPersonalPageAction {
            override fun enterPersonalPageAction(context: Context, bundle: Bundle) { opened += bundle.getLong("mpUserId") }
        })
        open().view.findViewById<View>(R.id.fl_portrait).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("MPPersonalCardFragment"))

        LoginUtil.login(9)
        open().view.findViewById<View>(R.id.fl_portrait).performClick()
        idle()
        val card = activity.supportFragmentManager.findFragmentByTag("MPPersonalCardFragment") as MPPersonalCardFragment
        link.respond(MeiPaiUserInfo.FollowStatusResp())
        assertEquals(9L, link.lastSent(MeiPaiUserInfo.InfoCardReq::class.java)!!.queryUid)
        link.respond(MeiPaiUserInfo.InfoCardResp(9, 909, "小美"))
        idle()
        assertEquals("小美", card.view!!.findViewById<TextView>(R.id.personal_card_nick).text.toString())
        val page = card.view!!.findViewById<View>(R.id.personal_card_home)

        val live = IAnchorLiveCore.AnchorLiveCore().apply { setCurrentAnchorInfo(IAnchorLiveCore.AnchorInfo(9, "act-1")) }
        ICoreManagerBase.register(IAnchorLiveCore::class.java, live)
        page.performClick()
        assertEquals("当前正在直播，无法进入个人页", ShadowToast.getTextOfLatestToast())
        live.setCurrentAnchorInfo(null)

        // Co-hosting: the viewer's line is connected.
        ICoreManagerBase.registerDarts(MeiPaiLineRepository::class.java)
        ICoreManagerBase.register(ILianmaiCore::class.java, LianmaiCore())
        ApiBridge.register(YY2MPStartLivePermissionAction::class.java, object : YY2MPStartLivePermissionAction {
            override fun checkStartLivePermission(context: FragmentActivity, listener: YY2MPStartLivePermissionAction.PermissionListener) =
                listener.onGranted()
        })
        MPInviteeManager.init(DLViewingRoom(activity), activity)
        link.broadcast(MeipaiLianMai.InviteNotify().apply { invitor = 5; type = 1 })
        idle()
        (activity.supportFragmentManager.findFragmentByTag("LineInviteDialog") as DialogFragment).view!!.findViewById<View>(R.id.btn_ok).performClick()
        link.respond(MeipaiLianMai.AcceptRsp(), link.lastSent(MeipaiLianMai.AcceptReq::class.java)!!)
        idle()
        page.performClick()
        assertEquals("当前正在连麦，无法查看别人的个人页", ShadowToast.getTextOfLatestToast())
        MPInviteeManager.unInit()
        MPInviteeManager.inviteeTimer.stop()
        assertEquals(emptyList<Long>(), opened)

        link.broadcast(MeipaiLianMai.CancelNotify().apply { uinfo = arrayOf(MeipaiLianMai.SeatInfo().apply { uid = 5 }) })
        idle()
        page.performClick()
        assertEquals(listOf(909L), opened)
    }

    @Test
    fun helpOpensTheGiftPanelForOtherUsersAndSendsTheChosenGift() {
        val sent = mutableListOf<Pair<Int, Long>>()
        ICoreManagerBase.register(IMPGiftCore::class.java, object : IMPGiftCore {
            override fun onQueryGiftConfig() {}
            override fun onQueryBarrageConfig() {}
            override fun sendGift(type: Int, toUid: Long, amount: Int, group: Int, extendInfo: Map<String, String>) { sent += type to toUid }
            override fun resetData() {}
            override fun sendPackageGift(type: Int, toUid: Long, amount: Int, extendInfo: Map<String, String>) {}
            override fun queryPackageGift(extendInfo: MutableMap<String, String>) {}
            override fun findWeekGiftTip(type: Int) = ""
        })
        Middleware2MPGiftMgr.instances.setMPGifts(JSONObject("""{"11":{"name":"玫瑰","price":10},"12":{"name":"跑车","price":1000}}"""))
        LoginUtil.login(9)
        assertEquals(View.GONE, open().view.shown(R.id.tv_help_ta))

        LoginUtil.login(7)
        val task = open()
        task.view.findViewById<View>(R.id.tv_help_ta).performClick()
        idle()
        assertFalse(task.isAdded)
        val panel = activity.supportFragmentManager.findFragmentByTag("GiftComponent") as GiftComponent
        val gifts = panel.view!!.findViewById<RecyclerView>(R.id.gift_panel_list)
        gifts.measure(0, 0)
        gifts.layout(0, 0, 720, 200)
        assertEquals("跑车\n1000", (gifts.getChildAt(1) as TextView).text.toString())
        gifts.getChildAt(1).performClick()
        panel.view!!.findViewById<View>(R.id.gift_panel_send).performClick()
        assertEquals(listOf(12 to 9L), sent)
    }
}
