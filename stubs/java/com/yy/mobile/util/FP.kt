// Stand-in for the host's small collection/text helpers.
package com.yy.mobile.util

object FP {
    @JvmStatic
    fun empty(s: CharSequence?): Boolean = s == null || s.length == 0
}
