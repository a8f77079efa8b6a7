// Stand-in for the host's device-id helper: reads what the system gives, "" when it gives nothing.
package com.yy.mobile.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

object TelephonyUtils {
    @JvmStatic
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getMac(context: Context): String = try {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress ?: ""
    } catch (e: Exception) { "" }

    @JvmStatic
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
    } catch (e: Exception) { "" }
}
