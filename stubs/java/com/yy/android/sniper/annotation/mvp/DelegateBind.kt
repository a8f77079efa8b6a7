// Stand-in for the host's sniper annotation naming the presenter a host UI base creates.
package com.yy.android.sniper.annotation.mvp

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class DelegateBind(val presenter: KClass<*>)
