// The start: the plug-in's dialogs as the host opens them.
package com.teldafen.mobile.meipai.example

import com.teldafen.mobile.meipai.card.WeekCardRreceiveComponent
import com.teldafen.mobile.meipai.card.core.bean.WeekCardGiftInfo
import com.teldafen.mobile.meipai.card.dialog.ConfirmDialog
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.dialog.MeipaiOkDialog
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.ui.utils.dialog.OkDialogListener

/**
 * Each dialog goes through Host.showDialog with its screenshot name as the fragment tag; no button
 * is tapped, so the listeners' prints never run here.
 */
fun showDialogs() {
    val activity = Host.activity()
    Host.showDialog(activity, MeipaiOkDialog.create("提示", "直播已结束", "知道了", object : OkDialogListener {
        override fun onOk() = println("ok dialog: OK")
    }), "ok_dialog")
    // The OK/cancel variant takes one more button text than the OK dialog above.
    Host.showDialog(activity, MeipaiOkCancelDialog.create("连麦", "确定要断开连麦吗？", "断开", "再想想", object : OkCancelDialogListener {
        override fun onOk() = println("ok/cancel dialog: OK")
        override fun onCancel() = println("ok/cancel dialog: cancel")
    }), "okcancel_dialog")
    Host.showDialog(activity, ConfirmDialog.instance("确定领取本周的周卡礼物吗？", "取消", "领取"), "confirm_dialog")
    // The week-card component is shown twice, first with three type-1 gifts and then with a single
    // type-2 gift, each screenshot under its own name.
    Host.showDialog(activity, WeekCardRreceiveComponent.instance(arrayListOf(
            WeekCardGiftInfo(1, "玫瑰"), WeekCardGiftInfo(1, "棒棒糖"), WeekCardGiftInfo(1, "小星星"))), "week_card_receive")
    Host.showDialog(activity, WeekCardRreceiveComponent.instance(arrayListOf(WeekCardGiftInfo(2, "跑车"))), "week_card_car")
}
