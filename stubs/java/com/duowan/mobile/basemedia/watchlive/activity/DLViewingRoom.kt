// Stand-in for the host's viewer room: its activity and the template (layout) it currently shows.
package com.duowan.mobile.basemedia.watchlive.activity

import android.support.v4.app.FragmentActivity

open class DLViewingRoom(val activity: FragmentActivity?) {
    var templateId: String = "MeiPai"
        private set

    /** The host rebuilds the room with the named template; the stand-in only remembers it. */
    fun switchTemplate(id: String) {
        templateId = id
    }
}
