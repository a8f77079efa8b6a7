// Stand-in for the host media SDK's viewer video view: a plain view that keeps its scale mode.
package com.yy.mobile.sdkwrapper.flowmanagement.api.audience

import android.content.Context
import android.view.View

class AudienceVideoView(context: Context) : View(context) {
    var currentScaleMode = 0
        private set

    fun setScaleMode(mode: Int) {
        currentScaleMode = mode
    }
}
