// Stand-in for the host's top-level core accessor; reads the one registry of ICoreManagerBase.
package com.yy.mobile.pluginstartlive.startlivecore

import com.yymobile.core.ICoreManagerBase

fun <T> getCore(cls: Class<T>): T? = ICoreManagerBase.getCore(cls)
