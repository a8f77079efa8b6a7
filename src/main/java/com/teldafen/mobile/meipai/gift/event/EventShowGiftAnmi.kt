package com.teldafen.mobile.meipai.gift.event

import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage

/** Asks the gift animation layer to play [msg]. */
class EventShowGiftAnmi(val msg: GiftMessage)
