/*
 * A dialog fragment that sits at the bottom of the screen at full width and shows one anchor's
 * guard list as text. The anchor uid comes from the arguments, and the request is sent when the
 * view is created. The reply is turned into numbered lines on the main thread, and the pending
 * request is disposed with the view.
 */
package com.teldafen.mobile.meipai.guard.guardlist

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.ent.mobile.mp.room.info.dto.pb.nano.MeiPaiRoomInfo
import com.yy.mobile.util.RxUtils
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The anchor's guard list (守护天团), as the server answers it, in a bottom sheet.
 */
class GuardListDialog : DialogFragment() {
    private var load: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // Gravity and size are set on the window before it is shown, which turns the dialog
            // into a full-width sheet at the bottom.
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.meipai_dialog_guard_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val request = MeiPaiRoomInfo.GuardListReq()
        // With no arguments the uid is 0, and getLong also gives 0 for a missing key.
        request.anchorUid = arguments?.getLong(KEY_ANCHOR_ID) ?: 0L
        load = ICoreManagerBase.getEntCore().sendAsSingle(MeiPaiRoomInfo.GuardListResp::class.java, request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                view.findViewById<TextView>(R.id.guard_list).text = if (rsp.guards.isEmpty()) getString(R.string.meipai_guard_list_empty)
                else rsp.guards.mapIndexed { i, g -> "${i + 1}. ${g.nick}  ${if (g.guardType == 2) "红色守护" else "蓝色守护"}" }.joinToString("\n")
            }, RxUtils.errorConsumer(TAG))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        load?.dispose()
    }

    companion object {
        const val TAG = "GuardListDialog"
        private const val KEY_ANCHOR_ID = "anchor_id"

        fun showGuardListDialog(activity: FragmentActivity?, anchorId: Long?) {
            // Does nothing when either value is null, so callers can pass nullable values straight
            // in.
            if (activity == null || anchorId == null) return
            GuardListDialog().apply { arguments = Bundle().apply { putLong(KEY_ANCHOR_ID, anchorId) } }
                .show(activity.supportFragmentManager, TAG)
        }
    }
}
