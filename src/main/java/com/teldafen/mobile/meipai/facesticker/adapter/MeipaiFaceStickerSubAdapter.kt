/*
 * Backs a list of face stickers in which row 0 is a fixed "clear effect" cell and every later row
 * shows one sticker config. The adapter shares a MeipaiFaceStickerViewModel with its hosting
 * activity. That view model's mCurrentSticker string marks the selection: an empty string selects
 * the clear cell, and otherwise it holds a sticker id. Tapping a sticker row calls
 * AIFileDownloadHelper.downloadStickerFile. When the response listener fires, the sticker is
 * recorded with a use time in the "stickerList" preference and becomes selected. Success and error
 * both rebind every row. Until setData is called, only the clear cell is shown.
 */
package com.teldafen.mobile.meipai.facesticker.adapter

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.config.data.MPEmotionFilterConfigV2
import com.teldafen.mobile.meipai.facesticker.entity.MeipaiStickerStoreInfo
import com.teldafen.mobile.meipai.facesticker.view_model.MeipaiFaceStickerViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.teldafen.mobile.meipai.preview.core.LevelOfEffect
import com.teldafen.mobile.meipai.preview.utils.AIFileDownloadHelper
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.yy.mobile.http.ProgressListener
import com.yy.mobile.http.ResponseErrorListener
import com.yy.mobile.http.ResponseListener
import com.yy.mobile.util.FP
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase

/**
 * mContext must be a FragmentActivity, because the cast in init throws for any other value,
 * including null.
 */
class MeipaiFaceStickerSubAdapter(val mContext: Context?) : RecyclerView.Adapter<MeipaiFaceStickerSubAdapter.StickerViewHolder>() {

    companion object {
        const val TAG = "MeipaiFaceStickerSubAdapter"
    }

    /**
     * Holds only sticker configs, so adapter position p maps to mData[p - 1].
     */
    private var mData: MutableList<MPEmotionFilterConfigV2> = mutableListOf()

    private var mViewModel: MeipaiFaceStickerViewModel? = null


    /**
     * Scoping the view model to the activity returns the same instance to anything else that asks
     * that activity with this factory. That shared instance is how the selection state is shared.
     */
    init {
        val factory = InjectorUtils.provideMeipaiFaceStickerViewModelFactory()
        mViewModel = ViewModelProviders.of(mContext as FragmentActivity, factory).get(MeipaiFaceStickerViewModel::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_face_sticker_sub, parent, false)
        return StickerViewHolder(root)
    }

    override fun getItemCount(): Int {
        // The extra 1 is the clear cell, so an empty list still yields a count of 1.
        return mData.size + 1
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        if (position == 0) {
            holder.mImgStickerFaceClean.visibility = View.VISIBLE
            holder.mImgStickerFaceClean.setImageResource(R.drawable.meipai_sticker_face_cancel)

            holder.mImgStickerFaceChoose.visibility = View.GONE
            holder.mImgStickerFaceDownload.visibility = View.GONE
            holder.mImgStickerFace.visibility = View.GONE
            holder.mViewBg.visibility = View.GONE
            // A null selection leaves the mark hidden, since it was set to GONE above. Only the
            // empty string, written by tapping this cell, shows it.
            if (mViewModel?.mCurrentSticker != null) {
                if (mViewModel?.mCurrentSticker == "") {
                    holder.mImgStickerFaceChoose.visibility = View.VISIBLE
                } else {
                    holder.mImgStickerFaceChoose.visibility = View.GONE
                }
            }

            // Clears the effect at LevelOfEffect.LOW and selects this cell. The full rebind is
            // needed so the previously chosen sticker row drops its mark.
            holder.mRoot.setOnClickListener {
                (ICoreManagerBase.getCore(IStickerFilterCore::class.java)!!).cleanEffect(LevelOfEffect.LOW)
                mViewModel?.mCurrentSticker = ""
                notifyDataSetChanged()
            }

        } else {
            // Position 1 reads mData[0].
            val data = mData[position - 1]
            MLog.info(TAG, "-- onBindViewHolder image = ${data.image}")
            holder.mImgStickerFaceClean.visibility = View.GONE
            holder.mImgStickerFace.visibility = View.VISIBLE
            Glide.with(holder.mImgStickerFace.context).load(data.image).into(holder.mImgStickerFace)

            // Chooses one of three looks: when downloaded, there is no overlay. While downloading,
            // an overlay shows with a spinning loading icon. Otherwise an overlay shows with the
            // download icon.
            val isDownloaded = AIFileDownloadHelper.isReadyDownload(data.id)

            if (mViewModel?.mCurrentSticker != null) {
                // Ids are compared as strings, so id 42 matches a selection of "42".
                if (mViewModel?.mCurrentSticker == data.id.toString()) {
                    holder.mImgStickerFaceChoose.visibility = View.VISIBLE
                } else {
                    holder.mImgStickerFaceChoose.visibility = View.GONE
                }
            }

            if (isDownloaded) {
                holder.mImgStickerFaceDownload.visibility = View.GONE
                holder.mViewBg.visibility = View.GONE
            } else {
                if (AIFileDownloadHelper.isDownloading(data.id)) {
                    holder.mImgStickerFaceDownload.visibility = View.VISIBLE
                    holder.mViewBg.visibility = View.VISIBLE
                    setLoadingAnim(holder.mImgStickerFaceDownload)
                } else {
                    holder.mImgStickerFaceDownload.visibility = View.VISIBLE
                    holder.mViewBg.visibility = View.VISIBLE
                    // A recycled holder may still carry the rotation started by setLoadingAnim, so
                    // it is stopped before the static download icon is set.
                    holder.mImgStickerFaceDownload.clearAnimation()
                    holder.mImgStickerFaceDownload.setImageResource(R.drawable.meipai_sticker_download)
                }
            }

            holder.mRoot.setOnClickListener {
                // The click calls the helper whatever isDownloaded says. Saving and selecting
                // happen only in the response callback.
                AIFileDownloadHelper.downloadStickerFile(data.stickerFile, data.id,
                        ResponseListener<String> {
                            // Download finished: remember the sticker and mark it as selected
                            saveSticker(data)
                            mViewModel?.mCurrentSticker = data.id.toString()
                            notifyDataSetChanged()
                        },
                        ResponseErrorListener { error ->
                            MLog.error(TAG, "-- downloadStickerFile error = $error")
                            // Rebinding lets the row read the helper's state again, so the overlay
                            // and icon reflect whatever state the helper now reports.
                            notifyDataSetChanged()
                        },
                        ProgressListener {
                            // Progress only keeps the overlay visible; the icon stays as binding
                            // left it.
                            holder.mImgStickerFaceDownload.visibility = View.VISIBLE
                            holder.mViewBg.visibility = View.VISIBLE
                        })
            }

        }
    }

