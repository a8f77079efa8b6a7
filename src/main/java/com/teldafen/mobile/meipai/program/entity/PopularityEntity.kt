/*
 * Immutable pair of a popularity value and a times count, with generated equality and copy.
 */
package com.teldafen.mobile.meipai.program.entity

data class PopularityEntity(val popularity: Int, val times: Int)
