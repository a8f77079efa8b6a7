/*
 * Formats counts in short Chinese units with a DecimalFormat set up anew on each call.
 */
package com.teldafen.mobile.meipai.pk.utils

import java.math.RoundingMode
import java.text.DecimalFormat

object NumberUtils {
    /**
     * A count for display: below 10,000 as it is, then in 万 (10^4) and 亿 (10^8) with the given
     * fraction digits, rounding down when [roundDown] is 1. For example 123456 with all 1s gives "12.3万".
     */
    @JvmStatic
    fun formatNumber(number: Long?, wanMaxFraction: Int, wanMinFraction: Int, yiMaxFraction: Int, yiMinFraction: Int, roundDown: Int): String {
        val n = number ?: 0L
        // Null counts as 0, and negative numbers are also below the threshold, so both come back
        // as plain digits.
        if (n < 10_000L) return n.toString()
        // From 100,000,000 up the 亿 fraction settings and divisor apply; for example 1234567890
        // with yiMaxFraction 2 and HALF_UP gives 12.35亿, and 100000000 with yiMinFraction 1 gives
        // 1.0亿.
        val yi = n >= 100_000_000L
        val format = DecimalFormat()
        format.isGroupingUsed = false
        format.maximumFractionDigits = if (yi) yiMaxFraction else wanMaxFraction
        format.minimumFractionDigits = if (yi) yiMinFraction else wanMinFraction
        format.roundingMode = if (roundDown == 1) RoundingMode.DOWN else RoundingMode.HALF_UP
        return format.format(n / if (yi) 100_000_000.0 else 10_000.0) + if (yi) "亿" else "万"
    }
}
