/*
 * Single-button notice dialog built on MeipaiBaseDialog. Its companion factories store the texts
 * in the arguments and the listener on the instance. The view is filled in onViewCreated from the
 * base fields, and the ok button always reports to the listener and then dismisses. viewIsCreated
 * is set when the view is inflated and cleared on dismiss, and showWithSafe adds the dialog
 * through a transaction that tolerates lost state.
 */
package com.teldafen.mobile.meipai.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.ui.utils.dialog.OkDialogListener

class MeipaiOkDialog : MeipaiBaseDialog(){
    /**
     * Public flag set in onCreateView and reset in onDismiss, so it reads true from the first
     * inflation until the dialog is dismissed.
     */
    var viewIsCreated = false

    private var oklistener : OkDialogListener? = null

    companion object {

        const val TAG = "MeipaiOkDialog"

       /**
        * The cancel label and the cancelable flag are never set here, so the base defaults apply;
        * only outside-touch cancel is chosen by the caller.
        */
       fun create(title: String, message: String, okLabel: String, outSideCancelable: Boolean, listener : OkDialogListener? = null): MeipaiOkDialog {
            val dialog = MeipaiOkDialog()
            val args = Bundle()
            args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
            args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
            args.putString(MeipaiBaseDialog.OK_CANCEL_OK_LABEL, okLabel)
            args.putBoolean(MeipaiBaseDialog.OK_CANCEL_OUTSIDE_CANCELABLE, outSideCancelable)
            dialog.arguments = args
            dialog.oklistener = listener
            return dialog
        }

       fun create(title: String, message: String, okLabel: String, listener : OkDialogListener? = null): MeipaiOkDialog {
           val dialog = MeipaiOkDialog()
           val args = Bundle()
           args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
           args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
           args.putString(MeipaiBaseDialog.OK_CANCEL_OK_LABEL, okLabel)
           dialog.arguments = args
           dialog.oklistener = listener
           return dialog
       }

       /**
        * With no okLabel given, the button shows the base default ok label, and outside touches
        * cancel the dialog.
        */
       fun create(title: String, message: String, listener : OkDialogListener? = null): MeipaiOkDialog {
            val dialog = MeipaiOkDialog()
            val args = Bundle()
            args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
            args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
            dialog.arguments = args
            dialog.oklistener = listener
            return dialog
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewIsCreated = true
        rootView = inflater.inflate(R.layout.meipai_layout_ok_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.ok_dialog_btn_ok).apply {
            text = okLabel
            // This ignores dismissAfterClickLabel and always dismisses after onOk, even when no
            // listener is set.
            setOnClickListener {
                oklistener?.onOk()
                dismiss()
            }
        }

        if (title.isEmpty()) {
            view.findViewById<TextView>(R.id.ok_dialog_title).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.ok_dialog_title).text = title
        }

        view.findViewById<TextView>(R.id.ok_dialog_message).text = message

    }

    /**
     * A null manager makes this do nothing. commitAllowingStateLoss lets the add go through even
     * after the host has saved its state, but then the dialog is not part of that saved state and
     * is not restored from it.
     */
    fun showWithSafe(manager: FragmentManager?, tag:String?){
        manager?.beginTransaction()?.let {
            it.add(this, tag)
            it.commitAllowingStateLoss()
        }
    }

    /**
     * Clearing the flag after the base dismiss handling marks the view as gone for code that
     * checks viewIsCreated.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        viewIsCreated=false
    }



}
