// Stand-in for the host's flavour switch: which product flavour the host runs as (MEIPAI unless
// the start or a test sets another).
package com.teldafen.mobile.spdt

import com.teldafen.mobile.spdt.annotation.MEIPAI

object Spdt {
    /** A product flavour of the host. */
    interface Flavor

    @JvmStatic var flavor: Flavor = MEIPAI()

    @JvmStatic fun currentFlavor(): Flavor = flavor
}
