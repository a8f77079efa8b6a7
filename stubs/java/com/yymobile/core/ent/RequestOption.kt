// Stand-in for the host's app-server request option (what getEntCore().sendReqToAppSvr takes): the request
// message, the app-server url and the answer mode.
package com.yymobile.core.ent

open class RequestOption<T>(val req: Any, val url: String, val mode: String) {
    override fun toString() = "${javaClass.simpleName}($url, $mode, $req)"
}
