/*
 * Supplies ViewModelProvider factories; only the face sticker factory passes a dependency, and it
 * fetches that from the core manager when the model is created.
 */
package com.teldafen.mobile.meipai.preview.utils

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.teldafen.mobile.meipai.facesticker.view_model.MeipaiFaceStickerViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.yymobile.core.ICoreManagerBase

/** The view-model factories, each handing its view model what it needs. */
object InjectorUtils {

    /**
     * Always builds MeipaiFaceStickerViewModel whatever class is asked for, so asking this factory
     * for any other model fails at the cast.
     */
    fun provideMeipaiFaceStickerViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            modelClass.cast(MeipaiFaceStickerViewModel(ICoreManagerBase.getCore(IStickerFilterCore::class.java)))!!
    }

    /** The info bar's, the live-over page's and the host's preview view models need nothing handed in. */
    fun provideProgramInfoViewModelFactory(): ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()

    /**
     * NewInstanceFactory creates each model through its no-argument constructor.
     */
    fun provideLiveOverViewModelFactory(): ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()

    fun providePreviewViewModelFactory(): ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
}
