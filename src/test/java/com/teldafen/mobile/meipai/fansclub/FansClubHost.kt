/*
 * Shared fixture for the fans-club tests. Before each test it resets the core registry and
 * registers a fresh MPFansclubCoreImpl along with a mobile-live core whose answer follows
 * anchorLive. It then sets the channel with ANCHOR in both owner places and logs VIEWER in. After
 * each test the core is unbound and the activity destroyed. Subclasses use server to feed protocol
 * answers and read sent requests, idle to run or advance the main looper, and page to build a
 * fans-club page answer.
 */
package com.teldafen.mobile.meipai.fansclub

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.bean.FansClubInfo
import com.teldafen.mobile.meipai.fansclub.bean.FansItemBean
import com.teldafen.mobile.meipai.fansclub.bean.FansSubTask
import com.teldafen.mobile.meipai.fansclub.bean.FansTask
import com.teldafen.mobile.meipai.fansclub.bean.TopFans
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubCoreImpl
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.ent.EntCore
import com.yymobile.core.mobilelive.IMobileLiveCore
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val VIEWER = 1001L
const val ANCHOR = 2002L

/** The host's and the server's parts for the fans-club tests: a viewer of ANCHOR's channel. */
abstract class FansClubHost {
    /**
     * One activity per test instance, built and resumed when the class is created.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    val activity: AppCompatActivity get() = controller.get()
    val server: EntCore get() = ICoreManagerBase.getEntCore()
    /**
     * Read each time the registered core is asked, so a test can set it at any point before
     * building what asks.
     */
    var anchorLive = false
    private lateinit var core: MPFansclubCoreImpl

    @Before
    fun enterChannel() {
        ICoreManagerBase.reset()
        core = ICoreManagerBase.registerDarts(MPFansclubCoreImpl::class.java) as MPFansclubCoreImpl
        ICoreManagerBase.register(IMobileLiveCore::class.java, object : IMobileLiveCore {
            override val isLoginUserMobileLive get() = anchorLive
        })
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(8800, 8801, ANCHOR, ANCHOR)
        // Cached user info is cleared so no earlier test's answers are reused.
        MeiPaiUserInfoCore.clearCache()
        LoginUtil.login(VIEWER, "小鹿", "")
    }

    @After
    fun leave() {
        // The core is unbound so it handles no events after this test.
        core.onEventUnBind()
        controller.destroy()
    }

    /**
     * Duration.ZERO only runs what is already due. Any other duration also moves the looper clock
     * forward, firing delayed posts such as a tip due three minutes later.
     */
    fun idle(by: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).run { if (by.isZero) idle() else idleFor(by) }

    /**
     * Only the requests of the given class, kept in the order they were sent.
     */
    fun <T> sent(cls: Class<T>): List<T> = server.sent.filterIsInstance(cls)

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * The defaults give 12800 fans, rank "5", 40% progress and an unexpired club. The four fans
     * are ranked 1 to 4, with levels 4 down to 1 and intimacy 100, 50, 33 and 25 from 100L / i.
     */
    fun page(count: Int = 12800, rank: String = "5", percent: Float = 0.4f, expired: Boolean = false) = FansClubBean().apply {
        clubInfo = FansClubInfo().apply {
            avatar = ""; nickName = "主播小美"; mClubName = "甜心团"; level = 3; fansCount = count; clubRank = rank; price = 30
            topFans = listOf(TopFans(), TopFans())
            fansList = (1..4).map { i -> FansItemBean().apply { this.rank = i; name = "粉丝$i"; level = 5 - i; intimacy = 100L / i; avatar = "" } }
        }
        fanTask = FansTask().apply {
            mCurrentIntimacy = 120; mCurrentIntimacyLevel = 1; mNextLevelIntimacy = 300; mNextIntimacyLevel = 2
            mCopy = "再获得180亲密度升级"; mPercent = percent
            // Three tasks with statuses 1, 2 and 0. Only the last one has a button text.
            mProgress = listOf(task("送首免礼物", 1, null), task("观看5分钟", 2, null), task("分享直播间", 0, "明日开放"))
        }
        detailUrl = "detail"; weekRankUrl = "week"; intimatelistUrl = "intimacy"
        this.expired = expired
    }

    private fun task(n: String, s: Int, b: String?) = FansSubTask().apply { name = n; intimacy = 10; status = s; btntxt = b }
}
