/*
 * Decides which MeiPai function a viewing room shows and wraps each answer in a MeiPaiViewScene.
 * findScene maps every string emitted by findFunction into a scene, so one request can yield two
 * scenes. findFunction reuses an already resolved function unless the channel differs from
 * lastChannelWhenFindFunction, which it updates on each fresh lookup.
 */
package com.teldafen.mobile.meipai.template.audience

import com.duowan.mobile.basemedia.watchlive.template.IChannelBaseParam
import com.duowan.mobile.basemedia.watchlive.template.IViewScene
import com.duowan.mobile.basemedia.watchlive.template.ViewingRoomContext
import com.teldafen.mobile.meipai.channel.videoinfo.MPVideoInfoMgr
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.ui.ylink.MeiPaiAudienceFindSceneStrategy
import com.yy.mobile.util.log.MLog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

@DartsRegister(dependent = MeiPaiAudienceFindSceneStrategy.FindSceneStrategyDelegate::class)
class MeiPaiFindSceneStrategy : MeiPaiAudienceFindSceneStrategy.FindSceneStrategyDelegate {
	companion object {
		private const val TAG = "MeiPaiFindSceneStrategy"
	}

	/**
	 * Starts at sid 0, so the first lookup for a nonzero sid counts as a channel change.
	 */
	private var lastChannelWhenFindFunction = ChannelId(0L, 0L)

	override fun findScene(context: ViewingRoomContext, param: IChannelBaseParam): Flowable<IViewScene<IChannelBaseParam>> {
		return findFunction(param).map { function ->
			// 根据找到的function构造对应的场景
			val scene: IViewScene<IChannelBaseParam> = MeiPaiViewScene(function, param)
			scene
		}
	}

	private fun findFunction(param: IChannelBaseParam): Flowable<String> {
		val currentFunction = param.function
		val currentChannel = ChannelId(param.sid, param.ssid)
		MLog.info(TAG, "findFunction, current function = $currentFunction")

		val notFound = (currentFunction == "default" || currentFunction.isBlank())
		// Because ChannelId compares sid only, moving to another ssid under the same sid is not a
		// change.
		val channelChanged = currentChannel != lastChannelWhenFindFunction

		// 已经找到了function，且频道没有改变，不需要再次查找
		if (!notFound && !channelChanged) return Flowable.just(param.function)

		// 重新查找，记录频道信息
		lastChannelWhenFindFunction = currentChannel

		// 首先，直接返回默认的meipai频道
		val default = Flowable.just("MeiPai")

		// 然后通过接口查看频道是否直播中，如果接口错误就默认已经下播
		val isLivingFromAPI = MPVideoInfoMgr.queryVideoInfo(currentChannel.sid, currentChannel.ssid).retry { times, _ -> times < 3 }.observeOn(AndroidSchedulers.mainThread()).doOnError { MLog.info(TAG, "queryVideoInfo failed: $it") }.map { info -> if (info.isLiving) "MeiPai" else "MeiPaiLiveOver" }.onErrorReturnItem("MeiPaiLiveOver").toFlowable()

		// Emits "MeiPai" first, then the API verdict; the query is tried up to three times and any
		// remaining error becomes "MeiPaiLiveOver".
		return Flowable.merge(default, isLivingFromAPI)
	}

	/**
	 * Equality and hash use sid only, e.g. ChannelId(5, 1) equals ChannelId(5, 2).
	 */
	private data class ChannelId(val sid: Long, val ssid: Long) {
		override fun equals(other: Any?): Boolean {
			return if (other is ChannelId) {
				other.sid == sid
			} else false
		}

		override fun hashCode(): Int {
			return sid.hashCode()
		}
	}
}
