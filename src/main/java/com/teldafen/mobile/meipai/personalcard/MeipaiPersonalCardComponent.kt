/*
 * Shows a bottom-sheet card with a user's info. createPersonalCard packs the builder's values into
 * arguments, and onViewCreated reads them, sets up the level list and the more entry, and requests
 * the card info, which bind then draws. On your own card, the more entry and the follow button are
 * hidden. The follow button subscribes on tap; on success it updates the cached follow state and
 * announces the change on RxBus. The more entry opens the more page with the same arguments.
 */
package com.teldafen.mobile.meipai.personalcard

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiBottomSheet
import com.teldafen.mobile.meipai.subscribe.MeipaiSubscribeCore
import com.teldafen.mobile.meipai.subscribe.event.SubscribeChangeEvent
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.imageloader.transform.GlideCircleTransform
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 个人名片: the user's avatar, name, fans, follow state and level blocks, and a "more" entry that opens
 * the more page for other users.
 */
class MeipaiPersonalCardComponent : MeipaiBottomSheet(R.layout.meipai_layout_personal_card) {
    /**
     * The card info request, disposed with the view so bind never runs on a destroyed view.
     */
    private var load: Disposable? = null
    private lateinit var levelAdapter: MeipaiPersonalCardLevelAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the arguments set by createPersonalCard; without them it throws.
        val args = arguments!!
        val uid = args.getLong(KEY_UID)
        levelAdapter = MeipaiPersonalCardLevelAdapter(this)
        view.findViewById<RecyclerView>(R.id.personal_card_levels).adapter = levelAdapter
        // The home entry is always hidden.
        view.findViewById<View>(R.id.personal_card_home).visibility = View.GONE
        val more = view.findViewById<View>(R.id.personal_card_more)
        if (uid == LoginUtil.getUid()) {
            // INVISIBLE rather than GONE, so the more entry still holds its place in the layout.
            more.visibility = View.INVISIBLE
            view.findViewById<View>(R.id.personal_card_follow).visibility = View.GONE
        }
        more.setOnClickListener {
            MeipaiMorePageComponent.createMorePageDialog(uid,
                uid == ICoreManagerBase.getChannelLinkCore().getChannelOwUid(),
                args.getSerializable(KEY_FROM_TYPE) as MeipaiPersonalCardBuilder.FromWhoType,
                args.getSerializable(KEY_FROM_WHERE) as MeipaiPersonalCardBuilder.FromWhereArea,
                args.getString(KEY_MESSAGE) ?: "").show(fragmentManager, MeipaiMorePageComponent.TAG)
        }
        load = MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bind(view, it) }, { MLog.error(TAG, "personal card of $uid failed: $it") })
    }

    private fun bind(view: View, info: MPPersonalCardUserInfo) {
        // The avatar is drawn round, with the default portrait shown until it loads.
        Glide.with(this).load(info.avatar)
            .apply(RequestOptions().placeholder(R.drawable.default_portrait).transform(GlideCircleTransform()))
            .into(view.findViewById<ImageView>(R.id.personal_card_avatar))
        view.findViewById<TextView>(R.id.personal_card_nick).text = info.nickname
        view.findViewById<TextView>(R.id.personal_card_fans).text = "粉丝 ${info.fans}"
        val follow = view.findViewById<TextView>(R.id.personal_card_follow)
        follow.text = if (info.isFollowing) "已关注" else "+关注"
        // A card for a user already followed gets no click handler, so its label never changes.
        if (!info.isFollowing) follow.setOnClickListener {
            MeipaiSubscribeCore.subscribe(info.uid).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Updates the cache first, then posts the change and relabels; the listener is
                // removed so a second tap cannot subscribe again.
                MeiPaiUserInfoCore.updateSubscribeStatusInCache(info.uid, 1)
                RxBus.getDefault().post(SubscribeChangeEvent(info.uid, true))
                follow.text = "已关注"
                follow.setOnClickListener(null)
            }, { MLog.error(TAG, "follow ${info.uid} failed: $it") })
        }
        // The list is replaced, not merged, each time info arrives.
        levelAdapter.dataList.clear()
        levelAdapter.dataList.addAll(info.levelBlocks.map { MeipaiPersonalCardLevelAdapter.LevelBlockData(it.text, it.backGroundIcon) })
        levelAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        load?.dispose()
    }

    companion object {
        private const val TAG = "MeipaiPersonalCardComponent"
        private const val KEY_UID = "PERSONAL_CARD_UID"
        private const val KEY_FROM_TYPE = "PERSONAL_CARD_FROM_WHO_TYPE"
        private const val KEY_FROM_WHERE = "PERSONAL_CARD_FROM_WHERE_AREA"
        private const val KEY_MESSAGE = "PERSONAL_CARD_MESSAGE_SEND"

        fun createPersonalCard(builder: MeipaiPersonalCardBuilder): DialogFragment? =
            MeipaiPersonalCardComponent().apply {
                arguments = Bundle().apply {
                    putLong(KEY_UID, builder.uid)
                    putSerializable(KEY_FROM_TYPE, builder.fromType)
                    // A missing area defaults to NORMAL_USER; a null message is stored as null and
                    // read back as an empty string.
                    putSerializable(KEY_FROM_WHERE, builder.fromWhereArea ?: MeipaiPersonalCardBuilder.FromWhereArea.NORMAL_USER)
                    putString(KEY_MESSAGE, builder.messageSend)
                }
            }
    }
}
