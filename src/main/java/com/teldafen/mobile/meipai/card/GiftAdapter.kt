/*
 * Holds a list of WeekCardGiftInfo and binds each entry to a cell inflated from
 * meipai_week_card_gift_item. setDataSource replaces the list, binding reads it by position, and
 * each view holder only caches its icon and name views.
 */
package com.teldafen.mobile.meipai.card

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.card.core.bean.WeekCardGiftInfo

/**
 * The received-gift grid: a cell per gift with its picture and name.
 */
class GiftAdapter : RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {
    private var data: List<WeekCardGiftInfo> = emptyList()

    /**
     * With notify false the list is swapped but the RecyclerView is not told, so the caller must
     * notify it or the old item count stays on screen.
     */
    fun setDataSource(list: List<WeekCardGiftInfo>, notify: Boolean) {
        data = list
        if (notify) notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder =
            GiftViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.meipai_week_card_gift_item, parent, false)
            )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        holder.name.text = data[position].name
        Glide.with(holder.icon).load(data[position].icon).into(holder.icon)
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.gift_icon)
        val name: TextView = itemView.findViewById(R.id.gift_name)
    }
}
