/*
 * Shows the summary screen after a live broadcast ends, in one of two layouts chosen by the "from"
 * argument: the anchor's view, with diamonds and new follows, or the viewer's view, with a
 * fan-list entry. The argument is read in onCreate. onViewCreated then runs initView, subscribeUI
 * and onClick in that order, so visibility is set before data arrives and the click handlers can
 * read the view model that subscribeUI stores. Data flows from the activity-scoped
 * LiveOverViewModel through LiveData observers into text and image views. On the anchor path, the
 * background screenshot and the end reason come from AnchorLiveViewModule. Closing by button or by
 * back key leaves the channel and clears sticker filters.
 */
package com.teldafen.mobile.meipai.liveover

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.entrance.fanlist.core.IMPFanlistCore
import com.teldafen.mobile.meipai.liveover.entity.LiveOverEntity
import com.teldafen.mobile.meipai.liveover.view_model.LiveOverViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.teldafen.mobile.meipai.userinfo.entity.MPPersonalCardUserInfo
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.image.CircleCompatImageView
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.startlivecore.getCore
import com.yy.mobile.pluginstartlive.startlivecore.IAnchorLiveCore
import com.yy.mobile.pluginstartlive.startlivecore.IChannelCore
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.ui.dialog.IUnionDialogCore
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener
import com.yy.mobile.util.log.MLog
import com.yy.mobile.ylink.bridge.CoreApiManager
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi
import com.yymobile.core.CoreManager
import com.yymobile.core.ICoreManagerBase

/**
 * Hosted as a channel-template Component with a generic MVP presenter and view; all logic lives in
 * the fragment callbacks below.
 */
class LiveOverComponent : Component<MvpPresenter<MvpView>, MvpView>() {

    companion object {
        const val TAG = "LiveOverComponent"
        const val FROM_KEY: String = "from"
        const val FROM_STARTLIVE: Int = 273  //开播
        const val FROM_AUDIENCE: Int = 274 //观众
    }

