// Stand-in for the host's dialog callback.
package com.yy.mobile.ui.utils.dialog

interface OkDialogListener {
    fun onOk()
}
