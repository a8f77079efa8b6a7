/*
 * A vertical panel built in init from its layout. onCreateDataListener subscribes to the
 * medal-list and medal-operation events and ties their disposal to a lifecycle. getMedalInfo sets
 * the title and asks the core for the medal list, whose answer rebuilds the rows. Each row's
 * button sends a renew, take-off or wear request, and failed operations show a toast.
 */
package com.teldafen.mobile.meipai.fansclub.common

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.fansclub.FansClubMgr
import com.teldafen.mobile.meipai.fansclub.bean.FansClubInfo
import com.teldafen.mobile.meipai.fansclub.bean.FansMedal
import com.teldafen.mobile.meipai.fansclub.core.IMPFansclubCore
import com.teldafen.mobile.meipai.fansclub.event.FansClubMedalListEvent
import com.teldafen.mobile.meipai.fansclub.event.FansClubUserOptMedalEvent
import com.yy.mobile.RxBus
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.widget.toast.ToastCompat
import com.yymobile.core.ICoreManagerBase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The medal panel of the viewer's fans-club sheet: lists the viewer's medals with a button each to
 * wear, take off or (when run out) renew it. The answers come from the fans-club core on RxBus.
 */
class FansClubMedalsManagerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Public and settable; init assigns it the back image from the layout.
     */
    var mImageBack: View? = null
    private val mTitle: TextView
    private val mMedalList: LinearLayout
    private var mActivity: FragmentActivity? = null
    /**
     * Holds both RxBus subscriptions, so a single clear ends them.
     */
    private val mDisposables = CompositeDisposable()

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // Taps on the panel must not reach the sheet below it.
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.meipai_live_fans_medals_manager, this)
        mImageBack = findViewById(R.id.image_back)
        mTitle = findViewById(R.id.text_club_name)
        mMedalList = findViewById(R.id.layout_medal_list)
    }

    /**
     * Looked up from ICoreManagerBase on each use rather than stored.
     */
    private val core get() = ICoreManagerBase.getCore(IMPFansclubCore::class.java)

    /** Listens for the medal answers until [owner] is destroyed. */
    fun onCreateDataListener(owner: LifecycleOwner) {
        // A nonzero result is ignored, so the rows already shown stay.
        mDisposables.add(RxBus.getDefault().register(FansClubMedalListEvent::class.java, true).subscribe(Consumer {
            if (it.result == 0) showMedals(it.medals)
        }))
        mDisposables.add(RxBus.getDefault().register(FansClubUserOptMedalEvent::class.java, true).subscribe(Consumer {
            // Only failures show a toast with the server's retMsg, using the activity from
            // wrapperFragmentActivity when one was set, else the view's context.
            if (it.result != 0) ToastCompat.makeText(mActivity ?: context, it.retMsg, Toast.LENGTH_SHORT).show()
        }))
        // clear, unlike dispose, leaves the CompositeDisposable usable, so a later call can
        // subscribe again.
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() = mDisposables.clear()
        })
    }

    fun wrapperFragmentActivity(activity: FragmentActivity) {
        // The activity is used only as the toast context.
        mActivity = activity
    }

    /** Shows the club's name and asks for the viewer's medals. */
    fun getMedalInfo(anchorUid: String, clubInfo: FansClubInfo) {
        mTitle.text = clubInfo.mClubName
        // anchorUid must be a decimal number, or toLong throws NumberFormatException; the rows
        // arrive later through the medal-list event.
        core.onQueryMedalListReq(LoginUtil.getUid(), anchorUid.toLong())
    }

    fun clearData() {
        mMedalList.removeAllViews()
    }

    private fun showMedals(medals: List<FansMedal>) {
        // Old rows are removed first, so each answer replaces the list.
        clearData()
        for (medal in medals) {
            val row = LayoutInflater.from(context).inflate(R.layout.meipai_live_fans_medal_item, mMedalList, false)
            row.findViewById<TextView>(R.id.text_club_level).text = "Lv.${medal.level}"
            row.findViewById<TextView>(R.id.text_club_name).text = medal.clubName
            val button = row.findViewById<Button>(R.id.button_medal_opt)
            // expired is checked before wearing, so an expired worn medal offers renewal; the
            // label and the click branch use the same order.
            button.text = if (medal.expired) "续费" else if (medal.wearing) "取下" else "佩戴"
            // The click reads the medal captured for this row; the label changes only when a later
            // medal list is shown.
            button.setOnClickListener {
                when {
                    // Renewal goes through the open request with USER_RENEWALFEE_FANCLUB and no
                    // live id.
                    medal.expired -> core.onOpenUpFanClubReq(medal.anchorUid, "", FansClubMgr.USER_RENEWALFEE_FANCLUB)
                    medal.wearing -> core.onOptMedalReq(LoginUtil.getUid(), medal.anchorUid, IMPFansclubCore.MEDAL_TAKE_OFF)
                    else -> core.onOptMedalReq(LoginUtil.getUid(), medal.anchorUid, IMPFansclubCore.MEDAL_WEAR)
                }
            }
            mMedalList.addView(row)
        }
    }
}
