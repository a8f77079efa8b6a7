// Stand-in for the host's display helper.
package com.yy.mobile.util

import android.content.Context
import android.content.res.Resources

object ResolutionUtils {
    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context?): Float =
        dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density
}
