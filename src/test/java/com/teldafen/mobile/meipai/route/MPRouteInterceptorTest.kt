/*
 * Checks MPRouteInterceptor through ARouter and directly. A navigation to the personal page path
 * is interrupted and replaced by a UserScreenInfoReq for the uid in the query. Its response opens
 * the page through the registered YY2MPEnterPersonalPageAction, using the id from the reply. The
 * second test drives process with a hand-made callback. It shows that other paths continue and
 * that a missing uri is refused with a NullPointerException. It also shows that, once no activity
 * is alive, even the personal page route continues.
 */
package com.teldafen.mobile.meipai.route

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import com.teldafen.mobile.meipai.example.HostRouter
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.replugin.ApiBridge
import com.yy.yyapi.YY2MPEnterPersonalPageActionImpl
import com.yymobile.core.ICoreManagerBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MPRouteInterceptorTest {
    /**
     * HostRouter.start runs during field setup, so ARouter is ready before either test navigates.
     */
    private val app = RuntimeEnvironment.getApplication().also { HostRouter.start(it) }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup()
    private val personalPage = PersonalPageActivityRouteInterceptor.PERSONAL_PAGE_PATH

    @Test
    fun aNavigationToThePersonalPageIsTakenOverAndInterrupted() {
        ApiBridge.register(YY2MPEnterPersonalPageAction::class.java, YY2MPEnterPersonalPageActionImpl)
        YY2MPEnterPersonalPageActionImpl.opened.clear()
        // Two uids in a row show that each navigation sends its own request instead of reusing the
        // first reply.
        for (uid in listOf(31001L, 31002L)) {
            val interrupted = CountDownLatch(1)
            ARouter.getInstance().build(Uri.parse("$personalPage?uid=$uid")).navigation(activity.get(), object : NavCallback() {
                override fun onArrival(postcard: Postcard) {}
                override fun onInterrupt(postcard: Postcard) = interrupted.countDown()
            })
            // ARouter runs interceptors off the main thread, so the latch waits up to 10 s for
            // onInterrupt; a false result means the route arrived or never finished.
            assertTrue(interrupted.await(10, TimeUnit.SECONDS))
            val server = ICoreManagerBase.getEntCore()
            assertEquals(uid, server.lastSent(MeiPaiUserInfo.UserScreenInfoReq::class.java)!!.queryUid)
            // The reply's last field is 99000000 + uid, for example 31001 becomes 99031001. That
            // value, not the queried uid, is what is expected to be opened at the end of the loop.
            server.respond(MeiPaiUserInfo.UserScreenInfoResp(uid, "", "", 99000000 + uid))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(99031001L, 99031002L), YY2MPEnterPersonalPageActionImpl.opened)
        // A CacheOnly read succeeding shows the response was also stored in MeiPaiUserInfoCore's
        // cache.
        val cached = MeiPaiUserInfoCore.requestChatUserInfo(31001, MeiPaiUserInfoCore.CacheStrategy.CacheOnly).blockingGet()
        assertEquals(31001L, cached.uid)
    }

    @Test
    fun otherRoutesContinueANullUriIsRefusedAndWithoutAnActivityTheRouteGoesOn() {
        val interceptor = MPRouteInterceptor()
        // The helper records which callback fired. It only works if process calls back before
        // returning; otherwise result stays null.
        fun process(postcard: Postcard?): Any? {
            var result: Any? = null
            interceptor.process(postcard, object : InterceptorCallback {
                override fun onContinue(postcard: Postcard?) { result = "continue" }
                override fun onInterrupt(exception: Throwable?) { result = exception }
            })
            return result
        }
        assertEquals("continue", process(Postcard("/Web/View", "Web")))
        // A Postcard without a uri and a null postcard both reach onInterrupt with the same
        // NullPointerException message rather than throwing.
        assertEquals("The route uri is null!", (process(Postcard()) as NullPointerException).message)
        assertEquals("The route uri is null!", (process(null) as NullPointerException).message)
        // Once the only activity is destroyed, the interceptor lets even the personal page path
        // continue.
        activity.destroy()
        assertEquals("continue", process(Postcard(personalPage, "Personal")))
    }
}
