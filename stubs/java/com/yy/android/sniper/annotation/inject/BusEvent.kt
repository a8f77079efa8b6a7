// Stand-in for the host's sniper annotation that marks an RxBus handler (its X$$EventBinder routes the events).
package com.yy.android.sniper.annotation.inject

@Target(AnnotationTarget.FUNCTION)
annotation class BusEvent(val sync: Boolean = false)
