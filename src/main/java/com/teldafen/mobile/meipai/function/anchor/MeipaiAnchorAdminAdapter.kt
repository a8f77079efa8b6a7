/*
 * Shows the admins in list, one row each, and lets the anchor remove them. A tap on remove opens
 * an ok/cancel dialog in fm. Ok sends a remove-admin request for the current channel's top sid,
 * and a result of 0 takes the admin out of list and redraws every row. The list passed in is the
 * one changed, so the caller's list loses the admin too.
 */
package com.teldafen.mobile.meipai.function.anchor

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.teldafen.mobile.meipai.personalcard.MorePageRequest
import com.teldafen.mobile.meipai.personalcard.MorePageResponse
import com.teldafen.mobile.meipai.userinfo.entity.MPSimpleUserInfo
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One row per admin: avatar, nick name and the V mark. Its remove button asks first, then asks the
 * server to remove the admin, and drops the row once the server agrees.
 */
class MeipaiAnchorAdminAdapter(
    private val context: Context,
    private val fm: FragmentManager,
    private val list: MutableList<MPSimpleUserInfo>
) : RecyclerView.Adapter<MeipaiAnchorAdminAdapter.Holder>() {

    /**
     * Each row view's children are looked up once here, so binding needs no findViewById.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.meipai_admin_avatar)
        val nick: TextView = view.findViewById(R.id.meipai_admin_nick)
        val vMark: View = view.findViewById(R.id.meipai_admin_v)
        val remove: View = view.findViewById(R.id.meipai_admin_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.meipai_item_anchor_admin, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val admin = list[position]
        // Loads a circle-cropped avatar, with the default portrait showing while it loads.
        Glide.with(context).load(admin.face).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_portrait))
            .into(holder.avatar)
        holder.nick.text = admin.nick
        holder.vMark.visibility = if (admin.isV) View.VISIBLE else View.GONE
        // The listener captures this row's admin, not its position, so ok still targets the right
        // user after rows shift.
        holder.remove.setOnClickListener {
            MeipaiOkCancelDialog.create("", context.getString(R.string.meipai_more_remove_admin_content), "确认", "取消",
                object : OkCancelDialogListener {
                    // Only ok reaches the server; onCancel does nothing.
                    override fun onOk() = remove(admin)

                    override fun onCancel() {}
                }).show(fm, MeipaiOkCancelDialog.TAG)
        }
    }

    private fun remove(admin: MPSimpleUserInfo) {
        val req = MorePageRequest().apply {
            op = MorePageRequest.REMOVE_ADMIN
            uid = admin.uid
            // topSid is read when ok is pressed, so it is the channel the user is in at that
            // moment.
            topSid = ICoreManagerBase.getChannelLinkCore().currentChannelInfo.topSid
        }
        ICoreManagerBase.getEntCore().sendAsSingle(MorePageResponse::class.java, req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-zero result leaves the row in place; if the admin is already gone from
                // list, remove returns false and nothing redraws.
                if (it.result == 0 && list.remove(admin)) notifyDataSetChanged()
            }, { MLog.error("MeipaiAnchorAdminAdapter", "remove admin ${admin.uid} error: $it") })
    }
}
