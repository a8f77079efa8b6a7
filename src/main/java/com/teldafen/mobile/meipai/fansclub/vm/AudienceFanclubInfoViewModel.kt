/*
 * Holds one LiveData for each fans-club answer the sheet shows. The constructor binds the model to
 * RxBus through its event binder. Each bus handler only writes its event into the matching
 * LiveData, and onCleared unbinds so events stop reaching a cleared model.
 */
package com.teldafen.mobile.meipai.fansclub.vm

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.teldafen.mobile.meipai.fansclub.bean.FansClubBean
import com.teldafen.mobile.meipai.fansclub.event.FansCLubPageDialogCloseEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOpenEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOptMedalEvent
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat

/**
 * The fans-club sheets' data, fed from RxBus while the sheet lives: the page answer, the open answer,
 * the medal answer, and the end of the live (the live room's fans-club manager going away).
 */
class AudienceFanclubInfoViewModel : ViewModel(), EventCompat {

    val mAudienceFanclubInfoLiveData = MutableLiveData<FansClubBean>()

    val mFanClubUserOpenUpLiveData = MutableLiveData<FansClubUserOpenEvent>()

    val mFansClubOptMedalLiveData = MutableLiveData<FansClubUserOptMedalEvent>()

    /**
     * Set from FansCLubPageDialogCloseEvent.close; stays null until such an event arrives.
     */
    val mAnchorLiveIsEnd = MutableLiveData<Boolean>()

    private var mAudienceFanclubInfoViewModelSniperEventBinder: EventBinder? = null

    /**
     * Events start flowing as soon as the model exists, before any observer attaches; LiveData
     * keeps the latest value for an observer that attaches later.
     */
    init {
        onEventBind()
    }

    @BusEvent
    fun onFanclubPageRsp(bean: FansClubBean) {
        // value= is LiveData.setValue, which must be called on the main thread.
        mAudienceFanclubInfoLiveData.value = bean
    }

    @BusEvent
    fun onOpenUpFanClubRsp(event: FansClubUserOpenEvent) {
        mFanClubUserOpenUpLiveData.value = event
    }

    @BusEvent
    fun onOptMedalRsp(event: FansClubUserOptMedalEvent) {
        mFansClubOptMedalLiveData.value = event
    }

    @BusEvent
    fun onPageDialogClose(event: FansCLubPageDialogCloseEvent) {
        mAnchorLiveIsEnd.value = event.close
    }

    override fun onEventBind() {
        // The binder is made once and reused; calling bindEvent on it again does nothing.
        if (mAudienceFanclubInfoViewModelSniperEventBinder == null) {
            mAudienceFanclubInfoViewModelSniperEventBinder = `AudienceFanclubInfoViewModel$$EventBinder`()
        }
        mAudienceFanclubInfoViewModelSniperEventBinder!!.bindEvent(this)
    }

    override fun onEventUnBind() {
        mAudienceFanclubInfoViewModelSniperEventBinder?.unBindEvent()
    }

    override fun onCleared() {
        super.onCleared()
        onEventUnBind()
    }
}
