/*
 * Two values live in one process-wide object: enterLiveRoomFrom overwrites the last entry source,
 * and clickShare adds to a running total, each with a log line. Both setters are private, so only
 * these calls change them.
 */
package com.teldafen.mobile.meipai.channel.statistic

import com.yy.mobile.util.log.MLog

/**
 * Keeps the audience live-room statistics the callers report: where the room was entered from and
 * how often share was tapped.
 */
object MPAudienceLiveStatistic {
    private const val TAG = "MPAudienceLiveStatistic"

    /** The entry source of the last live room joined, -1 until one is reported. */
    var enterFrom = -1
        private set

    var shareClicks = 0
        private set

    fun enterLiveRoomFrom(from: Int) {
        enterFrom = from
        MLog.info(TAG, "enter live room from $from")
    }

    fun clickShare() {
        shareClicks++
        MLog.info(TAG, "share clicked, $shareClicks in all")
    }
}
