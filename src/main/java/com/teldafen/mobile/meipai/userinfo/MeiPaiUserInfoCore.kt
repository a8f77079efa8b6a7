/*
 * Fetches three kinds of user profile over the entertainment core's request channel and keeps each
 * kind in its own small LRU cache, stamped with the time it was fetched. It also merges concurrent
 * requests for the same uid and type. The public request* entry points choose a CacheStrategy and
 * call request, which either answers from the cache or claims a key in waitingRequests. The first
 * caller for a key sends the network call, and later callers park their emitters under that key.
 * When the network Single succeeds, fails or is disposed, its doOn* hooks store the result and
 * hand the outcome to every parked emitter through removeEmitterFromMap.
 */
package com.teldafen.mobile.meipai.userinfo

import android.annotation.SuppressLint
import android.util.LruCache

import com.teldafen.mobile.meipai.subscribe.MeipaiSubscribeCore
import com.teldafen.mobile.meipai.userinfo.entity.MPBasicUserInfo
import com.teldafen.mobile.meipai.userinfo.entity.MPChatUserInfo
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.teldafen.mobile.meipai.userinfo.entity.MPSimpleUserInfo
import com.teldafen.mobile.meipai.userinfo.entity.MPUserInfo
import com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano.MeiPaiAnchorTask
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yymobile.core.EnvUriSetting
import com.yymobile.core.ICoreManagerBase

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

/**
 * Silences lint about subscribe results that are not kept, as in the init block and in the
 * Single.create bodies below.
 */
@SuppressLint("CheckResult")
object MeiPaiUserInfoCore {

    const val TAG = "MeiPaiUserInfoCore"

    /**
     * 用户资料请求请求的uri
     */
    private val USER_INFO_REQUEST_URL = run {
        // Evaluated once, when the object is first initialised, so a later change of the
        // environment setting does not change this URL.
        if (EnvUriSetting.getUriSetting() == EnvUriSetting.Test) {
            "http://test-api.example/anchor/info"
        } else {
            "http://api.example/anchor/info"
        }
    }

    /**
     * 用户资料列表请求的uri
     */
    private val LIST_USER_INFO_REQUEST_URL = run {
        if (EnvUriSetting.getUriSetting() == EnvUriSetting.Test) {
            "http://test-api.example/user/listSimpleInfo"
        } else {
            "http://api.example/user/listSimpleInfo"
        }
    }

    /**
     * Runs on first access to the object and subscribes to task broadcasts, which are only logged;
     * stream errors go to RxUtils.errorConsumer with this TAG.
     */
    init {
        ICoreManagerBase.getEntCore().registerBroadcast(MeiPaiAnchorTask.TaskBroadcast::class.java)
            .subscribe(Consumer<MeiPaiAnchorTask.TaskBroadcast> { broadcast ->
                MLog.info(TAG, "task broadcast received: $broadcast")
            }, RxUtils.errorConsumer(TAG))
    }

    /**
     * Pairs a cached user with the wall-clock milliseconds at which it was stored;
     * TimeLimitedCache compares this stamp with the current time.
     */
    private data class PairUser<out D : MPUserInfo> (val user : D, val timeStamp : Long)

    /**
     * LruCache counts each entry as size 1 by default, so storing a 21st uid evicts the least
     * recently used one.
     */
    private val basicInfoCache = LruCache<Long, PairUser<MPBasicUserInfo>>(20)
    private val personalCardUserInfo = LruCache<Long, PairUser<MPPersonalCardUserInfo>>(20)
    private val chatUserInfo = LruCache<Long, PairUser<MPChatUserInfo>>(10)

    /**
     * forceFromNet true maps to NetworkOnly; false maps to TimeLimitedCache, which accepts a
     * cached entry younger than 10 seconds.
     */
    fun requestMPBasicUserInfo(uid : Long, forceFromNet : Boolean = false) : Single<MPBasicUserInfo> {
        return request(uid, MPBasicUserInfo::class.java, if (forceFromNet) CacheStrategy.NetworkOnly else CacheStrategy.TimeLimitedCache)
    }

    fun requestMPBasicUserInfo(uid : Long, strategy : CacheStrategy) : Single<MPBasicUserInfo> {
        return request(uid, MPBasicUserInfo::class.java, strategy)
    }

