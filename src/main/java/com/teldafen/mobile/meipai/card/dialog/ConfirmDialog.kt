/*
 * Shows a small confirmation dialog with a title, a cancel label and an OK label, all passed as
 * arguments through instance(). Cancel only closes the dialog. OK first calls mICallBack and then
 * closes. The callback is a plain field rather than an argument, so the caller has to set it after
 * instance(), and it is not carried over if the fragment is recreated.
 */
package com.teldafen.mobile.meipai.card.dialog

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.teldafen.mobile.meipai.R

class ConfirmDialog : DialogFragment() {

    /**
     * Called when OK is tapped. If it is null, OK just closes the dialog.
     */
    var mICallBack: ICallBack? = null

    companion object {
        fun instance(title: String, cancel: String, ok: String): ConfirmDialog {
            val dialog = ConfirmDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("cancel", cancel)
            bundle.putString("ok", ok)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.meipai_dialog_full)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meipai_week_card_confirm, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window.setBackgroundDrawableResource(R.color.transparent)
        val density = Resources.getSystem().displayMetrics.density
        val width = 270f
        val height = 140f
        // Both sides are in dp and converted with the system density, so at density 3.0 the window
        // is 810 × 420 px.
        window.setLayout((width * density).toInt(), (height * density).toInt())
        window.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default value and the elvis operator give an empty string when the arguments or the
        // key are missing, so the text views never receive null.
        val title = arguments?.getString("title", "") ?: ""
        val cancel = arguments?.getString("cancel", "") ?: ""
        val ok = arguments?.getString("ok", "") ?: ""


        view.findViewById<TextView>(R.id.commonTitle).text = title
        view.findViewById<TextView>(R.id.commonCancel).text = cancel
        view.findViewById<TextView>(R.id.commonOk).text = ok

        view.findViewById<TextView>(R.id.commonCancel).setOnClickListener { dismissAllowingStateLoss() }
        // The callback runs before the dismiss, so the dialog is still attached while onOk
        // executes.
        view.findViewById<TextView>(R.id.commonOk).setOnClickListener {
            mICallBack?.onOk()
            dismissAllowingStateLoss()
        }

    }

    interface ICallBack {
        fun onOk()
    }

}
