// Stand-in for the real-name certification SDK. Certification is a sign-in service and is not
// rebuilt: this SDK keeps what it was given, shows it in its web view, asks the listener for
// photos when its page would (requestPhoto) and keeps the photos picked, and certifies no one:
// every result is a failure.
package com.yy.certify

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

enum class YYCertifyType { CERTIFY_TYPE_TENCENT_SDK }

enum class YYCertifyPhotoSourceType { PHOTO_TYPE_ALBUM, PHOTO_TYPE_CAMERA }

class YYCertifyConfig {
    var deviceData: String = ""
    var appid: String = ""
    var version: String = ""
    var certifyRetUrl: String = ""
    var supportedCertifyType: Array<YYCertifyType> = emptyArray()
    var tencentKeyLicence: String = ""
}

class YYCertifyAuthInfo {
    var uid: Long = 0
    var ticket: String? = null
}

interface YYCertifyAuthInfoListener {
    fun getAuthInfo(): YYCertifyAuthInfo
}

interface YYCertifyListener {
    fun onGetPhotoFromSource(type: YYCertifyPhotoSourceType?)
    fun onCertifyResult(isSuccess: Boolean)
}

interface IYYCerifyLog {
    fun debug(tag: String?, msg: String?)
    fun error(tag: String?, msg: String?, t: Throwable?)
    fun error(tag: String?, msg: String?)
    fun info(tag: String?, msg: String?)
    fun verbose(tag: String?, msg: String?)
    fun warn(tag: String?, msg: String?)
}

class YYCertifySDK {
    var config: YYCertifyConfig? = null
        private set
    var authInfo: YYCertifyAuthInfo? = null
        private set
    var testEnv: Boolean? = null
        private set
    var started = false
        private set
    val schemeCallbacks = mutableListOf<Intent>()
    val photos = mutableListOf<Uri>()
    private var log: IYYCerifyLog? = null
    private var listener: YYCertifyListener? = null
    private var authInfoListener: YYCertifyAuthInfoListener? = null
    private var webView: WebView? = null

    fun init(config: YYCertifyConfig, log: IYYCerifyLog, listener: YYCertifyListener,
             authInfoListener: YYCertifyAuthInfoListener, activity: Activity) {
        this.config = config
        this.log = log
        this.listener = listener
        this.authInfoListener = authInfoListener
        last = this
    }

    fun setTestEnv(test: Boolean) { testEnv = test }

    fun setWebView(webView: WebView, activity: Activity) { this.webView = webView }

    /** Asks for the auth info and shows what it was given; nothing is sent anywhere. */
    fun startCertification() {
        val c = config ?: throw IllegalStateException("init first")
        authInfo = authInfoListener!!.getAuthInfo()
        started = true
        log?.info(TAG, "start: appid ${c.appid}, device ${c.deviceData}, uid ${authInfo!!.uid}")
        webView?.loadData("<p>实名认证 (stand-in): uid ${authInfo!!.uid}, device ${c.deviceData}</p>", "text/html; charset=utf-8", "utf-8")
    }

    /** What the certification page does when it needs a photo. */
    fun requestPhoto(type: YYCertifyPhotoSourceType) = listener!!.onGetPhotoFromSource(type)

    /** The photo page's result: a picked photo is kept, as the SDK would upload it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log?.info(TAG, "photo result $requestCode: $resultCode ${data?.data}")
        if (resultCode == Activity.RESULT_OK) data?.data?.let { photos += it }
    }

    fun handleSchemeCallbackIntent(intent: Intent) {
        schemeCallbacks += intent
        log?.info(TAG, "scheme callback ${intent.data}")
        listener?.onCertifyResult(false)
    }

    companion object {
        private const val TAG = "YYCertifySDK"
        /** The SDK most recently initialised (the host's view of it). */
        var last: YYCertifySDK? = null
    }
}
