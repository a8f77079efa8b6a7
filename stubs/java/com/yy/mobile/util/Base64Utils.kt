// Stand-in for the host's Base64 helper, on android.util.Base64.
package com.yy.mobile.util

import android.util.Base64

object Base64Utils {
    const val DEFAULT = Base64.DEFAULT

    @JvmStatic
    fun decode(str: String?, flags: Int): ByteArray = Base64.decode(str ?: "", flags)
}
