/*
 * Exposes a JavaScript bridge call, module ui and method startCertifyActivity, that opens
 * MeipaiCertifyActivity from the cross-process context the bridge supplies.
 */
package com.teldafen.mobile.meipai.certify

import android.content.Context
import android.content.Intent

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class StartCertifyActivity {

    @JsMethod(module = "ui", methodName = "startCertifyActivity")
    fun invoke(@Param(type = ParamType.JSON_PARAM) params: String,
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback) {
        MLog.info(TAG, "startCertifyActivity")
        // Each call starts a new instance of the activity, and certification itself begins in that
        // activity's onCreate.
        context.startActivity(Intent(context, MeipaiCertifyActivity::class.java))
    }

    companion object {
        private const val TAG = "StartCertifyActivity"
    }
}
