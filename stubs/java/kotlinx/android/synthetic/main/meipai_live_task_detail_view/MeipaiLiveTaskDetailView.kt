// Hand-written stand-in for the kotlinx.android.synthetic properties the Kotlin Android Extensions
// plug-in would generate for layout meipai_live_task_detail_view (design.md §1): each one a findViewById.
package kotlinx.android.synthetic.main.meipai_live_task_detail_view

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.teldafen.mobile.meipai.R

/**
 * Throws when the fragment has no view and looks the id up on every read, unlike the generated
 * properties, which give null then and cache each found view.
 */
private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById(id)

val Fragment.iv_close: View get() = find(R.id.iv_close)
val Fragment.tv_detail: TextView get() = find(R.id.tv_detail)
val Fragment.tv_error_tips: TextView get() = find(R.id.tv_error_tips)
val Fragment.fl_portrait: View get() = find(R.id.fl_portrait)
val Fragment.tv_help_ta: TextView get() = find(R.id.tv_help_ta)
val Fragment.rv_task_gift: RecyclerView get() = find(R.id.rv_task_gift)
val Fragment.rv_task_activity: RecyclerView get() = find(R.id.rv_task_activity)
val Fragment.rv_task_fanclub: RecyclerView get() = find(R.id.rv_task_fanclub)
val Fragment.ll_content: View get() = find(R.id.ll_content)
val Fragment.iv_portrait: ImageView get() = find(R.id.iv_portrait)
val Fragment.iv_portrait_frame: ImageView get() = find(R.id.iv_portrait_frame)
val Fragment.tv_nick: TextView get() = find(R.id.tv_nick)
val Fragment.iv_sex: ImageView get() = find(R.id.iv_sex)
val Fragment.tv_anchor_level: TextView get() = find(R.id.tv_anchor_level)
val Fragment.iv_anchor_title: ImageView get() = find(R.id.iv_anchor_title)
val Fragment.tv_upgrade_hints: TextView get() = find(R.id.tv_upgrade_hints)
val Fragment.pb_exp: ProgressBar get() = find(R.id.pb_exp)
val Fragment.tv_task_title: TextView get() = find(R.id.tv_task_title)
