/*
 * Contract between the beauty sheet, the preview and the stored beauty state; levels travel as
 * plain ints, with LEVEL_UNSUPPORTED as the named value 3.
 */
package com.teldafen.mobile.meipai.preview.core

/**
 * The live camera's beauty: the beauty level (0 off, 1 light, 2 strong; 3 marks a device that
 * cannot beautify, where the toolbar hides the beauty entry) and the filters' colour tables.
 */
interface IMobileLiveFilterCore {
    fun getBeautifyLevel(): Int

    fun setBeautifyLevel(level: Int)

    /** Makes sure the filters' colour tables are on disk before the preview starts. */
    fun checkFilterColorTable()

    companion object {
        const val LEVEL_UNSUPPORTED = 3
    }
}
