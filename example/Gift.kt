// The start's gift part: the host registers the gift core; this plays the server (the gift config, the
// answers a gift waits for, the gift broadcasts) and prints what the core sends and posts. The one effect
// file is served from a local folder.
package com.teldafen.mobile.meipai.example

import com.teldafen.mobile.meipai.chat.message.ChannelMessage
import com.teldafen.mobile.meipai.danmaku.BarrageEntity
import com.teldafen.mobile.meipai.gift.core.IMPGiftCore
import com.teldafen.mobile.meipai.gift.core.MPGiftCoreImpl
import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol
import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol.GiftBroadcastInfo
import com.teldafen.mobile.meipai.gift.core.event.SendGiftResultEvent
import com.teldafen.mobile.meipai.gift.event.EventShowGiftAnmi
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.channel.revenue.IChannelRevenueCore
import java.io.File

/**
 * Subscriptions are made before any call so no post is missed, and they are disposed at the end so
 * later scenes' posts are not printed here.
 */
fun playGifts() {
    ICoreManagerBase.register(IChannelRevenueCore::class.java, object : IChannelRevenueCore {
        override val medalInfo = mapOf("medalId" to "3")
    })
    ICoreManagerBase.registerDarts(MPGiftCoreImpl::class.java)
    val core = ICoreManagerBase.getCore(IMPGiftCore::class.java)
    val server = ICoreManagerBase.getEntCore()
    val bus = RxBus.getDefault()
    // test() turns the animation stream into a TestObserver that keeps every message, which
    // awaitCount and values() read later; doOnNext prints each message as it passes.
    val shown = bus.register(EventShowGiftAnmi::class.java, true).map { it.msg }
            .doOnNext { println("gift animation: ${it.userName} → ${it.anchorName}: ${it.giftName} (gift_type ${it.gift_type}, ${it.path})") }.test()
    // These subscriptions are kept only to be disposed at the end.
    val printed = listOf(
            bus.register(ChannelMessage::class.java, true).subscribe { println("chat: $it") },
            bus.register(BarrageEntity::class.java, true).subscribe { println("barrage: ${it.senderNickname}: ${it.sendContent}") },
            bus.register(SendGiftResultEvent::class.java, true).subscribe { println("gift result: ${it.type} ${it.paid}") })

    // The path is relative to the working directory; the folder's parent becomes resUrl below, and
    // the resource path fx/rose.zip leads back into this folder.
    val effects = File("target/gift-server/fx").apply { mkdirs() }
    File(effects, "rose.zip").writeText("rose effect")
    core.onQueryGiftConfig()
    println("server got: ${server.lastSent(MPGiftProtocol.PGetGiftConfigReqMob::class.java)}")
    // The config arrives as a JSON string: gift 21, the one sent below, also has an mpGifts entry,
    // and gift 30 has business 8 with no price.
    server.receive(MPGiftProtocol.PGetGiftConfigRspMob(config = """{"resUrl":"${effects.parentFile.toURI()}",
        "gifts":[{"id":20,"name":"玫瑰","price":10,"business":1,"attribute":{"attr3":5,"attr4":1,"attr5":10}},
                 {"id":21,"name":"跑车","price":100,"business":1},{"id":30,"name":"弹幕","business":8}],
        "resources":{"5":"fx/rose.zip"},
        "mpGifts":{"21":{"name":"跑车","price":100,"payType":1,"level":3,"popularity":50,"type":1}}}"""))

    core.sendGift(21, ANCHOR_UID, 1, 1, emptyMap())
    server.respond(MeiPaiUserInfo.UserScreenInfoResp(VIEWER_UID, "观众小美", "face.png"))
    server.respond(MeiPaiVideoList.VideoInfo("act-5001", isLiving = true))
    Host.idle()
    // The request is read only after the user-info and video answers and an idle; the !! fails the
    // run if no PSendGiftReq was sent by then.
    val sent = server.lastSent(MPGiftProtocol.PSendGiftReq::class.java)!!
    println("server got: PSendGiftReq(type=${sent.type}, num=${sent.num}, from=${sent.fromId} ${sent.fromName}, to=${sent.toId}, " +
            "channel=${sent.channelId}, liveId=${sent.detailInfo["liveId"]})")
    server.receive(MPGiftProtocol.PSendGiftRsp(type = Uint32(21), num = Uint32(1)))
    // The paid broadcast reuses the request's detailInfo; two free-gift broadcasts follow, one for
    // gift 20 and one for gift 30 with a bullet-screen context.
    server.receive(MPGiftProtocol.PPaidGiftBroadcastMerge(listOf(GiftBroadcastInfo(Uint32(21), Uint32(VIEWER_UID), Uint32(ANCHOR_UID),
            "观众小美", "美拍主播", sent.detailInfo))))
    server.receive(MPGiftProtocol.MobFreePropsBroadcastMerge(listOf(GiftBroadcastInfo(Uint32(20), Uint32(30003), Uint32(ANCHOR_UID),
            "路人", "美拍主播"))))
    server.receive(MPGiftProtocol.MobFreePropsBroadcastMerge(listOf(GiftBroadcastInfo(Uint32(30), Uint32(30003), Uint32(ANCHOR_UID),
            "路人", "美拍主播", mapOf("BULLETSCREEN_CONTEXT" to "5Li75pKt5Yqg5rK5"))))) // Base64 of "主播加油"
    // Waits for two animation messages; the second one's path names the folder the rose file is
    // read from.
    shown.awaitCount(2)
    println("effect fetched: ${File(shown.values()[1].path, "rose.zip").readText()}")
    Host.idle()
    shown.dispose()
    printed.forEach { it.dispose() }
}
