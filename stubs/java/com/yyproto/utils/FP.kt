// Stand-in for the host protocol library's list helper.
package com.yyproto.utils

object FP {
    @JvmStatic
    fun size(list: List<*>?): Int = list?.size ?: 0
}
