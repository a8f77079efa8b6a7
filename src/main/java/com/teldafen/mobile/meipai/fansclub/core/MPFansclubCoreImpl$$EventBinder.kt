/*
 * Connects MPFansclubCoreImpl to RxBus: bindEvent subscribes once to ent receive events, and each
 * event is passed to the target's onReceive while the bound flag is set.
 */
package com.teldafen.mobile.meipai.fansclub.core

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IEntClient_onReceive_EventArgs

class `MPFansclubCoreImpl$$EventBinder` : EventProxy<MPFansclubCoreImpl>() {

    override fun bindEvent(target: MPFansclubCoreImpl) {
        // compareAndSet lets only the first call subscribe; later calls leave the existing
        // subscription and target unchanged.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            mSniperDisposableList.add(RxBus.getDefault()
                    .register(IEntClient_onReceive_EventArgs::class.java, true)
                    .subscribe(mProjectConsumer))
        }
    }

    override fun projectEventConsume(event: Any?) {
        if (invoke.get()) {
            if (event is IEntClient_onReceive_EventArgs) {
                target.onReceive(event)
            }
        }
    }
}
