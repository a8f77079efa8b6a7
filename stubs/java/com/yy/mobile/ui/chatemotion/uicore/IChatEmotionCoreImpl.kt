// Stand-in for the host's chat core helper: whether the logged-in user manages the current channel
// (state the host owns, set by the start or a test).
package com.yy.mobile.ui.chatemotion.uicore

object IChatEmotionCoreImpl {
    var mobileChannelManager = false

    @JvmStatic
    fun isMobileChannelManager(): Boolean = mobileChannelManager
}
