// Stand-in for the host's anchor-task broadcast message (no field is read).
package com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano

class MeiPaiAnchorTask {
    class TaskBroadcast
}
