/*
 * Mirrors the viewer's invitation countdown and invitee state onto the entrance. init subscribes
 * to both streams on the main thread, and each state sets the entrance's visibility and lining
 * flag. A tap asks the invitee to cancel itself while any line activity is under way. All
 * subscriptions sit in one CompositeDisposable that release clears.
 */
package com.teldafen.mobile.meipai.lianmai.establish.presenter

import com.teldafen.mobile.meipai.lianmai.establish.model.MPLineInviteCountDownStateHolder
import com.teldafen.mobile.meipai.lianmai.establish.ui.MPLineInviterEntranceUi
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.InviteeState
import com.yy.mobile.pluginstartlive.lianmai.inchannel.invitee.LineInvitee
import com.yy.mobile.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Viewer side: the entrance shows while a line is being set up or is on, with the invitation's
 * countdown; a tap ends the viewer's line.
 */
class MPLineInviteeEntrancePresenterImpl(
    private val ui: MPLineInviterEntranceUi,
    private val invitee: LineInvitee,
    private val timer: MPLineInviteCountDownStateHolder
) : MPLineInviterEntrancePresenter {

    private val disposable = CompositeDisposable()

    /**
     * Must be called after construction; until then the ui gets no updates.
     */
    fun init() {
        disposable.add(timer.currentCountDown().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { ui.showCountDown(it) }))
        disposable.add(invitee.onStateChange.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Any state but Idle, Connect included, keeps the entrance visible.
                ui.showEntrance(it != InviteeState.Idle)
                ui.showLining(it == InviteeState.Connect)
            }))
    }

    override fun onEntranceClick(uid: Long) {
        // In Idle there is nothing to cancel, so a tap does nothing; uid is never read.
        if (invitee.currentState != InviteeState.Idle) {
            disposable.add(invitee.cancelSelf().subscribe(Action {}, RxUtils.errorConsumer(TAG)))
        }
    }

    override fun release() = disposable.clear()

    companion object {
        private const val TAG = "MPLineInviteeEntrance"
    }
}
