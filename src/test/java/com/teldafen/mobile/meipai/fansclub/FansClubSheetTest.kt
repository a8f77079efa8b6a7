/*
 * Drives the fans-club sheets inside a Robolectric activity and plays the server by hand: each
 * test shows a dialog, feeds a protocol answer through server.receive, drains the main looper with
 * idle(), and then reads the views or the requests gathered by sent(). The audience sheet, its
 * medal panel, the join sheet and the anchor sheet are all shown under the fragment tag "sheet",
 * so the back-key check can find the dialog again by that tag. Pages opened through the navigation
 * API collect in a shared list that is emptied as each test instance is built. RxBus close events
 * reach any sheet still showing.
 */
package com.teldafen.mobile.meipai.fansclub

import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.chat.message.ChannelMessage
import com.teldafen.mobile.meipai.chat.message.ChannelMessageType
import com.teldafen.mobile.meipai.fansclub.anchor.AnchorFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.AudienceFansClubDialog
import com.teldafen.mobile.meipai.fansclub.audience.NoneOpenedDialog
import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.bean.FansMedal
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PMobUserFanclubPageReq
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PMobUserFanclubPageRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POpenUpFanClubReq
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POpenUpFanClubRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POptMedalReq
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.POptMedalRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryMedalListReq
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PQueryMedalListRsp
import com.teldafen.mobile.meipai.fansclub.core.MPFansclubProtocol.PUserOpenUpBC
import com.teldafen.mobile.meipai.fansclub.event.FansCLubPageDialogCloseEvent
import com.yy.mobile.RxBus
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FansClubSheetTest : FansClubHost() {
    /**
     * The navigation API's opened list outlives a single test, so it is emptied when each test
     * instance is built; page names opened through the host collect here in click order.
     */
    private val pages = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java)!!.opened.apply { clear() }

    /**
     * Shows the dialog under the tag "sheet" and drains the main looper, so the view and the page
     * request exist before the caller reads anything.
     */
    private fun <T : DialogFragment> show(dialog: T): T {
        dialog.show(activity.supportFragmentManager, "sheet")
        idle()
        return dialog
    }

    /**
     * A null page leaves the page request unanswered, which lets a test check the request and
     * click before any answer arrives; otherwise the answer is delivered at once. The live id
     * "act-9" passed here comes back in the open request of the join sheet.
     */
    private fun viewerSheet(page: FansClubBean? = page()): View {
        val sheet = show(AudienceFansClubDialog.newInstance(ANCHOR, "主播小美", "", "act-9"))
        if (page != null) server.receive(PMobUserFanclubPageRsp(0, 1, page))
        idle()
        return sheet.view!!
    }

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Each child of the task container carries its own send-gift button; the list follows child
     * order, so the label checks below read the tasks top to bottom.
     */
    private fun taskButtons(root: View) = root.findViewById<LinearLayout>(R.id.layout_task_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it).findViewById<Button>(R.id.button_send_gift) }
    }

    @Test
    fun viewerSheetShowsThePageAnswer() {
        // Built without an answer, so the request's uid and anchorUid can be checked, and a rank
        // click made before the page arrives opens nothing.
        val root = viewerSheet(null)
        assertEquals(VIEWER to ANCHOR, sent(PMobUserFanclubPageReq::class.java).single().let { it.uid to it.anchorUid })
        root.findViewById<View>(R.id.text_fans_rank).performClick()
        assertTrue(pages.isEmpty())
        server.receive(PMobUserFanclubPageRsp(0, 1, page()))
        idle()
        assertFalse(root.visible(R.id.layout_fans_empty))
        assertEquals("主播小美", text(root, R.id.text_user_name))
        assertEquals("甜心团", text(root, R.id.text_club_name))
        // The same default page shows "( 12800 )" on the anchor sheet, so the viewer sheet
        // abbreviates the count: 12800 shows as 1.2万, cut to one decimal rather than rounded up to
        // 1.3.
        assertEquals("( 1.2万 )", text(root, R.id.text_fans_club_num))
        assertEquals("本周排名 5", text(root, R.id.text_fans_rank))
        assertEquals(listOf("120", "Lv.1", "1", "120 / 300", "Lv.2"), listOf(R.id.text_rank, R.id.text_my_current_level,
                R.id.text_club_level, R.id.text_my_progress, R.id.text_my_target_level).map { text(root, it) })
        assertEquals(40, root.findViewById<ProgressBar>(R.id.progressBar_my_hot).progress)
        assertFalse(root.visible(R.id.button_renew_club))
        val buttons = taskButtons(root)
        // Only the first task's button stays enabled; the other two task states both disable
        // theirs.
        assertEquals(listOf("去完成", "已完成", "明日开放"), buttons.map { it.text.toString() })
        assertEquals(listOf(true, false, false), buttons.map { it.isEnabled })
    }

    @Test
    fun emptyAndExpiredClubs() {
        // A club with no members, rank "0", zero percent and the expired flag drives every
        // fallback at once.
        val root = viewerSheet(page(count = 0, rank = "0", percent = 0f, expired = true))
        assertFalse(root.visible(R.id.text_fans_club_num))
        assertEquals("本周暂无排名", text(root, R.id.text_fans_rank))
        // A zero percent still draws a sliver: the bar is set to 1, not 0.
        assertEquals(1, root.findViewById<ProgressBar>(R.id.progressBar_my_hot).progress)
        assertEquals("立即续费(30金钻/月)", text(root, R.id.button_renew_club))
        assertTrue(root.visible(R.id.layout_out_of_date))
        assertFalse(root.visible(R.id.layout_task_container))
        assertFalse(root.visible(R.id.view_split_line) || root.visible(R.id.text_up_content))
        // Once the club has expired, the club level text takes the grey 8B8D93 colour.
        assertEquals(activity.resources.getColor(R.color.meipai_live_color_8B8D93),
                root.findViewById<TextView>(R.id.text_club_level).currentTextColor)
    }

    @Test
    fun linksOpenThroughTheHostAndCloseTheSheet() {
        val root = viewerSheet()
        // The question icon opens a page but, unlike the rank link, leaves the sheet showing.
        root.findViewById<View>(R.id.image_question).performClick()
        assertTrue(root.isAttachedToWindow)
        root.findViewById<View>(R.id.text_fans_rank).performClick()
        idle()
        assertFalse(root.isAttachedToWindow)
        // Each viewerSheet call shows a fresh dialog under the same tag; the expected list follows
        // the clicks in order: question icon, rank, first-fan image, renew button.
        viewerSheet().findViewById<View>(R.id.image_fans_first).performClick()
        val expired = viewerSheet(page(expired = true))
        expired.findViewById<View>(R.id.button_renew_club).performClick()
        assertEquals(listOf("detail", "week", "intimacy", "detail"), pages)
        // The anchor ending the live closes the sheet.
        val live = viewerSheet()
        // A close event carrying true dismisses the audience sheet; the anchor sheet test posts
        // the same event.
        RxBus.getDefault().post(FansCLubPageDialogCloseEvent(true))
        idle()
        assertFalse(live.isAttachedToWindow)
    }

    @Test
    fun medalPanelListsWearsAndSlidesOut() {
        val root = viewerSheet()
        val panel = root.findViewById<View>(R.id.layout_fans_manager)
        // Opening the panel queries the medal list for this anchor, and the rows of the answer
        // appear in the order given.
        root.findViewById<View>(R.id.image_about).performClick()
        assertTrue(panel.visibility == View.VISIBLE)
        assertEquals(ANCHOR, sent(PQueryMedalListReq::class.java).single().anchorUid)
        server.receive(PQueryMedalListRsp(0, listOf(medal(ANCHOR, wearing = true), medal(3003), medal(4004, expired = true))))
        idle()
        val list = panel.findViewById<LinearLayout>(R.id.layout_medal_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<Button>(R.id.button_medal_opt) }
        assertEquals(listOf("取下", "佩戴", "续费"), rows.map { it.text.toString() })
        // The worn medal sends a medal operation with opt 2 and the other sends opt 1, while the
        // expired row sends a club open request with opt 2 instead of a medal request.
        rows.forEach { it.performClick() }
        assertEquals(listOf(ANCHOR to 2, 3003L to 1), sent(POptMedalReq::class.java).map { it.anchorUid to it.opt })
        assertEquals(4004L to 2, sent(POpenUpFanClubReq::class.java).single().let { it.anchorUid to it.opt })

        // A non-zero result toasts the server's message and leaves the panel open; the zero result
        // slides the panel out over about 400 ms and empties the list, so the next opening starts
        // from a fresh query.
        server.receive(POptMedalRsp(1, 1, "佩戴失败"))
        idle()
        assertEquals("佩戴失败", ShadowToast.getTextOfLatestToast())
        assertTrue(panel.visibility == View.VISIBLE)
        server.receive(POptMedalRsp(0, 1, ""))
        idle(Duration.ofMillis(400))
        assertEquals(View.GONE, panel.visibility)
        assertEquals(0, list.childCount)

        // Back slides the open panel out instead of closing the sheet.
        root.findViewById<View>(R.id.image_about).performClick()
        // The dialog is found again by the "sheet" tag that show() used.
        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet") as DialogFragment
        // Only ACTION_UP is dispatched, and that alone slides the panel out while the sheet stays
        // attached.
        sheet.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(Duration.ofMillis(400))
        assertEquals(View.GONE, panel.visibility)
        assertTrue(root.isAttachedToWindow)
    }

    /**
     * Each medal's club name is built from its anchor uid and every medal sits at level 3; only
     * the wearing and expired flags vary between rows.
     */
    private fun medal(anchor: Long, wearing: Boolean = false, expired: Boolean = false) = FansMedal().apply {
        anchorUid = anchor; clubName = "团$anchor"; level = 3; this.wearing = wearing; this.expired = expired
    }

    @Test
    fun joinSheetShowsThePriceAndSendsTheOpenRequest() {
        // The join sheet asks for the page too; an answer whose second field is 0 fills the anchor
        // name, the club name and a join button carrying the price.
        val sheet = show(NoneOpenedDialog.newInstance(ANCHOR, "主播小美", "", "act-9"))
        val root = sheet.view!!
        assertEquals(ANCHOR, sent(PMobUserFanclubPageReq::class.java).single().anchorUid)
        server.receive(PMobUserFanclubPageRsp(0, 0, page()))
        idle()
        assertEquals(listOf("主播小美", "甜心团", "加入后援会(30金钻/月)"),
                listOf(R.id.text_user_name, R.id.text_club_name, R.id.button_join).map { text(root, it) })
        root.findViewById<View>(R.id.button_join).performClick()
        val open = sent(POpenUpFanClubReq::class.java).single()
        // The open request carries the viewer, the anchor, the live id given to newInstance and
        // opt 1.
        assertEquals(listOf(VIEWER, ANCHOR, "act-9", 1), listOf(open.uid, open.anchorUid, open.liveId, open.opt))
        // An answer with second field 3 keeps the sheet up; only the answer with 0 and the club
        // name dismisses it.
        server.receive(POpenUpFanClubRsp(0, 3, 1, "", "", 0, 0, ""))
        idle()
        assertTrue(sheet.isAdded)
        server.receive(POpenUpFanClubRsp(0, 0, 1, "甜心团", "", 1, 0, ""))
        idle()
        assertFalse(sheet.isAdded)
    }

    @Test
    fun anchorSheetListsTheMembers() {
        // The anchor sheet is built without a live id.
        val sheet = show(AnchorFansClubDialog.newInstance(ANCHOR, "主播小美", ""))
        server.receive(PMobUserFanclubPageRsp(0, 1, page()))
        idle()
        val root = sheet.view!!
        assertEquals(listOf("甜心团", "Lv.3", "( 12800 )"),
                listOf(R.id.text_club_name, R.id.text_club_level, R.id.text_fans_club_num).map { text(root, it) })
        val list = root.findViewById<LinearLayout>(R.id.layout_fans_list)
        // The default page holds four members; the first row shows the high-mark image in place of
        // a rank number, while the fourth row shows its rank 4 as text.
        assertEquals(4, list.childCount)
        val first = list.getChildAt(0)
        assertTrue(first.visible(R.id.image_fans_high_mark))
        assertFalse(first.visible(R.id.text_rank))
        val fourth = list.getChildAt(3)
        assertEquals(listOf("4", "粉丝4", "1", "甜心团", "+25亲密度"), listOf(R.id.text_rank, R.id.text_name, R.id.text_club_level,
                R.id.text_club_name, R.id.item_fans_club_intimacy).map { text(fourth, it) })
        RxBus.getDefault().post(FansCLubPageDialogCloseEvent(true))
        idle()
        assertFalse(sheet.isAdded)
    }

    @Test
    fun userOpenUpNoticeGoesToTheLocalChat() {
        val lines = mutableListOf<ChannelMessage>()
        // Subscribed before the broadcast is delivered so the notice lands in lines; disposed
        // right after so the global bus stops feeding this list.
        val chat = RxBus.getDefault().register(ChannelMessage::class.java, true).subscribe { lines += it }
        server.receive(PUserOpenUpBC("阿杰", "甜心团"))
        chat.dispose()
        // The nickname and the club name are dropped into the notice text, and the line is posted
        // as a Notice-type chat message.
        assertEquals(listOf(ChannelMessageType.Notice to "欢迎 阿杰 加入后援会「甜心团」"), lines.map { it.type to it.text })
    }
}
