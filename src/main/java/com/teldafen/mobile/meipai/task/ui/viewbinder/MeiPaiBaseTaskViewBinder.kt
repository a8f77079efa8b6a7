/*
 * Fills one task row for a MultiType list. onCreateViewHolder inflates the item layout, and
 * ViewHolder looks up its four child views once per inflated view. onBindViewHolder then fills
 * those views from a TaskInfo: the done flag, the progress text, a name formatted with the exp
 * value, and the icon loaded through Glide, which is grayscaled when status is non-zero.
 */
package com.teldafen.mobile.meipai.task.ui.viewbinder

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

open class MeiPaiBaseTaskViewBinder : ItemViewBinder<TaskInfo, MeiPaiBaseTaskViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.meipai_live_task_activity_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TaskInfo) {
        // Status 0 hides the done flag with INVISIBLE, so it still keeps its space in the layout;
        // any other status, such as 2, shows it.
        holder.flagDone.visibility = when (item.status) {
            0 -> View.INVISIBLE
            else -> View.VISIBLE
        }
        holder.progress.text = item.progressText
        // Takes the second piece of the split name and falls back to the first when there is only
        // one, so ["A", "B"] gives "B" and ["A"] gives "A". A null name or an empty piece list
        // gives null, which is still passed to the format string.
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
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val flagDone: ImageView = itemView.findViewById(R.id.iv_item_flag_done)
        internal val icon: ImageView = itemView.findViewById(R.id.iv_item_icon)
        internal val progress: TextView = itemView.findViewById(R.id.tv_item_progress)
        internal val name: TextView = itemView.findViewById(R.id.tv_item_name)
    }
}
