// The start's host-core part: registers the plug-in's cores as the host's Darts registry would, logs a
// user in, enters a channel, and plays the server for the user-info, balance, popularity and scene jobs.
package com.teldafen.mobile.meipai.example

import com.duowan.mobile.basemedia.watchlive.template.IChannelBaseParam
import com.duowan.mobile.basemedia.watchlive.template.ViewingRoomContext
import com.teldafen.mobile.meipai.pay.IMPPayCore
import com.teldafen.mobile.meipai.pay.MPPayCoreImpl
import com.teldafen.mobile.meipai.pay.MPPayProtocol
import com.teldafen.mobile.meipai.pay.event.BalancesEvent
import com.teldafen.mobile.meipai.program.core.MPPopularityAndTimesEvent
import com.teldafen.mobile.meipai.program.core.PopularityAndTimesReceiver
import com.teldafen.mobile.meipai.template.audience.MeiPaiFindSceneStrategy
import com.teldafen.mobile.meipai.template.audience.MeiPaiViewScene
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.spdt.SpdtProxy
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.popularity.server.msg.nano.MeiPaiPopularity
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.baseapi.common.RevenueInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.ylink.MeiPaiAudienceFindSceneStrategy
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore

/**
 * Shared with the channel-entry and gift parts, which send to and receive from these two uids.
 */
const val VIEWER_UID = 10001L
const val ANCHOR_UID = 20002L

fun playHostCore() {
    // The host's part: its flavour settings, the logged-in user, the channel, the plug-in's Darts classes.
    SpdtProxy.register(RevenueInfo::class.java, object : RevenueInfo {
        // The balance answer below carries 19 and 1 in its two entries, the same values as these
        // two fields.
        override val moneyType = 19
        override val moneyTypeToYY = 1
        override val srcType = "meipai_android"
    })
    LoginUtil.login(VIEWER_UID, "观众小美")
    LoginUtil.setUnionToken("openid-10001" to "token-10001")
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(5001, 5002, ANCHOR_UID, ANCHOR_UID)
    ICoreManagerBase.registerDarts(MPPayCoreImpl::class.java)
    ICoreManagerBase.registerDarts(MeiPaiFindSceneStrategy::class.java)
    val server = ICoreManagerBase.getEntCore()
    val bus = RxBus.getDefault()

    // The callback is attached before the answer is fed, so the answer reaches it; lastSent then
    // shows the request, with ?. printing null if none was recorded.
    MeiPaiUserInfoCore.requestMPBasicUserInfo(ANCHOR_UID).subscribe({
        println("anchor info: uid ${it.uid}, ${it.nickname}, popularity ${it.popularity}, times ${it.times}, level ${it.anchorLevel}")
    }, { println("anchor info failed: $it") })
    println("server got: AnchorBaseInfoReq(anchorUid=${server.lastSent(MeiPaiUserInfo.AnchorBaseInfoReq::class.java)?.anchorUid})")
    server.respond(MeiPaiUserInfo.AnchorBaseInfoResp(ANCHOR_UID, "美拍主播", "http://img.example/a.png", 8800, 12, 5, 1))

    // Subscribed before queryBalances so the balance event from the answer below is printed.
    val balances = bus.register(BalancesEvent::class.java, true).subscribe { println("balance: $it") }
    ICoreManagerBase.getCore(IMPPayCore::class.java).queryBalances()
    println("server got: ${server.lastSent(MPPayProtocol.PQueryBalancesReq::class.java)}")
    server.receive(MPPayProtocol.PQueryBalancesRsp().apply {
        payRsp += mapOf(Uint32(1) to "19", Uint32(2) to "250")
        payRsp += mapOf(Uint32(1) to "1", Uint32(2) to "1099")
    })

    val popularity = bus.register(MPPopularityAndTimesEvent::class.java, true).subscribe { println("popularity: $it") }
    // The receiver is set up before the broadcast so it picks it up, and it is taken down again
    // before the end.
    PopularityAndTimesReceiver.init()
    server.broadcast(MeiPaiPopularity.PopularityBroadcast(8801, 13))
    Host.idle()

    // Only function, sid and ssid are given; the two ids match the channel set above.
    val param = object : IChannelBaseParam {
        override val function = "default"
        override val sid = 5001L
        override val ssid = 5002L
    }
    val strategy = ICoreManagerBase.getCore(MeiPaiAudienceFindSceneStrategy.FindSceneStrategyDelegate::class.java)
    // The cast assumes the strategy hands back a MeiPaiViewScene and throws otherwise.
    val scenes = strategy.findScene(ViewingRoomContext(), param).subscribe { println("scene: ${(it as MeiPaiViewScene).function}") }
    // The VideoInfo answer and the idle come after subscribing, so whatever scene they lead to
    // reaches the printing callback.
    server.respond(MeiPaiVideoList.VideoInfo("act-5001", isLiving = true))
    Host.idle()

    PopularityAndTimesReceiver.unInit()
    // Disposing ends the three subscriptions so later parts' events are not printed here.
    listOf(balances, popularity, scenes).forEach { it.dispose() }
}
