// Stand-in for the host's start-live preview view model: the popular labels (the host fills them), the
// chosen label (remembered in CommonPref under LABEL), the cover (the anchor's last one, which the host
// sets in lastCoverUrl, or the picked picture's path), the title, and the set-cover tip that a timer hides.
package com.yy.mobile.pluginstartlive.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import com.yy.mobile.util.pref.CommonPref

open class PreviewViewModel : ViewModel() {
    val mSelectLabel: MutableLiveData<String> = object : MutableLiveData<String>() {
        override fun setValue(value: String?) {
            super.setValue(value)
            CommonPref.instance().put(LABEL, value ?: "")
        }
    }
    val mPreviewAddLabelList = MutableLiveData<List<String>>()
    val mIsShowTipForSetCover = MutableLiveData<Boolean>()
    val mCoverUrl = MutableLiveData<String>()
    val mIsShowSelf = MutableLiveData<Boolean>()

    var lastCoverUrl = ""
    var selectPath = ""
        private set
    var conversation = ""
        private set
    private val handler = Handler(Looper.getMainLooper())
    private val hideTip = Runnable { mIsShowTipForSetCover.value = false }

    fun setMSelectPathUrl(path: String) {
        selectPath = path
    }

    fun setMConversation(title: String) {
        conversation = title
    }

    /** The anchor's last cover; without one the set-cover tip shows for a while. */
    fun requestCover() {
        if (lastCoverUrl.isNotEmpty()) {
            mCoverUrl.value = lastCoverUrl
        } else {
            mIsShowTipForSetCover.value = true
            handler.postDelayed(hideTip, TIP_DURATION)
        }
    }

    fun cancelTimer() = handler.removeCallbacks(hideTip)

    override fun onCleared() {
        cancelTimer()
    }

    companion object {
        const val LABEL = "preview_label"
        const val TIP_DURATION = 5000L
    }
}
