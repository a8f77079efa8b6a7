// Stand-in for the immersion-bar library (its only served build is for AndroidX fragments): init()
// really sets the window's status bar colour, hides the bars asked for, fits the content to the
// system windows and pads the title bar by the status bar's height.
package com.gyf.immersionbar

import android.app.Activity
import android.os.Build
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.view.Window

enum class BarHide { FLAG_HIDE_NAVIGATION_BAR, FLAG_SHOW_BAR }

class ImmersionBar private constructor(private val window: Window, private val root: View?) {
    private var statusColor = 0
    private var hide = BarHide.FLAG_SHOW_BAR
    private var fits = false
    private var titleBarId = 0

    fun statusBarColor(colorRes: Int) = apply { statusColor = colorRes }

    fun hideBar(barHide: BarHide) = apply { hide = barHide }

    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    fun titleBar(viewId: Int) = apply { titleBarId = viewId }

    /**
     * init here changes only what was asked, so without statusBarColor the window keeps its bars
     * and layout, unlike ImmersionBar, whose init by default makes the status bar transparent and
     * lays the content out beneath it.
     */
    fun init() {
        if (statusColor != 0) window.statusBarColor = window.context.resources.getColor(statusColor)
        if (hide == BarHide.FLAG_HIDE_NAVIGATION_BAR) window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        if (fits) (window.decorView.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0))?.fitsSystemWindows = true
        if (titleBarId != 0) (root ?: window.decorView).findViewById<View>(titleBarId)?.let {
            val res = it.resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id != 0) res.getDimensionPixelSize(id) else 0
            it.setPadding(it.paddingLeft, it.paddingTop + height, it.paddingRight, it.paddingBottom)
        }
    }

    companion object {
        @JvmStatic fun with(activity: Activity) = ImmersionBar(activity.window, null)

        /** A dialog fragment styles its dialog's window, any other fragment its activity's window. */
        @JvmStatic fun with(fragment: Fragment): ImmersionBar =
            ImmersionBar((fragment as? DialogFragment)?.dialog?.window ?: fragment.activity!!.window, fragment.view)

        /** Whether the screen has a display cutout (API 28 and up). */
        @JvmStatic fun hasNotchScreen(fragment: Fragment): Boolean = Build.VERSION.SDK_INT >= 28 &&
                fragment.activity?.window?.decorView?.rootWindowInsets?.displayCutout != null
    }
}
