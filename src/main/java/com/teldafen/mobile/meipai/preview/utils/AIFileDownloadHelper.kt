/*
 * Downloads a sticker by streaming the url into a .part file on an io thread and posting progress
 * to the main thread after each read. On success it renames the part to the sticker's final name
 * on the main thread. The shared downloading set is keyed by the id's string and allows one fetch
 * per sticker. The set is cleared on both success and failure, so isDownloading and
 * isReadyDownload reflect the same state the download uses.
 */
package com.teldafen.mobile.meipai.preview.utils

import android.os.Handler
import android.os.Looper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.ProgressInfo
import com.yy.mobile.http.ProgressListener
import com.yy.mobile.http.ResponseErrorListener
import com.yy.mobile.http.ResponseListener
import com.yy.mobile.util.log.MLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Fetches the AI sticker files into the app's files folder ("sticker/<id>"), one download per
 * sticker at a time; the listeners are called on the main thread.
 */
object AIFileDownloadHelper {
    private const val TAG = "AIFileDownloadHelper"
    private val downloading = ConcurrentHashMap.newKeySet<String>()
    private val main = Handler(Looper.getMainLooper())

    fun stickerFile(id: Any) = File(BasicConfig.getInstance().appContext.filesDir, "sticker/$id")

    fun isReadyDownload(id: Any) = stickerFile(id).exists()

    fun isDownloading(id: Any) = id.toString() in downloading

    /** A sticker already on disk answers at once; a tap on one being fetched is ignored. */
    fun downloadStickerFile(url: String?, id: Any, listener: ResponseListener<String>,
                            errorListener: ResponseErrorListener, progressListener: ProgressListener) {
        val file = stickerFile(id)
        // A file already present is answered synchronously on the caller's thread, with no
        // progress calls.
        if (file.exists()) return listener.onResponse(file.path)
        if (url.isNullOrEmpty()) return errorListener.onErrorResponse(IllegalArgumentException("sticker $id has no file"))
        // A second call while the id is still in the set returns without calling any of its
        // listeners.
        if (!downloading.add(id.toString())) return
        Single.fromCallable {
            val connection = URL(url).openConnection()
            // Stays -1 when the server sends no length, and every ProgressInfo then carries -1 as
            // its total.
            val total = connection.contentLengthLong
            // Writing to a separate .part file keeps a half-fetched sticker from counting as
            // present.
            val part = File(file.path + ".part").apply { parentFile?.mkdirs() }
            connection.getInputStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // One progress post per read; with 8192-byte reads, a 1 MB file posts
                        // about 128 times.
                        val info = ProgressInfo(done, total)
                        main.post { progressListener.onProgress(info) }
                    }
                }
            }
            part
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ part ->
            // Kept under its name on the main thread, so a sticker is never both ready and downloading.
            downloading.remove(id.toString())
            if (part.renameTo(file)) listener.onResponse(file.path)
            else errorListener.onErrorResponse(IOException("cannot keep $file"))
        }, {
            // Removing the id lets a later call start the download again.
            downloading.remove(id.toString())
            MLog.error(TAG, "sticker $id from $url: $it")
            errorListener.onErrorResponse(it)
        })
    }
}
