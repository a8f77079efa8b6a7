/*
 * Implemented by the host view; the two line presenters deliver countdown and lining updates from
 * main-thread subscriptions.
 */
package com.teldafen.mobile.meipai.lianmai.establish.ui

/**
 * The co-host entrance in the room's toolbar, given by the host to `newEntrancePresenter`; a
 * [com.teldafen.mobile.meipai.lianmai.establish.presenter.MPLineInviterEntrancePresenter] drives it.
 */
interface MPLineInviterEntranceUi {

    fun showEntrance(show: Boolean)

    /** Seconds left of the pending invitation; 0 or less: no invitation pending. */
    fun showCountDown(seconds: Int)

    fun showLining(lining: Boolean)
}
