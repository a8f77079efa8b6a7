/*
 * Carries the more page's requests and answers. op picks the action from the six constants, and
 * banned is read only in answers to QUERY_BAN.
 */
package com.teldafen.mobile.meipai.personalcard

/**
 * The more page's request to the server: op on user uid in channel topSid (the report carries the
 * message the user sent).
 */
class MorePageRequest {
    var op = 0
    var uid = 0L
    var topSid = 0L
    var message = ""

    companion object {
        const val BLACK_LIST = 1
        const val BAN_TALK = 2
        const val RESTORE_TALK = 3
        const val REMOVE_ADMIN = 4
        const val REPORT = 5
        const val QUERY_BAN = 6
    }
}

/** The server's answer to a MorePageRequest: result 0 is success; banned answers QUERY_BAN. */
class MorePageResponse {
    var result = 0
    var banned = false
}
