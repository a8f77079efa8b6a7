/*
 * Holds its own copy of the labels and shows each one in an inflated TextView, forwarding taps to
 * one optional listener.
 */
package com.teldafen.mobile.meipai.preview.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R

/**
 * The popular (追热点) labels of the start-live preview; a tap reports the label.
 */
class PopularLabelAdapter : RecyclerView.Adapter<PopularLabelAdapter.ViewHolder>() {
    private val mLabels = ArrayList<String>()
    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(view: View, label: String)
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        mListener = l
    }

    /**
     * Copies the given list, so later changes to the caller's list are not shown until setData
     * runs again.
     */
    fun setData(list: List<String>) {
        mLabels.clear()
        mLabels.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The item layout's root must be a TextView, or the cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_popular_label, parent, false) as TextView)

    override fun getItemCount() = mLabels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val label = mLabels[position]
        holder.text.text = label
        // The listener is set on every bind, so a recycled view reports its current label; with no
        // listener set, taps do nothing.
        holder.text.setOnClickListener { mListener?.onClick(it, label) }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
