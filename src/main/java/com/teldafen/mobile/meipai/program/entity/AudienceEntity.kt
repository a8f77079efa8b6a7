package com.teldafen.mobile.meipai.program.entity

/**
 * One viewer of the room's audience list. consumeTop 1-3 is the viewer's place in the consume
 * ranking (0 outside it); guardType 1 is a blue guard, 2 a red one, 0 none.
 */
data class AudienceEntity(val avatar: String, val uid: Long, val consumeTop: Int, val guardType: Int)
