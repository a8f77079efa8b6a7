package com.teldafen.mobile.meipai.config.data

import java.io.Serializable

/**
 * One configurable (vacancy) component: the image it shows, and the schema, or else the action,
 * opened through ARouter when it is tapped.
 */
data class MPExtensibleComponentConfig(
    val image: String? = null,
    val schema: String? = null,
    val action: String? = null
) : Serializable
