// Stand-in for the host line framework's errors: message is the text for the user, detail the log text.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.exception

class LineCancelException(message: String, val detail: String) : Exception(message)

class LineIllegalStateException(message: String, val detail: String) : Exception(message)
