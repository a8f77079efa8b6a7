// Stand-in for the host's photo picker: starts the system camera (type 1) or the gallery (type 2)
// for a result with [requestCode]; the picker is the system's.
package com.yy.mobile.util

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

object PhotoUtils {
    @JvmStatic fun takePhoto(activity: Activity, requestCode: Int, type: Int, maxCount: Int) {
        val intent = if (type == 1) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        else Intent(Intent.ACTION_PICK).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        activity.startActivityForResult(intent, requestCode)
    }
}
