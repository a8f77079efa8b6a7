/*
 * Robolectric tests of the plug-in's ok and ok-cancel dialogs. Each dialog is shown on one
 * activity, the main looper is drained so the fragment and its view exist, and then buttons are
 * clicked while texts, listener calls and dismissal are checked. text() reads a TextView from the
 * dialog's view, so it only works after that view has been created.
 */
package com.teldafen.mobile.meipai.dialog

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.ui.utils.dialog.OkDialogListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeipaiDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(d: MeipaiBaseDialog, id: Int) = d.view.findViewById<TextView>(id)

    @Test
    fun okDialogShowsTextsAndOkCallsListenerThenDismisses() {
        var oks = 0
        val dialog = MeipaiOkDialog.create("标题", "内容", "知道了", object : OkDialogListener {
            override fun onOk() { oks++ }
        })
        // showWithSafe adds the dialog under the given tag. viewIsCreated is true while the dialog
        // is shown and false once it is dismissed.
        dialog.showWithSafe(activity.supportFragmentManager, MeipaiOkDialog.TAG)
        idle()
        assertTrue(dialog.isAdded && dialog.viewIsCreated)
        assertEquals("标题", text(dialog, R.id.ok_dialog_title).text.toString())
        assertEquals("内容", text(dialog, R.id.ok_dialog_message).text.toString())
        // One click calls onOk once and then dismisses the dialog.
        text(dialog, R.id.ok_dialog_btn_ok).performClick()
        idle()
        assertEquals(1, oks)
        assertFalse(dialog.isAdded)
        assertFalse(dialog.viewIsCreated)

        // An empty title hides the title view, and when no button text is given the ok button
        // falls back to its default text.
        val untitled = MeipaiOkDialog.create("", "内容")
        untitled.show(activity.supportFragmentManager, "untitled")
        idle()
        assertEquals(View.GONE, text(untitled, R.id.ok_dialog_title).visibility)
        assertEquals("确认", text(untitled, R.id.ok_dialog_btn_ok).text.toString())
    }

    @Test
    fun okCancelDialogCallsBothListenersAndHonoursItsFlags() {
        val calls = mutableListOf<String>()
        val listener = object : OkCancelDialogListener {
            override fun onOk() { calls += "ok" }
            override fun onCancel() { calls += "cancel" }
        }
        // With these flags, neither button nor the back key closes the dialog, while the listener
        // still gets both calls in order.
        val sticky = MeipaiOkCancelDialog.create("", "确定吗", "好", "不", false, false, listener, false)
        sticky.show(activity.supportFragmentManager, "sticky")
        idle()
        assertEquals(View.GONE, sticky.view.findViewById<View>(R.id.title).visibility)
        text(sticky, R.id.btn_ok).performClick()
        text(sticky, R.id.btn_cancel).performClick()
        idle()
        assertEquals(listOf("ok", "cancel"), calls)
        assertTrue(sticky.isAdded)
        // Back is sent as a down event followed by an up event, the way a real key press arrives.
        sticky.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        sticky.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(sticky.dialog!!.isShowing)

        // The short create fills in the default cancel text. Cancel calls onCancel and then
        // dismisses the dialog.
        val plain = MeipaiOkCancelDialog.create("题", "确定吗", listener)
        plain.show(activity.supportFragmentManager, "plain")
        idle()
        assertEquals("题", text(plain, R.id.title).text.toString())
        assertEquals("取消", text(plain, R.id.btn_cancel).text.toString())
        text(plain, R.id.btn_cancel).performClick()
        idle()
        assertEquals("cancel", calls.last())
        assertFalse(plain.isAdded)
    }
}
