/*
 * Asks the viewer to accept or reject a line invitation and closes itself when the invitation
 * ends. onViewCreated wires both buttons to the listener and fetches the inviter's nickname for
 * the title. It also subscribes on the main thread to the shared countdown and to the connected
 * flag, which decide when the dialog times out or closes. After a tap, changeState lets the owner
 * show progress by swapping the message and enabling or disabling the buttons. All subscriptions
 * are cleared together with the view.
 */
package com.teldafen.mobile.meipai.lianmai.establish.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiBaseDialog
import com.teldafen.mobile.meipai.lianmai.establish.InvitationDialogListener
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineInviteCountDownStateHolder
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.yy.mobile.pluginstartlive.lianmai.inchannel.impl.LineStateHolder
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The viewer's answer to a line invitation: who invites, accept, and reject with the seconds left.
 * It rejects by itself when the countdown runs out, and closes when the countdown is stopped (the
 * invitation was answered or cancelled) or the line is connected.
 */
class MPLineInviteeAcceptDialog : MeipaiBaseDialog() {

    /**
     * state, timer and listener must be assigned before the view is created, because onViewCreated
     * reads all three.
     */
    lateinit var state: LineStateHolder
    lateinit var timer: MPLineInviteCountDownStateHolder
    lateinit var listener: InvitationDialogListener

    private val disposable = CompositeDisposable()

    init {
        // Turns off both cancel flags through the base dialog's arguments, so neither back nor an
        // outside tap closes it.
        arguments = Bundle().apply {
            putBoolean(OK_CANCEL_CANCELABLE, false)
            putBoolean(OK_CANCEL_OUTSIDE_CANCELABLE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.meipai_layout_okcancel_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        text(R.id.title).text = "主播邀请你连麦"
        text(R.id.message).text = "接受后将开启摄像头和麦克风与主播视频连麦"
        text(R.id.btn_ok).apply {
            text = "接受"
            setOnClickListener { listener.onAccept() }
        }
        text(R.id.btn_cancel).setOnClickListener { listener.onReject() }
        // The title shows the generic text until the inviter's user info arrives; a failed lookup
        // is only logged.
        val inviter = listener.invitation.inviter.uid
        disposable.add(MeiPaiUserInfoCore.requestMPBasicUserInfo(inviter).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { text(R.id.title).text = "${it.nickname}邀请你连麦" }, RxUtils.errorConsumer(TAG)))
        disposable.add(timer.currentCountDown().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Example: 5 sets the reject label to 5s, 0 calls onTimeout once for each 0 emitted,
            // and any negative value dismisses.
            when {
                it > 0 -> text(R.id.btn_cancel).text = "拒绝(${it}s)"
                it == 0 -> listener.onTimeout()
                else -> dismissAllowingStateLoss()
            }
        }))
        disposable.add(state.connectedChanges().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // false is ignored; only a switch to connected closes the dialog.
            if (it) dismissAllowingStateLoss()
        }))
    }

    /**
     * Shows [text] in place of the message; the buttons are enabled as given, and the accept button
     * gets [okLabel] unless it is null.
     */
    fun changeState(text: String, okEnabled: Boolean, okLabel: String?, cancelEnabled: Boolean) {
        // Reaches the view, so it may only be called between onViewCreated and onDestroyView.
        text(R.id.message).text = text
        text(R.id.btn_ok).apply {
            isEnabled = okEnabled
            // Disabled buttons are dimmed to 0.4 alpha; enabling them restores full opacity.
            alpha = if (okEnabled) 1f else DISABLED_ALPHA
            okLabel?.let { this.text = it }
        }
        text(R.id.btn_cancel).apply {
            isEnabled = cancelEnabled
            alpha = if (cancelEnabled) 1f else DISABLED_ALPHA
        }
    }

    private fun text(id: Int) = view.findViewById<TextView>(id)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps countdown and state events from dismissing the dialog or calling the
        // listener after the view is gone.
        disposable.clear()
    }

    companion object {
        private const val TAG = "MPLineInviteeAcceptDialog"
        private const val DISABLED_ALPHA = 0.4f
    }
}
