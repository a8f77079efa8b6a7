/*
 * One call starts a balance query; the result arrives only through RxBus.
 */
package com.teldafen.mobile.meipai.pay

/**
 * The balance core: queryBalances posts a BalancesEvent on RxBus when the answer comes.
 */
interface IMPPayCore {
    fun queryBalances()
}
