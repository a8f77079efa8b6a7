/*
 * Turns the anchor's taps into invitations or cancellations and mirrors the countdown and the
 * inviter's Connect state onto the ui on the main thread. init always shows the entrance. A tap
 * branches on the inviter's current state. From Idle it starts the countdown for the picked user
 * and sends a single-seat video-and-audio invite; otherwise it stops the countdown and cancels
 * everything. The countdown starts before the invite and stops if the invite fails, so it shows
 * only while the invite may still be pending.
 */
package com.teldafen.mobile.meipai.lianmai.establish.presenter

import com.teldafen.mobile.meipai.lianmai.establish.MPInviteeManager
import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineInviteCountDownStateHolder
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineCancel
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineSeatInfo
import com.yy.mobile.pluginstartlive.lianmai.inchannel.establish.LineType
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.InviterState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitor.LineInviter
import com.yy.mobile.ui.utils.SingleToastUtil
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Anchor side: a tap invites the picked user (the countdown runs while the invitation is pending), or,
 * while inviting or connected, cancels the invitation or ends the line.
 */
class MPLineInviterEntrancePresenterImpl(
    private val inviter: LineInviter,
    private val ui: MPLineInviterEntranceUi,
    private val state: MPLineInviteCountDownStateHolder
) : MPLineInviterEntrancePresenter {

    private val disposable = CompositeDisposable()

    fun init() {
        ui.showEntrance(true)
        disposable.add(state.currentCountDown().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { ui.showCountDown(it) }))
        disposable.add(inviter.onStateChange.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { ui.showLining(it == InviterState.Connect) }))
    }

    override fun onEntranceClick(uid: Long) {
        if (inviter.currentState == InviterState.Idle) {
            // A uid of zero or less means no user was picked, so neither the countdown nor the
            // invite starts.
            if (uid <= 0) return
            state.start(uid, MPInviteeManager.INVITING_TIME)
            disposable.add(inviter.invite(listOf(LineSeatInfo(uid, SEAT)), LineType.VideoAndAudio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {}, Consumer { error ->
                    state.stop()
                    SingleToastUtil.showToast(error.message ?: "邀请失败")
                }))
        } else {
            // Stopping first clears the countdown even if cancelAll fails; that error is only
            // logged.
            state.stop()
            disposable.add(inviter.cancelAll(LineCancel.CloseByUser)
                .subscribe(Action {}, RxUtils.errorConsumer(TAG)))
        }
    }

    /**
     * clear, unlike dispose, leaves the container usable, so subscriptions added after release are
     * not disposed at once; it also stops all ui updates.
     */
    override fun release() = disposable.clear()

    companion object {
        private const val TAG = "MPLineInviterEntrance"
        private const val SEAT = 1
    }
}
