// Stand-in for the host's server environment setting (Product unless the start or a test sets another).
package com.yymobile.core

enum class EnvUriSetting {
    Product, Test;

    companion object {
        @JvmStatic var current = Product
        @JvmStatic fun getUriSetting() = current
    }
}
