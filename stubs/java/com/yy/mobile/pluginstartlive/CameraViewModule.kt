// Stand-in for the host's camera view model (the camera is a device and not rebuilt): which side
// is in use, front at first, and the switch between them.
package com.yy.mobile.pluginstartlive

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class CameraViewModule : ViewModel() {
    val cameraFront = MutableLiveData<Boolean>().apply { value = true }

    fun onSwitchCamera() {
        cameraFront.value = cameraFront.value != true
    }
}
