/*
 * Base for the module's modal dialogs: it reads the title, message, button labels and three
 * behaviour flags from the fragment arguments in onCreate, then applies those flags and a fixed
 * window look in onCreateDialog. Subclasses inflate their own view and read the protected fields,
 * which hold the defaults below until onCreate replaces them. The fragment runs onCreate before
 * onCreateDialog, so canCancel and outSideCancelable are already filled in when the dialog is
 * built.
 */
package com.teldafen.mobile.meipai.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.teldafen.mobile.meipai.R
import com.yy.mobile.mvp.MvpDialogFragment
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.util.ResolutionUtils

abstract class MeipaiBaseDialog:MvpDialogFragment <MvpPresenter<MvpView>, MvpView>(){
    protected var title: String = ""
    protected var message: String = ""
    protected var okLabel: String = "确认"
    protected var cancelLabel: String = "取消"
    protected var rootView: View? = null
    protected var canCancel: Boolean = true
    protected var outSideCancelable: Boolean = true
    /**
     * When true, MeipaiOkCancelDialog dismisses after either button click; MeipaiOkDialog
     * dismisses on ok whatever this holds.
     */
    protected var dismissAfterClickLabel: Boolean = true

    companion object {
        const val TAG = "MeipaiBaseDialog"

        /**
         * Argument keys shared by the factories of both subclasses; any key a factory leaves out
         * falls back to the defaults in onCreate.
         */
        const val OK_CANCEL_TITLE = "OK_CANCEL_TITLE"
        const val OK_CANCEL_MESSAGE = "OK_CANCEL_MESSAGE"
        const val OK_CANCEL_OK_LABEL = "OK_CANCEL_OK_LABEL"
        const val OK_CANCEL_CANCEL_LABEL = "OK_CANCEL_CANCEL_LABEL"
        const val OK_CANCEL_CANCELABLE = "OK_CANCEL_CANCELABLE"
        const val OK_CANCEL_OUTSIDE_CANCELABLE = "OK_CANCEL_OUTSIDE_CANCELABLE"
        const val OK_CANCEL_DISMISS_AFTER_LABEL = "OK_CANCEL_DISMISS_AFTER_LABEL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        title = arguments?.getString(OK_CANCEL_TITLE) ?: ""
        message = arguments?.getString(OK_CANCEL_MESSAGE) ?: ""
        okLabel = arguments?.getString(OK_CANCEL_OK_LABEL) ?: "确认"
        cancelLabel = arguments?.getString(OK_CANCEL_CANCEL_LABEL) ?: "取消"
        // A missing key yields true through getBoolean's default value, and the elvis fallback
        // covers a null arguments bundle.
        canCancel = arguments?.getBoolean(OK_CANCEL_CANCELABLE, true) ?: true
        outSideCancelable = arguments?.getBoolean(OK_CANCEL_OUTSIDE_CANCELABLE, true) ?: true
        dismissAfterClickLabel = arguments?.getBoolean(OK_CANCEL_DISMISS_AFTER_LABEL, true) ?: true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(canCancel)
        dialog.setCanceledOnTouchOutside(outSideCancelable)
        if (!canCancel) {
            // Swallow the back key so a non-cancelable dialog stays open
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        // A window feature must be requested before the dialog's content is set, which the
        // fragment does later, so it is requested here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let {

            it.setWindowAnimations(R.style.mp_slide_enter_animation)
            it.setBackgroundDrawableResource(R.color.transparent)
            it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.setGravity(Gravity.CENTER)
            // The width is fixed at 280 dp converted to pixels for this context, and the height
            // follows the content.
            it.setLayout(ResolutionUtils.convertDpToPixel(280f, context).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            val lp = it.attributes
            // Together with FLAG_DIM_BEHIND added below, this darkens whatever is behind the
            // dialog, on a scale from 0 (none) to 1 (fully dark).
            lp.dimAmount = 0.55f
            it.attributes = lp
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return  dialog
    }
}
