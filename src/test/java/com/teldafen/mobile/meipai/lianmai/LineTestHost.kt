/*
 * Shared setup for the line tests: setUp resets the core registry, registers the line repository
 * and LianmaiCore, sets channel 1/2, logs in the given uid and returns a started
 * AppCompatActivity. The other helpers drive Robolectric's main looper and find dialogs by
 * fragment tag, so a test calls setUp first and idles after each action that posts work.
 */
package com.teldafen.mobile.meipai.lianmai

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.teldafen.mobile.meipai.lianmai.repo.MeiPaiLineRepository
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.pluginstartlive.lianmai.core.ILianmaiCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.impl.LianmaiCore
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part for the line tests: registry, login, channel 1/2 and a room activity. */
object LineTestHost {
    /**
     * A getter rather than a stored value, so each access reads the registry as it stands after
     * the reset in setUp.
     */
    val ent get() = ICoreManagerBase.getEntCore()

    fun setUp(uid: Long): AppCompatActivity {
        ICoreManagerBase.reset()
        ICoreManagerBase.registerDarts(MeiPaiLineRepository::class.java)
        ICoreManagerBase.register(ILianmaiCore::class.java, LianmaiCore())
        channel(1, 2)
        LoginUtil.login(uid)
        GlobalActivityManager.init(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    fun channel(sid: Long, ssid: Long) = (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(sid, ssid, 1, 1)

    /**
     * With the default of zero this runs only tasks already due; a positive count also advances
     * the looper clock, so delayed work such as countdown ticks fires.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun AppCompatActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    fun DialogFragment.text(id: Int) = view!!.findViewById<TextView>(id)

    fun DialogFragment.click(id: Int) {
        text(id).performClick()
        idle()
    }
}
