/*
 * Runs a once-a-second countdown on the main thread and publishes each value both as a field and
 * through a BehaviorSubject. start cancels any running tick chain and begins a new one. Each tick
 * emits its value and schedules the next, and stop cancels the chain and emits STOPPED.
 */
package com.teldafen.mobile.meipai.lianmai.establish.model

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * The countdown of one pending invitation and the user it concerns.
 *
 * [currentCountDown] emits the seconds left once a second while it runs, 0 when the time is up and
 * [STOPPED] once it is stopped (and before any start).
 */
class MPLineInviteCountDownStateHolder {

    /**
     * A BehaviorSubject replays its latest value, so a new subscriber sees the current count, or
     * STOPPED, at once.
     */
    private val countDown = BehaviorSubject.createDefault(STOPPED)
    private var ticker: Disposable? = null

    /** Seconds left; 0 or less when no invitation is running. */
    @Volatile
    var countDownForInvitation = STOPPED
        private set

    /** The user invited (or inviting); 0 when no invitation is running. */
    @Volatile
    var invitingUid = 0L
        private set

    fun currentCountDown(): Observable<Int> = countDown.hide()

    /** Starts counting [seconds] down for the invitation of [uid], replacing any running countdown. */
    @Synchronized
    fun start(uid: Long, seconds: Int) {
        ticker?.dispose()
        invitingUid = uid
        // tick emits the first value at once. For example, start(uid, 3) emits 3, then 2, 1 and 0
        // one second apart, and schedules nothing after 0. A value of 0 or less is emitted once
        // with no later tick.
        tick(seconds)
    }

    /** Each second is scheduled after the last one ran, on the main thread. */
    @Synchronized
    private fun tick(seconds: Int) {
        emit(seconds)
        if (seconds > 0) {
            ticker = AndroidSchedulers.mainThread().scheduleDirect({ tick(seconds - 1) }, 1, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    fun stop() {
        ticker?.dispose()
        ticker = null
        invitingUid = 0
        emit(STOPPED)
    }

    private fun emit(seconds: Int) {
        countDownForInvitation = seconds
        countDown.onNext(seconds)
    }

    companion object {
        const val STOPPED = -1
    }
}
