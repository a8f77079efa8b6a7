/*
 * One host hook with no return value: the plug-in passes a context and a bundle and gets nothing
 * back.
 */
package com.teldafen.mobile.meipai.api

import android.content.Context
import android.os.Bundle

/**
 * Implemented by the host (through ApiBridge): opens the personal page of the plug-in user whose
 * id the bundle holds under "mpUserId".
 */
interface YY2MPEnterPersonalPageAction {
    fun enterPersonalPageAction(context: Context, bundle: Bundle)
}
