/*
 * Confirm dialog with an ok and a cancel button, built on MeipaiBaseDialog. The companion
 * factories pack texts and flags into the arguments bundle, which the base class reads in
 * onCreate, and store the listener directly on the instance. onCreateView inflates the layout.
 * onViewCreated then fills in the labels, title and message from the base fields and sends each
 * click to the listener before an optional dismiss.
 */
package com.teldafen.mobile.meipai.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener

open class MeipaiOkCancelDialog : MeipaiBaseDialog() {
    /**
     * The listener is held only in this field and is not put in the arguments. While it is null,
     * clicks still dismiss but report nothing.
     */
    private var listener : OkCancelDialogListener? = null

    companion object {
        const val TAG = "MeipaiOkCancelDialog"

        /**
         * JvmOverloads gives Java callers a variant without the last parameter, which defaults to
         * true, so both buttons dismiss the dialog.
         */
        @JvmOverloads
        fun create(title: String, message: String, okLabel: String, cancelLabel: String, cancelable: Boolean, outSideCancelable: Boolean, listener : OkCancelDialogListener, dismissAfterClickLabel: Boolean = true): MeipaiOkCancelDialog {
            val dialog = MeipaiOkCancelDialog()
            val args = Bundle()
            args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
            args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
            args.putString(MeipaiBaseDialog.OK_CANCEL_OK_LABEL, okLabel)
            args.putString(MeipaiBaseDialog.OK_CANCEL_CANCEL_LABEL, cancelLabel)
            args.putBoolean(MeipaiBaseDialog.OK_CANCEL_CANCELABLE, cancelable)
            args.putBoolean(MeipaiBaseDialog.OK_CANCEL_OUTSIDE_CANCELABLE, outSideCancelable)
            args.putBoolean(MeipaiBaseDialog.OK_CANCEL_DISMISS_AFTER_LABEL, dismissAfterClickLabel)
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }

        /**
         * Keys left out here take the base defaults in onCreate: cancelable, outside-cancelable
         * and dismiss-after-click all become true.
         */
        fun create(title: String, message: String, okLabel: String, cancelLabel: String, listener : OkCancelDialogListener): MeipaiOkCancelDialog {
            val dialog = MeipaiOkCancelDialog()
            val args = Bundle()
            args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
            args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
            args.putString(MeipaiBaseDialog.OK_CANCEL_OK_LABEL, okLabel)
            args.putString(MeipaiBaseDialog.OK_CANCEL_CANCEL_LABEL, cancelLabel)
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }
        /**
         * Only the title and message are set, so both buttons show the base default labels and
         * every flag is true.
         */
        fun create(title: String, message: String, listener : OkCancelDialogListener): MeipaiOkCancelDialog {
            val dialog = MeipaiOkCancelDialog()
            val args = Bundle()
            args.putString(MeipaiBaseDialog.OK_CANCEL_TITLE, title)
            args.putString(MeipaiBaseDialog.OK_CANCEL_MESSAGE, message)
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.meipai_layout_okcancel_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener runs first, so the dialog is still showing during onOk; when
        // dismissAfterClickLabel is false, the caller has to dismiss it.
        view.findViewById<TextView>(R.id.btn_ok).apply {
            text = okLabel
            setOnClickListener {
                listener?.onOk()
                if (dismissAfterClickLabel) dismiss()
            }
        }
        view.findViewById<TextView>(R.id.btn_cancel).apply {
            text = cancelLabel
            setOnClickListener {
                listener?.onCancel()
                if (dismissAfterClickLabel) dismiss()
            }
        }
        // An empty title, which the base uses when none was passed, removes the title view from
        // the layout instead of leaving a blank line.
        if (title.isEmpty()) {
            view.findViewById<View>(R.id.title).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.title).text = title
        }
        // The message view is always shown, even when the message is empty.
        view.findViewById<TextView>(R.id.message).text = message
    }
}
