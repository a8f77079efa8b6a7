// Stand-in for the host's no-live state: whether the current channel has no stream left. Set by
// the host's player (the start or a test).
package com.yy.mobile.sdkwrapper.flowmanagement.internal.audience.nolive

class NoLiveManager private constructor() {
    private var currentNoLive = false

    fun isCurrentNoLive() = currentNoLive

    fun setCurrentNoLive(noLive: Boolean) {
        currentNoLive = noLive
    }

    companion object {
        private val instance = NoLiveManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
