package com.teldafen.mobile.meipai.personalcard

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardBuilder.FromWhoType
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionCoreImpl
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeipaiPersonalCardTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 100, 9, 9)
        IChatEmotionCoreImpl.mobileChannelManager = false
        LoginUtil.login(7)
    }

    @Test
    fun builderPicksTheViewersRoleAndBuildsOnce() {
        assertEquals(FromWhoType.USER, MeipaiPersonalCardBuilder(5).fromType)
        IChatEmotionCoreImpl.mobileChannelManager = true
        assertEquals(FromWhoType.ADMINISTRATOR, MeipaiPersonalCardBuilder(5).fromType)
        LoginUtil.login(9)
        assertEquals(FromWhoType.ANCHOR, MeipaiPersonalCardBuilder(5).fromType)

        assertNull(MeipaiPersonalCardBuilder(0).build())
        val builder = MeipaiPersonalCardBuilder(5)
        assertTrue(builder.build() is MeipaiPersonalCardComponent)
        assertThrows(Exception::class.java) { builder.build() }

        LoginUtil.logout()
        val asked = LoginUtil.loginDialogRequests
        assertNotNull(MeipaiPersonalCardBuilder(5).build())
        assertNull(MeipaiPersonalCardBuilder(5).needLogin(true).build())
        assertEquals(asked + 1, LoginUtil.loginDialogRequests)
    }

    @Test
    fun showOpensTheCardInTheFragmentManagerItFinds() {
        GlobalActivityManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MeipaiPersonalCardBuilder(5).withChildFragmentManager(activity.supportFragmentManager).show()
        idle()
        (activity.supportFragmentManager.fragments.single() as MeipaiPersonalCardComponent).dismiss()
        idle()

        val outer = Fragment()
        activity.supportFragmentManager.beginTransaction().add(outer, "outer").commitNow()
        val inner = Fragment()
        outer.childFragmentManager.beginTransaction().add(inner, "inner").commitNow()
        MeipaiPersonalCardBuilder(6).withChildFragmentManager(activity.supportFragmentManager).show()
        idle()
        val card = inner.childFragmentManager.fragments.single() as MeipaiPersonalCardComponent
        assertEquals(6L, card.arguments!!.getLong("PERSONAL_CARD_UID"))
    }
}