    /**
     * Reads the JSON list stored under "stickerList" and refreshes or appends this sticker's use
     * time, then writes the whole list back. If parsing throws, the error is logged and stickers
     * stays empty. In that case the stored list is replaced by one holding only this sticker.
     */
    internal fun saveSticker(info: MPEmotionFilterConfigV2) {
        MLog.info(TAG, "-- saveSticker info = $info")
        var stickers = mutableListOf<MeipaiStickerStoreInfo>()

        var isContainThisSticker = false
        if (!FP.empty(CommonPref.instance().get("stickerList"))) {

            try {
                stickers = JsonParser.parseJsonList(CommonPref.instance().get("stickerList"), MeipaiStickerStoreInfo::class.java)

            } catch (e: Exception) {
                MLog.error(TAG, "-- saveSticker error msg: ${e.message}")
            }

            // Every entry with a matching id gets the same timestamp, and no new entry is appended
            // for it.
            for (s in stickers) {
                if (s.id == info.id) {
                    s.useTimeStamp = System.currentTimeMillis()
                    isContainThisSticker = true
                }
            }
        }

        // A new entry pairs the config id with the current time.
        if (!isContainThisSticker) {
            stickers.add(MeipaiStickerStoreInfo(info.id, System.currentTimeMillis()))
        }
        MLog.info(TAG, "-- saveSticker stickers = $stickers")
        CommonPref.instance().putString("stickerList", JsonParser.toJson(stickers))
    }

    /**
     * A null argument is ignored and keeps the current rows. Otherwise the contents are replaced
     * and sorted by id, highest first: ids 3, 10, 7 become 10, 7, 3.
     */
    fun setData(data: MutableList<MPEmotionFilterConfigV2>?) {
        MLog.info(TAG, "-- setData data = $data")
        if (data != null) {
            mData.clear()
            mData.addAll(data)

            if (mData.size > 1) {
                mData.sortByDescending { it.id }
            }

            notifyDataSetChanged()
        }
    }

    /**
     * The views are looked up once per inflated item. mImgStickerFaceDownload shows both the
     * download icon and the loading icon.
     */
    inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImgStickerFace: ImageView = itemView.findViewById(R.id.img_sticker_face)
        var mImgStickerFaceClean: ImageView = itemView.findViewById(R.id.img_sticker_face_clean)
        var mImgStickerFaceChoose: ImageView = itemView.findViewById(R.id.img_sticker_face_choose)
        var mImgStickerFaceDownload: ImageView = itemView.findViewById(R.id.face_sticker_item_status)
        var mRoot: ConstraintLayout = itemView.findViewById(R.id.root)
        var mViewBg: View = itemView.findViewById(R.id.view_bg)

    }

    /**
     * Sets the first downloading frame and spins it. Each bind of a row that is still downloading
     * calls this again, which restarts the animation.
     */
    internal fun setLoadingAnim(view: ImageView) {
        // 加载圆环旋转动画
        val rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.meipai_sticker_loading_animation)
        rotateAnim.interpolator = LinearInterpolator()//匀速

        view.setImageDrawable(mContext?.resources?.getDrawable(R.drawable.meipai_lr_sticker_downloading_1))
        view.startAnimation(rotateAnim)
    }

}
