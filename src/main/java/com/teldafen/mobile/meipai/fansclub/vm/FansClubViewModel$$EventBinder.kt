/*
 * Registers a view model for three RxBus event types and hands each delivered event to the
 * matching handler on it. `bindEvent` stores the target and subscribes the inherited
 * `mProjectConsumer` to each event class, keeping the disposables in `mSniperDisposableList`.
 * `projectEventConsume` checks the event's type and calls the handler for that type, but only
 * while `invoke` is true.
 */
package com.teldafen.mobile.meipai.fansclub.vm

import com.teldafen.mobile.meipai.fansclub.event.FanClubRelatRspEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserLevelUpNotify
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus

class `FansClubViewModel$$EventBinder` : EventProxy<FansClubViewModel>() {

    override fun bindEvent(target: FansClubViewModel) {
        // `compareAndSet` lets only the first call subscribe, so later calls change nothing, even
        // with another target, and no subscription is added twice.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            mSniperDisposableList.add(RxBus.getDefault()
                    .register(FansClubUserLevelUpNotify::class.java, true)
                    .subscribe(mProjectConsumer))
            mSniperDisposableList.add(RxBus.getDefault()
                    .register(FanClubRelatRspEvent::class.java, true)
                    .subscribe(mProjectConsumer))
            mSniperDisposableList.add(RxBus.getDefault()
                    .register(FansClubUserOpenEvent::class.java, true)
                    .subscribe(mProjectConsumer))
        }
    }

    override fun projectEventConsume(event: Any?) {
        // Events that arrive while `invoke` is false are dropped without reaching the target.
        if (invoke.get()) {
            // These are separate `if`s, so each type test runs for every event.
            if (event is FansClubUserLevelUpNotify) {
                target.onPMobUserLevelUpNotifyRecevier(event)
            }
            if (event is FanClubRelatRspEvent) {
                target.onMPQryFanClubRelatRspRecevier(event)
            }
            if (event is FansClubUserOpenEvent) {
                target.onPMpOpenUpFanClubRspRecevier(event)
            }
        }
    }
}
