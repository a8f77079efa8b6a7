/*
 * A static helper, callable from Java as GlideUtil.loadCircleImage, that loads an image URL into a
 * view with Glide's circle-crop transform.
 */
package com.teldafen.mobile.meipai.gift.animation.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    /** Loads [url] into [view] cut to a circle. */
    @JvmStatic
    fun loadCircleImage(context: Context, view: ImageView, url: String?) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(view)
    }
}
