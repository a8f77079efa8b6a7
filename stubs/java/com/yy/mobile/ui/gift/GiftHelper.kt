// Stand-in for the host's gift helper constants.
package com.yy.mobile.ui.gift

object GiftHelper {
    /** Result code of a free (package) gift the user has too few of. */
    const val FREE_GIFT_PROPS_NOT_ENOUGH = 1
}
