package com.teldafen.mobile.meipai.userinfo

import com.yymobile.core.ent.RequestOption

/**
 * An app-server request of the plug-in: [req] goes to [url]; the answer is a [T].
 */
class RequestMeiPaiOption<T>(req: Any, url: String, mode: String) : RequestOption<T>(req, url, mode)
