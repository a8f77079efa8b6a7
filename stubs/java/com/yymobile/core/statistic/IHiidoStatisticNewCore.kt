// Stand-in for the host's statistics core: the device id (hdid) it reports under. The host
// registers one in the core registry.
package com.yymobile.core.statistic

interface IHiidoStatisticNewCore {
    val hdid: String
}
