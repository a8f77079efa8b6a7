// Stand-in for the host's JavaScript bridge annotations: a plug-in method the web page calls as
// module.methodName, and where each of its parameters comes from.
package com.duowan.mobile.jsannotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JsMethod(val module: String, val methodName: String)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Param(val type: ParamType)

enum class ParamType { JSON_PARAM, CROSS_PROCESS_CONTEXT, JS_CALLBACK }
