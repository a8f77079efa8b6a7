// Stand-in for the host router's hook before a navigation: true takes the navigation over.
package com.yy.mobile.router.service

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard

interface DegradeInterceptor {
    fun intercept(context: Context?, postcard: Postcard?): Boolean
}
