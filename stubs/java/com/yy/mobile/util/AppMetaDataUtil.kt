// Stand-in for the host's manifest meta-data reader.
package com.yy.mobile.util

import android.content.Context
import android.content.pm.PackageManager

object AppMetaDataUtil {
    /** The distribution channel named by the app's "CHANNEL" meta-data, "" when it has none. */
    @JvmStatic
    fun getChannelID(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get("CHANNEL")?.toString() ?: ""
}
