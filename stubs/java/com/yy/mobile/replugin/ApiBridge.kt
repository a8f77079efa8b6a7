// Stand-in for the host's plug-in API bridge: the APIs the host implements for the plug-in, looked up
// by interface; the host (the start, a test) registers them.
package com.yy.mobile.replugin

import java.util.concurrent.ConcurrentHashMap

object ApiBridge {
    private val apis = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(cls: Class<T>, api: T?) {
        if (api == null) apis.remove(cls) else apis[cls] = api
    }

    @JvmStatic
    fun <T> getApi(cls: Class<T>): T? = cls.cast(apis[cls])
}
