package com.teldafen.mobile.meipai.facesticker.entity

/** A sticker used before and when it was last used; the "stickerList" preference holds a JSON list of them. */
data class MeipaiStickerStoreInfo(val id: Int = 0, var useTimeStamp: Long = 0)
