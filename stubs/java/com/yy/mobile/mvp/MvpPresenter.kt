// Stand-in for the host app's MVP presenter base: holds its view and receives the view's lifecycle.
package com.yy.mobile.mvp

import android.os.Bundle
import com.yy.android.sniper.annotation.mvp.DelegateBind

open class MvpPresenter<V> {
    var view: V? = null

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onDestroy() {}
}

/** The presenter that the host's @DelegateBind on [host] names, created and handed [host] as its view. */
@Suppress("UNCHECKED_CAST")
fun <P : MvpPresenter<V>, V> delegateOf(host: Any): P? =
    host.javaClass.getAnnotation(DelegateBind::class.java)?.let {
        (it.presenter.java.newInstance() as P).apply { view = host as V }
    }
