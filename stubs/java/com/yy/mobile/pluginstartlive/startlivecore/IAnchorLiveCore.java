// Stand-in for the host's start-live core (Java: read both as getCurrentAnchorInfo() and currentAnchorInfo):
// the live the logged-in user runs as anchor, null when none; AnchorLiveCore holds it, set by the start or a test.
package com.yy.mobile.pluginstartlive.startlivecore;

public interface IAnchorLiveCore {
    AnchorInfo getCurrentAnchorInfo();

    class AnchorInfo {
        public final long uid;
        public final String actid;

        public AnchorInfo(long uid, String actid) {
            this.uid = uid;
            this.actid = actid;
        }
    }

    class AnchorLiveCore implements IAnchorLiveCore {
        private AnchorInfo info;

        public void setCurrentAnchorInfo(AnchorInfo info) { this.info = info; }

        @Override public AnchorInfo getCurrentAnchorInfo() { return info; }
    }
}
