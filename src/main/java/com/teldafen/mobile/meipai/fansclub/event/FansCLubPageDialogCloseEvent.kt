package com.teldafen.mobile.meipai.fansclub.event

/** Posted when the live room's fans-club manager goes away: open fans-club sheets close. */
class FansCLubPageDialogCloseEvent(val close: Boolean)