    /**
     * Reads the cache with no age check and returns null when the uid was never fetched or has
     * been evicted; the read also counts as a use for LRU order.
     */
    fun getMPBasicUserInfoFromCache(uid : Long) : MPBasicUserInfo? {
        return basicInfoCache.get(uid)?.user
    }

    fun requestMPPersonalCardUserInfo(uid : Long, forceFromNet : Boolean = false) : Single<MPPersonalCardUserInfo> {
        return request(uid, MPPersonalCardUserInfo::class.java, if (forceFromNet) CacheStrategy.NetworkOnly else CacheStrategy.TimeLimitedCache)
    }

    fun requestMPPersonalCardUserInfo(uid : Long, strategy: CacheStrategy) : Single<MPPersonalCardUserInfo> {
        return request(uid, MPPersonalCardUserInfo::class.java, strategy)
    }

    fun requestChatUserInfo(uid : Long, forceFromNet : Boolean = false) : Single<MPChatUserInfo> {
        return request(uid, MPChatUserInfo::class.java, if (forceFromNet) CacheStrategy.NetworkOnly else CacheStrategy.TimeLimitedCache)
    }

    fun requestChatUserInfo(uid : Long, strategy: CacheStrategy) : Single<MPChatUserInfo> {
        return request(uid, MPChatUserInfo::class.java, strategy)
    }

    /**
     * 缓存策略
     */
    enum class CacheStrategy {
        /**
         * 只拿缓存，没有直接报错
         */
        CacheOnly,
        /**
         * 直接从网络拿，无视有无缓存
         */
        NetworkOnly,
        /**
         * 有缓存优先用缓存，但有10秒的时间限制
         */
        TimeLimitedCache,
        /**
         * 不管多长时间，只要有缓存就用缓存，否则用网络
         */
        CacheFirst //不管多长时间，只要有缓存就用缓存，否则用网络
    }

    /**
     * 获取[uid]的用户信息
     */
    @Suppress("UNCHECKED_CAST")
    fun<D : MPUserInfo> request(uid : Long, cls : Class<D>, strategy: CacheStrategy = CacheStrategy.TimeLimitedCache) : Single<D> {
        // A zero or negative uid fails here, before any cache lookup or queue key is touched.
        if (uid <= 0) {
            return Single.error(IllegalArgumentException("queryUid should not be $uid"))
        }

        // Null for any class other than the three profile types, so the cache lookups below find
        // nothing for such a class.
        val cache = getCache(cls)

        MLog.info(TAG, "request user info: uid = $uid, strategy = $strategy, cls = ${cls.simpleName}")

        when(strategy) {
            // Both strategies return a hit regardless of its age; on a miss only CacheOnly errors,
            // while CacheFirst falls through to the network path.
            CacheStrategy.CacheOnly,
            CacheStrategy.CacheFirst -> {
                val pair = cache?.get(uid)
                if (pair != null) {
                    MLog.info(TAG, "request UserId = $uid in cache")
                    return Single.just(pair.user)
                } else if (strategy == CacheStrategy.CacheOnly){
                    MLog.info(TAG, "No such cache for uid = $uid")
                    return Single.error(RuntimeException("No such cache for uid = $uid"))
                }
            }
            CacheStrategy.TimeLimitedCache -> {
                val currentTime = System.currentTimeMillis()
                val pair = cache?.get(uid)
                // A missing entry gives -1, which makes the difference huge, so the check fails.
                // Example: stored at 1,000,000 ms and asked at 1,009,999 gives 9,999 < 10,000, a
                // hit; asked at 1,010,000 it is a miss.
                val lastTime = pair?.timeStamp ?: -1
                if (currentTime - lastTime < 10 * 1000 && pair != null) {
                    MLog.info(TAG, "request UserId = $uid in cache")
                    return Single.just(pair.user)
                }
            }
            else -> {}
        }

        // The key includes the class, so requests for the same uid but different profile types are
        // merged separately.
        val key = generateKey(uid, cls)
        // The same monitor guards putEmitterIntoMap and the removal in removeEmitterFromMap, so
        // checking for a key and claiming it happen as one step.
        synchronized(this) {
            // If any queued waiter for this key is already disposed, the disposed waiters are
            // dropped and the live ones stay queued. This call then falls through and sends a
            // fresh request under the same key.
            if (waitingRequests.containsKey(key) && waitingRequests[key]?.firstOrNull { it.isDisposed } != null) {
                // 队列中有已取消的等待者，移除已取消的等待者后重新发请求
                MLog.info(TAG, "the emitter list contains disposed emmitter, need to evit!")
                waitingRequests[key]?.removeAll { it.isDisposed }
            } else if (waitingRequests.containsKey(key)) {
                // 同一个key已有请求在进行，排队等待其结果
                MLog.info(TAG, "request into queue to wait")
                // The returned Single sends nothing itself while the request for this key is in
                // flight when it is subscribed: removeEmitterFromMap then calls onSuccess or
                // onError on it. Subscribed after that request has finished, it asks again.
                return Single.create<D> { emitter ->
                    if (!putEmitterIntoMap(key, emitter as SingleEmitter<MPUserInfo>)) {
                        // When the key is gone by subscribe time, this calls request again with
                        // the same strategy. That call may hit the cache the finished request just
                        // filled, or start a new request; setDisposable ties its disposal to this
                        // emitter.
                        emitter.setDisposable(request(uid, cls, strategy).subscribe(emitter::onSuccess, emitter::onError))
                    }
                }
            } else {
                MLog.info(TAG, "first request to send")
                // The empty list marks the key as in flight; later callers see it through
                // containsKey and queue behind it.
                createKeyInMap(key)
            }
        }

        // Only the caller that claimed the key gets the network Single directly; the hooks on that
        // Single later release any queued waiters.
        return when {
            cls == MPPersonalCardUserInfo::class.java -> requestInfoCardPB(uid) as Single<D>
            cls == MPChatUserInfo::class.java -> requestUserScreenInfoPB(uid) as Single<D>
            cls == MPBasicUserInfo::class.java -> requestAnchorBaseInfoPB(uid) as Single<D>
            else -> Single.error(RuntimeException("unknown userInfo class to request!"))
        }
    }

