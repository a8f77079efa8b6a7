/*
 * Sets the PK button's visibility on each update from the manager's current interceptors; the
 * manager calls update whenever the interceptors change.
 */
package com.teldafen.mobile.meipai.pk.ui.viewdelegate

import android.support.v4.app.FragmentActivity
import android.view.View
import com.teldafen.mobile.meipai.R

/**
 * Keeps the PK entrance of the anchor's toolbar [view] in step with the registered interceptors:
 * hidden while one of them holds PK closed, shown otherwise.
 */
class PkIconViewUpdateDelegate(private val view: View, private val activity: FragmentActivity?) {

    /** Says whether PK must stay closed now. */
    interface Interceptor {
        fun interceptPk(): Boolean
    }

    fun onInitView() = update()

    fun onDestroyView() = Unit

    fun update() {
        // A finishing activity skips the update; a null activity does not.
        if (activity?.isFinishing == true) return
        // A view without the PK button is left untouched.
        view.findViewById<View>(R.id.meipai_toolbar_pk_btn)?.visibility =
            if (PkInconViewUpdateDelegateMgr.isPkIntercepted()) View.GONE else View.VISIBLE
    }
}
