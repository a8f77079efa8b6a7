package com.teldafen.mobile.meipai.card.core.bean

import java.io.Serializable

/**
 * A gift received with the week card. Type 2 is a vehicle.
 */
data class WeekCardGiftInfo(
        val type: Int = 0,
        val name: String? = null,
        val icon: String? = null
) : Serializable
