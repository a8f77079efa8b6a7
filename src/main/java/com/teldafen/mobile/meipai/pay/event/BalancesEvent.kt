package com.teldafen.mobile.meipai.pay.event

/**
 *@Description: 余额查询
 *
 */
data class BalancesEvent(val result: Int = 0, val balance: Long)
