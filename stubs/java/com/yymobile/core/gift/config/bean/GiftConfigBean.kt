// Stand-in for the host's gift config entry (one gift of the gift middleware's config).
package com.yymobile.core.gift.config.bean

import org.json.JSONObject

class GiftConfigBean {
    var business = 0
    var attribute: JSONObject? = null
    var price: Long = 0
    var name: String? = null
}
