// Stand-in for the host router's degrade service: the host asks its interceptors before it navigates.
package com.yy.mobile.router.service

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard

object GlobalDegradeService {
    private val interceptors = mutableListOf<DegradeInterceptor>()

    @JvmStatic
    fun addDegradeInterceptor(interceptor: DegradeInterceptor) {
        interceptors.add(interceptor)
    }

    /** True when an interceptor took the navigation over. */
    @JvmStatic
    fun intercept(context: Context?, postcard: Postcard?): Boolean = interceptors.any { it.intercept(context, postcard) }
}
