/*
 * Holds the sheet's current sticker choice; its setter pushes each non-empty choice to the camera
 * effect core.
 */
package com.teldafen.mobile.meipai.facesticker.view_model

import android.arch.lifecycle.ViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.teldafen.mobile.meipai.preview.core.LevelOfEffect
import com.teldafen.mobile.meipai.preview.utils.AIFileDownloadHelper

/** The face-sticker choice shared by the sticker sheet's lists. */
class MeipaiFaceStickerViewModel(private val filterCore: IStickerFilterCore?) : ViewModel() {

    /**
     * "" once the sticker was cleared, the chosen sticker's id, or null while unknown. Choosing a
     * sticker puts its file on the camera's LOW effect level.
     */
    var mCurrentSticker: String? = null
        set(value) {
            field = value
            // Null or empty skips the effect call, as does a null filterCore; setting the same id
            // again applies the effect again.
            if (!value.isNullOrEmpty()) filterCore?.setEffect(LevelOfEffect.LOW, AIFileDownloadHelper.stickerFile(value).path)
        }
}
