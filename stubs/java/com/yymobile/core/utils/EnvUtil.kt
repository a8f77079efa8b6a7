// Stand-in for the host's environment helper: the test value in the test environment, else the product value.
package com.yymobile.core.utils

import com.yymobile.core.EnvUriSetting

object EnvUtil {
    @JvmStatic
    fun getValue(testValue: String, productValue: String): Any? =
        if (EnvUriSetting.getUriSetting() == EnvUriSetting.Test) testValue else productValue
}
