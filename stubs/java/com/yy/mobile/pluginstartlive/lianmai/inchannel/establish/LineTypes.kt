// Stand-in for the host line framework's value types: what a line request carries.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.establish

/** How an invitation is accepted; [type] goes into the accept request. */
enum class LineAccept(val type: Int) { VideoAndAudio(1) }

/** Why an invitation is rejected (logged by the framework; the request carries only "refuse"). */
enum class LineReject { Refuse, InvitationTimeout, MissingPermission }

/** Why the inviter ends a line or an invitation. */
enum class LineCancel { CloseByUser, NoAnswer }

/** The kind of line an invitation asks for; [type] goes into the invite request. */
enum class LineType(val type: Int) { VideoAndAudio(1) }

class LineSeatInfo(val uid: Long, val seatId: Int) {
    override fun toString() = "LineSeatInfo(uid=$uid, seatId=$seatId)"
}

/** A line (or a pending invitation) that was cancelled, in channel [topcid]/[subcid], for [seats]. */
class LineOver(val topcid: Long, val subcid: Long, val seats: List<LineSeatInfo>) {
    override fun toString() = "LineOver(topcid=$topcid, subcid=$subcid, seats=$seats)"
}
