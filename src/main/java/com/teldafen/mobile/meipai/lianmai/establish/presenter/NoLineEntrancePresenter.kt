/*
 * Keeps the entrance hidden from the moment it is constructed and ignores taps and release, so it
 * never holds a subscription.
 */
package com.teldafen.mobile.meipai.lianmai.establish.presenter

import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi

/**
 * Used before `init` or after `unInit`: there is no line, so the entrance is hidden and taps do nothing.
 */
class NoLineEntrancePresenter(ui: MPLineInviterEntranceUi) : MPLineInviterEntrancePresenter {

    init {
        ui.showEntrance(false)
    }

    override fun onEntranceClick(uid: Long) = Unit

    override fun release() = Unit
}
