// Stand-in for the host's JavaScript API module types: the callback a JS call may answer through.
package com.yy.mobile.util.javascript.apiModule

interface IApiModule {
    interface IJSCallback {
        fun invokeCallback(result: String)
    }
}
