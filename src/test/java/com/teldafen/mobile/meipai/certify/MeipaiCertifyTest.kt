/*
 * Walks once through identity certification under Robolectric. A JS call starts
 * MeipaiCertifyActivity, which configures and starts the certify SDK, then serves the SDK's photo
 * requests and the result scheme. Shared state is set first: the core registry is reset and given
 * a statistic core that supplies the hdid, a uid is logged in, and a web token is set. The SDK
 * config and auth info are checked against these values. The SDK object built by the activity is
 * read back through YYCertifySDK.last, so the activity must be created before that read.
 */
package com.teldafen.mobile.meipai.certify

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import com.yy.certify.YYCertifyPhotoSourceType
import com.yy.certify.YYCertifySDK
import com.yy.certify.YYCertifyType
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.udbauth.AuthSDK
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.statistic.IHiidoStatisticNewCore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeipaiCertifyTest {

    @Test
    fun jsCallOpensTheCertifyPageWhichStartsTheSdkAndTakesPhotos() {
        // The registry is reset first so that cores registered by other tests do not leak into
        // this one.
        ICoreManagerBase.reset()
        ICoreManagerBase.register(IHiidoStatisticNewCore::class.java, object : IHiidoStatisticNewCore {
            override val hdid = "hdid-42"
        })
        LoginUtil.login(42)
        AuthSDK.setWebToken("web-token")
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        StartCertifyActivity().invoke("{}", page, object : IApiModule.IJSCallback {
            override fun invokeCallback(result: String) {}
        })
        // The JS call starts the certify page for a result from the calling activity. Its intent
        // is reused below to build that page.
        val opened = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(MeipaiCertifyActivity::class.java.name, opened.component!!.className)

        val controller = Robolectric.buildActivity(MeipaiCertifyActivity::class.java, opened).setup()
        val activity = controller.get()
        val sdk = YYCertifySDK.last!!
        // deviceData carries the hdid from the statistic core, and the return address is the fixed
        // result scheme.
        assertEquals(listOf("hdid-42", "yycertifydemo://yycertify/result"), sdk.config!!.run { listOf(deviceData, certifyRetUrl) })
        assertArrayEquals(arrayOf(YYCertifyType.CERTIFY_TYPE_TENCENT_SDK), sdk.config!!.supportedCertifyType)
        // The auth info pairs the logged-in uid with the web token.
        assertEquals(42L to "web-token", sdk.authInfo!!.run { uid to ticket })
        // Creating the activity starts the SDK with testEnv false.
        assertEquals(true to false, sdk.started to sdk.testEnv)

        sdk.requestPhoto(YYCertifyPhotoSourceType.PHOTO_TYPE_ALBUM)
        val album = shadowOf(activity).nextStartedActivityForResult
        // Album requests are started with request code 6102 and ACTION_PICK.
        assertEquals(6102 to Intent.ACTION_PICK, album.requestCode to album.intent.action)
        val photo = Uri.parse("content://media/photo/1")
        // The uri returned as the result's data is handed to the SDK as the photo.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), sdk.photos)

        sdk.requestPhoto(YYCertifyPhotoSourceType.PHOTO_TYPE_CAMERA)
        // Without storage permission, a camera request shows a toast and asks for the permission
        // with request code 1.
        assertEquals("请打开读写存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        // That permission request is the only thing started for a result: no camera intent follows
        // it.
        assertEquals(1, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Once the permission is granted, the same call opens the camera with request code 6101.
        sdk.requestPhoto(YYCertifyPhotoSourceType.PHOTO_TYPE_CAMERA)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(6101 to MediaStore.ACTION_IMAGE_CAPTURE, camera.requestCode to camera.intent.action)

        val back = Intent(Intent.ACTION_VIEW, Uri.parse("yycertifydemo://yycertify/result?code=1"))
        // A result-scheme intent delivered through onNewIntent reaches the SDK unchanged. Here
        // code=1 ends in the failure toast.
        controller.newIntent(back)
        assertEquals(listOf(back), sdk.schemeCallbacks)
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast())
    }
}
