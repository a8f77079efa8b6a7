/*
 * Converts MPCodecMessage to and from one flat JSON object with keys uid, nickname, avatar and
 * text; a round trip gives an equal message.
 */
package com.teldafen.mobile.meipai.chat.codec

import org.json.JSONObject

/**
 * A chat line as it travels inside a gift's details (ChannelMessageExtendKey), so that every
 * receiver of the gift broadcast can show it in the local chat.
 */
data class MPCodecMessage(val uid: Long, val nickname: String, val avatar: String, val text: String)

object MeiPaiChannelMessageCodec {
    fun serialize(message: MPCodecMessage): String = JSONObject().put("uid", message.uid)
            .put("nickname", message.nickname).put("avatar", message.avatar).put("text", message.text).toString()

    /** Throws a JSONException for text that is not a serialized message. */
    fun deserialize(serialized: String): MPCodecMessage = JSONObject(serialized).let {
        // A missing uid or text throws; a missing nickname or avatar does not, since optString
        // falls back to a default.
        MPCodecMessage(it.getLong("uid"), it.optString("nickname"), it.optString("avatar"), it.getString("text"))
    }
}
