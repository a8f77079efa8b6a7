// Stand-in for the host's string helper: parsing that gives 0 for null or bad input.
package com.yy.mobile.util

object StringUtils {
    @JvmStatic fun safeParseInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0
    @JvmStatic fun safeParseLong(s: String?): Long = s?.trim()?.toLongOrNull() ?: 0L
}
