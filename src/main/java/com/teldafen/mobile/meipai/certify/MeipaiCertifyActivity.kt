/*
 * Hosts an identity-certification flow run by YYCertifySDK inside this activity's WebView.
 * onCreate inflates the layout and then configures the SDK once. The configuration carries the
 * device id, app settings, a Tencent licence chosen by environment, a logger that bridges to MLog
 * and a result listener, and then certification starts. When the SDK asks for a photo, the
 * listener opens the album or camera picker, and the picker's result returns through
 * onActivityResult to the same SDK instance. Scheme callbacks that arrive through onNewIntent are
 * also forwarded to it, and the final success flag is shown as a toast.
 */
package com.teldafen.mobile.meipai.certify

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

import com.teldafen.mobile.meipai.R
import com.yy.certify.IYYCerifyLog
import com.yy.certify.YYCertifyConfig
import com.yy.certify.YYCertifyListener
import com.yy.certify.YYCertifyPhotoSourceType
import com.yy.certify.YYCertifySDK
import com.yy.certify.YYCertifyType
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.util.PhotoUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.EnvUriSetting
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.statistic.IHiidoStatisticNewCore

class MeipaiCertifyActivity : AppCompatActivity() {

    /**
     * Created on first use in init(); being a lazy val it is never replaced, so later
     * activity-result and intent callbacks reach the same configured instance.
     */
    private val mYYCertifySDK: YYCertifySDK by lazy {
        YYCertifySDK()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meipai_certify)
        // Must run after setContentView, because init looks up the WebView wv_certify in the
        // inflated layout.
        init()
    }

    private fun init() {
        // Any setting other than Product counts as test; for example, a staging setting makes
        // isTest true and selects TENCENT_KEY_LICENCE_TEST below.
        val isTest = EnvUriSetting.getUriSetting() != EnvUriSetting.Product
        MLog.info(TAG, "is env test = " + isTest)
        mYYCertifySDK.init(YYCertifyConfig().apply {
            // The device identifier is the hdid from the Hiido statistics core.
            deviceData = ICoreManagerBase.getCore(IHiidoStatisticNewCore::class.java).hdid
            appid = "YOUR_CERTIFY_APP_ID"
            version = "1.0.16-2480-null"
            certifyRetUrl = "yycertifydemo://yycertify/result"
            supportedCertifyType = arrayOf(YYCertifyType.CERTIFY_TYPE_TENCENT_SDK)
            tencentKeyLicence = if (isTest) {
                TENCENT_KEY_LICENCE_TEST
            } else {
                TENCENT_KEY_LICENCE_PRODUCT
            }
        }.also {
            MLog.info(TAG, "certify config :\n" +
                    "hdid = ${it.deviceData}\n" +
                    "appId = ${it.appid}\n" +
                    "version = ${it.version}\n" +
                    "certifyRetUrl = ${it.certifyRetUrl}\n" +
                    "supportedCertifyType = ${it.supportedCertifyType}\n")
        }, object : IYYCerifyLog {
            // Each log level the SDK emits is passed unchanged to the matching MLog method,
            // including the error overload with a Throwable.
            override fun debug(tag: String?, msg: String?) {
                MLog.debug(tag, msg)
            }

            override fun error(tag: String?, msg: String?, t: Throwable?) {
                MLog.error(tag, msg, t)
            }

            override fun error(tag: String?, msg: String?) {
                MLog.error(tag, msg)
            }

            override fun info(tag: String?, msg: String?) {
                MLog.info(tag, msg)
            }

            override fun verbose(tag: String?, msg: String?) {
                MLog.verbose(tag, msg)
            }

            override fun warn(tag: String?, msg: String?) {
                MLog.warn(tag, msg)
            }
        }, object : YYCertifyListener {
            override fun onGetPhotoFromSource(type: YYCertifyPhotoSourceType?) {
                // Only the album and camera sources are handled; a null or any other type does
                // nothing.
                when (type) {
                    YYCertifyPhotoSourceType.PHOTO_TYPE_ALBUM -> {
                        getPhotoFromAlbum()
                    }
                    YYCertifyPhotoSourceType.PHOTO_TYPE_CAMERA -> {
                        getPhotoFromCamera()
                    }
                    else -> {
                    }
                }
            }

            override fun onCertifyResult(isSuccess: Boolean) {
                // A successful result shows a toast saying certification is in progress, please
                // wait; a failure shows a toast saying certification failed.
                SingleToastUtil.showToast(if (isSuccess) {
                    "正在认证中，请稍后"
                } else {
                    "认证失败"
                })
            }
        }, MeipaiCertifyAuthInfoListener, this)
        // The SDK's test mode is switched off whatever isTest is; only the licence key follows the
        // environment.
        mYYCertifySDK.setTestEnv(false)
        mYYCertifySDK.setWebView(findViewById<WebView>(R.id.wv_certify), this)
        // Called last, after the config, test flag and WebView are all set.
        mYYCertifySDK.startCertification()
    }

    private fun getPhotoFromAlbum() {
        MLog.info(TAG, "get photo from album")
        PhotoUtils.takePhoto(this, 6102, 2, 2)
    }

    private fun getPhotoFromCamera() {
        MLog.info(TAG, "get photo from camera")
        try {
            // Only write access is checked; when it is missing, this call just requests both
            // storage permissions and takes no photo.
            val permission: Int = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                SingleToastUtil.showToast("请打开读写存储权限")
                MLog.info(TAG, "请打开读写存储权限")
                //没有写的权限，去申请写的权限
                //会弹出对话框
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            } else {
                BasicConfig.getInstance().rootDir = ""
                PhotoUtils.takePhoto(this, 6101, 1, 2)
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so a failure leaves the certification page
            // open with no photo taken.
            MLog.error(TAG, "getPhotoFromCamera: error = ${e.message}")
        }
    }

    // The photo picked for the SDK (album 6102, camera 6101) is handed back to it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then every result goes to the SDK whatever its request or result code.
        mYYCertifySDK.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MLog.info(TAG, "onNewIntent : intent = $intent")
        // A null intent is ignored; any other is handed to the SDK as a possible scheme callback,
        // such as a return to certifyRetUrl.
        intent?.let {
            mYYCertifySDK.handleSchemeCallbackIntent(it)
        }
    }

    companion object {
        private const val TAG = "MeipaiCertifyActivity_Filter"

        private const val TENCENT_KEY_LICENCE_TEST = "YOUR_TENCENT_KEY_LICENCE_TEST"
        private const val TENCENT_KEY_LICENCE_PRODUCT = "YOUR_TENCENT_KEY_LICENCE_PRODUCT"

        /**
         * 存储权限请求码
         */
        private const val REQUEST_EXTERNAL_STORAGE = 1
        /**
         * Read and write are requested together under REQUEST_EXTERNAL_STORAGE, although
         * getPhotoFromCamera checks only write.
         */
        private val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
