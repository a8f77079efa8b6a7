// Stand-in for the host's gift protocol constants.
package com.yymobile.core.gift

object GiftProtocol {
    /** Detail key of the multi-combo flag of a sent gift. */
    const val MULTI_COMBO_FLAG = "multiComboFlag"
}
