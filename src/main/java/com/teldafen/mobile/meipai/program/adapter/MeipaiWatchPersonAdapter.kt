/*
 * Shows a list of viewers: one avatar row per caller entry, with a ranking badge, border color and
 * guard medal, then a tourist-count row and a person-times row. setData stores the entries and
 * appends those two rows. getItemViewType maps each entry's TypeOfWatchList to an int view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the entry at
 * the same position. setPersonTimes only redraws the last row, so it relies on setData having put
 * PERSON_TIMES last.
 */
package com.teldafen.mobile.meipai.program.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.teldafen.mobile.meipai.program.entity.TypeOfWatchList
import com.teldafen.mobile.meipai.program.entity.WatchPersonEntity
import com.yy.mobile.image.CircleCompatImageView
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase

import io.reactivex.android.schedulers.AndroidSchedulers

class MeipaiWatchPersonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's entries followed by the TOURIST and the trailing PERSON_TIMES rows added in setData.
     */
    private val mDataList = ArrayList<WatchPersonEntity>()
    /**
     * Set from the parent in every onCreateViewHolder call, so it is present before any holder is
     * bound; used only to read display metrics for the avatar border.
     */
    private var mContext: Context? = null
    /**
     * Stays "0" until setPersonTimes is called; it is read only when the PERSON_TIMES row is
     * bound.
     */
    private var mPersonTimes = "0"

    /**
     * viewType comes from getItemViewType; any unknown value falls back to the normal avatar
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        return when (viewType) {
            NORMAL -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_watch_person, parent, false)
                WatchPersonViewHolder(root)
            }
            TOURIST -> {
                val root =
                    LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_watch_person_footer_tourist, parent, false)
                TouristViewHolder(root)
            }
            CURRENT_WATCH -> {
                val root =
                    LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_watch_person_footer_current_online, parent, false)
                CurrentWatchViewHolder(root)
            }
            PERSON_TIMES -> {
                val root =
                    LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_watch_person_footer_person_times, parent, false)
                PersonTimesViewHolder(root)
            }
            else -> {
                val root =
                    LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_watch_person, parent, false)
                WatchPersonViewHolder(root)
            }
        }
    }

    /**
     * Exhaustive over the enum, so every entry maps to exactly one of the companion's view-type
     * ids.
     */
    override fun getItemViewType(position: Int): Int {
        val data = mDataList[position]
        return when (data.type) {
            TypeOfWatchList.NORMAL -> {
                NORMAL
            }
            TypeOfWatchList.TOURIST -> {
                TOURIST
            }
            TypeOfWatchList.CURRENT_WATCH -> {
                CURRENT_WATCH
            }
            TypeOfWatchList.PERSON_TIMES -> {
                PERSON_TIMES
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Each branch casts the holder by data.type; this is sound only because getItemViewType
     * derived the holder's type from the same entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDataList[position]
        when (data.type) {
            TypeOfWatchList.NORMAL -> {
                holder as WatchPersonViewHolder
                Glide.with(holder.mImgWatchPerson.context).load(data.image)
                    .apply(RequestOptions().placeholder(R.drawable.meipai_default_avatar_small))
                    .into(holder.mImgWatchPerson)
                holder.mImgWatchPerson.setOnClickListener {
                }

                // 0.5dp is converted to pixels and truncated by toInt: at density 3.0 it gives
                // 1.5, so 1px; at density 1.0 it gives 0.5, so 0px and no border.
                val displayMetrics = mContext?.resources?.displayMetrics
                holder.mImgWatchPerson.setBorderWidth(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics).toInt()
                )
                // Ranks 1 to 3 each get their own border color and badge icon. Every other value
                // gets a white border and a hidden badge. The reset matters because recycled
                // holders keep the previous row's badge otherwise.
                when (data.consumeTop) {
                    1 -> {
                        holder.mImgWatchPerson.setBorderColor(Color.parseColor("#FFC62E"))
                        holder.mRakingImg.visibility = View.VISIBLE
                        holder.mRakingImg.setImageResource(R.drawable.meipai_icon_live_one)
                    }
                    2 -> {
                        holder.mImgWatchPerson.setBorderColor(Color.parseColor("#DADBDB"))
                        holder.mRakingImg.visibility = View.VISIBLE
                        holder.mRakingImg.setImageResource(R.drawable.meipai_icon_live_two)
                    }
                    3 -> {
                        holder.mImgWatchPerson.setBorderColor(Color.parseColor("#D09B6F"))
                        holder.mRakingImg.visibility = View.VISIBLE
                        holder.mRakingImg.setImageResource(R.drawable.meipai_icon_live_three)
                    }
                    else -> {
                        holder.mImgWatchPerson.setBorderColor(Color.parseColor("#ffffff"))
                        holder.mRakingImg.visibility = View.GONE
                    }
                }
                // Guard types 1 and 2 show different medal icons; 0 and any other value hide the
                // medal, again so a recycled holder does not keep a stale one.
                when (data.guardType) {
                    1 -> {
                        holder.mImgMedal.visibility = View.VISIBLE
                        holder.mImgMedal.setImageResource(R.drawable.meipai_guadian_image_icon_blue_normal)
                    }
                    2 -> {
                        holder.mImgMedal.visibility = View.VISIBLE
                        holder.mImgMedal.setImageResource(R.drawable.meipai_guadian_image_icon_red_normal)
                    }
                    0 -> {
                        holder.mImgMedal.visibility = View.GONE
                    }
                    else -> {
                        holder.mImgMedal.visibility = View.GONE
                    }
                }
            }
            TypeOfWatchList.TOURIST -> {
                holder as TouristViewHolder
                val channelLinkCore = ICoreManagerBase.getChannelLinkCore()
                val onlineNum = channelLinkCore.channelTotalOnlineCount
                // Normal viewers outside the top three of the consume ranking
                val touristNum = mDataList.count {
                    TypeOfWatchList.NORMAL == it.type && (1 > it.consumeTop || 3 < it.consumeTop)
                }
                MLog.info(TAG, "-- onBindViewHolder online num: $onlineNum, touristNum = $touristNum")

                // Shows the larger of the local count and the channel's online count minus one,
                // floored at zero. For example, online 10 and touristNum 4 gives max(4, 9) = 9;
                // online 0 and touristNum 0 gives max(0, -1) = -1, shown as 0.
                holder.mTxtTouristNum.text = "${maxOf(0, maxOf(touristNum, onlineNum - 1))}"
                // A video-info query is started each time this row is bound; success is observed
                // on the main thread and does nothing here, and errors go to the RxUtils consumer
                // tagged with TAG.
                MPVideoInfoMgr.queryCurrentVideoInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                        }, RxUtils.errorConsumer(TAG))
            }
            TypeOfWatchList.PERSON_TIMES -> {
                holder as PersonTimesViewHolder
                // getString already substitutes mPersonTimes into the resource's format, and the
                // result is passed to String.format with no arguments.
                holder.tvPersonTimes.text = String.format(
                    holder.tvPersonTimes.context.getString(R.string.meipai_live_person_times_format, mPersonTimes)
                )
            }
            // Nothing to bind; setData never adds this type, so such rows appear only if the
            // caller's list contains them.
            TypeOfWatchList.CURRENT_WATCH -> {
            }
        }
    }

    /**
     * Replaces the whole list, so an empty input still yields the two trailing rows. TOURIST is
     * appended before PERSON_TIMES, keeping PERSON_TIMES at the last position that setPersonTimes
     * refreshes.
     */
    fun setData(list: List<WatchPersonEntity>) {
        MLog.info(TAG, "-- setData list = $list")
        mDataList.clear()
        mDataList.addAll(list)
        mDataList.add(WatchPersonEntity(TypeOfWatchList.TOURIST, "", 0L, 0, 0))
        mDataList.add(WatchPersonEntity(TypeOfWatchList.PERSON_TIMES, "", 0L, 0, 0))
        notifyDataSetChanged()
    }

    /**
     * Only the last row is refreshed, which after setData is the PERSON_TIMES row; the stored
     * value is also used by any later full rebind.
     */
    fun setPersonTimes(personTimes: String) {
        mPersonTimes = personTimes
        notifyItemChanged(itemCount - 1)
    }

    inner class WatchPersonViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        /**
         * Must be a CircleCompatImageView, because binding sets its border width and color.
         */
        val mImgWatchPerson: CircleCompatImageView = root.findViewById(R.id.mImgWatchPerson)
        val mRakingImg: ImageView = root.findViewById(R.id.img_ranking)
        val mImgMedal: ImageView = root.findViewById(R.id.img_medal)
    }

    inner class TouristViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val mTxtTouristNum: TextView = root.findViewById(R.id.mTxtTouristNum)
    }

    inner class CurrentWatchViewHolder(root: View) : RecyclerView.ViewHolder(root)

    inner class PersonTimesViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val tvPersonTimes: TextView = root.findViewById(R.id.tv_person_times)
    }

    /**
     * TAG labels this adapter's log lines and the Rx error consumer.
     */
    companion object {
        const val TAG = "MeipaiWatchPersonAdapter"

        /**
         * Distinct ids returned by getItemViewType and switched on in onCreateViewHolder; each
         * value only has to differ from the others.
         */
        const val NORMAL = 273
        const val TOURIST = 274
        const val CURRENT_WATCH = 275
        const val PERSON_TIMES = 276

    }

}
