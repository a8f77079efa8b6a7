/*
 * Builds a circular avatar drawable from a drawable resource: it uses the given context's
 * resources or else the app context's, decodes the resource into a fresh bitmap on every call and
 * wraps it in a RoundedBitmapDrawable marked circular.
 */
package com.teldafen.mobile.meipai.pk.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import com.yy.mobile.config.BasicConfig

object AvatarRoundUtil {
    /** The avatar image [res] cut to a circle; without a context the app's resources are used. */
    @JvmStatic
    fun getRoundAvatar(context: Context?, @DrawableRes res: Int): Drawable {
        val resources = (context ?: BasicConfig.getInstance().appContext).resources
        val drawable = RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(resources, res))
        drawable.isCircular = true
        return drawable
    }
}
