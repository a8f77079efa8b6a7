// Stand-in for the host's bus event posted on logout (LoginUtil.logout posts it).
package com.yy.mobile.plugin.main.events

class IAuthClient_onLogout_EventArgs
