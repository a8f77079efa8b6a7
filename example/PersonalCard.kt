// The start: the personal card (a viewer opens the anchor's card and follows, the anchor opens a viewer's card and its
// more page) and the anchor's task centre, with the server's answers fed in as the host's server would.
package com.teldafen.mobile.meipai.example

import android.support.v4.app.DialogFragment
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.personalcard.MeipaiMorePageComponent
import com.teldafen.mobile.meipai.personalcard.MeipaiPersonalCardBuilder
import com.teldafen.mobile.meipai.personalcard.MorePageResponse
import com.teldafen.mobile.meipai.task.ui.MeiPaiLiveTaskDetailComponent
import com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano.MeiPaiAnchorTask
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.basechannel.ChannelLinkCore

/**
 * File-private uids. Other parts declare their own under the same names.
 */
private const val ANCHOR = 10001L
private const val VIEWER = 20002L

/**
 * Each scene logs in and opens a fresh activity first. Every answer is fed only after the request
 * it answers has been triggered.
 */
fun showPersonalCard() {
    val link = ICoreManagerBase.getEntCore()
    (ICoreManagerBase.getChannelLinkCore() as ChannelLinkCore).setChannel(80001, 80001, ANCHOR, ANCHOR)

    // A viewer taps the anchor's avatar.
    LoginUtil.login(VIEWER, "路人甲")
    val activity = Host.activity()
    MeipaiPersonalCardBuilder(ANCHOR).fromWhereArea(MeipaiPersonalCardBuilder.FromWhereArea.ANCHOR)
        .withChildFragmentManager(activity.supportFragmentManager).show()
    Host.idle()
    // Answers as not yet following, with 1280 fans; the follow tap below starts from that state.
    answerCard(ANCHOR, "美拍小主播", 1280, false)
    Host.idle()
    // The viewer follows the anchor from the card.
    val follow = activity.supportFragmentManager.findFragmentByTag("PersonalInfoCard")!!.view!!.findViewById<TextView>(R.id.personal_card_follow)
    // print leaves the line open, so the SubscribeReq printed after the tap ends up on the same
    // line.
    print("card shows \"${follow.text}\"; tapped: ")
    follow.performClick()
    // The !! throws if the tap sent no SubscribeReq.
    link.lastSent(MeiPaiUserInfo.SubscribeReq::class.java)!!.let { println("server got SubscribeReq(uid=${it.uid}, anchorUid=${it.anchorUid})") }
    // The subscribe answer is fed with 0, and the button text is read again once Host.idle() has
    // run.
    link.respond(MeiPaiUserInfo.SubscribeResp(0))
    Host.idle()
    println("card shows \"${follow.text}\"")
    shotDialog(activity.supportFragmentManager.findFragmentByTag("PersonalInfoCard") as DialogFragment, "personal_card_of_anchor")

    // The anchor taps a viewer in the chat, then "更多".
    LoginUtil.login(ANCHOR, "美拍小主播")
    val anchorRoom = Host.activity()
    MeipaiPersonalCardBuilder(VIEWER).fromWhereArea(MeipaiPersonalCardBuilder.FromWhereArea.CHAT_USER)
        .messageSend("刷屏的话").withChildFragmentManager(anchorRoom.supportFragmentManager).show()
    Host.idle()
    // No Host.idle() follows here; shotDialog idles before it captures.
    answerCard(VIEWER, "路人甲", 3, false)
    val card = anchorRoom.supportFragmentManager.findFragmentByTag("PersonalInfoCard") as DialogFragment
    shotDialog(card, "personal_card_of_viewer")
    // This R is the same class as the imported one, written out in full.
    card.view!!.findViewById<android.view.View>(com.teldafen.mobile.meipai.R.id.personal_card_more).performClick()
    Host.idle()
    // The more-page answer sets banned to false and is fed before the more page is looked up by
    // its TAG.
    link.respond(MorePageResponse().apply { banned = false })
    shotDialog(anchorRoom.supportFragmentManager.findFragmentByTag(MeipaiMorePageComponent.TAG) as DialogFragment, "personal_card_more_page")

    // The anchor opens the task centre; the server answers.
    val task = MeiPaiLiveTaskDetailComponent()
    task.show(anchorRoom.supportFragmentManager, "task_centre")
    Host.idle()
    // The task answer carries its content as one JSON string: anchor level 3 with 320 of 500 exp,
    // two gift tasks, two live tasks and a fan club task list.
    link.respond(MeiPaiAnchorTask.AnchorTaskInfoResp().apply {
        data = """{"anchor":{"nickname":"美拍小主播","sex":0,"anchorLevel":3,"exp":320,"nextExp":500},
            "giftTaskList":[{"name":"礼物 收到玫瑰","progressText":"6/10","exp":10,"star":1},{"name":"礼物 收到跑车","progressText":"1/1","exp":100,"star":3,"status":1}],
            "liveTaskList":[{"name":"直播 开播30分钟","progressText":"30/30","exp":20,"status":1},{"name":"分享","progressText":"0/1","exp":5}],
            "fanClubTask":{"status":0,"minCount":50,"taskList":[{"name":"后援会 新增会员","progressText":"0/5","exp":30}]}}"""
    })
    shotDialog(task, "task_centre")
}

/**
 * Idles before the capture, so callers can feed an answer and call this straight away.
 */
private fun shotDialog(dialog: DialogFragment, name: String) {
    Host.idle()
    Host.shot(dialog.dialog!!.window!!.decorView, name)
}

/** The server's answers to the card's follow-status and card requests. */
private fun answerCard(uid: Long, nick: String, fans: Int, following: Boolean) {
    // Feeds the follow status first, then the card. The card's second value is uid + 900000, so
    // 10001 gives 910001, and its follow flag is 1 when following, else 0.
    val link = ICoreManagerBase.getEntCore()
    link.respond(MeiPaiUserInfo.FollowStatusResp(following))
    link.respond(MeiPaiUserInfo.InfoCardResp(uid, uid + 900000, nick, "", 0, fans, if (following) 1 else 0,
        arrayOf(MeiPaiUserInfo.LevelBlock("Lv.12"), MeiPaiUserInfo.LevelBlock("后援会", "true"))))
}
