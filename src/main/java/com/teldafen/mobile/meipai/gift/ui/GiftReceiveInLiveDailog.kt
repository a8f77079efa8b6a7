package com.teldafen.mobile.meipai.gift.ui

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The anchor's list of the gifts received in the current live (礼物列表), asked of the server by the live's act id. */
class GiftReceiveInLiveDailog : DialogFragment() {

    class GiftReceiveReq(val actId: String?)

    class ReceivedGift(val nick: String, val giftName: String, val count: Int)

    class GiftReceiveResp(val gifts: List<ReceivedGift>)

    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, 16973834)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.meipai_layout_gift_receive, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.gift_receive_list)
        list.layoutManager = LinearLayoutManager(context)
        request = ICoreManagerBase.getEntCore()
            .sendAsSingle(GiftReceiveResp::class.java, GiftReceiveReq(arguments?.getString(ACT_ID)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rsp ->
                view.findViewById<View>(R.id.gift_receive_empty).visibility = if (rsp.gifts.isEmpty()) View.VISIBLE else View.GONE
                list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.meipai_item_gift_receive, parent, false)) {}

                    override fun getItemCount() = rsp.gifts.size

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        val gift = rsp.gifts[position]
                        (holder.itemView as TextView).text = "${gift.nick} 送出 ${gift.giftName} ×${gift.count}"
                    }
                }
            }, { MLog.error(TAG, "received gifts error: $it") })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        request?.dispose()
    }

    fun show(activity: FragmentActivity?) {
        activity?.supportFragmentManager?.let { show(it, TAG) }
    }

    companion object {
        private const val TAG = "GiftReceiveInLiveDailog"
        private const val ACT_ID = "actId"

        fun newInstance(actId: String?) = GiftReceiveInLiveDailog().apply {
            arguments = Bundle().apply { putString(ACT_ID, actId) }
        }
    }
}
