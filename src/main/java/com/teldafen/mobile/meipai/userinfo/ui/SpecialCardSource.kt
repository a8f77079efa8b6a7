package com.teldafen.mobile.meipai.userinfo.ui

/**
 * Where the logged-in user's own card is opened from.
 */
enum class SpecialCardSource {
    /** From the live room, while the user is on the top mic. */
    SOURCE_CHANNEL
}
