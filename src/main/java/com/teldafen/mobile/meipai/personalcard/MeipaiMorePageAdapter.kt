/*
 * Shows a RecyclerView list of text rows, where each row runs its own click lambda. MoreItemClick
 * pairs a label with its action. onBindViewHolder sets the text, the click handler and the divider
 * based on how close the row is to the end of data. Assigning data does not refresh the list by
 * itself; RecyclerView only shows the change after a notify call.
 */
package com.teldafen.mobile.meipai.personalcard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.util.ResolutionUtils

class MeipaiMorePageAdapter(
        val context: Context,
        var data: List<MoreItemClick>
) : RecyclerView.Adapter<MeipaiMorePageAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.meipai_item_personal_card_more_page, parent, false)
            )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.text.text = data[position].text
        // The listener reads data[position] when the click happens, not when the row is bound.
        holder.itemView.setOnClickListener { data[position].click.invoke() }

        // The second-to-last item gets a 6dp divider, which sets the last item apart; the others
        // 1dp. With 5 items this is position 3.
        val params = holder.divide.layoutParams
        params.height = ResolutionUtils.convertDpToPixel(if (position == data.size - 2) 6f else 1f, context).toInt()
        holder.divide.layoutParams = params

        // The last row has no divider at all. With a single item, position 0 is the last row, and
        // size − 2 is −1, which matches no row.
        holder.divide.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.more_page_item_txt)
        val divide: View = itemView.findViewById(R.id.more_page_item_divide)
    }

    class MoreItemClick(
            val text: String,
            val click: () -> Unit
    )
}
