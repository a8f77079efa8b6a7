// Stand-in for the host's logger: writes to android.util.Log (under Robolectric, ShadowLog).
package com.yy.mobile.util.log

import android.util.Log

object MLog {
    private fun fmt(format: String?, args: Array<out Any?>) = if (args.isEmpty()) format.toString() else String.format(format.toString(), *args)

    @JvmStatic fun info(tag: String?, msg: String?) { Log.i(tag, msg.toString()) }
    @JvmStatic fun info(tag: String?, format: String?, vararg args: Any?) { Log.i(tag, fmt(format, args)) }
    @JvmStatic fun debug(tag: String?, msg: String?) { Log.d(tag, msg.toString()) }
    @JvmStatic fun debug(tag: String?, format: String?, vararg args: Any?) { Log.d(tag, fmt(format, args)) }
    @JvmStatic fun verbose(tag: String?, msg: String?) { Log.v(tag, msg.toString()) }
    @JvmStatic fun warn(tag: String?, msg: String?) { Log.w(tag, msg.toString()) }
    @JvmStatic fun error(tag: String?, msg: String?) { Log.e(tag, msg.toString()) }
    @JvmStatic fun error(tag: String?, msg: String?, t: Throwable?) { Log.e(tag, msg.toString(), t) }
    @JvmStatic fun error(tag: String?, t: Throwable?) { Log.e(tag, t.toString(), t) }
}
