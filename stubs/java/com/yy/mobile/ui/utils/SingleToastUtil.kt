// Stand-in for the host's toast helper: one toast at a time, the newest replacing the last.
package com.yy.mobile.ui.utils

import android.widget.Toast
import com.yy.mobile.config.BasicConfig

object SingleToastUtil {
    private var last: Toast? = null

    @JvmStatic
    fun showToast(message: String) {
        last?.cancel()
        last = Toast.makeText(BasicConfig.getInstance().appContext, message, Toast.LENGTH_SHORT).apply { show() }
    }
}
