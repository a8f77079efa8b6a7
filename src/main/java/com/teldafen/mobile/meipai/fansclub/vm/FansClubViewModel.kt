/*
 * Keeps the latest fans club level-up, relation and open-up events in LiveData for observers. The
 * `init` block binds the generated event binder as soon as the view model is built. The binder
 * then calls the `@BusEvent` handlers, and each handler stores its event in its own LiveData.
 * `onCleared` releases the binding.
 */
package com.teldafen.mobile.meipai.fansclub.vm

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.teldafen.mobile.meipai.fansclub.event.FanClubRelatRspEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserLevelUpNotify
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat

class FansClubViewModel: ViewModel(), EventCompat {

    var mFanClubRelatLiveData = MutableLiveData<FanClubRelatRspEvent>()

    var mFanClubUserLevelUpLiveData = MutableLiveData<FansClubUserLevelUpNotify>()

    var mFanClubUserOpenUpLiveData = MutableLiveData<FansClubUserOpenEvent>()

    @BusEvent
    fun onPMobUserLevelUpNotifyRecevier(event: FansClubUserLevelUpNotify) {
        // Assigning `.value` is LiveData's main-thread setter, so this handler must run on the
        // main thread.
        mFanClubUserLevelUpLiveData.value = event
    }


    @BusEvent
    fun onMPQryFanClubRelatRspRecevier(event: FanClubRelatRspEvent) {
        mFanClubRelatLiveData.value = event
    }

    @BusEvent
    fun onPMpOpenUpFanClubRspRecevier(event: FansClubUserOpenEvent) {
        mFanClubUserOpenUpLiveData.value = event
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the binding made in `init` when the view model is cleared.
        onEventUnBind()
    }

    private var mFansClubViewModelSniperEventBinder: EventBinder? = null
    /**
     * Creates the binder on the first call and reuses it afterwards; the binder's own guard makes
     * repeated binds do nothing.
     */
    override fun onEventBind() {
        (mFansClubViewModelSniperEventBinder
                ?: run {
                    mFansClubViewModelSniperEventBinder = `FansClubViewModel$$EventBinder`()
                    mFansClubViewModelSniperEventBinder
                })!!.bindEvent(this);
    }

    override fun onEventUnBind() {
        mFansClubViewModelSniperEventBinder?.unBindEvent()
    }

    companion object {
        const val TAG = "FansClubViewModel"
    }

    /**
     * Property initializers and `init` blocks run in declaration order. This block comes after the
     * binder field's `= null` initializer, so the binder it creates is not reset to null and
     * `onEventUnBind` can reach it later.
     */
    init {
        onEventBind()
    }
}
