// Stand-in for the host http library's listener types.
package com.yy.mobile.http

fun interface ResponseListener<T> {
    fun onResponse(response: T)
}

fun interface ResponseErrorListener {
    fun onErrorResponse(error: Throwable)
}

/** [ProgressInfo.total] is -1 while the size is unknown. */
fun interface ProgressListener {
    fun onProgress(info: ProgressInfo)
}

data class ProgressInfo(val progress: Long, val total: Long)