    /**
     * 请求队列
     *
     * key : userId + "_" + Cls
     */
    private val waitingRequests = mutableMapOf<String, MutableList<SingleEmitter<MPUserInfo>>>()

    /**
     * Returns false when no list exists, meaning the in-flight request already drained the key;
     * otherwise it appends under the lock and returns true.
     */
    private fun putEmitterIntoMap(key : String, emitter : SingleEmitter<MPUserInfo>) : Boolean = synchronized(this) {
        if (waitingRequests[key] == null) {
            false
        } else {
            waitingRequests[key]?.add(emitter)
            true
        }
    }

    /**
     * Holds no lock of its own; its only caller in this object invokes it inside the synchronized
     * block in request.
     */
    private fun createKeyInMap(key : String) {
        if (!waitingRequests.containsKey(key)) {
            waitingRequests[key] = mutableListOf()
        }
    }

    /**
     * Takes the whole list out under the lock, then calls action outside it. A waiter whose
     * downstream calls request therefore finds the key free and starts a fresh request; a missing
     * key makes this a no-op.
     */
    private fun removeEmitterFromMap(key: String, action : (SingleEmitter<MPUserInfo>) -> Unit) {
        MLog.info(TAG, "before ${waitingRequests}, key = $key")
        val waitingQueue = synchronized(this) {
            waitingRequests.remove(key)
        }
        MLog.info(TAG, "after ${waitingRequests}, key = $key")
        waitingQueue?.forEach(action)
    }

    /**
     * Has no caching or request merging: every subscription sends one list request, and the
     * results keep the order of the server's userSimpleInfos.
     */
    fun requestListOfSimpleUserInfo(uids : List<Long>) : Single<List<MPSimpleUserInfo>> {
        return Single.create { emitter ->
            val request = MeiPaiUserInfo.UserScreenInfoListReq()
            request.queryUidList = uids as MutableList<Long>

            val option = RequestMeiPaiOption<MeiPaiUserInfo.UserScreenInfoListResp>(
                request,
                LIST_USER_INFO_REQUEST_URL, "full"
            )
            ICoreManagerBase.getEntCore().sendReqToAppSvr(option)
                .subscribe({ pb ->
                    val result = pb.userSimpleInfos.map { userInfo ->
                        MPSimpleUserInfo(userInfo.uid, userInfo.nick, userInfo.face, userInfo.isV)
                    }
                    emitter.onSuccess(result)
                }, { throwable ->
                    emitter.onError(throwable)
                })
        }
    }

