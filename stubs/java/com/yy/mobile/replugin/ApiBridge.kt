// Stand-in for the host's bridge between the host and its plug-ins: each side registers the APIs
// it implements, the other looks them up by interface.
package com.yy.mobile.replugin

import java.util.concurrent.ConcurrentHashMap

object ApiBridge {
    private val apis = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(cls: Class<T>, api: T) {
        apis[cls] = api
    }

    @JvmStatic
    fun <T> getApi(cls: Class<T>): T? = cls.cast(apis[cls])
}
