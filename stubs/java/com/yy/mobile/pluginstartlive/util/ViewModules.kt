// Stand-in for the host's view-module lookup: the activity-scoped view model of that class.
package com.yy.mobile.pluginstartlive.util

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

fun <T : ViewModel> getViewModule(activity: FragmentActivity, cls: Class<T>): T? = ViewModelProviders.of(activity).get(cls)
