// The start's channel-entry part: the host joins a channel through the plug-in's channel action,
// plays a video under the plug-in's loading cover, shows the plug-in's vacancy slot and navigates to
// its own personal-page route, which the plug-in takes over.
package com.teldafen.mobile.meipai.example

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.ILogger
import com.alibaba.android.arouter.launcher.ARouter
import com.teldafen.mobile.meipai.api.MP2YYChannelAction
import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import com.teldafen.mobile.meipai.channel.statistic.MPAudienceLiveStatistic
import com.teldafen.mobile.meipai.config.data.MPExtensibleComponentConfig
import com.teldafen.mobile.meipai.mpapi.impl.MP2YYChannelActionImpl
import com.teldafen.mobile.meipai.route.MPRouteInterceptor
import com.teldafen.mobile.meipai.route.PersonalPageActivityRouteInterceptor
import com.teldafen.mobile.meipai.vacancy.ui.MeiPaiDefaultVacancyFragment
import com.teldafen.mobile.meipai.video.MeipaiVideoLoadingController
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.sdkwrapper.flowmanagement.base.audience.playstatus.VideoPlayStatus
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoPlayInfo
import com.yy.mobile.sdkwrapper.flowmanagement.internal.audience.nolive.NoLiveManager
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.yyapi.MI2YYChannelActionImpl
import com.yy.yyapi.YY2MPEnterPersonalPageActionImpl
import com.yymobile.core.ICoreManagerBase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * ARouter as the host starts it. ARouter finds its tables by scanning dex files, which the JVM has
 * none of, so this does what the host's generated registration does: ARouter's own services and the
 * plug-in's MPRouteInterceptor go into its tables before init, the host's personal-page route after.
 * The host's pages are not rebuilt. ARouter's warnings (a lost route names its path) are printed and
 * kept in [reports].
 */
object HostRouter {
    /**
     * Holds every warning and error ARouter logs, in order; a CopyOnWriteArrayList lets the logger
     * append from any thread while a reader iterates over it.
     */
    val reports: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Set only once start has finished, so a start that throws midway is redone in full on the
     * next call.
     */
    private var started = false

    /**
     * Only the table setup is guarded by started; every call still hands its application to
     * GlobalActivityManager and reattaches the logger.
     */
    fun start(app: Application) {
        GlobalActivityManager.init(app)
        ARouter.setLogger(Logger)
        if (started) return
        val center = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
        // register is private, so it is reached by reflection; given a class name, it loads that
        // class into ARouter's tables, the work the dex scan does on a device.
        val register = center.getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
        // The dollar signs are escaped so Kotlin reads them as text, giving
        // ARouter$$Root$$arouterapi and ARouter$$Providers$$arouterapi.
        listOf("Root", "Providers").forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$${it}\$\$arouterapi") }
        // interceptorsIndex is Warehouse's static map from priority to interceptor class; it is
        // written directly because no generated interceptor group is registered to fill it.
        @Suppress("UNCHECKED_CAST")
        val interceptors = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("interceptorsIndex")
            .apply { isAccessible = true }.get(null) as MutableMap<Int, Class<*>>
        interceptors[1] = MPRouteInterceptor::class.java // its @Interceptor priority
        ARouter.openDebug() // else ARouter asks the manifest for a version name, which the plug-in has none of
        ARouter.init(app)
        val path = PersonalPageActivityRouteInterceptor.PERSONAL_PAGE_PATH
        // An activity route in group Personal, with priority -1 and extra 0, whose destination is
        // the plain Activity class. It goes through getInstance(), which needs an initialised
        // ARouter, so it has to follow init.
        ARouter.getInstance().addRouteGroup { it[path] = RouteMeta.build(RouteType.ACTIVITY, Activity::class.java, path, "Personal", -1, 0) }
        started = true
    }

    /**
     * Warnings and errors, with or without a throwable, go to report; debug, info and monitor
     * output and the show-log switches are ignored.
     */
    private object Logger : ILogger {
        override fun showLog(isShowLog: Boolean) {}
        override fun showStackTrace(isShowStackTrace: Boolean) {}
        override fun debug(tag: String?, message: String?) {}
        override fun info(tag: String?, message: String?) {}
        override fun warning(tag: String?, message: String?) = report(message)
        override fun error(tag: String?, message: String?) = report(message)
        override fun error(tag: String?, message: String?, e: Throwable?) = report(message)
        override fun monitor(message: String?) {}
        override fun isMonitorMode() = false
        override fun getDefaultTag() = "ARouter"
        private fun report(message: String?) {
            println("ARouter: $message")
            reports += message.toString()
        }
    }
}

/**
 * The router and both bridge APIs must be registered before the join and the closing navigation
 * use them.
 */
