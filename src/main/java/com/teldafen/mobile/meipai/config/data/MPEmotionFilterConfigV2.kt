package com.teldafen.mobile.meipai.config.data

/** One face sticker of the sticker config: its id, its picture and the effect file to fetch. */
data class MPEmotionFilterConfigV2(val id: Int = 0, val image: String? = null, val stickerFile: String? = null)
