// Stand-in for the host's anchor-task messages: the broadcast (no field is read) and the task-centre query,
// whose answer carries the task centre as JSON in data (result 0 is success).
package com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano

class MeiPaiAnchorTask {
    class TaskBroadcast
    class AnchorTaskInfoReq { var anchorUid = 0L }
    class AnchorTaskInfoResp(var result: Int = 0, var data: String = "")
}
