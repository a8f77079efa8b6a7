// Stand-in for the host's pay (recharge) dialog. Billing is not rebuilt: it shows the message in a plain
// dialog and charges nothing.
package com.yy.mobile.pay

import android.app.AlertDialog
import android.content.Context

class PayComponentDelegation private constructor() {
    fun showPayDialog(context: Context, message: String, cancelable: Boolean) {
        AlertDialog.Builder(context).setTitle("充值").setMessage(message).setCancelable(cancelable)
                .setPositiveButton("知道了", null).show()
    }

    companion object {
        private val INSTANCE = PayComponentDelegation()
        @JvmStatic fun getInstances() = INSTANCE
    }
}
