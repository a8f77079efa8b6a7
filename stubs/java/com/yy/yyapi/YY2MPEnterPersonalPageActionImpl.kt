// Stand-in for the host's side of the personal-page API: the host's personal page is not rebuilt,
// so this records which plug-in users it was asked to open.
package com.yy.yyapi

import android.content.Context
import android.os.Bundle
import com.teldafen.mobile.meipai.api.YY2MPEnterPersonalPageAction
import java.util.concurrent.CopyOnWriteArrayList

object YY2MPEnterPersonalPageActionImpl : YY2MPEnterPersonalPageAction {
    /** The "mpUserId" of each page asked for, in order. */
    val opened: MutableList<Long> = CopyOnWriteArrayList()

    override fun enterPersonalPageAction(context: Context, bundle: Bundle) {
        opened += bundle.getLong("mpUserId")
    }
}
