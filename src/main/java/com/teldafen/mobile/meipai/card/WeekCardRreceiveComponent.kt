/*
 * Shows the gifts just received in a centred dialog. The gift list reaches the fragment only
 * through its arguments: instance() stores it, and onViewCreated reads it back and binds it to a
 * GiftAdapter in a grid. onCreateDialog sizes the window separately from the view inflated in
 * onCreateView. The dialog closes itself when the list is missing or empty, and it also closes
 * when the OK button is tapped.
 */
package com.teldafen.mobile.meipai.card

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.card.core.bean.WeekCardGiftInfo
import java.io.Serializable

class WeekCardRreceiveComponent : RxDialogFragment() {

    companion object {
        /**
         * Puts the list under the key "list", which is the same key onViewCreated reads back.
         */
        fun instance(giftList: List<WeekCardGiftInfo>): WeekCardRreceiveComponent {
            val dialog = WeekCardRreceiveComponent()
            val bundle = Bundle()
            bundle.putSerializable("list", giftList as Serializable?)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.meipai_dialog_full)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meipai_week_card_receive_layout, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window.setBackgroundDrawableResource(R.color.transparent)
        // The width is set in dp and turned into pixels with the system density, so at density 2.0
        // the window is 270 × 2 = 540 px wide. The height follows the content.
        val density = Resources.getSystem().displayMetrics.density
        val width = 270f
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setLayout((width * density).toInt(), height)
        window.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast yields null when the arguments or the "list" entry are absent, so that
        // case goes to the dismiss branch below.
        val list: List<WeekCardGiftInfo>? = arguments?.getSerializable("list") as? List<WeekCardGiftInfo>
        if (list != null && !list.isEmpty()) {
            // Only the first gift's type is checked. When it is 2, the first description uses that
            // gift's name and the second description is hidden.
            if (list[0].type == 2) {
                view.findViewById<TextView>(R.id.text_description_1)
                        .setText("您已获得" + list[0].name + "座驾，记得每天来领取神秘礼物哦!")
                view.findViewById<TextView>(R.id.text_description_2).setVisibility(View.GONE)
            }
            // One column for a single gift and three columns for two or more, so a lone gift is
            // not pushed to one side of a three-wide grid.
            var grid = 1
            if (list.size > 1) grid = 3

            view.findViewById<RecyclerView>(R.id.gridReceive).layoutManager = GridLayoutManager(context, grid)
            val adapter = GiftAdapter()
            adapter.setDataSource(list, true)
            view.findViewById<RecyclerView>(R.id.gridReceive).adapter = adapter
        } else {
            // dismissAllowingStateLoss avoids an exception if the state has already been saved.
            dismissAllowingStateLoss()
        }

        view.findViewById<Button>(R.id.button_ok).setOnClickListener { dismissAllowingStateLoss() }
    }
}
