package com.teldafen.mobile.meipai.preview

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.preview.core.IMobileLiveFilterCore
import com.yymobile.core.ICoreManagerBase

/** The beauty (美颜) sheet: the beauty levels of IMobileLiveFilterCore, the current one marked. */
class MobileLiveFilterSelectComponent : DialogFragment() {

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
        inflater.inflate(R.layout.meipai_layout_filter_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val core = ICoreManagerBase.getCore(IMobileLiveFilterCore::class.java)
        val levels = view.findViewById<LinearLayout>(R.id.meipai_filter_levels)
        LEVELS.forEachIndexed { level, name ->
            levels.addView(TextView(context).apply {
                text = name
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    core.setBeautifyLevel(level)
                    mark(levels, level)
                }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        mark(levels, core.getBeautifyLevel())
    }

    private fun mark(levels: LinearLayout, level: Int) {
        for (i in 0 until levels.childCount) {
            levels.getChildAt(i).setBackgroundColor(if (i == level) Color.parseColor("#FF6756") else Color.TRANSPARENT)
        }
    }

    companion object {
        private val LEVELS = listOf("关闭", "轻度", "重度")

        fun newInstance() = MobileLiveFilterSelectComponent()
    }
}
