/*
 * Keeps the beauty level as a string preference, and on the first check writes the identity colour
 * table to a PNG under the files folder.
 */
package com.teldafen.mobile.meipai.preview.core

import android.graphics.Bitmap
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.AbstractBaseCore
import java.io.File

/**
 * The beauty level, kept in CommonPref; the colour table of the original (no) filter, an identity
 * lookup table (8 × 8 tiles of 64 × 64, blue by tile, red and green across each tile).
 */
@DartsRegister(dependent = IMobileLiveFilterCore::class)
class MobileLiveFilterCoreImpl : AbstractBaseCore(), IMobileLiveFilterCore {

    /**
     * A missing or non-numeric preference falls back to level 1.
     */
    override fun getBeautifyLevel() = CommonPref.instance().get(KEY_LEVEL)?.toIntOrNull() ?: 1

    override fun setBeautifyLevel(level: Int) = CommonPref.instance().put(KEY_LEVEL, level.toString())

    override fun checkFilterColorTable() {
        val table = colorTable()
        // When the file is already there the method returns at once, so an existing table is never
        // rewritten.
        if (table.exists()) return
        table.parentFile?.mkdirs()
        val pixels = IntArray(512 * 512) { i ->
            val x = i % 512
            val y = i / 512
            // For pixel x 130, y 70: tile row 1 and column 2 give blue index 10, so blue is 40,
            // red (130 % 64) × 4 = 8 and green (70 % 64) × 4 = 24; each channel tops out at 63 × 4
            // = 252.
            val blue = (y / 64) * 8 + x / 64
            (0xFF shl 24) or ((x % 64) * 4 shl 16) or ((y % 64) * 4 shl 8) or blue * 4
        }
        val bitmap = Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888)
        table.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun colorTable() = File(BasicConfig.getInstance().appContext.filesDir, "filter/original.png")

    companion object {
        private const val KEY_LEVEL = "mobileLiveBeautifyLevel"
    }
}
