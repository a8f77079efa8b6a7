/*
 * Tests the gift core against a stubbed ent core. setUp registers the gift and pay cores with
 * revenue and login stubs, writes one effect file, and feeds a gift config whose resource URL
 * points at a local cache folder, so every test starts with parsed gifts. Requests are read from
 * ent.sent and answered in one of two ways: with ent.respond, as answerGenerator does for the
 * sender and live lookups that must finish before a send goes out, or with receive, which hands an
 * answer or broadcast to the core and drains the looper. Outcomes are observed as RxBus events
 * through TestObservers, as toasts, and in the config singletons.
 */
package com.teldafen.mobile.meipai.gift.core

import android.os.Looper
import android.util.Base64
import android.widget.Toast
import com.teldafen.mobile.meipai.chat.codec.MPCodecMessage
import com.teldafen.mobile.meipai.chat.codec.MeiPaiChannelMessageCodec
import com.teldafen.mobile.meipai.chat.message.ChannelMessage
import com.teldafen.mobile.meipai.danmaku.BarrageEntity
import com.teldafen.mobile.meipai.entrance.weeklist.event.WeeklistEntranceData
import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol.GiftBroadcastInfo
import com.teldafen.mobile.meipai.gift.core.config.MPGiftConfigParser
import com.teldafen.mobile.meipai.gift.core.config.Middleware2MPGiftMgr
import com.teldafen.mobile.meipai.gift.core.event.GiftPackageEvent
import com.teldafen.mobile.meipai.gift.core.event.PopularityGiftNumberChangeEvent
import com.teldafen.mobile.meipai.gift.core.event.SendGiftResultEvent
import com.teldafen.mobile.meipai.gift.core.event.SendGiftResultEventType
import com.teldafen.mobile.meipai.gift.event.EventBarrageType
import com.teldafen.mobile.meipai.gift.event.EventShowGiftAnmi
import com.teldafen.mobile.meipai.pay.MPPayCoreImpl
import com.teldafen.mobile.meipai.pay.MPPayProtocol
import com.teldafen.mobile.spdt.SpdtProxy
import com.yy.ent.mobile.meipai.videolist.pb.nano.MeiPaiVideoList
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.baseapi.common.RevenueInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.plugin.main.events.IChannelLinkClient_leaveCurrentChannel_EventArgs
import com.yy.mobile.ui.gift.GiftHelper
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore
import com.yymobile.core.channel.revenue.IChannelRevenueCore
import com.yymobile.core.ent.protos.IEntProtocol
import com.yymobile.core.gift.GiftProtocol
import io.reactivex.observers.TestObserver
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MPGiftCoreTest {
    companion object {
        const val ME = 1001L
        const val OTHER = 2002L
        const val ROSE = 20      // config only: played through the config path
        const val CAR = 21       // MeiPai gift, type 7 with an AR extension, paid
        const val LOLLY = 22     // MeiPai gift, payType 0
        const val VOTE = 2       // the popularity gift
        const val BARRAGE = 31   // business 9: a paid barrage
    }

    private lateinit var core: MPGiftCoreImpl
    private lateinit var payCore: MPPayCoreImpl
    /**
     * Read on each use so it follows the ent core created by reset().
     */
    private val ent get() = ICoreManagerBase.getEntCore()
    /**
     * A cache folder with an fx subfolder, made for each instance; the config's resUrl is its file
     * URI, so effect downloads read local files from here.
     */
    private val effects = File(RuntimeEnvironment.getApplication().cacheDir, "server").apply { File(this, "fx").mkdirs() }
    /**
     * The gifts list holds every gift with its business, resources maps ids to paths under resUrl,
     * and mpGifts adds price, payType, level, popularity and type per id. ROSE appears only in
     * gifts: its attr3 of 5 points at resource 5, fx/rose.zip, while attr4 2 and attr5 30 come
     * back as its level and popularity in the free broadcast.
     */
    private val config = """{"resUrl":"${effects.toURI()}",
        "gifts":[{"id":20,"name":"玫瑰","price":10,"business":1,"attribute":{"attr3":5,"attr4":2,"attr5":30}},
                 {"id":21,"name":"跑车","price":100,"business":1},{"id":2,"name":"人气票","business":2},
                 {"id":30,"name":"弹幕","business":8},{"id":31,"name":"付费弹幕","business":9}],
        "resources":{"5":"fx/rose.zip","6":"fx/car_ar.zip"},
        "mpGifts":{"21":{"name":"跑车","price":100,"payType":1,"level":3,"popularity":50,"type":7,"resource_ar":"6"},
                   "22":{"name":"棒棒糖","price":1,"payType":0,"level":1,"popularity":1,"type":1},"2":{"name":"人气票","type":2}}}"""

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Observers must be made before the action under test so they catch the events it posts.
     */
    private fun <T> events(cls: Class<T>): TestObserver<T> = RxBus.getDefault().register(cls, true).test()
    private fun receive(p: IEntProtocol) = ent.receive(p).also { idle() }
    private fun sent(cls: Class<*>) = ent.sent.filter { cls.isInstance(it) }

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        // registerDarts returns the registered instance, which is kept so tearDown can unbind its
        // subscriptions.
        core = ICoreManagerBase.registerDarts(MPGiftCoreImpl::class.java) as MPGiftCoreImpl
        payCore = ICoreManagerBase.registerDarts(MPPayCoreImpl::class.java) as MPPayCoreImpl
        ICoreManagerBase.register(IChannelRevenueCore::class.java, object : IChannelRevenueCore {
            // This medal id 7 is what package gifts send as medalId, in place of the caller's
            // value.
            override val medalInfo = mapOf("medalId" to "7")
        })
        SpdtProxy.register(RevenueInfo::class.java, object : RevenueInfo {
            // srcType comes back as web_app_type in the send requests.
            override val moneyType = 33
            override val moneyTypeToYY = 1
            override val srcType = "meipai"
        })
        LoginUtil.login(ME, "me")
        // The union token pair becomes thirdUid and thirdToken; without it a send never goes out.
        LoginUtil.setUnionToken("open-1" to "token-1")
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(100, 200, 9, 9)
        // The effect the rose broadcast should fetch into its folder; no file is written for the
        // car's resource 6.
        File(effects, "fx/rose.zip").writeText("rose effect")
        // Delivering the config here means every test starts with parsed gift maps.
        receive(MPGiftProtocol.PGetGiftConfigRspMob(config = config))
    }

    @After
    fun tearDown() {
        // The cores subscribe to RxBus; unbinding stops instances from earlier tests reacting to
        // later tests' events.
        core.onEventUnBind()
        payCore.onEventUnBind()
    }

    /** Plays the server for the gift info generator: the sender's info and the live's video info. */
    private fun answerGenerator() {
        // Loops until no request of each kind is waiting, since every pending send queued its own
        // lookups; the sender is ME as 小美 with face.png, and the live is act-9.
        while (ent.respond(MeiPaiUserInfo.UserScreenInfoResp().apply { uid = ME; nick = "小美"; face = "face.png" })) Unit
        while (ent.respond(MeiPaiVideoList.VideoInfo().apply { actid = "act-9"; isLiving = true })) Unit
        idle()
    }

    @Test
    fun configQueryRetriesTwiceEvery5sUntilAnAnswerAndLeavingTheChannelCancelsAndResets() {
        // Counts the config requests sent so far.
        val queries = { sent(MPGiftProtocol.PGetGiftConfigReqMob::class.java).size }
        val looper = shadowOf(Looper.getMainLooper())
        // Trace: the first query goes out at once, the first two 5 s waits each send a retry, and
        // the third sends nothing, giving 3.
        core.onQueryGiftConfig()
        assertEquals(1, queries())
        looper.idleFor(5, TimeUnit.SECONDS)
        looper.idleFor(5, TimeUnit.SECONDS)
        looper.idleFor(5, TimeUnit.SECONDS)
        assertEquals(3, queries())

        // Leaving cancels pending retries; a query made between two leave events sends one
        // request, the fourth, whose retries never fire.
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
        core.onQueryGiftConfig()
        RxBus.getDefault().post(IChannelLinkClient_leaveCurrentChannel_EventArgs())
        looper.idleFor(10, TimeUnit.SECONDS)
        assertEquals(4, queries())

        // The fifth query is answered, so the 10 s wait adds no retry and the count stays 5; the
        // renamed rose shows the parser replaced the config from setUp.
        core.onQueryGiftConfig()
        receive(MPGiftProtocol.PGetGiftConfigRspMob(config = config.replace("玫瑰", "红玫瑰")))
        looper.idleFor(10, TimeUnit.SECONDS)
        assertEquals(5, queries())
        assertEquals("红玫瑰", MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[ROSE]!!.name)
        assertEquals(5, MPGiftConfigParser.INSTANCES.mGiftConfigParams!!.mAllGiftConfig[ROSE]!!.attribute!!.getInt("attr3"))
        assertEquals("fx/car_ar.zip", MPGiftConfigParser.INSTANCES.mAllGiftResMap[6])
        assertEquals(7, Middleware2MPGiftMgr.instances.mpGiftMap[CAR]!!.type)
        assertEquals(VOTE, Middleware2MPGiftMgr.instances.popularityGiftId)
    }

    @Test
    fun sendGiftGoesOutOnceTheGeneratorEmitsWithTheFixedKeysOverTheCallers() {
        // A receiver uid of 0 is refused with a short toast before anything is queued.
        core.sendGift(CAR, 0, 1, 1, emptyMap())
        assertEquals("收礼对象uid为0", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        // Gift 21 to receiver 9, count 3, combo 5: the request waits on the generator's lookups
        // and only leaves after answerGenerator.
        core.sendGift(CAR, 9, 3, 5, mapOf("giftSource" to "caller", "extra" to "x"))
        assertTrue(sent(MPGiftProtocol.PSendGiftReq::class.java).isEmpty())
        answerGenerator()
        val req = sent(MPGiftProtocol.PSendGiftReq::class.java).single() as MPGiftProtocol.PSendGiftReq
        // type is the gift id, fromId the login uid, toId the receiver, and channelId the second
        // setChannel value, 200.
        assertEquals(listOf(21L, 3L, ME, 9L, 200L), listOf(req.type, req.num, req.fromId, req.toId, req.channelId).map { it.toLong() })
        assertEquals("小美", req.fromName)
        val d = req.detailInfo
        assertEquals("x", d["extra"])
        // Fixed keys win over the caller's map: giftSource is "android" although the caller passed
        // "caller", while the caller's "extra" survives.
        assertEquals(listOf("android", "mobile", "true", "true"), listOf(d["giftSource"], d["2"], d["7"], d["send_to_ow"]))
        // The combo argument becomes the multi-combo flag, and the mpGifts price becomes Y_Price.
        assertEquals("5", d[GiftProtocol.MULTI_COMBO_FLAG])
        assertEquals("100", d["Y_Price"])
        assertEquals(listOf("act-9", "open-1", "token-1", "face.png", "meipai"), listOf(d["liveId"], d["thirdUid"], d["thirdToken"], d["avatarURL"], d["web_app_type"]))
        // The chat line travels inside the request as a serialized codec message, built from the
        // sender lookup and the gift name.
        assertEquals(MPCodecMessage(ME, "小美", "face.png", "送出了跑车"), MeiPaiChannelMessageCodec.deserialize(d[MPGiftCoreImpl.ChannelMessageExtendKey]!!))
        // There is no sugg_token until the channel has a re-token.
        assertFalse(d.containsKey("sugg_token"))

        // Without the union token nothing goes out; an unknown gift's price is the text "null".
        LoginUtil.setUnionToken(null)
        // Gift 77 is in neither map; without the union token the request is dropped, so the count
        // stays at 1.
        core.sendGift(77, 9, 1, 1, emptyMap())
        answerGenerator()
        assertEquals(1, sent(MPGiftProtocol.PSendGiftReq::class.java).size)
        LoginUtil.setUnionToken("open-1" to "token-1")
        (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).apply { setChannel(100, 0, 9, 9); setExtendInfo("ext"); setReToken("re") }
        core.sendGift(77, 9, 1, 1, emptyMap())
        answerGenerator()
        val unknown = sent(MPGiftProtocol.PSendGiftReq::class.java).last() as MPGiftProtocol.PSendGiftReq
        assertEquals(100L, unknown.channelId.toLong())
        assertEquals("null", unknown.detailInfo["Y_Price"])
        assertEquals("re", unknown.detailInfo["sugg_token"])
    }

    @Test
    fun packageGiftAddsMedalInfoAndPriceAndDeviceKeysOnlyForKnownPaidGifts() {
        // Package sends refuse receiver 0 with the same toast.
        core.sendPackageGift(CAR, 0, 1, emptyMap())
        assertEquals("收礼对象uid为0", ShadowToast.getTextOfLatestToast())
        // The revenue core's medalId 7 replaces the caller's value, while extra survives.
        core.sendPackageGift(CAR, 9, 2, mapOf("medalId" to "caller", "extra" to "x"))
        core.sendPackageGift(LOLLY, 9, 1, emptyMap())
        answerGenerator()
        val (car, lolly) = sent(MPGiftProtocol.PSendPackageGiftReq::class.java).map { (it as MPGiftProtocol.PSendPackageGiftReq).detailInfo }
        assertEquals(listOf("7", "android", "x", "true"), listOf(car["medalId"], car["giftSource"], car["extra"], car["isUseNewPacketInfo"]))
        // CAR has payType 1 and gets the combo flag "1", Y_Price and the device keys; LOLLY, with
        // payType 0, gets none of them but still carries the medal id.
        assertEquals(listOf("1", "100"), listOf(car[GiftProtocol.MULTI_COMBO_FLAG], car["Y_Price"]))
        assertTrue(car.containsKey("mac") && car.containsKey("imei") && car.containsKey("channelSource"))
        assertEquals("7", lolly["medalId"])
        assertFalse(lolly.keys.any { it in listOf(GiftProtocol.MULTI_COMBO_FLAG, "Y_Price", "mac", "imei", "channelSource") })
    }

    @Test
    fun packageListQueryAndItsAnswer() {
        val packages = events(GiftPackageEvent::class.java)
        val ext = mutableMapOf("from" to "panel")
        // The ext map is changed in place: the caller's map gains req_jifen as well as the
        // request's extData.
        core.queryPackageGift(ext)
        val req = sent(MPGiftProtocol.MobQueryPropsReq::class.java).single() as MPGiftProtocol.MobQueryPropsReq
        assertEquals(listOf("panel", "1", "1", "true"), listOf("from", "req_jifen", "version", "isUseNewPacketInfo").map { req.extData[it] })
        assertEquals("1", ext["req_jifen"])

        // Entries whose value is not JSON are dropped: "21" to "bad" leaves only LOLLY, with num 4
        // and its mpGifts name.
        receive(MPGiftProtocol.MobQueryPropsRsp(propsInfoArray = mapOf("22" to """{"num":4}""", "21" to "bad"), extData = mapOf("from" to "panel")))
        val event = packages.values().single()
        assertEquals(GiftPackageEvent(false, 0, -1, false, listOf(Middleware2MPGiftMgr.PackageGiftInfo(LOLLY, 4, "棒棒糖")), mapOf("from" to "panel")), event)
    }

    @Test
    fun sendAnswersPostResultsPackagesAndPopularityCounts() {
        val results = events(SendGiftResultEvent::class.java)
        val packages = events(GiftPackageEvent::class.java)
        val counts = events(PopularityGiftNumberChangeEvent::class.java)
        val paid = MPGiftProtocol.PSendGiftRsp(type = Uint32(CAR))
        // A paid send answer refreshes balances through the pay core and posts a PaidType result
        // holding the answer.
        receive(paid)
        assertTrue(ent.lastSent(MPPayProtocol.PQueryBalancesReq::class.java) != null)
        assertEquals(SendGiftResultEvent(SendGiftResultEventType.PaidType, paid, null), results.values().last())

        val ok = MPGiftProtocol.PSendPackageGiftRsp.FREE_GIFT_PROPS_SUCCESSFUL
        // A successful package answer for ROSE posts a package event with the remaining package
        // list and passes the ext map through.
        receive(MPGiftProtocol.PSendPackageGiftRsp(Uint32(ROSE), ok, mapOf("22" to """{"num":1}"""), mapOf("k" to "v")))
        assertEquals(GiftPackageEvent(true, ROSE, 1, true, listOf(Middleware2MPGiftMgr.PackageGiftInfo(LOLLY, 1, "棒棒糖")), mapOf("k" to "v")),
                packages.values().single())

        // Four answers for the popularity gift give three count events: 5 from the JSON, a single
        // 0 from the empty and malformed values together, and a NOT_ENOUGH count from the failing
        // result. None of them posts a package event.
        receive(MPGiftProtocol.PSendPackageGiftRsp(Uint32(VOTE), ok, mapOf("2" to """{"num":5}""")))
        receive(MPGiftProtocol.PSendPackageGiftRsp(Uint32(VOTE), ok, mapOf("2" to "")))
        receive(MPGiftProtocol.PSendPackageGiftRsp(Uint32(VOTE), ok, mapOf("2" to "{bad")))
        receive(MPGiftProtocol.PSendPackageGiftRsp(Uint32(VOTE), Uint32(9)))
        assertEquals(listOf(PopularityGiftNumberChangeEvent(ok.toInt(), 5), PopularityGiftNumberChangeEvent(ok.toInt(), 0),
                PopularityGiftNumberChangeEvent(GiftHelper.FREE_GIFT_PROPS_NOT_ENOUGH, 0)), counts.values())

        // A failed answer for an ordinary gift posts a FreeType result holding that answer and no
        // package event, so the package count stays at 1.
        val failed = MPGiftProtocol.PSendPackageGiftRsp(Uint32(LOLLY), Uint32(9))
        receive(failed)
        assertEquals(SendGiftResultEvent(SendGiftResultEventType.FreeType, null, failed), results.values().last())
        assertEquals(1, packages.valueCount())
    }

    @Test
    fun comboBroadcastKeysTheComboByTypeAndSender() {
        val anims = events(EventShowGiftAnmi::class.java)
        // The combo id joins gift type and sender uid with an underscore: LOLLY from OTHER gives
        // 22_2002.
        receive(MPGiftProtocol.ComboFloatEffectsMobBC(Uint32(LOLLY), Uint32(4), Uint32(OTHER), "他", "主播", mapOf("avatarURL" to "a.png")))
        receive(MPGiftProtocol.ComboFloatEffectsMobBC(Uint32(LOLLY), Uint32(2), Uint32(ME), "我", "主播"))
        val (other, mine) = anims.values().map { it.msg }
        // Another user's combo fills double_hit_id, weight 0, and comboFrom and comboTo with the
        // count; the user's own combo, from ME, fills doublehitId instead, with weight 1,
        // doubleHit 0 and isMyGift.
        assertEquals(listOf("22_2002", null, 4, 0, 4, 4, "a.png"), listOf(other.double_hit_id, other.doublehitId, other.doubleHit, other.weight, other.comboFrom, other.comboTo, other.avatar))
        assertEquals(listOf("22_1001", null, 0, 1, true), listOf(mine.doublehitId, mine.double_hit_id, mine.doubleHit, mine.weight, mine.isMyGift))
        assertEquals(Middleware2MPGiftMgr.instances.getPreEffectPath(LOLLY.toLong()), other.path)
    }

    @Test
    fun mergedBroadcastsAnimateKnownGiftsFetchUnknownOnesTurnBarragesIntoEntitiesAndStopAtASkip() {
        val anims = events(EventShowGiftAnmi::class.java)
        val barrages = events(BarrageEntity::class.java)
        val chat = events(ChannelMessage::class.java)
        // The car's chat line rides in the broadcast's extend map under the core's key and is
        // posted as a ChannelMessage.
        val line = MeiPaiChannelMessageCodec.serialize(MPCodecMessage(OTHER, "他", "", "送出了跑车"))
        receive(MPGiftProtocol.PPaidGiftBroadcastMerge(listOf(
                GiftBroadcastInfo(Uint32(CAR), Uint32(OTHER), Uint32(9), "他", "主播", mapOf(MPGiftCoreImpl.ChannelMessageExtendKey to line)),
                GiftBroadcastInfo(Uint32(BARRAGE), Uint32(OTHER), Uint32(9), "他", "主播",
                        mapOf("BULLETSCREEN_CONTEXT" to Base64.encodeToString("你好".toByteArray(), Base64.DEFAULT), "BULLETSCREEN_STYLE" to "red")),
                GiftBroadcastInfo(Uint32(LOLLY), Uint32(OTHER), Uint32(9)))))
        // Only the car animates from the paid merge: the barrage becomes a BarrageEntity, and
        // LOLLY yields no animation here.
        val car = anims.values().single().msg
        assertEquals(listOf("21", 1, 3, 50L, "跑车"), listOf(car.type, car.gift_type, car.level, car.popularity_of_gift, car.giftName))
        // Type 7 with resource_ar "6" builds the AR extension, whose resource resolves through the
        // resources map to fx/car_ar.zip.
        assertEquals(listOf(7, "fx/car_ar.zip"), listOf(car.whenTypeIsLargeExtendAR!!.gift_type, car.whenTypeIsLargeExtendAR!!.resource_ar))
        assertEquals("他: 送出了跑车", chat.values().single().toString())
        val barrage = barrages.values().single()
        // The barrage text is Base64 in BULLETSCREEN_CONTEXT and arrives decoded; the owner is the
        // broadcast's receiver uid, 9.
        assertEquals(listOf(9L, OTHER, "他", "你好", "red"), listOf(barrage.barrageOwnerId, barrage.senderId, barrage.senderNickname, barrage.sendContent, barrage.style))

        // The free merge: the popularity gift is skipped and ends the loop; an unknown gift's effect
        // is fetched (here from a local file) into its folder before it plays.
        receive(MPGiftProtocol.MobFreePropsBroadcastMerge(listOf(
                GiftBroadcastInfo(Uint32(ROSE), Uint32(OTHER), Uint32(9), "他", "主播", mapOf("avatarURL" to "a.png")),
                GiftBroadcastInfo(Uint32(VOTE), Uint32(OTHER), Uint32(9)),
                GiftBroadcastInfo(Uint32(LOLLY), Uint32(OTHER), Uint32(9)))))
        // The rose effect arrives asynchronously, so the test waits for the second animation
        // rather than idling.
        anims.awaitCount(2)
        val rose = anims.values()[1].msg
        // ROSE has no mpGifts entry, so its level and popularity come from attr4 and attr5; LOLLY
        // never plays because VOTE ended the loop.
        assertEquals(listOf("20", 1, 2, 30L, "a.png"), listOf(rose.type, rose.gift_type, rose.level, rose.popularity_of_gift, rose.avatar))
        assertEquals("rose effect", File(rose.path, "rose.zip").readText())
    }

    @Test
    fun barrageStatusAndWeekTips() {
        val status = events(EventBarrageType::class.java)
        core.onQueryBarrageConfig()
        // The anchor uid is one of the 9s set on the channel, sent as text under ANCHOR_UID.
        assertEquals("9", (sent(MPGiftProtocol.PMeiPaiBulletScreenStatusReq::class.java).single() as MPGiftProtocol.PMeiPaiBulletScreenStatusReq).extendInfo["ANCHOR_UID"])
        // A non-zero result posts no status event; only the answer with result 0 does.
        receive(MPGiftProtocol.PMeiPaiBulletScreenStatusRsp(Uint32(1)))
        val open = MPGiftProtocol.PMeiPaiBulletScreenStatusRsp(Uint32(0), mapOf("status" to "1"))
        receive(open)
        assertEquals(listOf(open), status.values().map { it.rsp })

        // Each week-list post replaces all the tips: after the second post ROSE has none and gets
        // "", and CAR gets the newer text.
        RxBus.getDefault().post(WeeklistEntranceData(mapOf("20" to "本周之星", "21" to "冲榜")))
        RxBus.getDefault().post(WeeklistEntranceData(mapOf("21" to "冲榜中")))
        assertEquals("", core.findWeekGiftTip(ROSE))
        assertEquals("冲榜中", core.findWeekGiftTip(CAR))
    }
}
