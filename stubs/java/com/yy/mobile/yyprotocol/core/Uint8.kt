// Stand-in for the host protocol's unsigned 8-bit value.
package com.yy.mobile.yyprotocol.core

class Uint8(value: Int) {
    private val v = value and 0xFF

    fun toInt(): Int = v
    override fun equals(other: Any?) = other is Uint8 && other.v == v
    override fun hashCode() = v
    override fun toString() = v.toString()
}
