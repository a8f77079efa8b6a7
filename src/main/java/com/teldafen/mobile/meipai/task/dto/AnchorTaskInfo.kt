package com.teldafen.mobile.meipai.task.dto

/**
 * The anchor task centre's answer: the anchor's header and the gift, live and fans-club task lists.
 */
data class AnchorTaskInfo(
    val anchor: Anchor? = null,
    val giftTaskList: List<TaskInfo>? = null,
    val liveTaskList: List<TaskInfo>? = null,
    var fanClubTask: FanClubTask? = null
) {
    /** sex 0 is female; exp of nextExp is the progress to the next anchor level. */
    data class Anchor(
        val avatar: String? = null,
        val avatarFrame: String? = null,
        val nickname: String? = null,
        val sex: Int = 0,
        val anchorLevelIcon: String? = null,
        val titleIcon: String? = null,
        val anchorLevel: Int = 0,
        val exp: Int = 0,
        val nextExp: Int = 0
    )

    /** status 1 is open; otherwise the club opens once it has more than minCount members. */
    data class FanClubTask(
        val status: Long = 0,
        val minCount: Int = 0,
        val taskList: List<TaskInfo>? = null
    )
}
