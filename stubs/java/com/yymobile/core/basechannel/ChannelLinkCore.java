// Stand-in for the host's channel link: the channel the user is in, set by the start or a test
// (no channel: sid 0).
package com.yymobile.core.basechannel;

public class ChannelLinkCore implements IChannelLinkCore {
    private ChannelInfo channelInfo = new ChannelInfo(0, 0);
    private long owUid;
    private long topMicId;
    private int onlineCount;
    private Object extendInfo;
    private String reToken;

    /** Enters a channel: its ids, owner and current top mic (anchor). */
    public void setChannel(long topSid, long subSid, long owUid, long topMicId) {
        channelInfo = new ChannelInfo(topSid, subSid);
        this.owUid = owUid;
        this.topMicId = topMicId;
    }

    public void setChannelTotalOnlineCount(int count) { onlineCount = count; }

    public void setExtendInfo(Object info) { extendInfo = info; }

    public void setReToken(String token) { reToken = token; }

    @Override public long getChannelOwUid() { return owUid; }

    @Override public long getCurrentTopMicId() { return topMicId; }

    @Override public ChannelInfo getCurrentChannelInfo() { return channelInfo; }

    @Override public int getChannelTotalOnlineCount() { return onlineCount; }

    @Override public Object getExtendInfo() { return extendInfo; }

    @Override public String getReToken() { return reToken; }
}
