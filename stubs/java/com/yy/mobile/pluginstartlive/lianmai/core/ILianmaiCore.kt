// Stand-in for the host's co-hosting core: hands out the in-channel line framework's invitee
// (viewer side) and inviter (anchor side). The host's implementation is LianmaiCore (inchannel.impl).
package com.yy.mobile.pluginstartlive.lianmai.core

import android.support.v4.app.FragmentActivity
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.LineInvitee
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.LineInviter

interface ILianmaiCore {
    fun invitee(context: FragmentActivity): LineInvitee

    fun invitor(context: FragmentActivity): LineInviter
}
