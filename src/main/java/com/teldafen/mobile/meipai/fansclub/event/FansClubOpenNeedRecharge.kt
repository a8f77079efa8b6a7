package com.teldafen.mobile.meipai.fansclub.event

/** The open request was refused for lack of gold diamonds (开通粉丝团需要充值). */
class FansClubOpenNeedRecharge
