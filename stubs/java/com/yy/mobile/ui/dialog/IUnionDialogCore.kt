// Stand-in for the host's dialog core: UnionDialogCore shows the plug-in's OK/Cancel dialog. The host
// (the start, a test) registers it.
package com.yy.mobile.ui.dialog

import android.support.v4.app.FragmentManager
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener

interface IUnionDialogCore {
    fun showOkCancelDialog(fm: FragmentManager, title: String, message: String, okLabel: String, cancelLabel: String,
                           cancelable: Boolean, outSideCancelable: Boolean, listener: OkCancelDialogListener)
}

class UnionDialogCore : IUnionDialogCore {
    override fun showOkCancelDialog(fm: FragmentManager, title: String, message: String, okLabel: String, cancelLabel: String,
                                    cancelable: Boolean, outSideCancelable: Boolean, listener: OkCancelDialogListener) {
        MeipaiOkCancelDialog.create(title, message, okLabel, cancelLabel, cancelable, outSideCancelable, listener)
            .show(fm, MeipaiOkCancelDialog.TAG)
    }
}
