// Stand-in for the host's co-hosting (line) protocol messages: plain classes with the fields used.
// result/accpet: 0 is OK (accept), 1 is NO (refuse).
package nano

class MeipaiLianMai {
    class SeatInfo {
        var uid = 0L
        var seatIdx = 0
    }

    class InviteReq {
        var uinfo: Array<SeatInfo> = emptyArray()
        var type = 0
    }

    class InviteRsp

    class InviteNotify {
        var invitor = 0L
        var type = 0
    }

    class AcceptReq {
        var accpet = 0L
        var invitor = 0L
        var type = 0
    }

    class AcceptRsp {
        var result = 0L
        var code = 0
        var reason = ""
    }

    class AcceptNotify {
        var accpet = 0L
        var code = 0
        var reason = ""
    }

    class CancelReq {
        var uinfo: Array<SeatInfo> = emptyArray()
    }

    class CancelRsp

    class CancelNotify {
        var topcid = 0L
        var subcid = 0L
        var uinfo: Array<SeatInfo> = emptyArray()
    }

    class SimpleAuthReq {
        var uid = 0L
    }

    class SimpleAuthRsp {
        var result = 0L
    }

    class HeartBeatReq

    class HeartBeatRsp

    class QrySessionInfoReq {
        var topCid = 0L
        var subCid = 0L
    }

    class QrySessionInfoRsp {
        var result = 0L
        var uinfo: Array<SeatInfo> = emptyArray()
    }
}
