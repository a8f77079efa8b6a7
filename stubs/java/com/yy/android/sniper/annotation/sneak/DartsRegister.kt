// Stand-in for the host's Darts annotation: the class is the implementation of `dependent`
// (ICoreManagerBase.registerDarts reads it the way the host's Darts registry would).
package com.yy.android.sniper.annotation.sneak

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
annotation class DartsRegister(val dependent: KClass<*>)
