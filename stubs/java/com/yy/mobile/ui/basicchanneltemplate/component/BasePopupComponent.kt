// Stand-in for the host's popup component base of the live room's sheets: a plain support DialogFragment.
package com.yy.mobile.ui.basicchanneltemplate.component

import android.support.v4.app.DialogFragment

open class BasePopupComponent : DialogFragment()
