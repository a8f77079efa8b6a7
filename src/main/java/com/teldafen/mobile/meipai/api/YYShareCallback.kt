/*
 * Callers implement both calls, and neither carries any details.
 */
package com.teldafen.mobile.meipai.api

/** How the host's share sheet ends. */
interface YYShareCallback {
    fun onShareSuccess()

    fun onShareFail()
}
