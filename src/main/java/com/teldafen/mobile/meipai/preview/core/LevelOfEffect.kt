package com.teldafen.mobile.meipai.preview.core

/** The layer of the camera's effects an effect sits on; face stickers sit on LOW. */
enum class LevelOfEffect { LOW }
