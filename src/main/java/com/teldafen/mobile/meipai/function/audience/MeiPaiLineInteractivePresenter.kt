/*
 * Adds camera control to the share presenter: onCreate takes the activity's CameraViewModule and
 * observes its front-camera flag to toast each switch after the first value, and switchCamera
 * forwards to that module. If no view or activity exists at onCreate, the module stays null and
 * switchCamera does nothing.
 */
package com.teldafen.mobile.meipai.function.audience

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Bundle
import com.yy.mobile.pluginstartlive.CameraViewModule
import com.yy.mobile.pluginstartlive.util.getViewModule
import com.yy.mobile.ui.utils.SingleToastUtil

class MeiPaiLineInteractivePresenter : MeiPaiInteractivePresenter() {
    private var cameraViewModule: CameraViewModule? = null
    private var mInit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = view?.activity ?: return
        cameraViewModule = getViewModule(activity, CameraViewModule::class.java)
        // The first emission is the initial camera state, so it is not announced
        cameraViewModule?.cameraFront?.observe((view as LifecycleOwner), Observer {
            if (mInit) {
                mInit = false
            } else{
                // A null flag is treated like false, so it shows the rear-camera message.
                SingleToastUtil.showToast(if (it == true) "已切换至前置摄像头" else "已切换至后置摄像头")
            }
        })
    }

    fun switchCamera(){
        cameraViewModule?.onSwitchCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting the flag lets a later onCreate skip the first emission again.
        mInit = true
    }
}
