/*
 * Consumes a fetched MPChatUserInfo and, for the level entry at the given adapter position, may
 * pass the anchor's id, name and avatar to the adapter's fans-club dialog opener.
 */
package com.teldafen.mobile.meipai.personalcard

import com.teldafen.mobile.meipai.userinfo.entity.MPChatUserInfo
import io.reactivex.functions.Consumer

internal class AnchorInfoConsumer(
    private val adapter: MeipaiPersonalCardLevelAdapter,
    private val position: Int
) : Consumer<MPChatUserInfo> {

    override fun accept(anchorInfo: MPChatUserInfo) {
        // A null nickname or avatar becomes an empty string in the map.
        val extendMap =
            mapOf(
                "param_anchor_id" to anchorInfo.uid,
                "param_anchor_name" to (anchorInfo.nickname ?: ""),
                "param_anchor_avatar" to (anchorInfo.avatar ?: "")
            )
        // The entry is cast to LevelBlockData, and the dialog opens only when backGroundIcon holds
        // the string "true".
        if ((adapter.dataList[position] as MeipaiPersonalCardLevelAdapter.LevelBlockData).backGroundIcon == "true") {
            adapter.openFansClubDialogAndClosePersonCard(extendMap)
        }
    }
}
