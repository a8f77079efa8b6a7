// Stand-in for the host's ent link to the server (ICoreManagerBase.getEntCore()). The server is not rebuilt:
// this link records every request in `sent` and answers nothing by itself. Whoever plays the server (the
// start, a test) feeds answers: respond/fail reach a waiting sendAsSingle or sendReqToAppSvr, broadcast reaches
// the registerBroadcast subscribers, receive hands an ent protocol to RxBus as IEntClient_onReceive_EventArgs.
package com.yymobile.core.ent

import com.yy.mobile.RxBus
import com.yy.mobile.plugin.main.events.IEntClient_onReceive_EventArgs
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ent.protos.IEntProtocol
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList

class EntCore {
    private class Waiting(val request: Any, val answerClass: Class<*>?, val emitter: SingleEmitter<Any>)

    /** Every request sent, in order: messages of sendAsSingle, options of sendReqToAppSvr, protocols of sendEntRequest. */
    val sent: MutableList<Any> = CopyOnWriteArrayList()
    private val waiting = CopyOnWriteArrayList<Waiting>()
    private val broadcasts = PublishSubject.create<Any>().toSerialized()
    private val protocols = CopyOnWriteArrayList<Class<*>>()

    @JvmOverloads
    fun <R> sendAsSingle(cls: Class<R>, req: Any, policy: DefaultEntRetryPolicy? = null): Single<R> = wait(req, cls).map { cls.cast(it) }

    @Suppress("UNCHECKED_CAST")
    fun <T> sendReqToAppSvr(option: RequestOption<T>): Single<T> = wait(option, null).map { it as T }

    fun <T> registerBroadcast(cls: Class<T>): Observable<T> = broadcasts.ofType(cls)

    fun send(protocol: IEntProtocol) {
        MLog.info(TAG, "send $protocol")
        sent += protocol
    }

    /** The link decodes only the protocol classes registered here (as the host's protocol registry). */
    fun registerProtocols(vararg classes: Class<out IEntProtocol>) {
        protocols.addAllAbsent(classes.toList())
    }

    private fun wait(req: Any, answerClass: Class<*>?): Single<Any> = Single.create { e ->
        MLog.info(TAG, "send $req")
        val w = Waiting(req, answerClass, e)
        sent += req
        waiting += w
        e.setCancellable { waiting.remove(w) }
    }

    private fun take(to: Any): Waiting? = waiting.firstOrNull {
        if (to is Class<*>) it.answerClass == to else it.request === to || (it.request as? RequestOption<*>)?.req === to
    }?.also { waiting.remove(it) }

    // ---- the server's side ----

    /** Answers the oldest request waiting for [response]'s class, or the request [to] (a sent message or option). */
    @JvmOverloads
    fun respond(response: Any, to: Any = response.javaClass): Boolean {
        val w = take(to) ?: return false
        w.emitter.onSuccess(response)
        return true
    }

    /** Fails the oldest request waiting for the answer class [to], or the request [to]. */
    fun fail(to: Any, error: Throwable): Boolean {
        val w = take(to) ?: return false
        w.emitter.tryOnError(error)
        return true
    }

    fun isWaiting(to: Any) = waiting.any { if (to is Class<*>) it.answerClass == to else it.request === to || (it.request as? RequestOption<*>)?.req === to }

    /** A server broadcast message for the registerBroadcast subscribers of its class. */
    fun broadcast(message: Any) = broadcasts.onNext(message)

    /** A server ent protocol (an answer to sendEntRequest or a broadcast): posted on RxBus if its class is registered. */
    fun receive(protocol: IEntProtocol) {
        if (protocols.any { it.isInstance(protocol) }) RxBus.getDefault().post(IEntClient_onReceive_EventArgs(protocol))
        else MLog.info(TAG, "unregistered protocol dropped: $protocol")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> lastSent(cls: Class<T>): T? = sent.lastOrNull { cls.isInstance(it) } as T?

    companion object {
        private const val TAG = "EntCore"
    }
}
