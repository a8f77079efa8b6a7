/*
 * Forwards four bus event types to the handlers of a bound FansClubMgr. bindEvent subscribes
 * mProjectConsumer to each type on RxBus and stores each subscription. projectEventConsume then
 * matches the event's runtime type to a handler. bindEvent must run first, because dispatch
 * depends on invoke and target.
 */
package com.teldafen.mobile.meipai.fansclub

import com.teldafen.mobile.meipai.fansclub.event.FansClubBasicInfoEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubOpenNeedRecharge
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs

class `FansClubMgr$$EventBinder` : EventProxy<FansClubMgr>() {

  override fun projectEventConsume(event: Any) {
    // While invoke is false, incoming events are dropped without reaching any handler.
    if (invoke.get()) {
      if (event is FansClubBasicInfoEvent) {
        // The `!!` depends on bindEvent having set target before any event arrives.
        target!!.onFansClubBasicInfoEvent(event)
      }
      if (event is IChannelLinkClient_leaveCurrentChannel_EventArgs) {
        target!!.onLeaveCurrentChannel(event)
      }
      if (event is IAuthClient_onLogout_EventArgs) {
        target!!.onLogout(event)
      }
      if (event is FansClubOpenNeedRecharge) {
        target!!.noticeNeedToRecharge(event)
      }
    }

  }

  override fun bindEvent(target: FansClubMgr) {
    // compareAndSet lets only the first call subscribe, so repeated binds add no duplicate
    // subscriptions.
    if (invoke.compareAndSet(false, true)) {
      this.target = target
      mSniperDisposableList.add(
              RxBus.getDefault().register(FansClubBasicInfoEvent::class.java, true)
              .subscribe(mProjectConsumer))
      mSniperDisposableList.add(
              RxBus.getDefault().register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java, true)
              .subscribe(mProjectConsumer))
      // Unlike the other registrations, the logout registration passes a third flag; it pairs with
      // onLogout's sync = true annotation.
      mSniperDisposableList.add(
              RxBus.getDefault().register(IAuthClient_onLogout_EventArgs::class.java, true, true)
              .subscribe(mProjectConsumer))
      mSniperDisposableList.add(
              RxBus.getDefault().register(FansClubOpenNeedRecharge::class.java, true)
              .subscribe(mProjectConsumer))
    }
  }
}
