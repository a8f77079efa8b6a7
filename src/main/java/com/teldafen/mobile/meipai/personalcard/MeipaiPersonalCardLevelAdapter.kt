/*
 * Lists the personal card's level blocks. The card fills dataList with LevelBlockData and notifies
 * the adapter. Each bound row shows its text. On a tap, the row fetches the current top-mic user's
 * chat info, cache first, and hands it with the row's position to AnchorInfoConsumer.
 * openFansClubDialogAndClosePersonCard posts the fans-club open event and closes the owning card.
 */
package com.teldafen.mobile.meipai.personalcard

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenDialogEvent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.RxBus
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.functions.Consumer

/**
 * The level blocks of the personal card. A tap on a block fetches the anchor's info; the block whose
 * backGroundIcon is "true" then opens the anchor's fans club and closes the card (AnchorInfoConsumer).
 */
class MeipaiPersonalCardLevelAdapter(private val card: DialogFragment) :
    RecyclerView.Adapter<MeipaiPersonalCardLevelAdapter.ViewHolder>() {

    /**
     * Typed Any, but onBindViewHolder casts every entry to LevelBlockData, so only those may be
     * added.
     */
    val dataList = mutableListOf<Any>()

    /**
     * The item layout's root must be a TextView; the ViewHolder keeps it as text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_personal_card_level, parent, false) as TextView)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = (dataList[position] as LevelBlockData).text
        holder.itemView.setOnClickListener {
            MeiPaiUserInfoCore.requestChatUserInfo(ICoreManagerBase.getChannelLinkCore().currentTopMicId,
                MeiPaiUserInfoCore.CacheStrategy.CacheFirst)
                .subscribe(AnchorInfoConsumer(this, position), Consumer { MLog.info(TAG, "$it") })
        }
    }

    fun openFansClubDialogAndClosePersonCard(extendMap: Map<String, Any>) {
        RxBus.getDefault().post(FansClubOpenDialogEvent(true, extendMap))
        // The event is posted first, so the fans-club dialog is requested before the card closes.
        card.dismissAllowingStateLoss()
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** backGroundIcon "true" marks the fans-club block. */
    class LevelBlockData(val text: String, val backGroundIcon: String? = null)

    companion object {
        private const val TAG = "MeipaiPersonalCardLevelAdapter"
    }
}
