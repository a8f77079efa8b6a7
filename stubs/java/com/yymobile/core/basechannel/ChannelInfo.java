// Stand-in for the host's current-channel info.
package com.yymobile.core.basechannel;

public class ChannelInfo {
    public long topSid;
    public long subSid;

    public ChannelInfo(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
    }
}
