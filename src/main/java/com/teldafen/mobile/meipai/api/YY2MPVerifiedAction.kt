/*
 * The extra bundle is nullable, and the call returns nothing to the plug-in.
 */
package com.teldafen.mobile.meipai.api

import android.os.Bundle
import android.support.v4.app.FragmentActivity

/** Implemented by the host (reached with ApiBridge.getApi): opens its real-name verification page. */
interface YY2MPVerifiedAction {

    fun showVerifiedActivity(context: FragmentActivity, extra: Bundle?)
}
