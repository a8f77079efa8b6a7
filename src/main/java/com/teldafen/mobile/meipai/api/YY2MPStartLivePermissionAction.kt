/*
 * The check answers through listener calls, not a return value, so callers continue inside
 * onGranted or onDenied. The example's version calls onGranted at once.
 */
package com.teldafen.mobile.meipai.api

import android.support.v4.app.FragmentActivity

/**
 * Implemented by the host (reached with ApiBridge.getApi): checks the microphone and camera
 * permissions a line needs, asking for them if needed, and answers through [PermissionListener].
 */
interface YY2MPStartLivePermissionAction {

    fun checkStartLivePermission(context: FragmentActivity, listener: PermissionListener)

    interface PermissionListener {
        fun onGranted()

        fun onDenied()
    }
}
