// Stand-in for the host's flavour lookup: a property delegate that gives the implementation registered
// for the type (register is the host's part: the start or a test).
package com.teldafen.mobile.spdt

import kotlin.reflect.KProperty

class SpdtProxy<T>(private val cls: Class<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        cls.cast(IMPLS[cls] ?: throw IllegalStateException("no ${cls.simpleName} for this flavour"))

    companion object {
        private val IMPLS = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()
        @JvmStatic fun <T : Any> register(cls: Class<T>, impl: T) { IMPLS[cls] = impl }
    }
}
