/*
 * Plain holders for the viewer's intimacy progress and task rows; fields default to zero or null,
 * except mMedalValidity, which starts at 1.
 */
package com.teldafen.mobile.meipai.fansclub.bean

/**
 * The viewer's intimacy with the club and the tasks that raise it.
 */
class FansTask {
    var mCurrentIntimacy: Long = 0
    var mCurrentIntimacyLevel: Int = 0
    var mNextLevelIntimacy: Long = 0
    var mNextIntimacyLevel: Int = 0
    /** 0: the medal has run out. */
    var mMedalValidity: Int = 1
    var mCopy: String? = null
    /** Progress to the next level, from 0 to 1. */
    var mPercent: Float = 0f
    /**
     * Null until filled; holds one FansSubTask per task row.
     */
    var mProgress: List<FansSubTask>? = null
}

/**
 * One task row. status: 0 not open yet (btntxt says why), 1 not finished, 2 finished.
 */
class FansSubTask {
    var icon: String? = null
    var name: String? = null
    var description: String? = null
    var intimacy: Int = 0
    var behaviourMark: String? = null
    var status: Int = 0
    var btntxt: String? = null
}
