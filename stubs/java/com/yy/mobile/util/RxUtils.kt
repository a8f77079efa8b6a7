// Stand-in for the host's Rx helper: an error consumer that logs.
package com.yy.mobile.util

import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

object RxUtils {
    @JvmStatic fun errorConsumer(tag: String): Consumer<Throwable> = Consumer { MLog.error(tag, it) }
}
