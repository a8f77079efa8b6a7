// Stand-in for the host line framework's base of its invitee and inviter, which hold the line's state.
package com.yy.mobile.pluginstartlive.lianmai.inchannel.impl

import io.reactivex.Observable

abstract class LineStateHolder {
    /** Emits whether this side's line is connected: true once connected, false when back to idle. */
    abstract fun connectedChanges(): Observable<Boolean>
}
