/*
 * Tests MeipaiMorePageComponent, the "more" sheet a personal card opens for uid 5 while the viewer
 * is in channel 100/100 with anchor 9. The rows depend on the opener's FromWhoType. For managers,
 * a ban flag is also needed; it comes from a QUERY_BAN request answered through link.respond. Each
 * managing row first opens a MeipaiOkCancelDialog and sends its MorePageRequest only on OK, while
 * report sends at once with the chat message. The last test checks the dividers between rows.
 */
package com.teldafen.mobile.meipai.personalcard

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardBuilder.FromWhoType
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeipaiMorePageTest {
    /**
     * Built when the test instance is created, which JUnit does once per test, so each test gets
     * its own activity before setUp resets the cores.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A getter, so it always reads the ent core of the registry created by the reset in setUp.
     */
    private val link get() = ICoreManagerBase.getEntCore()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 100, 9, 9)
    }

    private fun open(fromType: FromWhoType, isAnchor: Boolean = false): MeipaiMorePageComponent {
        // 5 is the target uid, and the message is what a report sends along.
        val page = MeipaiMorePageComponent.createMorePageDialog(5, isAnchor, fromType,
            MeipaiPersonalCardBuilder.FromWhereArea.CHAT_USER, "刷屏的话")
        page.show(activity.supportFragmentManager, "more")
        idle()
        return page
    }

    /**
     * The sheet's root view is the RecyclerView itself.
     */
    private fun adapter(page: MeipaiMorePageComponent) = (page.view as RecyclerView).adapter as MeipaiMorePageAdapter

    private fun rows(page: MeipaiMorePageComponent) = adapter(page).data.map { it.text }

    private fun lastRequest() = link.lastSent(MorePageRequest::class.java)!!

    @Test
    fun rowsFollowTheViewersRoleAndTheBanState() {
        val anchor = open(FromWhoType.ANCHOR)
        assertEquals(listOf("拉黑", "禁言", "移除管理", "举报", "取消"), rows(anchor))
        // Opening as the anchor immediately asks whether uid 5 is banned in topSid 100.
        assertEquals(Triple(MorePageRequest.QUERY_BAN, 5L, 100L), lastRequest().run { Triple(op, uid, topSid) })
        // Answering banned = true rebinds the second row as the unban row.
        link.respond(MorePageResponse().apply { banned = true }, lastRequest())
        idle()
        assertEquals(listOf("拉黑", "解除禁言", "移除管理", "举报", "取消"), rows(anchor))

        assertEquals(listOf("禁言", "举报", "取消"), rows(open(FromWhoType.ADMINISTRATOR)))
        // From here on no request is sent: a plain user, and an anchor whose target is the anchor
        // (isAnchor = true), get only report and cancel, and no ban query.
        val sent = link.sent.size
        assertEquals(listOf("举报", "取消"), rows(open(FromWhoType.USER)))
        assertEquals(listOf("举报", "取消"), rows(open(FromWhoType.ANCHOR, isAnchor = true)))
        assertEquals(sent, link.sent.size)
    }

    @Test
    fun eachActionAsksFirstAndSendsOnlyOnOk() {
        // These ops are in the anchor's row order: row 0 blacklist, row 1 ban, row 2 remove admin.
        val ops = listOf(MorePageRequest.BLACK_LIST, MorePageRequest.BAN_TALK, MorePageRequest.REMOVE_ADMIN)
        for ((row, op) in ops.withIndex()) {
            // Cancel is tried only on the first row; it must send nothing.
            for (answer in if (row == 0) listOf(R.id.btn_cancel, R.id.btn_ok) else listOf(R.id.btn_ok)) {
                val page = open(FromWhoType.ANCHOR)
                // Answering "not banned" keeps row 1 as the ban row, not the unban row.
                link.respond(MorePageResponse(), lastRequest())
                val sent = link.sent.size
                adapter(page).data[row].click()
                idle()
                // Clicking a row dismisses the sheet before the confirm dialog appears in the
                // activity's manager.
                assertFalse(page.isAdded)
                val confirm = activity.supportFragmentManager.fragments.filterIsInstance<MeipaiOkCancelDialog>().last()
                confirm.view.findViewById<View>(answer).performClick()
                idle()
                if (answer == R.id.btn_ok) assertEquals(op to 5L, lastRequest().run { this.op to uid })
                else assertEquals(sent, link.sent.size)
            }
        }
        // For a banned target, an administrator's first row becomes unban, which has its own
        // confirm text and sends RESTORE_TALK.
        val banned = open(FromWhoType.ADMINISTRATOR)
        link.respond(MorePageResponse().apply { this.banned = true }, lastRequest())
        idle()
        adapter(banned).data[0].click()
        idle()
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<MeipaiOkCancelDialog>().last()
        assertEquals("确定要解除TA的禁言吗？", confirm.view.findViewById<TextView>(R.id.message).text.toString())
        confirm.view.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(MorePageRequest.RESTORE_TALK, lastRequest().op)

        // For a plain user, row 0 is report, which sends REPORT with the message at once, with no
        // confirm, and closes the sheet.
        val report = open(FromWhoType.USER)
        adapter(report).data[0].click()
        idle()
        assertEquals(MorePageRequest.REPORT to "刷屏的话", lastRequest().run { op to message })
        assertFalse(report.isAdded)
    }

    @Test
    fun rowBeforeLastGetsTheWideDividerAndTheLastNone() {
        val adapter = adapter(open(FromWhoType.ADMINISTRATOR))
        // Holders are created and bound by hand into a bare FrameLayout for the administrator's
        // three rows, with no layout pass.
        val holders = (0 until 3).map { position ->
            adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, position) }
        }
        val density = activity.resources.displayMetrics.density
        assertEquals(View.VISIBLE, holders[0].divide.visibility)
        // The row before last gets a divider 6 dp tall, converted with the display density and
        // truncated to int.
        assertEquals((6 * density).toInt(), holders[1].divide.layoutParams.height)
        assertEquals(View.GONE, holders[2].divide.visibility)
    }
}
