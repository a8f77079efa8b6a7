package com.teldafen.mobile.meipai.entrance.weeklist.event

/**
 * The weekly-list entrance data, posted on RxBus. presentTips maps a gift type (decimal string)
 * to its tip text.
 */
class WeeklistEntranceData(val presentTips: Map<String, String>)
