package com.teldafen.mobile.meipai.report

import android.support.v4.app.FragmentActivity

/** The live room's report (举报) feature, bound to the room's activity. */
class MeipaiReportModule(val activity: FragmentActivity)
