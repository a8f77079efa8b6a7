/*
 * Defines the balance query messages for the ent core. The request and the response share one max
 * type and differ only by min type, and registerProtocols hands both classes to the ent core.
 */
package com.teldafen.mobile.meipai.pay

import com.yy.mobile.yyprotocol.core.Uint32
import com.yy.mobile.yyprotocol.core.Uint8
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.protos.IEntProtocol

/**
 * The MeiPai pay protocol: the balance query and its answer.
 */
object MPPayProtocol {

    object MsgMaxType {
        val MSG_MAX_MOBILE_PAY_MEIPAI = Uint32(8000)
    }

    object MsgMinType {
        val MSG_MIN_QUERY_BALANCES_REQ = Uint32(1)
        val MSG_MIN_QUERY_BALANCES_RSP = Uint32(2)
    }

    class PQueryBalancesReq : IEntProtocol {
        var uid = Uint32(0)
        var accounttype = Uint8(0)
        var appData = ""
        /**
         * moneyType and extendInfo are read-only references, so callers fill the list and the map
         * in place.
         */
        val moneyType = mutableListOf<Uint32>()
        val extendInfo = mutableMapOf<String, String>()

        override fun getMaxType() = MsgMaxType.MSG_MAX_MOBILE_PAY_MEIPAI
        override fun getMinType() = MsgMinType.MSG_MIN_QUERY_BALANCES_REQ
        override fun toString() = "PQueryBalancesReq(uid=$uid, accounttype=$accounttype, appData=$appData, moneyType=$moneyType, extendInfo=$extendInfo)"
    }

    /**
     * payRsp: one map per money type; key 1 is the money type, key 2 the amount (in cents).
     */
    class PQueryBalancesRsp : IEntProtocol {
        var result = Uint32(0)
        /**
         * Each entry maps Uint32 keys to string values, so amounts must be parsed by whoever reads
         * them.
         */
        val payRsp = mutableListOf<Map<Uint32, String>>()

        override fun getMaxType() = MsgMaxType.MSG_MAX_MOBILE_PAY_MEIPAI
        override fun getMinType() = MsgMinType.MSG_MIN_QUERY_BALANCES_RSP
        override fun toString() = "PQueryBalancesRsp(result=$result, payRsp=$payRsp)"
    }

    fun registerProtocols() {
        // Registers the request and response classes in a single call.
        ICoreManagerBase.getEntCore().registerProtocols(PQueryBalancesReq::class.java, PQueryBalancesRsp::class.java)
    }
}
