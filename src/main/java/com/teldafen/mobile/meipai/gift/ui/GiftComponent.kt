/*
 * A bottom-sheet gift panel that lists the MeiPai gifts in ascending gift-type order and sends the
 * chosen one. The list is read once, lazily, from Middleware2MPGiftMgr.mpGiftMap, so gifts loaded
 * after that first read appear only in a new panel. Tapping an item stores its position and
 * rebinds the rows to move the highlight. The send button sends the gift at that position to the
 * current top-mic user.
 */
package com.teldafen.mobile.meipai.gift.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiBottomSheet
import com.teldafen.mobile.meipai.gift.core.IMPGiftCore
import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr
import com.yymobile.core.ICoreManagerBase

/**
 * The gift panel: the MeiPai gifts of the gift config; the chosen one is sent to the current anchor.
 */
class GiftComponent : MeipaiBottomSheet(R.layout.meipai_layout_gift_panel) {
    /**
     * Sorting by key keeps positions stable between binds, and chosen is an index into this list.
     */
    private val gifts by lazy { Middleware2MPGiftMgr.instances.mpGiftMap.entries.sortedBy { it.key } }
    /**
     * -1 means nothing is chosen, in which case getOrNull yields null and the send button does
     * nothing.
     */
    private var chosen = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.gift_panel_list)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_gift_panel, parent, false)) {}

            override fun getItemCount() = gifts.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val gift = gifts[position].value
                (holder.itemView as TextView).text = "${gift.name}\n${gift.price ?: 0}"
                holder.itemView.setBackgroundColor(if (position == chosen) Color.parseColor("#FF6756") else Color.parseColor("#444444"))
                holder.itemView.setOnClickListener {
                    chosen = position
                    // notifyDataSetChanged rebinds every row, which clears the old highlight as
                    // well as drawing the new one.
                    notifyDataSetChanged()
                }
            }
        }
        view.findViewById<View>(R.id.gift_panel_send).setOnClickListener {
            gifts.getOrNull(chosen)?.let {
                ICoreManagerBase.getCore(IMPGiftCore::class.java).sendGift(it.key,
                    ICoreManagerBase.getChannelLinkCore().currentTopMicId, 1, 1, emptyMap())
            }
        }
    }

    companion object {
        /** The caller's flag is kept in the arguments; the panel shows the one gift list either way. */
        fun newInstance(flag: Boolean) = GiftComponent().apply {
            arguments = Bundle().apply { putBoolean("GIFT_PANEL_FLAG", flag) }
        }
    }
}
