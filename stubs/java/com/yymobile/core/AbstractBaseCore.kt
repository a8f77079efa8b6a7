// Stand-in for the host's core base: sendEntRequest hands a protocol to the ent link (which records it;
// answers come back on RxBus as IEntClient_onReceive_EventArgs).
package com.yymobile.core

import com.yy.android.sniper.api.event.EventCompat
import com.yymobile.core.ent.protos.IEntProtocol

open class AbstractBaseCore : EventCompat {
    override fun onEventBind() {}

    override fun onEventUnBind() {}

    fun sendEntRequest(protocol: IEntProtocol) = ICoreManagerBase.getEntCore().send(protocol)
}
