// Stand-in for the host's API bridge: the host APIs the plug-in may call, by interface. The host's
// navigation API is there from the start.
package com.yy.mobile.ylink.bridge

import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import java.util.concurrent.ConcurrentHashMap

class CoreApiManager private constructor() {
    private val apis = ConcurrentHashMap<Class<*>, Any>()

    init {
        registerApi(NavigationUtilApi::class.java, NavigationUtilApi())
    }

    fun <T : Any> registerApi(cls: Class<T>, api: T) {
        apis[cls] = api
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getApi(cls: Class<T>): T? = apis[cls] as T?

    companion object {
        private val INSTANCE = CoreApiManager()
        @JvmStatic fun getInstance() = INSTANCE
    }
}