fun showChannelEntry() {
    HostRouter.start(RuntimeEnvironment.getApplication())
    ApiBridge.register(MP2YYChannelAction::class.java, MP2YYChannelActionImpl())
    ApiBridge.register(YY2MPEnterPersonalPageAction::class.java, YY2MPEnterPersonalPageActionImpl)
    val activity = Host.activity()

    val channel = ApiBridge.getApi(MP2YYChannelAction::class.java)!!
    // instance takes the channel's two ids and from takes the entry source; the print reads back
    // what MI2YYChannelActionImpl recorded, what isInChannel answers and the source the statistic
    // stored.
    channel.instance(5001, 5002).from(3).joinChannel(activity)
    println("channel entry: joined ${MI2YYChannelActionImpl.joined} (sid, ssid, from), in channel ${channel.isInChannel()}, " +
            "entry source recorded ${MPAudienceLiveStatistic.enterFrom}")

    // A video frame 600 px tall sits over a 300 px slot, both full width (-1 is MATCH_PARENT); the
    // slot gets a generated id because a fragment transaction adds into a container by id.
    val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val video = FrameLayout(activity).apply { setBackgroundColor(Color.BLACK) }
    val slot = FrameLayout(activity).apply { id = View.generateViewId() }
    page.addView(video, LinearLayout.LayoutParams(-1, 600))
    page.addView(slot, LinearLayout.LayoutParams(-1, 300))
    activity.setContentView(page)
    val loading = MeipaiVideoLoadingController(video, "")
    loading.onPlayStatusChanged(VideoPlayInfo(), VideoPlayStatus.LOADING)
    // Runs what the loading state posted to the main looper, so the cover is drawn in the shot.
    Host.idle()
    Host.shot(video, "video_loading")
    loading.onPlayStatusChanged(VideoPlayInfo(), VideoPlayStatus.PLAYING)
    Host.shot(video, "video_playing")
    // The flag is set before STOP so the controller sees it when it handles that state; idleFor
    // then advances the main looper's clock 5 s, running work posted with delays up to that.
    NoLiveManager.getInstance().setCurrentNoLive(true)
    loading.onPlayStatusChanged(VideoPlayInfo(), VideoPlayStatus.STOP)
    shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(5))
    Host.shot(video, "video_no_live")

    val image = File(activity.cacheDir, "vacancy.png")
    // A 300×150 single-colour PNG in the cache dir gives the config a local file to load.
    image.outputStream().use { Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(255, 112, 67)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The config is set before the fragment is added, so it is already there when the fragment
    // builds its view.
    val vacancy = MeiPaiDefaultVacancyFragment().apply {
        config = MPExtensibleComponentConfig(image.path, "yymobile://Web/View?url=http%3A%2F%2Factivity.example", "yymobile://Live/Room")
    }
    // commitNow builds the view synchronously, so vacancy.view exists on the next line; the cast
    // there throws if its root is not an ImageView.
    activity.supportFragmentManager.beginTransaction().add(slot.id, vacancy).commitNow()
    val shown = vacancy.view as ImageView
    // Polls up to 100 times, idling and then sleeping 50 ms each round, so it takes at most about
    // 5 s of real time; it stops at the first drawable, and without one the shot is still taken.
    for (i in 0 until 100) { Host.idle(); if (shown.drawable != null) break; Thread.sleep(50) }
    Host.shot(slot, "vacancy_slot")
    println("vacancy slot: image shown ${shown.drawable != null}; tap opens the schema:")
    shown.performClick()

    // Either callback counts down once, so the wait ends on arrival, on interruption, or after 10
    // s.
    val done = CountDownLatch(1)
    ARouter.getInstance().build(Uri.parse("${PersonalPageActivityRouteInterceptor.PERSONAL_PAGE_PATH}?uid=$ANCHOR_UID")).navigation(activity, object : NavCallback() {
        override fun onArrival(postcard: Postcard) = done.countDown()
        override fun onInterrupt(postcard: Postcard) {
            println("personal-page route ${postcard.uri}: interrupted by the plug-in")
            done.countDown()
        }
    })
    done.await(10, TimeUnit.SECONDS)
    // lastSent reads the last request of that type, and a null prints as null; idling after the
    // answer lets the action run before opened is printed.
    val server = ICoreManagerBase.getEntCore()
    println("server got: UserScreenInfoReq(queryUid=${server.lastSent(MeiPaiUserInfo.UserScreenInfoReq::class.java)?.queryUid})")
    server.respond(MeiPaiUserInfo.UserScreenInfoResp(ANCHOR_UID, "美拍主播", "", 88002))
    Host.idle()
    println("host asked to open the plug-in's personal page of mpUserId ${YY2MPEnterPersonalPageActionImpl.opened}")
}
