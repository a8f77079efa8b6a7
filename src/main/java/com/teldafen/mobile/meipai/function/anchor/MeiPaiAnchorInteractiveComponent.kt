/*
 * Builds the anchor's interactive toolbar and wires its buttons: the more-options popup, the
 * received-gift dialog, face stickers, the beauty filter and share. `onCreateView` resets the
 * shared PK icon delegate manager with one delegate for the new view, and `onDestroyView` tears it
 * down again. Share clicks go through an Rx click stream that records a statistic and asks the
 * presenter for share info. `showShareDialog` shows a dialog through the `YY2MPShareAction` found
 * by `ApiBridge`, and `onActivityResult` forwards results to that same API.
 */
package com.teldafen.mobile.meipai.function.anchor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.api.YYShareCallback
import com.teldafen.mobile.meipai.api.YYShareInfo
import com.teldafen.mobile.meipai.channel.statistic.MPAudienceLiveStatistic
import com.teldafen.mobile.meipai.facesticker.MeipaiFaceStickerComponent
import com.teldafen.mobile.meipai.gift.ui.GiftReceiveInLiveDailog
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkIconViewUpdateDelegate
import com.teldafen.mobile.meipai.pk.ui.viewdelegate.PkInconViewUpdateDelegateMgr
import com.teldafen.mobile.meipai.preview.MobileLiveFilterSelectComponent
import com.teldafen.mobile.meipai.preview.core.IMobileLiveFilterCore
import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.annotation.MEIPAI
import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.utils.clicks
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

@DelegateBind(presenter = MeipaiAnchorInteractivePresenter::class)
class MeiPaiAnchorInteractiveComponent : Component<MeipaiAnchorInteractivePresenter, MeiPaiAnchorInteractiveComponent>(), MvpView {

  private var disposable: Disposable? = null

  @SuppressLint("InflateParams")
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflated with a null parent, hence the lint suppression; the root's XML layout params are
    // therefore not applied.
    val view = inflater.inflate(R.layout.meipai_fragment_anchor_interactive_expand, null)
    // Cleared before adding, so the manager gets one delegate for this view and activity before
    // its init call.
    PkInconViewUpdateDelegateMgr.clear()
    PkInconViewUpdateDelegateMgr.add(PkIconViewUpdateDelegate(view, activity))
    PkInconViewUpdateDelegateMgr.callOnInitView()
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    assignViews()
  }

  private fun assignViews() {
    // Each click builds a new popup anchored on the more button; `context!!` throws if the
    // fragment is detached when clicked.
    view.findViewById<ImageView>(R.id.meipai_more_button).setOnClickListener {
      MeipaiAnchorMorePopupWindow(context!!, childFragmentManager).showUpon(
          view.findViewById<ImageView>(R.id.meipai_more_button)
      )
      // In the MEIPAI flavor the immersion bar is set up again after the popup shows.
      if (Spdt.currentFlavor() is MEIPAI) {
        activity?.let { hostActivity -> ImmersionBar.with(hostActivity).init() }
      }
    }
    view.findViewById<ImageView>(R.id.meipai_gift_button).setOnClickListener {
      //礼物列表
      var channelInfo = ICoreManagerBase.getCore(IAnchorLiveCore::class.java).getCurrentAnchorInfo()
      var mGiftReceiveInLiveDailog = GiftReceiveInLiveDailog.newInstance(channelInfo?.actid)
      if (!mGiftReceiveInLiveDailog.isAdded) {
        mGiftReceiveInLiveDailog.show(activity)
      }
    }
    view.findViewById<ImageView>(R.id.meipai_sticker_button).setOnClickListener {
      MeipaiFaceStickerComponent.instance().show(activity?.supportFragmentManager,
          MeipaiFaceStickerComponent::class.java.name)
    }
    view.findViewById<ImageView>(R.id.meipai_beauty_button).setOnClickListener {
      MobileLiveFilterSelectComponent.newInstance().show(activity?.supportFragmentManager,
          MobileLiveFilterSelectComponent::class.java.name)
    }

    // Disposing any earlier subscription first leaves only one share-click subscription if the
    // views are assigned again.
    disposable?.dispose()
    disposable = view.findViewById<ImageView>(R.id.meipai_toolbar_share_btn).clicks()
        .subscribe(Consumer {
          MPAudienceLiveStatistic.clickShare()
          mPresenter.getShareInfo()
        }, RxUtils.errorConsumer(MeiPaiAnchorInteractiveComponent::class.java.simpleName))

    // When the filter core reports beautify level 3, the whole beauty button container is hidden.
    // The `!!` throws if no `IMobileLiveFilterCore` is returned.
    if (ICoreManagerBase.getCore(IMobileLiveFilterCore::class.java)!!.getBeautifyLevel() == 3) {
      view.findViewById<FrameLayout>(R.id.meipai_beauty_parent).visibility = View.GONE
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Ends the share-click subscription here, since `onDestroyView` does not dispose it.
    disposable?.dispose()
  }

  fun showShareDialog(
      yyShareInfo: YYShareInfo,
      yyShareCallBack: YYShareCallback?
  ) {
    // Does nothing when detached, or when the bridge returns no YY2MPShareAction.
    activity?.let {
      val yyApi = ApiBridge.getApi(YY2MPShareAction::class.java)
      yyApi?.showShareDialog(it, yyShareInfo, yyShareCallBack, true)
    }
  }

  override fun onActivityResult(
      requestCode: Int,
      resultCode: Int,
      data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards every result, whatever its request code, to the share API when the bridge returns
    // one.
    ApiBridge.getApi(YY2MPShareAction::class.java)?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // `callOnDestroyView` runs before `clear`, so the delegate added in `onCreateView` receives
    // its teardown call.
    PkInconViewUpdateDelegateMgr.callOnDestroyView()
    PkInconViewUpdateDelegateMgr.clear()
  }
}
