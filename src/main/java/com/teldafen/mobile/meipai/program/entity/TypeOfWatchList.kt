package com.teldafen.mobile.meipai.program.entity

/**
 * Description:在线列表分类
 */
enum class TypeOfWatchList{
    /**
     * 平时的在线榜
     */
    NORMAL,

    /**
     * 游客
     */
    TOURIST,

    /**
     * 当前观众
     */
    CURRENT_WATCH,

    /**
     * 个人观看次数
     */
    PERSON_TIMES

}
