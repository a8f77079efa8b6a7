// Stand-in for the host's event bus: one subject; register(cls, ...) gives the events of that type,
// delivered on the posting thread.
package com.yy.mobile

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus private constructor() {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun <E> register(cls: Class<E>, b: Boolean): Observable<E> = bus.ofType(cls)

    fun <E> register(cls: Class<E>, b: Boolean, sync: Boolean): Observable<E> = bus.ofType(cls)

    companion object {
        private val DEFAULT = RxBus()
        @JvmStatic fun getDefault() = DEFAULT
    }
}
