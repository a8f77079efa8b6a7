// Stand-in for the host's common preferences: the app's SharedPreferences file "CommonPref".
package com.yy.mobile.util.pref

import android.content.Context
import android.content.SharedPreferences
import com.yy.mobile.config.BasicConfig

class CommonPref private constructor(private val sp: SharedPreferences) {
    fun get(key: String): String? = sp.getString(key, null)
    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun putString(key: String, value: String) = put(key, value)
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic fun instance() = CommonPref(BasicConfig.getInstance().appContext.getSharedPreferences("CommonPref", Context.MODE_PRIVATE))
    }
}
