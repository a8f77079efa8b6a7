// Stand-in for the host's app-version helper.
package com.yy.mobile.util

import android.content.Context

object VersionUtil {
    class Ver(val versionName: String) {
        val versionNameWithoutSnapshot: String get() = versionName.removeSuffix("-SNAPSHOT")
    }

    @JvmStatic
    fun getLocalVer(context: Context): Ver =
        Ver(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
}
