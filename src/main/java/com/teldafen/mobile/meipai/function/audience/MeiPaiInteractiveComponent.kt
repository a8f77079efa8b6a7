/*
 * Wires the viewer toolbar to its presenter. onCreate subscribes to channel-leave events so the
 * presenter clears its user info. onViewCreated wires the share button if the layout has one, and
 * the presenter calls back into showShareDialog with the share info. All subscriptions sit in one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.teldafen.mobile.meipai.function.audience

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.api.YY2MPShareAction
import com.teldafen.mobile.meipai.api.YYShareCallback
import com.teldafen.mobile.meipai.api.YYShareInfo
import com.teldafen.mobile.meipai.channel.statistic.MPAudienceLiveStatistic
import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.mobile.RxBus
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.replugin.ApiBridge
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.utils.clicks
import com.yy.mobile.util.RxUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The viewer's toolbar: share opens the host's share sheet with the channel owner's share info.
 * Leaving the channel forgets the owner, so the next share asks for the new one. Layouts of
 * subclasses may have no share button.
 */
@DelegateBind(presenter = MeiPaiInteractivePresenter::class)
open class MeiPaiInteractiveComponent : Component<MeiPaiInteractivePresenter, MeiPaiInteractiveComponent>(), MvpView {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so leaves are seen even while no view
        // exists.
        disposables.add(RxBus.getDefault().register(IChannelLinkClient_leaveCurrentChannel_EventArgs::class.java, true)
            .subscribe(Consumer { mPresenter.clearUserInfo() }, RxUtils.errorConsumer(TAG)))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.meipai_fragment_interactive_expand, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ?.let skips the click wiring for layouts without this id.
        view.findViewById<View>(R.id.meipai_toolbar_share_btn)?.let {
            // Each click first records the share statistic, then asks the presenter for share
            // info.
            disposables.add(it.clicks().subscribe(Consumer {
                MPAudienceLiveStatistic.clickShare()
                mPresenter.getShareInfo()
            }, RxUtils.errorConsumer(TAG)))
        }
    }

    fun showShareDialog(info: YYShareInfo, callback: YYShareCallback?) {
        // Does nothing when the fragment has no activity or the share action API is not available.
        activity?.let { ApiBridge.getApi(YY2MPShareAction::class.java)?.showShareDialog(it, info, callback, false) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result also goes on to the share action, whatever its request code.
        ApiBridge.getApi(YY2MPShareAction::class.java)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the bus subscription and the click subscription together.
        disposables.dispose()
    }

    companion object {
        private const val TAG = "MeiPaiInteractiveComponent"
    }
}
