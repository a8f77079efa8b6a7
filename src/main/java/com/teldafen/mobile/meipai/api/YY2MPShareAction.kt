/*
 * The plug-in opens the sheet with showShareDialog, forwards share-app results through
 * onActivityResult and closes it with dismiss. The callback is nullable, so a sheet can be shown
 * without listening for its outcome.
 */
package com.teldafen.mobile.meipai.api

import android.content.Intent
import android.support.v4.app.FragmentActivity

/**
 * Implemented by the host (reached with ApiBridge.getApi): its share sheet. It shows [YYShareInfo]
 * and answers through [YYShareCallback]; the share apps' activity results are handed back to it.
 */
interface YY2MPShareAction {
    fun showShareDialog(activity: FragmentActivity, info: YYShareInfo, callback: YYShareCallback?, isLive: Boolean)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun dismiss()
}
