/*
 * Carries the server's reply to a sent gift, and the type tells which of the two nullable
 * responses to read.
 */
package com.teldafen.mobile.meipai.gift.core.event

import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol

enum class SendGiftResultEventType { PaidType, FreeType }

/** The server's answer to a sent gift: [paid] for a paid gift, [free] for a package gift. */
data class SendGiftResultEvent(val type: SendGiftResultEventType, val paid: MPGiftProtocol.PSendGiftRsp?,
                               val free: MPGiftProtocol.PSendPackageGiftRsp?)
