/*
 * Builds the more page from the card's arguments. onCreate reads the target uid, whether the
 * target is the channel's anchor, the viewer's role and the sent message, then builds the rows.
 * When the viewer may ban the target, it also asks the server for the target's ban state and
 * rebuilds the rows if that state changes. Row taps either open a dialog on the view or send the
 * report directly. Every server call goes through the same request builder.
 */
package com.teldafen.mobile.meipai.personalcard

import android.os.Bundle
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Builds the more page's rows from the card's arguments: the anchor may black-list, ban or un-ban and
 * remove an admin, an admin may ban or un-ban, everyone may report; a cancel row closes the page. The
 * card of the channel's anchor only offers the report. The ban row follows the
 * user's ban state, asked of the server; the actions go to the server link.
 */
class MeipaiMorePagePresenter : MvpPresenter<MeipaiMorePageComponent>() {
    /**
     * Replaced as a whole new list each time the rows are rebuilt.
     */
    var dataSet: List<MeipaiMorePageAdapter.MoreItemClick> = emptyList()
        private set
    private var uid = 0L
    private var message = ""
    private var isAnchor = false
    private var fromType = MeipaiPersonalCardBuilder.FromWhoType.USER
    private var banned = false
    private var banQuery: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a view or arguments, the page keeps an empty row list and makes no query.
        val args = view?.arguments ?: return
        uid = args.getLong("PERSONAL_CARD_UID")
        isAnchor = args.getBoolean("PERSONAL_CARD_IS_ANCHOR")
        // The cast requires the card to have stored a FromWhoType here; a missing value throws.
        fromType = args.getSerializable("PERSONAL_CARD_FROM_WHO_TYPE") as MeipaiPersonalCardBuilder.FromWhoType
        message = args.getString("PERSONAL_CARD_MESSAGE_SEND") ?: ""
        dataSet = rows()
        if (!isAnchor && fromType != MeipaiPersonalCardBuilder.FromWhoType.USER) {
            // The ban row turns into the restore row once the server says the user is banned.
            banQuery = request(MorePageRequest.QUERY_BAN)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rsp ->
                    if (rsp.result == 0 && rsp.banned != banned) {
                        banned = rsp.banned
                        dataSet = rows()
                        view?.notifyItemsChange()
                    }
                }, { MLog.error(TAG, "ban state of $uid failed: $it") })
        }
    }

    private fun rows(): List<MeipaiMorePageAdapter.MoreItemClick> {
        val rows = mutableListOf<MeipaiMorePageAdapter.MoreItemClick>()
        // The row order is fixed: black list, ban or restore, remove admin, report, cancel.
        // Example: a non-anchor target with viewer ANCHOR gets all five rows; any other role but
        // USER gets ban, report and cancel; USER or an anchor target gets only report and cancel.
        if (!isAnchor && fromType == MeipaiPersonalCardBuilder.FromWhoType.ANCHOR) {
            rows += MeipaiMorePageAdapter.MoreItemClick("拉黑") { view?.showBlackListDialog() }
        }
        if (!isAnchor && fromType != MeipaiPersonalCardBuilder.FromWhoType.USER) {
            rows += if (banned) MeipaiMorePageAdapter.MoreItemClick("解除禁言") { view?.showRestoreTalkDialog() }
            else MeipaiMorePageAdapter.MoreItemClick("禁言") { view?.showBanTalkDialog() }
        }
        if (!isAnchor && fromType == MeipaiPersonalCardBuilder.FromWhoType.ANCHOR) {
            rows += MeipaiMorePageAdapter.MoreItemClick("移除管理") { view?.showCancelAdmin() }
        }
        rows += MeipaiMorePageAdapter.MoreItemClick("举报") {
            // The report is sent and the page closed at once, without waiting for the answer.
            send(MorePageRequest.REPORT)
            view?.dismiss()
        }
        rows += MeipaiMorePageAdapter.MoreItemClick("取消") { view?.dismiss() }
        return rows
    }

    fun intoBlackList() = send(MorePageRequest.BLACK_LIST)

    fun banTalk() = send(MorePageRequest.BAN_TALK)

    fun restoreTalk() = send(MorePageRequest.RESTORE_TALK)

    fun removeAdmin() = send(MorePageRequest.REMOVE_ADMIN)

    private fun request(op: Int): Single<MorePageResponse> {
        val request = MorePageRequest()
        request.op = op
        request.uid = uid
        // topSid is read when the request is built, so it follows whichever channel is current at
        // that moment.
        request.topSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid
        request.message = message
        return ICoreManagerBase.getEntCore().sendAsSingle(MorePageResponse::class.java, request)
    }

    private fun send(op: Int) {
        // Captures the uid so the log names the user the request was sent for.
        val target = uid
        request(op).subscribe({ rsp -> MLog.info(TAG, "more page op $op for $target answered ${rsp.result}") },
            { MLog.error(TAG, "more page op $op for $target failed: $it") })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the ban query is disposed; action requests still log their answers after the page
        // is gone.
        banQuery?.dispose()
    }

    companion object {
        private const val TAG = "MeipaiMorePagePresenter"
    }
}
