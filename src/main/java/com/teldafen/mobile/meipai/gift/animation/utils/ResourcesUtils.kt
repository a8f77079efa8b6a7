/*
 * Hands out the resources of the app context held by BasicConfig, reachable from Java as a static
 * call.
 */
package com.teldafen.mobile.meipai.gift.animation.utils

import android.content.res.Resources
import com.yy.mobile.config.BasicConfig

object ResourcesUtils {
    /** The app's resources, which also hold the host module's strings. */
    @JvmStatic
    fun getResources(): Resources = BasicConfig.getInstance().appContext.resources
}
