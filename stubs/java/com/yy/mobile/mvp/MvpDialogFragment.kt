// Stand-in for the host app's MVP dialog base: creates the presenter that @DelegateBind names,
// hands it the view and forwards onCreate/onDestroy to it.
package com.yy.mobile.mvp

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View

abstract class MvpDialogFragment<P : MvpPresenter<V>, V> : DialogFragment() {
    protected lateinit var mPresenter: P

    fun getPresenter(): P = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        delegateOf<P, V>(this)?.let { mPresenter = it }
        super.onCreate(savedInstanceState)
        if (::mPresenter.isInitialized) mPresenter.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpImmersionBar()
    }

    open fun setUpImmersionBar() {}

    override fun getView(): View = super.getView()!!

    override fun onDestroy() {
        super.onDestroy()
        if (::mPresenter.isInitialized) mPresenter.onDestroy()
    }
}
