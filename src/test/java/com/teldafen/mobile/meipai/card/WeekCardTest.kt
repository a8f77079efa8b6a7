/*
 * Robolectric tests of the week-card dialogs, run on a throwaway AppCompatActivity: a confirm
 * dialog and the gift receipt dialog. Each dialog is shown through the activity's fragment
 * manager, and the main looper is drained with idle() before the view is read, because showing and
 * dismissing are posted. Window sizes are checked in pixels through dp(), which scales by the
 * system density.
 */
package com.teldafen.mobile.meipai.card

import android.content.res.Resources
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.card.core.bean.WeekCardGiftInfo
import com.teldafen.mobile.meipai.card.dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeekCardTest {
    /**
     * Each test instance gets its own activity, which is created and resumed when the class is
     * built.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The result is truncated like an int cast: at density 2.625, dp(270) is 708.75, which gives
     * 708.
     */
    private fun dp(value: Int) = (value * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Shows a receipt dialog for the given gifts and drains the looper. After that the dialog's
     * view exists, unless the dialog has already dismissed itself.
     */
    private fun receive(gifts: List<WeekCardGiftInfo>): WeekCardRreceiveComponent {
        val dialog = WeekCardRreceiveComponent.instance(gifts)
        dialog.show(activity.supportFragmentManager, "receive")
        idle()
        return dialog
    }

    @Test
    fun confirmDialogTakesItsTextsAndRunsTheCallbackOnOkOnly() {
        val events = mutableListOf<String>()
        val dialog = ConfirmDialog.instance("确认领取？", "再想想", "领取")
        // The callback records whether the dialog was still added at the moment onOk ran.
        dialog.mICallBack = object : ConfirmDialog.ICallBack {
            override fun onOk() { events += "ok:" + dialog.isAdded }
        }
        dialog.show(activity.supportFragmentManager, "confirm")
        idle()
        val view = dialog.view!!
        // The dialog window is sized to 270 by 140 dp.
        assertEquals(dp(270) to dp(140), dialog.dialog.window.attributes.let { it.width to it.height })
        assertEquals("确认领取？", view.findViewById<TextView>(R.id.commonTitle).text.toString())
        assertEquals("再想想", view.findViewById<TextView>(R.id.commonCancel).text.toString())
        view.findViewById<TextView>(R.id.commonOk).performClick()
        idle()
        // onOk runs exactly once, and it runs while the dialog is still added. The dismissal only
        // follows afterwards.
        assertEquals(listOf("ok:true"), events)
        assertFalse(dialog.isAdded)

        // Cancel closes this dialog without calling onOk, so events keeps its single entry.
        val cancelled = ConfirmDialog.instance("t", "c", "o")
        cancelled.mICallBack = dialog.mICallBack
        cancelled.show(activity.supportFragmentManager, "cancelled")
        idle()
        cancelled.view!!.findViewById<TextView>(R.id.commonCancel).performClick()
        idle()
        assertEquals(1, events.size)
        assertFalse(cancelled.isAdded)
    }

    @Test
    fun receiptLaysOutGiftsAndClosesWhenEmptyOrOnOk() {
        val one = receive(listOf(WeekCardGiftInfo(1, "玫瑰")))
        val grid = one.view!!.findViewById<RecyclerView>(R.id.gridReceive)
        // A single gift gives a window 270 dp wide and a grid with one column and one item.
        assertEquals(dp(270), one.dialog.window.attributes.width)
        assertEquals(1, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(1, grid.adapter!!.itemCount)
        one.view!!.findViewById<View>(R.id.button_ok).performClick()
        idle()
        assertFalse(one.isAdded)

        // With these two gifts the grid has three columns and the first description names the car.
        // The second description is hidden, and the dialog stays open until OK is tapped.
        val car = receive(listOf(WeekCardGiftInfo(2, "跑车"), WeekCardGiftInfo(1, "玫瑰")))
        val view = car.view!!
        assertEquals(3, (view.findViewById<RecyclerView>(R.id.gridReceive).layoutManager as GridLayoutManager).spanCount)
        assertEquals("您已获得跑车座驾，记得每天来领取神秘礼物哦!", view.findViewById<TextView>(R.id.text_description_1).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.text_description_2).visibility)
        assertTrue(car.isAdded)

        // An empty list and a dialog built without instance(), which therefore has no gifts, both
        // dismiss themselves as soon as they are shown.
        assertFalse(receive(emptyList()).isAdded)
        val missing = WeekCardRreceiveComponent()
        missing.show(activity.supportFragmentManager, "missing")
        idle()
        assertFalse(missing.isAdded)
    }
}
