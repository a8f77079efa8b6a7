/*
 * Keeps global lists of delegates and interceptors; every interceptor change refreshes all
 * delegates at once.
 */
package com.teldafen.mobile.meipai.pk.ui.viewdelegate

/**
 * Holds the toolbar's PK delegates and the interceptors that close PK, and forwards the toolbar
 * view's lifecycle to the delegates. Used on the main thread.
 */
object PkInconViewUpdateDelegateMgr {

    private val delegates = mutableListOf<PkIconViewUpdateDelegate>()
    private val interceptors = mutableListOf<PkIconViewUpdateDelegate.Interceptor>()

    /**
     * Clears only the delegates; interceptors stay registered.
     */
    fun clear() = delegates.clear()

    fun add(delegate: PkIconViewUpdateDelegate) {
        delegates.add(delegate)
    }

    fun callOnInitView() = delegates.forEach { it.onInitView() }

    fun callOnDestroyView() = delegates.forEach { it.onDestroyView() }

    fun addInterceptor(interceptor: PkIconViewUpdateDelegate.Interceptor) {
        // The same interceptor is never added twice, but the delegates refresh either way.
        if (interceptor !in interceptors) interceptors.add(interceptor)
        delegates.forEach { it.update() }
    }

    fun removeInterceptor(interceptor: PkIconViewUpdateDelegate.Interceptor) {
        interceptors.remove(interceptor)
        delegates.forEach { it.update() }
    }

    /**
     * True as soon as one interceptor says so; with none registered, PK is shown.
     */
    fun isPkIntercepted() = interceptors.any { it.interceptPk() }
}
