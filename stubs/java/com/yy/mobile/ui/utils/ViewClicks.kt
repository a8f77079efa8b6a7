// Stand-in for the host's click-stream helper: a view's clicks as an Observable (one listener,
// removed when the subscription is disposed).
package com.yy.mobile.ui.utils

import android.view.View
import io.reactivex.Observable

fun View.clicks(): Observable<Unit> = Observable.create { emitter ->
    setOnClickListener { if (!emitter.isDisposed) emitter.onNext(Unit) }
    emitter.setCancellable { setOnClickListener(null) }
}
