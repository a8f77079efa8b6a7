/*
 * Maps each LevelOfEffect to at most one effect file path, which getEffect returns, or null when
 * none is set.
 */
package com.teldafen.mobile.meipai.preview.core

/** The effects the camera draws, one effect file per level. */
interface IStickerFilterCore {
    fun setEffect(level: LevelOfEffect, effectFile: String)

    fun getEffect(level: LevelOfEffect): String?

    fun cleanEffect(level: LevelOfEffect)

    /** Removes every effect, when the live ends. */
    fun cleanAll()
}
