/*
 * Declares the single call that flips the room between its normal and line layouts.
 */
package com.teldafen.mobile.meipai.lianmai.establish.model

/**
 * Switches the room between its normal layout and the co-host (line) layout.
 */
interface MPLineTemplateSwitcher {

    fun switch(isLine: Boolean)
}