    /**
     * Skips the cache and queue checks in request, yet requestUserScreenInfoPB still stores the
     * result in chatUserInfo and releases any waiters queued under the chat key for this uid.
     */
    fun requestMPUid(uid : Long) : Single<MPChatUserInfo> {
        return Single.create { emitter ->
            requestUserScreenInfoPB(uid)
                .subscribe({
                    emitter.onSuccess(it)
                }, {
                    emitter.onError(it)
                })
        }
    }

    //Call this when users' subscribing status change!!!
    fun updateSubscribeStatusInCache(uid : Long, newStatus : Int) {
        // Patches only entries still present and leaves their timestamps untouched, so the
        // freshness seen by TimeLimitedCache does not change.
        basicInfoCache[uid]?.let {
            it.user.subscribeStatus = newStatus
        }
        personalCardUserInfo[uid]?.let {
            it.user.subscribeStatus = newStatus
            val oldFansNum = it.user.fans
            // A status of 0 subtracts one fan and any other value adds one: with 100 fans, status
            // 0 gives 99 and status 1 gives 101.
            it.user.fans = if (newStatus == 0) oldFansNum - 1 else oldFansNum + 1
        }
    }

    /**
     * Empties all three caches but leaves waitingRequests alone, so a request already in flight
     * still stores its result afterwards.
     */
    fun clearCache() {
        MLog.info(TAG, "clearCache!!!")
        basicInfoCache.evictAll()
        personalCardUserInfo.evictAll()
        chatUserInfo.evictAll()
    }

    fun clearCacheUid(uid : Long) {
        basicInfoCache.remove(uid)
        personalCardUserInfo.remove(uid)
        chatUserInfo.remove(uid)
    }

    /**
     * Maps each profile class to the cache that holds that class, which lets request read and
     * write it with the same type D.
     */
    @Suppress("UNCHECKED_CAST")
    private fun<D : MPUserInfo> getCache(cls : Class<D>) : LruCache<Long, PairUser<D>>? {
        return when {
            cls == MPBasicUserInfo::class.java -> basicInfoCache as LruCache<Long, PairUser<D>>
            cls == MPPersonalCardUserInfo::class.java -> personalCardUserInfo as LruCache<Long, PairUser<D>>
            cls == MPChatUserInfo::class.java -> chatUserInfo as LruCache<Long, PairUser<D>>
            else -> null
        }
    }

    /**
     * 生成请求Map中的key
     * @param targetUid queryUid
     * @param cls 请求的class
     */
    private fun<D : MPUserInfo> generateKey(targetUid : Long, cls : Class<D>) : String {
        // The key uses the class's toString. For uid 42 and MPChatUserInfo it is "42_class
        // com.teldafen.mobile.meipai.userinfo.entity.MPChatUserInfo".
        return "${targetUid}_$cls"
    }

