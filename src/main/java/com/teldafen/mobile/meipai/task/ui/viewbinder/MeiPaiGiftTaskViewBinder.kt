/*
 * Fills one gift task row the same way the base binder fills its task rows, and also styles the
 * row by star level. onCreateViewHolder inflates the gift layout, and ViewHolder looks up six
 * child views once per inflated view. onBindViewHolder sets the star mark text, the done flag, the
 * progress text, the formatted name and the icon, which is grayscaled when status is non-zero. It
 * then picks an entry from schemes by star level to set the row background, the star badge and the
 * progress text color; levels outside 0 to 3 use entry 0.
 */
package com.teldafen.mobile.meipai.task.ui.viewbinder

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.task.dto.TaskInfo
import jp.wasabeef.glide.transformations.GrayscaleTransformation
import me.drakeet.multitype.ItemViewBinder

class MeiPaiGiftTaskViewBinder : ItemViewBinder<TaskInfo, MeiPaiGiftTaskViewBinder.ViewHolder>() {
    // Indexed by star level
    private val schemes = arrayOf(
            Scheme(R.drawable.meipai_live_task_bg_lv0, 0, R.color.meipai_live_task_name_color_lv0),
            Scheme(R.drawable.meipai_live_task_bg_lv1, R.drawable.meipai_live_task_star_lv1,
                    R.color.meipai_live_task_name_color_lv1),
            Scheme(R.drawable.meipai_live_task_bg_lv2, R.drawable.meipai_live_task_star_lv2,
                    R.color.meipai_live_task_name_color_lv2),
            Scheme(R.drawable.meipai_live_task_bg_lv3, R.drawable.meipai_live_task_star_lv3,
                    R.color.meipai_live_task_name_color_lv3)
    )

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.meipai_live_task_gift_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TaskInfo) {
        // Only stars 1 to 3 get a mark text; any other level clears the text, and those levels
        // also get the level 0 scheme below, which hides the badge.
        holder.flagStar.text = when (item.star) {
            1 -> holder.itemView.resources.getString(R.string.meipai_live_task_mark_lv1)
            2 -> holder.itemView.resources.getString(R.string.meipai_live_task_mark_lv2)
            3 -> holder.itemView.resources.getString(R.string.meipai_live_task_mark_lv3)
            else -> null
        }
        // Both non-zero branches show the flag, so only status 0 hides it; INVISIBLE still keeps
        // its space in the layout.
        holder.flagDone.visibility = when (item.status) {
            0 -> View.INVISIBLE
            1 -> View.VISIBLE
            else -> View.VISIBLE
        }
        holder.progress.text = item.progressText
        // Uses the same rule as the base binder: ["A", "B"] gives "B", ["A"] gives "A", and a null
        // name gives null.
        val groupName = item.name?.split()?.run { getOrNull(1) ?: getOrNull(0) }
        holder.name.text = holder.itemView.resources.getString(
                R.string.meipai_live_task_item_name, groupName, item.exp)
        val request = Glide.with(holder.itemView)
                .load(item.image)
        // Finished tasks are shown in grayscale
        if (item.status != 0) {
            request.apply(RequestOptions().transform(GrayscaleTransformation()))
        }
        request.into(holder.icon)

        // An unknown star level is shown as level 0
        (schemes.getOrNull(item.star) ?: schemes[0]).let {
            holder.bg.setBackgroundResource(it.background)
            // A starBackground of 0 marks a level without a badge, which only entry 0 has; GONE
            // removes the badge from the layout entirely instead of just hiding it.
            if (it.starBackground != 0) {
                holder.flagStar.setBackgroundResource(it.starBackground)
                holder.flagStar.visibility = View.VISIBLE
            } else {
                holder.flagStar.visibility = View.GONE
            }
            holder.progress.setTextColor(holder.itemView.resources.getColor(it.textColor))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val bg: View = itemView.findViewById(R.id.rl_item_bg)
        internal val flagStar: TextView = itemView.findViewById(R.id.tv_item_flag_star)
        internal val flagDone: ImageView = itemView.findViewById(R.id.iv_item_flag_done)
        internal val icon: ImageView = itemView.findViewById(R.id.iv_item_icon)
        internal val progress: TextView = itemView.findViewById(R.id.tv_item_progress)
        internal val name: TextView = itemView.findViewById(R.id.tv_item_name)
    }

    /**
     * Styling for one star level: a drawable for the row background view, a drawable for the star
     * badge (0 for none), and a color resource for the progress text.
     */
    private class Scheme(
            @DrawableRes val background: Int,
            @DrawableRes val starBackground: Int,
            @ColorRes val textColor: Int
    )
}
