// Stand-in for the host's live-room component base: a support Fragment that creates the presenter
// @DelegateBind names, hands it this view and forwards onCreate/onDestroy to it. Its root's container is
// the fragment that holds it; it hides and shows itself there, and the host asks it first on back.
package com.yy.mobile.ui.basicchanneltemplate.component

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.delegateOf

abstract class Component<P : MvpPresenter<V>, V> : Fragment() {
    protected lateinit var mPresenter: P

    val presenter: P get() = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        delegateOf<P, V>(this)?.let { mPresenter = it }
        super.onCreate(savedInstanceState)
        if (::mPresenter.isInitialized) mPresenter.onCreate(savedInstanceState)
    }

    class Root(val container: Fragment?)

    val root: Root get() = Root(parentFragment)

    /** True when the back press was handled here. */
    open fun onBackPressed(): Boolean = false

    fun checkActivityValid(): Boolean = activity?.let { !it.isFinishing && !it.isDestroyed } ?: false

    fun hideSelf() {
        fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
    }

    fun showSelf() {
        fragmentManager?.beginTransaction()?.show(this)?.commitAllowingStateLoss()
    }

    override fun getView(): View = super.getView()!!

    fun requireView(): View = super.getView() ?: throw IllegalStateException("$this has no view")

    override fun onDestroy() {
        super.onDestroy()
        if (::mPresenter.isInitialized) mPresenter.onDestroy()
    }
}
