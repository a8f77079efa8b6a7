// Stand-in for the host's personal-card builder base: holds the card's parameters, builds the card once
// and shows it in the fragment manager getCurFragmentManager() gives (the one handed in, by default).
package com.yy.mobile.liveapi.user.personalinfocard

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

open class PersonalInfoCardBuilder(uid: Long) {
    class Params(val uid: Long)

    val params = Params(uid)
    var curBuilderIsShowing = false
    private var childFragmentManager: FragmentManager? = null

    fun withChildFragmentManager(fragmentManager: FragmentManager): PersonalInfoCardBuilder {
        childFragmentManager = fragmentManager
        return this
    }

    open fun build(): DialogFragment? = null

    open fun getCurFragmentManager(): FragmentManager? = childFragmentManager

    fun show() {
        val fragmentManager = getCurFragmentManager() ?: return
        build()?.show(fragmentManager, "PersonalInfoCard")
    }
}
