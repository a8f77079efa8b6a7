// Stand-in for the host's mobile-live core (registered by the start or a test in the core registry):
// is the logged-in user the anchor broadcasting this live?
package com.yymobile.core.mobilelive

interface IMobileLiveCore {
    val isLoginUserMobileLive: Boolean
}
