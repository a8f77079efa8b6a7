/*
 * Queries the logged-in user's balance. The constructor registers the pay protocols and then binds
 * bus events. queryBalances builds a request for two money types taken from the RevenueInfo proxy,
 * and sends it when the union token lookup finishes, whether it succeeds or fails. The response
 * comes back through onReceviceEvent, which adds up the amounts for those money types, divides by
 * 100 and posts a BalancesEvent on RxBus.
 */
package com.teldafen.mobile.meipai.pay

import android.annotation.SuppressLint
import com.teldafen.mobile.meipai.pay.event.BalancesEvent
import com.teldafen.mobile.spdt.SpdtProxy
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.RxBus
import com.yy.mobile.baseapi.common.RevenueInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IEntClient_onReceive_EventArgs
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.yyprotocol.core.Uint32
import com.yy.mobile.yyprotocol.core.Uint8
import com.yymobile.core.AbstractBaseCore

/**
 *@Description: 美拍 余额查询
 *
 */
@DartsRegister(dependent = IMPPayCore::class)
class MPPayCoreImpl : AbstractBaseCore(), IMPPayCore {

    companion object {
        const val TAG = "MPPayCoreImpl"

    }

    /**
     * default null
     */
    private var mMPPayCoreImplSniperEventBinder: EventBinder? = null

    init {
        MPPayProtocol.registerProtocols();
        onEventBind()
    }

    /**
     * Kotlin runs initialisers in declaration order, so this delegate is set up after the init
     * block; nothing in init reads it.
     */
    private val revenue by SpdtProxy(RevenueInfo::class.java)

    override fun onEventBind() {
        super.onEventBind()
        // The binder is created only once and is reused on every later rebind.
        if (mMPPayCoreImplSniperEventBinder == null) {
            mMPPayCoreImplSniperEventBinder = `MPPayCoreImpl$$EventBinder`()
        }
        mMPPayCoreImplSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()
        // The safe call makes unbinding a no-op when no binder was ever created.
        mMPPayCoreImplSniperEventBinder?.unBindEvent()
    }

    /**
     *  余额查询，携带三方 openId 和 token；获取失败时不带 token 直接查询。
     */
    @SuppressLint("CheckResult")
    override fun queryBalances() {

        val req = MPPayProtocol.PQueryBalancesReq()
        req.uid = Uint32(LoginUtil.getUid())
        req.accounttype = Uint8(0)
        req.appData = "yy_meipai"
        // Both money types are requested, and the response handler counts amounts of either type.
        req.moneyType.add(Uint32(revenue.moneyType))
        req.moneyType.add(Uint32(revenue.moneyTypeToYY))
        // The request goes out from either callback, so it is sent exactly once per emission or
        // error; the success path only adds OTHERUID and TOKEN to extendInfo. The ignored
        // subscription is why CheckResult is suppressed.
        LoginUtil.getUnionToken()
                .subscribe(
                        io.reactivex.functions.Consumer {
                            // The first component of the emitted value is the openId and the
                            // second is the access token.
                            val (openId, accessToken) = it
                            val extendInfo: MutableMap<String, String> = req.extendInfo
                            extendInfo["OTHERUID"] = openId
                            extendInfo["TOKEN"] = accessToken
                            sendEntRequest(req)
                        },
                        io.reactivex.functions.Consumer {
                            MLog.error(TAG, "openId or token is invalid")
                            sendEntRequest(req)
                        }
                )
    }

    @BusEvent
    fun onReceviceEvent(busEventArgs: IEntClient_onReceive_EventArgs) {
        val entProtocol = busEventArgs.protocol
        if (entProtocol.maxType == MPPayProtocol.MsgMaxType.MSG_MAX_MOBILE_PAY_MEIPAI &&
                entProtocol.minType == MPPayProtocol.MsgMinType.MSG_MIN_QUERY_BALANCES_RSP) {
            // The cast relies on the max and min type check above having matched the balance
            // response.
            val protocol = entProtocol as MPPayProtocol.PQueryBalancesRsp
            MLog.info(TAG, protocol.toString())
            var balance: Long = 0
            for (info in protocol.payRsp) {
                // In each result map, key 1 holds the money type and key 2 holds the amount, both
                // as strings.
                val type = info[Uint32(1)]
                if (StringUtils.safeParseInt(type) == revenue.moneyTypeToYY
                        || StringUtils.safeParseInt(type) == revenue.moneyType) {
                    balance += StringUtils.safeParseLong(info[Uint32(2)])
                }
            }
            // Long division truncates, so a sum of 1299 becomes 12.
            balance /= 100
            // The protocol's result code is forwarded with the balance, so listeners get it even
            // when no entry matched and the balance is 0.
            RxBus.getDefault().post(BalancesEvent(protocol.result.intValue(), balance))
        }
    }
}
