/*
 * Exercises the live-room toolbars for the anchor, the viewer and the line, plus the admin list,
 * against stubbed cores. setUp resets the core registry, registers a filter core and an anchor
 * core, sets the channel and logs in as uid 7, then registers a recording share action whose state
 * it clears. Tests click real views in a Robolectric activity, read the last request from the ent
 * core with lastSent, and answer it with answer(), which polls because some requests leave from an
 * io thread. Sheets are found by fragment tag, usually the class name, and popups through the
 * application shadow.
 */
package com.teldafen.mobile.meipai.function

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.api.YYShareInfo
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.facesticker.MeipaiFaceStickerComponent
import com.teldafen.mobile.meipai.function.anchor.MeiPaiAnchorInteractiveComponent
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminAdapter
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminListComponent
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminListPresenter.AdminListReq
import com.teldafen.mobile.meipai.function.anchor.MeipaiAnchorAdminListPresenter.AdminListResp
import com.teldafen.mobile.meipai.function.audience.MeiPaiInteractiveComponent
import com.teldafen.mobile.meipai.function.audience.MeiPaiLineInteractiveComponent
import com.teldafen.mobile.meipai.gift.ui.GiftReceiveInLiveDailog
import com.teldafen.mobile.meipai.personalcard.MorePageRequest
import com.teldafen.mobile.meipai.personalcard.MorePageResponse
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkIconViewUpdateDelegate
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkInconViewUpdateDelegateMgr
import com.teldafen.mobile.meipai.preview.MobileLiveFilterSelectComponent
import com.teldafen.mobile.meipai.preview.core.IMobileLiveFilterCore
import com.teldafen.mobile.meipai.preview.core.MobileLiveFilterCoreImpl
import com.teldafen.mobile.meipai.share.MeipaiShareInfoManager.ShareInfoReq
import com.teldafen.mobile.meipai.share.MeipaiShareInfoManager.ShareInfoResp
import com.teldafen.mobile.meipai.task.ui.MeiPaiLiveTaskDetailComponent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.yyapi.YY2MPShareActionImpl
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.ent.RequestOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolbarTest {
    /**
     * A fresh activity for each test instance; fragments are added straight into its content view.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A getter rather than a stored value, so each use sees the ent core registered after reset()
     * in setUp.
     */
    private val link get() = ICoreManagerBase.getEntCore()
    /**
     * A singleton object, so its shown list, results and dialog carry over between tests unless
     * setUp clears them.
     */
    private val share = YY2MPShareActionImpl

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        ICoreManagerBase.registerDarts(MobileLiveFilterCoreImpl::class.java)
        // Uid 7 and act-7 come back as the anchorUid of the share and admin requests and as the
        // actId of the gift request; the channel's 100 and 9 come back as the topSid and as the
        // owner uid the viewer share asks about.
        ICoreManagerBase.register(IAnchorLiveCore::class.java, IAnchorLiveCore.AnchorLiveCore().apply {
            currentAnchorInfo = IAnchorLiveCore.AnchorInfo(7, "act-7")
        })
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 100, 9, 9)
        LoginUtil.login(7)
        // Registered through ApiBridge so toolbar code reaches this recording implementation;
        // dismiss and the clears drop anything left over from an earlier test.
        ApiBridge.register(YY2MPShareAction::class.java, share)
        share.dismiss()
        share.shown.clear()
        share.results.clear()
        // Cached user info would let the viewer share skip its owner request.
        MeiPaiUserInfoCore.clearCache()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Answers the request once it is waiting (requests may be sent from an io thread). */
    private fun answer(response: Any, to: Any = response.javaClass) {
        // Tries up to 300 times with 10 ms between tries, about three seconds in all; respond
        // succeeds only once a matching request is waiting, and the looper is then drained so the
        // answer's callbacks run before returning.
        repeat(300) {
            if (link.respond(response, to)) return idle()
            Thread.sleep(10)
        }
        fail("nothing waits for $to")
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists as soon as this returns.
     */
    private fun <F : Fragment> add(fragment: F): F = fragment.also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /**
     * Idles after the click so dialogs and popups opened by the handler are in place before the
     * next check.
     */
    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * A missing sheet yields null, which the callers turn into a failure with !!.
     */
    private fun shownSheet(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun anchorToolbarEntriesOpenTheirSheets() {
        val toolbar = add(MeiPaiAnchorInteractiveComponent())
        val view = toolbar.view

        // The gift entry asks for the received gifts of act-7; the row below is created and bound
        // through the adapter directly rather than read from laid-out children.
        click(view, R.id.meipai_gift_button)
        assertEquals("act-7", link.lastSent(GiftReceiveInLiveDailog.GiftReceiveReq::class.java)!!.actId)
        answer(GiftReceiveInLiveDailog.GiftReceiveResp(listOf(GiftReceiveInLiveDailog.ReceivedGift("小美", "玫瑰", 3))))
        val gifts = shownSheet("GiftReceiveInLiveDailog")!!.view!!.findViewById<RecyclerView>(R.id.gift_receive_list).adapter!!
        val row = gifts.onCreateViewHolder(FrameLayout(activity), 0).also { gifts.onBindViewHolder(it, 0) }
        // A row reads sender, a fixed word, gift name and ×count: ReceivedGift("小美", "玫瑰", 3)
        // reads "小美 送出 玫瑰 ×3".
        assertEquals("小美 送出 玫瑰 ×3", (row.itemView as TextView).text.toString())

        click(view, R.id.meipai_sticker_button)
        assertTrue(shownSheet(MeipaiFaceStickerComponent::class.java.name)!!.isAdded)
        click(view, R.id.meipai_beauty_button)
        assertTrue(shownSheet(MobileLiveFilterSelectComponent::class.java.name)!!.isAdded)

        // The admin and task entries sit in the more popup: each round opens the popup, clicks the
        // entry, expects the popup dismissed and the component added to the toolbar's child
        // fragment manager.
        for ((entry, opened) in listOf(R.id.meipai_more_admin to MeipaiAnchorAdminListComponent::class.java,
                R.id.meipai_more_task to MeiPaiLiveTaskDetailComponent::class.java)) {
            click(view, R.id.meipai_more_button)
            val popup = shadowOf(activity.application).latestPopupWindow
            assertTrue(popup.isShowing)
            click(popup.contentView, entry)
            assertFalse(popup.isShowing)
            assertTrue(toolbar.childFragmentManager.fragments.any { opened.isInstance(it) })
        }
    }

    @Test
    fun anchorShareShowsTheAnchorsShareInfoAndActivityResultsReachTheShareAction() {
        val toolbar = add(MeiPaiAnchorInteractiveComponent())
        click(toolbar.view, R.id.meipai_toolbar_share_btn)
        // The answer goes in before the request is checked, because answer() waits until the
        // request has been sent.
        answer(ShareInfoResp("美拍直播", "快来看", "http://img/7.png", "http://live/7"))
        assertEquals(7L, link.lastSent(ShareInfoReq::class.java)!!.anchorUid)
        assertEquals(listOf(YYShareInfo("美拍直播", "快来看", "http://img/7.png", "http://live/7")), share.shown)

        // Activity results given to the toolbar are forwarded with their request code to the share
        // action.
        toolbar.onActivityResult(10103, AppCompatActivity.RESULT_OK, null)
        assertEquals(listOf(10103), share.results)
    }

    @Test
    fun beautyEntryHidesAtLevelThreeAndPkDelegatesFollowTheView() {
        // An interceptor that returns true asks for the PK button to be hidden.
        val pkClosed = object : PkIconViewUpdateDelegate.Interceptor {
            override fun interceptPk() = true
        }
        val shown = add(MeiPaiAnchorInteractiveComponent()).view
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.meipai_beauty_parent).visibility)
        PkInconViewUpdateDelegateMgr.addInterceptor(pkClosed)
        // While the view is attached, adding the interceptor hides the button at once.
        assertEquals(View.GONE, shown.findViewById<View>(R.id.meipai_toolbar_pk_btn).visibility)
        PkInconViewUpdateDelegateMgr.removeInterceptor(pkClosed)

        // Once the fragment is removed, the same interceptor no longer changes the old view.
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.fragments.last()).commitNow()
        PkInconViewUpdateDelegateMgr.addInterceptor(pkClosed)
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.meipai_toolbar_pk_btn).visibility)
        PkInconViewUpdateDelegateMgr.removeInterceptor(pkClosed)

        // A component built after the level is set to 3 hides the beauty entry, while the one
        // built at the start showed it.
        ICoreManagerBase.getCore(IMobileLiveFilterCore::class.java).setBeautifyLevel(3)
        assertEquals(View.GONE, add(MeiPaiAnchorInteractiveComponent()).view.findViewById<View>(R.id.meipai_beauty_parent).visibility)
    }

    @Test
    fun viewerShareAsksTheOwnerUntilASharePasses() {
        val toolbar = add(MeiPaiInteractiveComponent())
        // Counts the owner lookups sent so far.
        val owners = { link.sent.count { it is MeiPaiUserInfo.AnchorBaseInfoReq } }
        // A failed share keeps no owner, a passed one keeps it until the viewer leaves the channel.
        for ((i, step) in listOf(false to true, true to true, true to false, true to true).withIndex()) {
            val (passes, askOwner) = step
            // Leaving the channel before the fourth round drops the owner kept by the third round,
            // so the lookup is sent again.
            if (i == 3) RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
            MeiPaiUserInfoCore.clearCache()
            val before = owners()
            click(toolbar.view, R.id.meipai_toolbar_share_btn)
            if (askOwner) {
                answer(MeiPaiUserInfo.AnchorBaseInfoResp(9, "主播"))
                assertEquals(9L, link.lastSent(MeiPaiUserInfo.AnchorBaseInfoReq::class.java)!!.anchorUid)
                // No share dialog is up yet, even after the owner answer; it waits for the share
                // info.
                assertNull(share.dialog)
            }
            assertEquals(if (askOwner) before + 1 else before, owners())
            // Titles are numbered by how many shares were shown so far: the first round answers
            // "share 0", shown then holds one entry, and its last title is "share 0".
            answer(ShareInfoResp("share ${share.shown.size}", "", "", ""))
            assertEquals(9L, link.lastSent(ShareInfoReq::class.java)!!.anchorUid)
            assertEquals("share ${share.shown.size - 1}", share.shown.last().title)
            // The share outcome decides whether the owner is kept for the next round.
            share.finish(passes)
        }
    }

    @Test
    fun lineToolbarSwitchesTheCameraAndOpensBeauty() {
        val view = add(MeiPaiLineInteractiveComponent()).view
        // No toast exists before the first switch, so the texts that follow come from the clicks
        // alone; the first click moves to the back camera and the second back to the front.
        assertNull(ShadowToast.getTextOfLatestToast())
        click(view, R.id.meipai_line_toolbar_switch_btn)
        assertEquals("已切换至后置摄像头", ShadowToast.getTextOfLatestToast())
        click(view, R.id.meipai_line_toolbar_switch_btn)
        assertEquals("已切换至前置摄像头", ShadowToast.getTextOfLatestToast())

        click(view, R.id.meipai_line_toolbar_beauty_btn)
        val levels = shownSheet(MobileLiveFilterSelectComponent::class.java.name)!!.view!!
            .findViewById<LinearLayout>(R.id.meipai_filter_levels)
        // Three level views in order; clicking the one at index 2 stores level 2 in the filter
        // core.
        assertEquals(listOf("关闭", "轻度", "重度"), (0 until levels.childCount).map { (levels.getChildAt(it) as TextView).text })
        levels.getChildAt(2).performClick()
        assertEquals(2, ICoreManagerBase.getCore(IMobileLiveFilterCore::class.java).getBeautifyLevel())
    }

    @Test
    fun adminListShowsTheAdminsRemovesOneOnOkAndClosesOnBack() {
        val list = MeipaiAnchorAdminListComponent()
        // Shown as a dialog under its own TAG rather than through add().
        list.show(activity.supportFragmentManager, MeipaiAnchorAdminListComponent.TAG)
        idle()
        // The list is requested for the channel's top sid and the anchor uid.
        assertEquals(100L to 7L, link.lastSent(AdminListReq::class.java)!!.run { topSid to anchorUid })
        answer(AdminListResp(listOf(11L, 12L)))
        // The admin uids are then looked up in one screen-info list request wrapped in a
        // RequestOption; its answer is addressed to that option, hence the second argument to
        // answer().
        val option = link.lastSent(RequestOption::class.java)!!
        assertEquals(listOf(11L, 12L), (option.req as MeiPaiUserInfo.UserScreenInfoListReq).queryUidList)
        answer(MeiPaiUserInfo.UserScreenInfoListResp().apply {
            userSimpleInfos = arrayOf(MeiPaiUserInfo.UserSimpleInfo(11, "管理甲", "", true), MeiPaiUserInfo.UserSimpleInfo(12, "管理乙", "", false))
        }, option)

        val adapter = list.view.findViewById<RecyclerView>(R.id.meipai_admin_list_recycler_view).adapter as MeipaiAnchorAdminAdapter
        val rows = (0 until adapter.itemCount).map { adapter.onCreateViewHolder(FrameLayout(activity), 0).also { h -> adapter.onBindViewHolder(h, it) } }
        assertEquals(listOf("管理甲", "管理乙"), rows.map { it.nick.text.toString() })
        // vMark follows the fourth UserSimpleInfo field: true shows it and false hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.vMark.visibility })

        // Removal goes through a confirm dialog; only OK sends REMOVE_ADMIN for uid 11 in sid 100,
        // and the row leaves the adapter once the answer arrives.
        rows[0].remove.performClick()
        idle()
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<MeipaiOkCancelDialog>().last()
        click(confirm.view, R.id.btn_ok)
        assertEquals(Triple(MorePageRequest.REMOVE_ADMIN, 11L, 100L), link.lastSent(MorePageRequest::class.java)!!.run { Triple(op, uid, topSid) })
        answer(MorePageResponse())
        assertEquals(1, adapter.itemCount)

        // The back view dismisses the whole list.
        click(list.view, R.id.meipai_admin_list_back)
        assertFalse(list.isAdded)
    }
}
