/*
 * Binds one row of a fans-club ranking list to its views. The constructor looks up the child views
 * once, and fillData writes a FansItemBean into them. Ranks 1 to 3 show a medal image and hide the
 * rank number, and every other rank shows the number as text. Because fillData resets visibility
 * and text on each call, the same holder can be filled again with another bean.
 */
package com.teldafen.mobile.meipai.fansclub.common

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.bean.FansItemBean
import com.teldafen.mobile.meipai.pk.utils.AvatarRoundUtil

class FansListItemView(view: View) {
    var rootView: View
    private var mRank: TextView? = null
    private var mName: TextView? = null

    private var mClubLevel: TextView? = null
    private var mClubName: TextView? = null
    private var mFansClubIntimacy: TextView? = null
    private var mAvatar: ImageView? = null
    private var imageFansHighMark: ImageView? = null
    private var context: Context

    init {
        // Runs before context and rootView are assigned, which is safe because it only uses the
        // view argument.
        initView(view)
        context = view.context
        rootView = view
    }

    private fun initView(view: View) {
        mRank = view.findViewById<TextView>(R.id.text_rank)
        mName = view.findViewById<TextView>(R.id.text_name)
        mAvatar = view.findViewById<ImageView>(R.id.image_avatar)
        mClubLevel = view.findViewById<TextView>(R.id.text_club_level)
        mClubName = view.findViewById<TextView>(R.id.text_club_name)
        mFansClubIntimacy = view.findViewById<TextView>(R.id.item_fans_club_intimacy)
        imageFansHighMark = view.findViewById<ImageView>(R.id.image_fans_high_mark)
    }

    /**
     * A null bean returns at once and leaves the row's previous content unchanged. name is written
     * as the club name, so every row filled with the same name shows the same club.
     */
    fun fillData(userBean: FansItemBean?, name: String) {
        if (userBean == null) {
            return
        }
        // Both views are reset first, so no branch below inherits state from a previous fill.
        mRank?.visibility = View.GONE
        imageFansHighMark?.visibility = View.GONE

        // For example, rank 2 shows the second-rank image with the number hidden, while rank 4 (or
        // 0) shows "4" (or "0") as text with the image hidden.
        if (userBean.rank == 1) {
            imageFansHighMark?.visibility = View.VISIBLE
            imageFansHighMark?.setImageResource(R.drawable.meipai_live_fans_club_frist_rank)
            mRank?.visibility = View.GONE
        } else if (userBean.rank == 2) {
            imageFansHighMark?.visibility = View.VISIBLE
            imageFansHighMark?.setImageResource(R.drawable.meipai_live_fans_club_second_rank)
            mRank?.visibility = View.GONE
        } else if (userBean.rank == 3) {
            imageFansHighMark?.visibility = View.VISIBLE
            imageFansHighMark?.setImageResource(R.drawable.meipai_live_fans_club_thrid_rank)
            mRank?.visibility = View.GONE
        } else {
            imageFansHighMark?.visibility = View.GONE
            mRank?.visibility = View.VISIBLE
            mRank?.text = userBean.rank.toString()
        }

        mName?.text = userBean.name
        mClubLevel?.text = userBean.level.toString()
        mClubName?.text = name
        // For example, intimacy 30 gives "+30亲密度".
        mFansClubIntimacy?.text = "+" + userBean.intimacy + "亲密度"
        // The avatar is cropped to a circle, with the rounded default avatar shown while loading.
        // Throws if the layout has no image_avatar.
        Glide.with(context).load(userBean.avatar)
                .apply(RequestOptions.circleCropTransform().placeholder(AvatarRoundUtil.getRoundAvatar(context, R.drawable.meipai_live_circle_icon_avatar_middle)))
                .into(mAvatar!!)
    }

    companion object {
        const val TAG = "FansListItemView"
    }

}
