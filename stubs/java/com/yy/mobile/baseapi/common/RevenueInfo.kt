// Stand-in for the host's per-flavour revenue settings (reached through SpdtProxy; the start or a test
// registers the flavour's values with SpdtProxy.register).
package com.yy.mobile.baseapi.common

interface RevenueInfo {
    val moneyType: Int
    val moneyTypeToYY: Int
    val srcType: String
}
