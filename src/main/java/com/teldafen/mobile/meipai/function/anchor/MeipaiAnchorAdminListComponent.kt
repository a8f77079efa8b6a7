/*
 * Shows the anchor's admin list as a full-screen dialog that slides in, with a back button that
 * dismisses it. Once the view exists it asks the presenter for user info. `updateRecyclerView`
 * then fills the list with an adapter over a copy of the given users. The status and navigation
 * bars are styled only in the MEIPAI flavor.
 */
package com.teldafen.mobile.meipai.function.anchor

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.userinfo.entity.MPSimpleUserInfo
import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.annotation.MEIPAI
import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.mobile.mvp.MvpDialogFragment
import com.yy.mobile.mvp.MvpView

@DelegateBind(presenter = MeipaiAnchorAdminListPresenter::class)
class MeipaiAnchorAdminListComponent :
        MvpDialogFragment<MeipaiAnchorAdminListPresenter, MeipaiAnchorAdminListComponent>(),
        MvpView {
  private var root: View? = null

  companion object {
    const val TAG = "MeipaiAnchorAdminListComponent"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The style must be set in `onCreate`, before `onCreateDialog` builds the dialog from it.
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    var dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.apply {
      setWindowAnimations(R.style.mp_slide_enter_animation)
      // `MATCH_PARENT` in both directions makes the dialog window fill the screen instead of
      // wrapping its content.
      setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
    return dialog
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    root = inflater.inflate(R.layout.meipai_layout_anchor_admin_list, container, false)
    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    assignView()
  }

  private fun assignView() {
    view.findViewById<ImageView>(R.id.meipai_admin_list_back).setOnClickListener {
      dismiss()
    }
    // Requested from `onViewCreated`, so the view already exists when the presenter's result is
    // shown.
    mPresenter.requestListOfUserInfo()
  }

  fun updateRecyclerView(list: List<MPSimpleUserInfo>) {
    // Does nothing when the fragment is detached and `context` is null.
    context?.let {
      view
          .findViewById<RecyclerView>(R.id.meipai_admin_list_recycler_view)
          .layoutManager =
          LinearLayoutManager(it)
      // `toMutableList()` gives the adapter its own copy, so later changes to the caller's list
      // don't reach it. `fragmentManager!!` throws if the fragment has no manager.
      view
          .findViewById<RecyclerView>(R.id.meipai_admin_list_recycler_view)
          .adapter =
          MeipaiAnchorAdminAdapter(
              it,
              fragmentManager!!,
              list.toMutableList()
          )
      // Nested scrolling is turned off for this list.
      view
          .findViewById<RecyclerView>(R.id.meipai_admin_list_recycler_view)
          .isNestedScrollingEnabled = false
    }
  }

  override fun setUpImmersionBar() {
    if (Spdt.currentFlavor() is MEIPAI) {
      // On notch screens `fitsSystemWindows(true)` is added as well; both branches colour the
      // status bar and hide the navigation bar.
      if (ImmersionBar.hasNotchScreen(this)) {
        ImmersionBar.with(this)
            .apply {
              fitsSystemWindows(true)
              statusBarColor(R.color.meipai_live_color_535456)
              hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            }.init()
      } else {
        ImmersionBar.with(this)
            .apply {
              statusBarColor(R.color.meipai_live_color_535456)
              hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            }.init()
      }
    }
  }
}
