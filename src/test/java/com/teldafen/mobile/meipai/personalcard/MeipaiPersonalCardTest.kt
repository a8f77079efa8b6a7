/*
 * Tests MeipaiPersonalCardBuilder and the card it builds. The builder derives the viewer's
 * FromWhoType from the logged-in uid, the channel's anchor uid 9 and
 * IChatEmotionCoreImpl.mobileChannelManager. It returns null for uid 0, or when login is required
 * while logged out, and it builds only once. show puts the card into the innermost fragment
 * manager reachable from the one it is given. The card shows the user's info, passes its context
 * to the more sheet, and its fans-club level block opens the anchor's club through a
 * FansClubOpenDialogEvent.
 */
package com.teldafen.mobile.meipai.personalcard

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardBuilder.FromWhoType
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.activity.GlobalActivityManager
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionCoreImpl
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    private val link get() = ICoreManagerBase.getEntCore()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        MeiPaiUserInfoCore.clearCache()
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 100, 9, 9)
        IChatEmotionCoreImpl.mobileChannelManager = false
        // With uid 7 being neither the anchor nor a manager, the default role is USER.
        LoginUtil.login(7)
    }

    @Test
    fun builderPicksTheViewersRoleAndBuildsOnce() {
        assertEquals(FromWhoType.USER, MeipaiPersonalCardBuilder(5).fromType)
        IChatEmotionCoreImpl.mobileChannelManager = true
        // The manager flag alone turns the role into ADMINISTRATOR.
        assertEquals(FromWhoType.ADMINISTRATOR, MeipaiPersonalCardBuilder(5).fromType)
        LoginUtil.login(9)
        // Logged in as 9, the channel's anchor, the role is ANCHOR even though the manager flag is
        // still set, so the anchor check wins.
        assertEquals(FromWhoType.ANCHOR, MeipaiPersonalCardBuilder(5).fromType)

        assertNull(MeipaiPersonalCardBuilder(0).build())
        val builder = MeipaiPersonalCardBuilder(5)
        assertTrue(builder.build() is MeipaiPersonalCardComponent)
        // A second build on the same builder throws.
        assertThrows(Exception::class.java) { builder.build() }

        LoginUtil.logout()
        val asked = LoginUtil.loginDialogRequests
        // While logged out, a card is still built unless needLogin(true) is set; in that case it
        // returns null and raises one login dialog request.
        assertNotNull(MeipaiPersonalCardBuilder(5).build())
        assertNull(MeipaiPersonalCardBuilder(5).needLogin(true).build())
        assertEquals(asked + 1, LoginUtil.loginDialogRequests)
    }

    @Test
    fun showOpensTheCardInTheFragmentManagerItFinds() {
        GlobalActivityManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With only the activity's manager holding nothing, the card lands directly in that
        // manager.
        MeipaiPersonalCardBuilder(5).withChildFragmentManager(activity.supportFragmentManager).show()
        idle()
        (activity.supportFragmentManager.fragments.single() as MeipaiPersonalCardComponent).dismiss()
        idle()

        val outer = Fragment()
        activity.supportFragmentManager.beginTransaction().add(outer, "outer").commitNow()
        val inner = Fragment()
        outer.childFragmentManager.beginTransaction().add(inner, "inner").commitNow()
        // Given the same activity manager, the card now ends up in the child manager of the
        // innermost fragment, descending activity manager → outer → inner.
        MeipaiPersonalCardBuilder(6).withChildFragmentManager(activity.supportFragmentManager).show()
        idle()
        val card = inner.childFragmentManager.fragments.single() as MeipaiPersonalCardComponent
        assertEquals(6L, card.arguments!!.getLong("PERSONAL_CARD_UID"))
    }

    @Test
    fun cardShowsTheUserItsMoreEntryAndItsFansClubBlockOpensTheAnchorsClub() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = mutableListOf<FansClubOpenDialogEvent>()
        // Events are collected into a list so the test can check both that none arrives early and
        // that exactly one arrives.
        val bus = RxBus.getDefault().register(FansClubOpenDialogEvent::class.java, false).subscribe { events += it }
        MeipaiPersonalCardBuilder(5).fromWhereArea(MeipaiPersonalCardBuilder.FromWhereArea.CHAT_USER).messageSend("你好")
            .withChildFragmentManager(activity.supportFragmentManager).show()
        idle()
        link.respond(MeiPaiUserInfo.FollowStatusResp(true))
        // In the answer, fans 12 is shown as "粉丝 12" and the follow status as the followed label;
        // the second level block is the fans-club block.
        link.respond(MeiPaiUserInfo.InfoCardResp(5, 905, "小王", "", 1, 12, 1,
            arrayOf(MeiPaiUserInfo.LevelBlock("Lv.3"), MeiPaiUserInfo.LevelBlock("后援会", "true"))))
        idle()
        val card = activity.supportFragmentManager.findFragmentByTag("PersonalInfoCard") as MeipaiPersonalCardComponent
        val view = card.view!!
        assertEquals(listOf("小王", "粉丝 12", "已关注"), listOf(R.id.personal_card_nick, R.id.personal_card_fans,
            R.id.personal_card_follow).map { view.findViewById<TextView>(it).text.toString() })

        view.findViewById<View>(R.id.personal_card_more).performClick()
        idle()
        // The more sheet receives the uid, isAnchor false, the USER role, the area and the chat
        // message as arguments.
        val more = activity.supportFragmentManager.findFragmentByTag(MeipaiMorePageComponent.TAG)!!.arguments!!
        assertEquals(listOf(5L, false, FromWhoType.USER, MeipaiPersonalCardBuilder.FromWhereArea.CHAT_USER, "你好"),
            listOf(more.getLong("PERSONAL_CARD_UID"), more.getBoolean("PERSONAL_CARD_IS_ANCHOR"),
                more.getSerializable("PERSONAL_CARD_FROM_WHO_TYPE"), more.getSerializable("PERSONAL_CARD_FROM_WHERE_AREA"),
                more.getString("PERSONAL_CARD_MESSAGE_SEND")))

        val levels = view.findViewById<RecyclerView>(R.id.personal_card_levels)
        // measure and layout give the RecyclerView a size, so it creates the child views read
        // below.
        levels.measure(0, 0)
        levels.layout(0, 0, 720, 100)
        assertEquals("后援会", (levels.getChildAt(1) as TextView).text.toString())
        levels.getChildAt(0).performClick()
        // By now a UserScreenInfoReq for the channel's anchor 9 has gone out; after answering it,
        // clicking the plain level block posts nothing and leaves the card open.
        assertEquals(9L, link.lastSent(MeiPaiUserInfo.UserScreenInfoReq::class.java)!!.queryUid)
        link.respond(MeiPaiUserInfo.UserScreenInfoResp(9, "主播", "a.png"))
        idle()
        assertTrue(events.isEmpty() && card.isAdded)
        // The fans-club block posts one event whose extend map carries the anchor's id, name and
        // avatar from the screen-info answer, and it closes the card.
        levels.getChildAt(1).performClick()
        idle()
        assertEquals(mapOf("param_anchor_id" to 9L, "param_anchor_name" to "主播", "param_anchor_avatar" to "a.png"),
            events.single().mutableExtendInfoMap)
        assertFalse(card.isAdded)
        // The default RxBus outlives the test, so the subscription is disposed by hand.
        bus.dispose()
    }
}
