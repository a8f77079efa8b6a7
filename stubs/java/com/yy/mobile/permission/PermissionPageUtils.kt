// Stand-in for the host's permission helper: opens this app's page in the system settings.
package com.yy.mobile.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class PermissionPageUtils(private val activity: Activity) {
    fun jumpPermissionPage() {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }
}
