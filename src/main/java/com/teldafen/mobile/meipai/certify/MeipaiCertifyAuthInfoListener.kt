/*
 * Supplies the certification SDK with the logged-in user's uid and web token each time getAuthInfo
 * is called, logging only the uid and never the token.
 */
package com.teldafen.mobile.meipai.certify

import com.yy.certify.YYCertifyAuthInfo
import com.yy.certify.YYCertifyAuthInfoListener
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import com.yy.udbauth.AuthSDK

internal object MeipaiCertifyAuthInfoListener : YYCertifyAuthInfoListener {
    override fun getAuthInfo(): YYCertifyAuthInfo {
        return YYCertifyAuthInfo().apply {
            uid = LoginUtil.getUid()
            ticket = AuthSDK.getWebToken()
        }.also {
            MLog.info("MeipaiCertifyActivity_Filter", "certify auth info =\n" +
                    "uid = ${it.uid}\n")
        }
    }
}