    /**
     * 请求个人信息卡的数据
     */
    private fun requestInfoCardPB(targetUid: Long) : Single<MPPersonalCardUserInfo> {
        val request = MeiPaiUserInfo.InfoCardReq()
        request.queryUid = targetUid
        // The request object is built when this method is called, so the current top-mic uid is
        // read then, not when the Single is subscribed.
        request.anchorUid = ICoreManagerBase.getChannelLinkCore().currentTopMicId

        // Follow status is fetched first and the info card only after it succeeds; a failure in
        // either step reaches doOnError.
        return MeipaiSubscribeCore.requestFollowStatus(targetUid)
                .flatMap { followStatus ->
                    ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiUserInfo.InfoCardResp::class.java, request)
                        .map { pb -> followStatus to pb }
                }
                .map { (followStatus, pb) ->
                    MPPersonalCardUserInfo(pb).apply {
                        isFollowing = followStatus.isFollow
                    }
                }
                .doOnSuccess { info ->
                    personalCardUserInfo.put(targetUid, PairUser(info, System.currentTimeMillis()))
                    // The cache is written before the waiters are told, so a waiter that asks
                    // again straight away gets a cache hit.
                    removeEmitterFromMap(generateKey(targetUid, MPPersonalCardUserInfo::class.java)) { emitterInQueue ->
                        emitterInQueue.onSuccess(info)
                    }
                }
                .doOnError { throwable ->
                    removeEmitterFromMap(generateKey(targetUid, MPPersonalCardUserInfo::class.java)) { emitterInQueue ->
                        if (!emitterInQueue.isDisposed) emitterInQueue.onError(throwable)
                    }
                }
                .doOnDispose {
                    // Queued waiters that are still live get an error instead of waiting forever,
                    // and the key is removed so the next call sends a new request.
                    removeEmitterFromMap(generateKey(targetUid, MPPersonalCardUserInfo::class.java)) { emitterInQueue ->
                        if (!emitterInQueue.isDisposed) emitterInQueue.onError(RuntimeException("request disposed, uid = $targetUid"))
                    }
                }
    }

    /**
     * 请求仅供聊天使用的用户信息
     */
    private fun requestUserScreenInfoPB(targetUid: Long) : Single<MPChatUserInfo> {
        val request = MeiPaiUserInfo.UserScreenInfoReq()
        request.anchorUid = ICoreManagerBase.getChannelLinkCore().currentTopMicId
        request.queryUid = targetUid

        return ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiUserInfo.UserScreenInfoResp::class.java, request)
            .map { pb ->
                MPChatUserInfo(pb)
            }
            .doOnSuccess { info ->
                chatUserInfo.put(targetUid, PairUser(info, System.currentTimeMillis()))
                // Waiters get onSuccess without an isDisposed check; in RxJava 2 a disposed create
                // emitter drops onSuccess, but sends onError to RxJavaPlugins instead, hence the
                // checks on the error paths.
                removeEmitterFromMap(generateKey(targetUid, MPChatUserInfo::class.java)) { emitterInQueue ->
                    emitterInQueue.onSuccess(info)
                }
            }
            .doOnError { throwable ->
                removeEmitterFromMap(generateKey(targetUid, MPChatUserInfo::class.java)) { emitterInQueue ->
                    if (!emitterInQueue.isDisposed) emitterInQueue.onError(throwable)
                }
            }
            .doOnDispose {
                removeEmitterFromMap(generateKey(targetUid, MPChatUserInfo::class.java)) { emitterInQueue ->
                    if (!emitterInQueue.isDisposed) emitterInQueue.onError(RuntimeException("request disposed, uid = $targetUid"))
                }
            }
    }

    /**
     * 请求主播基础资料相关信息
     */
    private fun requestAnchorBaseInfoPB(targetUid: Long) : Single<MPBasicUserInfo> {
        // Unlike the other two requests, only anchorUid is set, and it carries the queried uid
        // itself.
        val request = MeiPaiUserInfo.AnchorBaseInfoReq()
        request.anchorUid = targetUid

        return ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiUserInfo.AnchorBaseInfoResp::class.java, request)
            .map { pb ->
                MPBasicUserInfo(pb)
            }
            .doOnSuccess { info ->
                basicInfoCache.put(targetUid, PairUser(info, System.currentTimeMillis()))
                removeEmitterFromMap(generateKey(targetUid, MPBasicUserInfo::class.java)) { emitterInQueue ->
                    emitterInQueue.onSuccess(info)
                }
            }
            .doOnError { throwable ->
                removeEmitterFromMap(generateKey(targetUid, MPBasicUserInfo::class.java)) { emitterInQueue ->
                    if (!emitterInQueue.isDisposed) emitterInQueue.onError(throwable)
                }
            }
            .doOnDispose {
                // Same release on disposal as the other two fetches, keyed by the basic-info
                // class.
                removeEmitterFromMap(generateKey(targetUid, MPBasicUserInfo::class.java)) { emitterInQueue ->
                    if (!emitterInQueue.isDisposed) emitterInQueue.onError(RuntimeException("request disposed, uid = $targetUid"))
                }
            }
    }
}
