// Stand-in for the host's bus event that carries an ent protocol from the server (EntCore.receive posts it).
package com.yy.mobile.plugin.main.events

import com.yymobile.core.ent.protos.IEntProtocol

class IEntClient_onReceive_EventArgs(val protocol: IEntProtocol)
