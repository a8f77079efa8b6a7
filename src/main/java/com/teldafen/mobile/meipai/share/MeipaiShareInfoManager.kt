/*
 * Sends a ShareInfoReq for the anchor through the ent core and maps the answer's four fields, in
 * order, into YYShareInfo.
 */
package com.teldafen.mobile.meipai.share

import com.teldafen.mobile.meipai.api.YYShareInfo
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single

/**
 * The share content of an anchor's live room (title, text, picture, link), asked of the server.
 */
object MeipaiShareInfoManager {

    class ShareInfoReq(val anchorUid: Long)

    class ShareInfoResp(val title: String, val content: String, val imageUrl: String, val targetUrl: String)

    fun requestShareInfo(uid: Long): Single<YYShareInfo> =
        ICoreManagerBase.getEntCore().sendAsSingle(ShareInfoResp::class.java, ShareInfoReq(uid))
            .map { YYShareInfo(it.title, it.content, it.imageUrl, it.targetUrl) }
}
