/*
 * Re-broadcasts popularity broadcasts on RxBus as MPPopularityAndTimesEvent on the main thread and
 * caches the latest one. lazyInit replays that cached event to late subscribers. It replays only
 * after a broadcast has arrived. unInit disposes the subscription.
 */
package com.teldafen.mobile.meipai.program.core

import com.yy.ent.mobile.mp.popularity.server.msg.nano.MeiPaiPopularity
import com.yy.mobile.RxBus
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object PopularityAndTimesReceiver {

    private const val TAG = "PopularityAndTimesReceiver"
    private var disposable: Disposable? = null
    private var hasReceived = false
    private lateinit var lastEvent: MPPopularityAndTimesEvent

    fun init() {
        MLog.info(TAG, "-- init")

        disposable = ICoreManagerBase.getEntCore().registerBroadcast(MeiPaiPopularity.PopularityBroadcast::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                MLog.info(TAG, "-- init registerPopularity popularity = ${it.popularity}, times = ${it.times}")
                lastEvent = MPPopularityAndTimesEvent(it.popularity, it.times)
                RxBus.getDefault().post(lastEvent)
                // The flag is set only after lastEvent is assigned, so lazyInit never reads the
                // lateinit field while it is still uninitialized, which would throw.
                hasReceived = true
            }
    }

    fun lazyInit() {
        MLog.info(TAG, "lazyInit: hasReceived = $hasReceived")
        if (hasReceived) {
            RxBus.getDefault().post(lastEvent)
        }
    }

    fun unInit() {
        disposable?.dispose()
    }
}
