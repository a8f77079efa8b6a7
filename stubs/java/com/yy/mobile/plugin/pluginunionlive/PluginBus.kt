// Stand-in for the host's union-live plug-in bus (separate from RxBus): one subject; register(cls) gives
// the events of that type, delivered on the posting thread.
package com.yy.mobile.plugin.pluginunionlive

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PluginBus private constructor() {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun <E> register(cls: Class<E>): Observable<E> = bus.ofType(cls)

    companion object {
        private val INSTANCE = PluginBus()
        @JvmStatic fun get() = INSTANCE
    }
}
