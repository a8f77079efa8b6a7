/*
 * Adapts the OK/cancel dialog to a callback: OK runs onExit on every tap, and cancel does nothing.
 */
package com.teldafen.mobile.meipai.program

import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener

/**
 * The anchor's exit dialog: "结束" runs the exit the interceptor held, "继续直播" keeps the live.
 */
class ExitDialogListener(private val onExit: () -> Unit) : OkCancelDialogListener {
    override fun onOk() {
        onExit()
    }

    override fun onCancel() {
    }
}
