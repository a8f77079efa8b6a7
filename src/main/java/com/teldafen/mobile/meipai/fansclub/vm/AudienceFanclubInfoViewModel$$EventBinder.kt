/*
 * Routes RxBus events into AudienceFanclubInfoViewModel. bindEvent subscribes to four event
 * classes once per binder, and projectEventConsume hands each event to the matching handler on the
 * target.
 */
package com.teldafen.mobile.meipai.fansclub.vm

import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.event.FansCLubPageDialogCloseEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOptMedalEvent
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus

class `AudienceFanclubInfoViewModel$$EventBinder` : EventProxy<AudienceFanclubInfoViewModel>() {

    override fun bindEvent(target: AudienceFanclubInfoViewModel) {
        // Only the first bindEvent subscribes, through compareAndSet; later calls do nothing, even
        // with another target.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            for (cls in listOf(FansClubBean::class.java, FansClubUserOpenEvent::class.java,
                    FansClubUserOptMedalEvent::class.java, FansCLubPageDialogCloseEvent::class.java)) {
                mSniperDisposableList.add(RxBus.getDefault().register(cls, true).subscribe(mProjectConsumer))
            }
        }
    }

    override fun projectEventConsume(event: Any?) {
        // Nothing is delivered until bindEvent has set invoke, so target is always set whenever a
        // handler runs.
        if (invoke.get()) {
            if (event is FansClubBean) {
                target.onFanclubPageRsp(event)
            }
            if (event is FansClubUserOpenEvent) {
                target.onOpenUpFanClubRsp(event)
            }
            if (event is FansClubUserOptMedalEvent) {
                target.onOptMedalRsp(event)
            }
            if (event is FansCLubPageDialogCloseEvent) {
                target.onPageDialogClose(event)
            }
        }
    }
}
