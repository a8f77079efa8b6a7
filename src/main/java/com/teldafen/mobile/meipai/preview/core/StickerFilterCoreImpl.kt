/*
 * Stores the current effect per level in a concurrent map. Setting an effect logs it and replaces
 * the earlier file for that level, and the clean calls drop one level or all of them.
 */
package com.teldafen.mobile.meipai.preview.core

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.util.log.MLog
import com.yymobile.core.AbstractBaseCore
import java.util.concurrent.ConcurrentHashMap

/** Keeps the effect file the camera renderer draws on each level. */
@DartsRegister(dependent = IStickerFilterCore::class)
class StickerFilterCoreImpl : AbstractBaseCore(), IStickerFilterCore {
    /**
     * A concurrent map, so setters and readers on different threads need no locking of their own.
     */
    private val effects = ConcurrentHashMap<LevelOfEffect, String>()

    override fun setEffect(level: LevelOfEffect, effectFile: String) {
        MLog.info(TAG, "effect $level = $effectFile")
        effects[level] = effectFile
    }

    override fun getEffect(level: LevelOfEffect): String? = effects[level]

    override fun cleanEffect(level: LevelOfEffect) {
        effects.remove(level)
    }

    override fun cleanAll() = effects.clear()

    companion object {
        private const val TAG = "StickerFilterCoreImpl"
    }
}
