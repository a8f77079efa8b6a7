/*
 * Checks with Robolectric how the two task-row binders fill one row: background, star badge and
 * colour by the task's level, the done flag, the progress text, and a name that drops its first
 * word and gains the experience reward. The row helper binds every given task in turn to one view
 * holder, so each binding must undo what an earlier task set.
 */
package com.teldafen.mobile.meipai.task

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.task.dto.TaskInfo
import com.teldafen.mobile.meipai.task.ui.viewbinder.MeiPaiActivityTaskViewBinder
import com.teldafen.mobile.meipai.task.ui.viewbinder.MeiPaiGiftTaskViewBinder
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRowsTest {
    /**
     * A set-up activity gives the rows a themed context to inflate in and the resources the
     * assertions compare against.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** One row bound to each task in turn (a recycled row). */
    private fun row(binder: ItemViewBinder<TaskInfo, *>, vararg tasks: TaskInfo): View {
        val adapter = MultiTypeAdapter(tasks.toList())
        adapter.register(TaskInfo::class.java, binder)
        // Only one holder is made, from position 0's view type; every task shares it because one
        // binder is registered for all TaskInfo items.
        val holder = adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        tasks.indices.forEach { adapter.bindViewHolder(holder, it) }
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun giftRowStarPicksBackgroundStarAndColour() {
        val row = row(MeiPaiGiftTaskViewBinder(), TaskInfo(0, "3/10", "礼物 收到玫瑰", 20, null, 2))
        assertEquals(R.drawable.meipai_live_task_bg_lv2, shadowOf(row.findViewById<View>(R.id.rl_item_bg).background).createdFromResId)
        val star = row.findViewById<TextView>(R.id.tv_item_flag_star)
        assertEquals("★★" to View.VISIBLE, star.text.toString() to star.visibility)
        assertEquals(R.drawable.meipai_live_task_star_lv2, shadowOf(star.background).createdFromResId)
        assertEquals(activity.resources.getColor(R.color.meipai_live_task_name_color_lv2),
            row.findViewById<TextView>(R.id.tv_item_progress).currentTextColor)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.iv_item_flag_done).visibility)
        assertEquals("收到玫瑰 +20经验", row.text(R.id.tv_item_name))

        // The level-2 task is bound first and a task whose last argument is 0 second: the star
        // goes back to GONE, and the done flag turns visible for a progress of 10/10.
        val plain = row(MeiPaiGiftTaskViewBinder(), TaskInfo(0, "3/10", "礼物 收到玫瑰", 20, null, 2), TaskInfo(1, "10/10", "签到", 5, null, 0))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.tv_item_flag_star).visibility)
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.iv_item_flag_done).visibility)
        assertEquals("签到 +5经验", plain.text(R.id.tv_item_name))
    }

    @Test
    fun finishedActivityRowShowsDoneFlagAndSecondWord() {
        // Two spaces between the words still give only the second word, so the name reads "开播30分钟
        // +50经验".
        val row = row(MeiPaiActivityTaskViewBinder(), TaskInfo(1, "30/30", "直播  开播30分钟", 50))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_item_flag_done).visibility)
        assertEquals("30/30", row.text(R.id.tv_item_progress))
        assertEquals("开播30分钟 +50经验", row.text(R.id.tv_item_name))
    }
}
