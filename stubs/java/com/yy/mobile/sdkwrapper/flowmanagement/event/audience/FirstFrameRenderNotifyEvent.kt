// Stand-in for the host player's event: the first video frame was drawn.
package com.yy.mobile.sdkwrapper.flowmanagement.event.audience

class FirstFrameRenderNotifyEvent
