// Stand-in for the host's channel link core (Java: read both as getX() and as x). ChannelLinkCore holds the state.
package com.yymobile.core.basechannel;

public interface IChannelLinkCore {
    long getChannelOwUid();

    long getCurrentTopMicId();

    ChannelInfo getCurrentChannelInfo();

    int getChannelTotalOnlineCount();

    Object getExtendInfo();

    String getReToken();
}
