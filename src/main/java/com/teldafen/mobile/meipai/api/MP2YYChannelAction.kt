package com.teldafen.mobile.meipai.api

import com.yy.mobile.baseapi.Union2YYChannelAction
import com.yy.mobile.baseapi.Union2YYChannelIntent

/**
 * The plug-in's channel actions as the host gets them through ApiBridge: joining a channel through
 * this action records the entry source for the live-room statistics.
 */
interface MP2YYChannelAction : Union2YYChannelIntent, Union2YYChannelAction
