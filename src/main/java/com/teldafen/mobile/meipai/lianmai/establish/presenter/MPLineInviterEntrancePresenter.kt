/*
 * Shared by the anchor, viewer and no-line presenters, so the host can swap them and call release
 * on the one it drops.
 */
package com.teldafen.mobile.meipai.lianmai.establish.presenter

/**
 * Drives the co-host entrance: shows the invitation countdown and whether a line is on, and turns a
 * tap into the line action of its side.
 */
interface MPLineInviterEntrancePresenter {

    /** The entrance was tapped; [uid] is the user the anchor picked (the viewer side ignores it). */
    fun onEntranceClick(uid: Long)

    fun release()
}