    /**
     * Stays -1 until onCreate runs; any value other than FROM_STARTLIVE, including -1, takes the
     * audience branches below.
     */
    private var mCurrentFrom = -1
    /**
     * Left null when the context is not a FragmentActivity, which is why every use goes through a
     * safe call.
     */
    private var mViewModel: LiveOverViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so -1 results only when there are no
        // arguments at all; both cases get the audience layout.
        mCurrentFrom = arguments?.getInt(FROM_KEY) ?: -1
        MLog.info(TAG, "-- onCreate mCurrentFrom = $mCurrentFrom")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.meipai_fragment_live_over, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first because it picks which containers are visible; onClick comes
        // last because its listeners read mViewModel, which subscribeUI sets.
        initView()
        subscribeUI()
        onClick()
    }

    override fun onBackPressed(): Boolean {
        MLog.info(TAG, "-- onBackPressed")
        // Pressing back does the same cleanup as the close button, but then lets the base class
        // decide whether the press is consumed instead of finishing the activity.
        getCore(IChannelCore::class.java)?.leaveChannel()
        getCore(IStickerFilterCore::class.java)?.cleanAll()
        return super.onBackPressed()
    }

    private fun initView() {
        ImmersionBar.with(this).titleBar(R.id.mFyNo).init()

        // The anchor layout shows the left, right and diamonds blocks and hides the watch block
        // and fan-list entry; the audience layout is the exact inverse.
        if (mCurrentFrom == FROM_STARTLIVE) {//是开播，直播关闭页，显示钻石粉丝数
            requireView().findViewById<ConstraintLayout>(R.id.view_left).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_right).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLyDiamonds).visibility = View.VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.view_watch).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.mLyFanlist).visibility = View.GONE
        } else {//为观众，显示总观看时长，粉丝榜跳转
            requireView().findViewById<ConstraintLayout>(R.id.view_left).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.view_right).visibility = View.GONE

            requireView().findViewById<ConstraintLayout>(R.id.view_watch).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLyFanlist).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLyDiamonds).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun subscribeUI() {
        val factory = InjectorUtils.provideLiveOverViewModelFactory()
        // Without a FragmentActivity, no observers are attached and no requests are made, so the
        // screen keeps its layout defaults.
        if (context is FragmentActivity) {
            // Scoping the view model to the activity makes it shared with any other component of
            // the same activity, and its data survives this fragment being recreated.
            mViewModel = ViewModelProviders.of(context as FragmentActivity, factory)
                .get(LiveOverViewModel::class.java)

            //观察mLiveOverData变化，主播的直播信息结构体
            mViewModel?.mLiveOverData?.observe(this, object : Observer<LiveOverEntity> {
                override fun onChanged(liveOverEntity: LiveOverEntity?) {
                    MLog.info(TAG, "-- subscribeUI liveOverData = $liveOverEntity")
                    if (liveOverEntity != null) {
                        // The duration is split into hours, minutes and seconds by integer
                        // division; 3725 becomes 1 h, remainder 125 gives 2 min, remainder 5 gives
                        // 5 s, shown as "01:02:05". Hours above 99 print with more than two
                        // digits.
                        var tmp: Long = liveOverEntity.duration
                        var hour = tmp / 3600
                        tmp %= 3600
                        var minute = tmp / 60
                        tmp %= 60
                        var second = tmp

                        requireView().findViewById<TextView>(R.id.mTxtLiveTime).text =
                            "${unitFormat(hour)}:${unitFormat(minute)}:${unitFormat(second)}"
                        requireView().findViewById<TextView>(R.id.mTxtPopularity).text =
                            dealWithPopularity(liveOverEntity.popularity)
                        requireView().findViewById<TextView>(R.id.mTxtDiamondsNum).text =
                            "${liveOverEntity.diamondNum}"
                        requireView().findViewById<TextView>(R.id.mTxtFollowNum).text =
                            "${liveOverEntity.newAttention}"
                        // The audience labels reuse the same duration string and popularity text
                        // as the anchor labels, so both layouts stay consistent whichever one is
                        // visible.
                        requireView().findViewById<TextView>(R.id.mTxtPersonTimeForWatch).text =
                            "${unitFormat(hour)}:${unitFormat(minute)}:${unitFormat(second)}"
                        requireView().findViewById<TextView>(R.id.mTxtPopularityForWatch).text =
                            dealWithPopularity(liveOverEntity.popularity)
                        requireView().findViewById<TextView>(R.id.btn_diamonds).text =
                            "收到 ${liveOverEntity.diamondNum}钻石"
                    }
                }
            })

            //观察mAnchorInfo变化，主播信息结构体
            mViewModel?.mAnchorInfo?.observe(this, object : Observer<MPPersonalCardUserInfo> {
                override fun onChanged(anchorInfo: MPPersonalCardUserInfo?) {
                    MLog.info(TAG, "-- subscribeUI anchorInfo = $anchorInfo")
                    setAnchorInfo(anchorInfo)
                }
            })

            // The anchor path fetches the summary and the logged-in user's own profile. The
            // audience path only requests the activity id that the fan-list click later reads from
            // mAudienceActId.
            if (mCurrentFrom == FROM_STARTLIVE) {
                mViewModel?.requestLiveOverData()
                mViewModel?.requestAnchorInfo(LoginUtil.getUid())
            } else {
                mViewModel?.requestAudienceActIdNoChannel()
            }

            // Only the anchor path reads the screenshot and the end reason from
            // AnchorLiveViewModule, which is held in the same activity scope.
            if (mCurrentFrom == FROM_STARTLIVE) { //主播
                val anchorViewModel =
                    ViewModelProviders.of(context as FragmentActivity)
                        .get(AnchorLiveViewModule::class.java)
                MLog.info(TAG, "-- screenShot bitmap = ${anchorViewModel.screenShot}")

                //获取直播获得关闭页面的截图背景
                anchorViewModel.screenShot?.apply {
                    // Passing the screenshot to the view model makes it reach the mBgResource
                    // observer below rather than being set on the ImageView directly.
                    mViewModel?.setLiveOverBackGroundResource(this)
                }

                // A non-null end reason becomes the message of an OK/Cancel dialog shown on the
                // child fragment manager. The title is empty and the two buttons are labelled
                // "点击查看" and "知道了".
                anchorViewModel.endLiveReason?.apply {
                    MLog.info(TAG, "-- exception tips: $this")
                    getCore(IUnionDialogCore::class.java)?.showOkCancelDialog(
                        this@LiveOverComponent.childFragmentManager,
                        "",
                        this@apply,
                        "点击查看",
                        "知道了",
                        true,
                        true,
                        object : OkCancelDialogListener {
                            override fun onCancel() {

                            }

                            // Only the OK button acts: it routes a fixed URI through ARouter from
                            // this fragment's activity. Cancel just dismisses the dialog.
                            override fun onOk() {
                                ARouter.getInstance().build(
                                    Uri.parse("https://support.example/xn/613/")
                                ).navigation(this@LiveOverComponent.activity);
                            }
                        })
                }
            }

            mViewModel?.mBgResource?.observe(this, object : Observer<Bitmap> {
                override fun onChanged(bitmap: Bitmap?) {
                    // A null bitmap falls back to a bundled drawable, so the background is never
                    // left empty once a value has been posted.
                    if (bitmap != null) {
                        requireView().findViewById<ImageView>(R.id.mImgBg).setImageBitmap(bitmap)
                    } else {
                        requireView().findViewById<ImageView>(R.id.mImgBg)
                            .setImageResource(R.drawable.meipai_preview_add_label)
                    }
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun dealWithPopularity(popularity: Int): String {
        MLog.info("MeiPaiProgramInfoComponent", "-- setPopularity popularity = $popularity")
        // Values from 100000 upwards are shown in units of 10000 with two decimals plus "万", so
        // 123456 becomes "12.35万"; smaller values print as plain integers.
        if (popularity >= 100000) {
            return "${String.format("%.2f", popularity.toDouble() / 10000f)}万"
        } else {
            return "$popularity"
        }
    }

    private fun unitFormat(i: Long): String {
        var retStr = ""
        // Pads only 0 to 9 to two digits, so 5 gives "05" and 12 stays "12"; negative values are
        // printed unpadded.
        if (0 <= i && i <= 9) {
            retStr = "0$i"
        } else {
            retStr = "$i"
        }
        return retStr
    }

    private fun setAnchorInfo(info: MPPersonalCardUserInfo?) {
        if (info != null) {
            // The default small avatar is used both while loading and when the load fails. The
            // request is tied to this fragment's lifecycle. A null info leaves the header
            // unchanged.
            Glide.with(this).load(info.avatar)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.meipai_default_avatar_small)
                        .error(R.drawable.meipai_default_avatar_small)
                )
                .into(
                    requireView().findViewById<CircleCompatImageView>(R.id.mImgAnchorHeader)
                )
            requireView().findViewById<TextView>(R.id.mTxtAnchorName).text = info.nickname
            // Sex code 0 selects the woman icon, and every other value, including unknown codes,
            // selects the man icon.
            if (info.sex == 0) {//女
                requireView().findViewById<ImageView>(R.id.mImgSex)
                    .setImageResource(R.drawable.meipai_icon_sex_woman)
            } else {//男
                requireView().findViewById<ImageView>(R.id.mImgSex)
                    .setImageResource(R.drawable.meipai_icon_sex_man)
            }
        }
    }

    private fun onClick() {
        class ImgLiveOverClose : View.OnClickListener {
            override fun onClick(v: View?) {
                MLog.info(TAG, "-- imgLiveOverClose click")
                // The activity is finished first, and then the channel is left and stickers are
                // cleared through the cores, if they are registered.
                activity?.finish()
                getCore(IChannelCore::class.java)?.leaveChannel()
                getCore(IStickerFilterCore::class.java)?.cleanAll()
            }
        }
        requireView().findViewById<ImageView>(R.id.mImgLiveOverClose)
            .setOnClickListener(ImgLiveOverClose())

        class MLyFanList : View.OnClickListener {
            override fun onClick(v: View?) {
                // The viewer fan list uses the activity id fetched by
                // requestAudienceActIdNoChannel and the anchor uid from whatever mAnchorInfo
                // holds. This component never requests anchor info on the audience path, so
                // missing values fall back to "0" and 0.
                val actId = mViewModel?.mAudienceActId
                val anchorId = mViewModel?.mAnchorInfo?.value?.uid

                MLog.info(TAG, "-- mLyFanlist onClick actId = $actId, anchorId = $anchorId")
                // Throws if no IMPFanlistCore is registered.
                val fanlistCore = CoreManager.getCore(IMPFanlistCore::class.java)
                val url = fanlistCore.constructEntranceUrl(
                    actId ?: "0",
                    anchorId ?: 0, false, 2
                )
                val navigationApi = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java) as NavigationUtilApi
                navigationApi.toJSSupportedWebView(activity, url, "粉丝榜")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.mLyFanlist).setOnClickListener(MLyFanList())

        class MLyDiamondsList : View.OnClickListener {
            override fun onClick(v: View?) {
                // The diamond entry builds the same kind of fan-list URL, but it takes the
                // activity id from the anchor live core's current anchor info and uses the
                // logged-in uid as the anchor id.
                val anchorInfo =
                    ICoreManagerBase.getCore(IAnchorLiveCore::class.java).currentAnchorInfo
                val actId = anchorInfo?.actid
                val anchorId = LoginUtil.getUid()

                MLog.info(TAG, "-- mLyDiamonds onClick actId = $actId, anchorId = $anchorId")
                val fanlistCore = CoreManager.getCore(IMPFanlistCore::class.java)
                val url = fanlistCore.constructEntranceUrl(
                    actId ?: "0", anchorId,
                    false, 2
                )
                val navigationApi = CoreApiManager.getInstance().getApi(NavigationUtilApi::class.java) as NavigationUtilApi
                navigationApi.toJSSupportedWebView(activity, url, "粉丝榜")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.mLyDiamonds).setOnClickListener(MLyDiamondsList())
    }
}
