package com.teldafen.mobile.meipai.fansclub.event

import com.teldafen.mobile.meipai.fansclub.bean.FansMedal

/** Answer to the medal query: the viewer's fans-club medals. */
class FansClubMedalListEvent(val result: Int, val medals: List<FansMedal>)
