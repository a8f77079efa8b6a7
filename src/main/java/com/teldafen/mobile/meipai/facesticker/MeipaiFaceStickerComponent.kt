package com.teldafen.mobile.meipai.facesticker

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.config.data.MPEmotionFilterConfigV2
import com.teldafen.mobile.meipai.facesticker.adapter.MeipaiFaceStickerSubAdapter
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The anchor's face-sticker sheet: the stickers of the sticker config, asked of the server. */
class MeipaiFaceStickerComponent : DialogFragment() {

    class StickerConfigReq

    /** [config] is the JSON list of MPEmotionFilterConfigV2. */
    class StickerConfigResp(val config: String)

    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, 16973834)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.meipai_layout_face_sticker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = MeipaiFaceStickerSubAdapter(activity)
        view.findViewById<RecyclerView>(R.id.meipai_face_sticker_list).apply {
            layoutManager = GridLayoutManager(context, 5)
            this.adapter = adapter
        }
        request = ICoreManagerBase.getEntCore().sendAsSingle(StickerConfigResp::class.java, StickerConfigReq())
            .map { JsonParser.parseJsonList(it.config, MPEmotionFilterConfigV2::class.java) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.setData(it) }, { MLog.error(TAG, "sticker config error: $it") })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        request?.dispose()
    }

    companion object {
        private const val TAG = "MeipaiFaceStickerComponent"

        fun instance() = MeipaiFaceStickerComponent()
    }
}
