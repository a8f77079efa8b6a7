/*
 * Picks which of the two formats ChannelMessage.toString uses.
 */
package com.teldafen.mobile.meipai.chat.message

/** How the chat list shows a line: a user's words, or a notice from the room. */
enum class ChannelMessageType {
    Normal,
    Notice
}
