package com.teldafen.mobile.meipai.api

/** What a share carries: its title, text, picture and the link it opens. */
data class YYShareInfo(val title: String, val content: String, val imageUrl: String, val targetUrl: String)
