/*
 * Shows the logged-in user's own card in a bottom sheet. It hides the more and follow controls,
 * requests the card for the current uid, and fills in the avatar, nick and fan count on the main
 * thread once the card arrives. The answer is kept so the home button can pass it on. The
 * subscription is disposed when the view goes, so a late answer does not run against a view that
 * no longer exists.
 */
package com.teldafen.mobile.meipai.userinfo.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiBottomSheet
import com.teldafen.mobile.meipai.userinfo.MeiPaiUserInfoCore
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.imageloader.transform.GlideCircleTransform
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The logged-in user's own card. Its personal-page button hands the loaded card info to the consumer.
 */
class MPPersonalCardFragment : MeipaiBottomSheet(R.layout.meipai_layout_personal_card) {
    /**
     * Set from outside before the card loads. If it is never set, home taps do nothing.
     */
    private var consumer: Consumer<MPPersonalCardUserInfo>? = null
    /**
     * Null until the request succeeds. On failure it stays null, so home taps are ignored.
     */
    private var info: MPPersonalCardUserInfo? = null
    /**
     * Held only so the request can be disposed with the view.
     */
    private var load: Disposable? = null

    fun setMPPersonalCardUserInfoConsumer(consumer: Consumer<MPPersonalCardUserInfo>) {
        this.consumer = consumer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.personal_card_more).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.personal_card_follow).visibility = View.GONE
        view.findViewById<View>(R.id.personal_card_home).setOnClickListener {
            info?.let { consumer?.accept(it) }
        }
        // The request runs on whatever thread the core picks. observeOn moves both callbacks to
        // the main thread, because they touch views.
        load = MeiPaiUserInfoCore.requestMPPersonalCardUserInfo(LoginUtil.getUid())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                info = it
                Glide.with(this).load(it.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.default_portrait).transform(GlideCircleTransform()))
                    .into(view.findViewById<ImageView>(R.id.personal_card_avatar))
                view.findViewById<TextView>(R.id.personal_card_nick).text = it.nickname
                view.findViewById<TextView>(R.id.personal_card_fans).text = "粉丝 ${it.fans}"
            }, { MLog.error(TAG, "own card failed: $it") })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops the success callback, which looks up views inside this view, from
        // running after the view is destroyed.
        load?.dispose()
    }

    companion object {
        private const val TAG = "MPPersonalCardFragment"

        /**
         * The source is stored in the arguments under the key "source".
         */
        fun newInstance(source: SpecialCardSource) = MPPersonalCardFragment().apply {
            arguments = Bundle().apply { putSerializable("source", source) }
        }
    }
}
