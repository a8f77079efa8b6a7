// Stand-in for the host app's MVP presenter base: holds its view and receives the view's lifecycle.
package com.yy.mobile.mvp

import android.os.Bundle

open class MvpPresenter<V> {
    var view: V? = null

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onDestroy() {}
}
