/*
 * Sends the task centre query for the current top mic, checks the result code and parses the
 * answer's JSON into AnchorTaskInfo, then hands the result to the view on the main thread. Only
 * one query is live at a time: each call disposes the one before it, and onDestroy disposes the
 * last.
 */
package com.teldafen.mobile.meipai.task.presenter

import android.os.Bundle
import com.teldafen.mobile.meipai.task.dto.AnchorTaskInfo
import com.teldafen.mobile.meipai.task.dto.TaskInfo
import com.teldafen.mobile.meipai.task.ui.MeiPaiLiveTaskDetailComponent
import com.yy.ent.mobile.meipai.anchor.task.domain.pb.nano.MeiPaiAnchorTask
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Queries the anchor task centre of the current top mic when the dialog is created and on each retry.
 * The answer carries the task centre as JSON; a failed answer or a broken one shows the error tips.
 */
class MeiPaiLiveTaskDetailPresenter : MvpPresenter<MeiPaiLiveTaskDetailComponent>() {
    private var query: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queryAnchorTaskInfo()
    }

    fun queryAnchorTaskInfo() {
        val request = MeiPaiAnchorTask.AnchorTaskInfoReq()
        request.anchorUid = ICoreManagerBase.getChannelLinkCore().currentTopMicId
        // Disposing first keeps an older answer from arriving after a retry's answer and
        // overwriting it.
        query?.dispose()
        query = ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiAnchorTask.AnchorTaskInfoResp::class.java, request)
            .map { rsp ->
                if (rsp.result != 0) throw IllegalStateException("task centre answered ${rsp.result}")
                // Data that is not a JSON object throws here and, like a non-zero result, ends in
                // onLoadError.
                parseAnchorTaskInfo(JSONObject(rsp.data))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info -> view?.onViewUpdate(info) }, { error ->
                MLog.error(TAG, "query anchor task failed: $error")
                view?.onLoadError()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        query?.dispose()
    }

    /**
     * Absent or null sections stay null, and missing numbers read as 0 through optInt and optLong.
     */
    private fun parseAnchorTaskInfo(json: JSONObject) = AnchorTaskInfo(
        json.optJSONObject("anchor")?.let {
            AnchorTaskInfo.Anchor(it.str("avatar"), it.str("avatarFrame"), it.str("nickname"), it.optInt("sex"),
                it.str("anchorLevelIcon"), it.str("titleIcon"), it.optInt("anchorLevel"), it.optInt("exp"), it.optInt("nextExp"))
        },
        json.optJSONArray("giftTaskList")?.tasks(),
        json.optJSONArray("liveTaskList")?.tasks(),
        json.optJSONObject("fanClubTask")?.let {
            AnchorTaskInfo.FanClubTask(it.optLong("status"), it.optInt("minCount"), it.optJSONArray("taskList")?.tasks())
        }
    )

    /**
     * An element that is not an object makes getJSONObject throw, so one bad task fails the whole
     * answer.
     */
    private fun JSONArray.tasks() = (0 until length()).map { i ->
        val task = getJSONObject(i)
        TaskInfo(task.optInt("status"), task.str("progressText"), task.str("name"), task.optInt("exp"),
            task.str("image"), task.optInt("star"))
    }

    /**
     * Missing keys and JSON null give null; other values come back as text, so the number 5 reads
     * as "5".
     */
    private fun JSONObject.str(name: String): String? = if (isNull(name)) null else getString(name)

    companion object {
        private const val TAG = "MeiPaiLiveTaskDetailPresenter"
    }
}
