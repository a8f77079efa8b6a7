// Stand-in for the host's share sheet (its side of the plug-in's YY2MPShareAction): shows what
// would be shared in a plain dialog and shares nothing; the start or a test says how the share
// ends with finish(success).
package com.yy.yyapi

import android.app.AlertDialog
import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.api.YYShareCallback
import com.teldafen.mobile.meipai.api.YYShareInfo
import java.util.concurrent.CopyOnWriteArrayList

object YY2MPShareActionImpl : YY2MPShareAction {
    /** Each share info shown, in order. */
    val shown: MutableList<YYShareInfo> = CopyOnWriteArrayList()
    /** The request code of each activity result handed back. */
    val results: MutableList<Int> = CopyOnWriteArrayList()
    var dialog: AlertDialog? = null
        private set
    private var callback: YYShareCallback? = null

    override fun showShareDialog(activity: FragmentActivity, info: YYShareInfo, callback: YYShareCallback?, isLive: Boolean) {
        dismiss()
        shown += info
        this.callback = callback
        dialog = AlertDialog.Builder(activity).setTitle("分享: ${info.title}")
            .setMessage("${info.content}\n${info.imageUrl}\n${info.targetUrl}").show()
    }

    /** The share ends: the sheet closes and the plug-in hears how. */
    fun finish(success: Boolean) {
        val cb = callback
        dismiss()
        if (success) cb?.onShareSuccess() else cb?.onShareFail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        results += requestCode
    }

    override fun dismiss() {
        dialog?.dismiss()
        dialog = null
        callback = null
    }
}
