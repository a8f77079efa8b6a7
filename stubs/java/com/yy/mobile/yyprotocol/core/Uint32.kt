// Stand-in for the host protocol's unsigned 32-bit value (not a java.lang.Number, so intValue() stays callable).
package com.yy.mobile.yyprotocol.core

class Uint32(value: Long) {
    constructor(value: Int) : this(value.toLong())

    private val v = value and 0xFFFFFFFFL

    fun intValue(): Int = v.toInt()
    fun toInt(): Int = v.toInt()
    fun toLong(): Long = v
    override fun equals(other: Any?) = other is Uint32 && other.v == v
    override fun hashCode() = v.hashCode()
    override fun toString() = v.toString()
}
