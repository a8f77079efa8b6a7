/*
 * Resolves each route's URI to a path key and lets a matching registered MPBusinessRouter handle
 * it, interrupting the original route. This happens only while a current activity exists;
 * otherwise the route continues unchanged.
 */
package com.teldafen.mobile.meipai.route

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.mobile.ui.activity.GlobalActivityManager

/**
 * @WHAT 路由拦截器
 */
@Interceptor(priority = 1, name = "把命令跳转路由到美拍特殊的页面")
class MPRouteInterceptor : IInterceptor {

    interface MPBusinessRouter {
        fun handleUri(): String
        fun goto_(uri: String, postcard: Postcard?, context: Context)
    }

    private val business = mutableMapOf<String, MPBusinessRouter>()

    init {
        listOf(PersonalPageActivityRouteInterceptor()).forEach {
            // A later router with the same key would replace an earlier one in the map.
            business[it.handleUri()] = it
        }
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback) {
        // Fallback order is the postcard's uri, then the raw URI extra, then the path; if all are
        // null, the route is interrupted.
        val uri = postcard?.uri?.toString() ?: postcard?.extras?.getString(ARouter.RAW_URI) ?: postcard?.path
        if (uri == null) {
            callback.onInterrupt(NullPointerException("The route uri is null!"))
            return
        }
        val path = uri
            .removePrefix("yymobile:/")
            .substringBefore('?')
            .reGeneratePath()
        val activity = GlobalActivityManager.getCurrentActivity()
        if (activity != null) {
            val businessRouter = business[path]
            if (businessRouter != null) {
                businessRouter.goto_(uri, postcard, activity)
                // Interrupting after goto_ keeps ARouter from also running the original
                // navigation.
                callback.onInterrupt(RuntimeException("Intercept by the $businessRouter."))
                return
            }
        }
        callback.onContinue(postcard)
    }

    override fun init(context: Context?) {
    }

    /**
     * Collapses any string starting with the live channel prefix to that bare prefix, so such
     * routes share one map key.
     */
    private fun String.reGeneratePath(): String {
        if (startsWith("yymobile://Channel/Live")) {
            return "yymobile://Channel/Live"
        }
        return this
    }
}
