/*
 * Lays out the anchor's video view for the MeiPai line (lianmai) screen whenever the video
 * stream's size changes. Construction registers the single MeiPai layout parser and subscribes
 * this object to the global size-change handler, which then calls onVideoSizeChanged. Each update
 * forces the size info to vertical and passes it to every parser that accepts it. An accepting
 * parser's rectangle sets the view's margins, size and scale mode, and its site list is broadcast
 * as the first mic position. release must be called to unsubscribe, because the handler singleton
 * keeps a reference to this controller until then.
 */
package com.teldafen.mobile.meipai.lianmai.controller

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import com.teldafen.mobile.meipai.lianmai.parser.MeiPaiLineAnchorVideoLayoutParser
import com.yy.mobile.RxBus
import com.yy.mobile.event.video.MediaVideoViewSiteChangeEvent
import com.yy.mobile.sdkwrapper.flowmanagement.api.audience.AudienceVideoView
import com.yy.mobile.sdkwrapper.flowmanagement.api.layout.videosize.AudienceVideoSizeChangeEventHandler
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoRect
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoSizeInfo
import com.yy.mobile.sdkwrapper.flowmanagement.base.videolayout.videosize.VideoSizeChangeListener
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite
import com.yy.mobile.ui.meidabasicvideoview.compat.mixlayout.layoutparser.AbsVideoLayoutParser
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yyproto.utils.FP

/**
 * 美拍定制视频界面-videoview视频布局更新类
 */
class MeiPaiLineAnchorVideoLayoutController(private val videoView: AudienceVideoView) :
    VideoSizeChangeListener{

    /** 上下文对象  */
    private val context: Context = videoView.context

    /** 收集布局解析器的列表  */
    private val mLayoutParsers: MutableList<AbsVideoLayoutParser> = ArrayList()

    /** 视频尺寸信息  */
    private var videoSizeInfo: VideoSizeInfo? = null

    /** 屏幕方向  */
    private val orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    companion object {
        const val TAG = "MeiPaiLineAnchorVideoLayoutController"
    }

    /**
     * Registration happens in the constructor, so the controller receives size changes right away
     * and stays referenced by the handler singleton until release runs.
     */
    init {
        val parser = MeiPaiLineAnchorVideoLayoutParser()
        mLayoutParsers.add(parser)
        AudienceVideoSizeChangeEventHandler.getInstance().addListener(this)
    }
    /**
     * The field and the parameter point to the same object, so the vertical flag set through the
     * field is also seen by the parsers. A null input stores null and is still passed on, and each
     * parser's intercept then decides whether to act.
     */
    override fun onVideoSizeChanged(videoSizeInfo: VideoSizeInfo?) {
        this.videoSizeInfo = videoSizeInfo
        this.videoSizeInfo?.apply {
            this.isVerticalOrientation = true
        }
        updateVideoViewLayout(videoSizeInfo)
    }

    /**
     * 更新布局参数.
     *
     * @param videoSizeInfo 视频流的尺寸信息
     */
    private fun updateVideoViewLayout(videoSizeInfo: VideoSizeInfo?) {
        // Every parser whose intercept accepts the info applies its layout in list order, so if
        // more than one accepted, the later one's rect would replace the earlier one's on the same
        // view.
        for (parser in mLayoutParsers) {
            if (parser.intercept(videoSizeInfo)) {
                val rect = parser
                    .calculateVideoViewRect(context, videoSizeInfo)
                innerUpdateVideoViewLayoutParam(rect, videoView)
                val list = parser
                    .calculateMediaVideoViewSiteCompat(context, videoSizeInfo)
                updateVideoViewSite(list)
            }
        }
    }

    /**
     * 更新视频站位信息（连麦时，用于与连麦者视频进行匹配）
     *
     * @param sites 视频站位列表，视频的区域列表
     */
    private fun updateVideoViewSite(sites: List<MediaVideoViewSite>?) {
        // Broadcasts the first site to listeners of the event bus and also records it on the media
        // core, so the co-host video can be matched against that position.
        MLog.info(TAG, "updateVideoViewSite called with: sites = [$sites]")
        val event = MediaVideoViewSiteChangeEvent()
        // The event is posted whether or not there are sites; with an empty list,
        // firstMicVideoViewSite stays unset and the core is not updated.
        if (FP.size(sites) > 0) {
            event.firstMicVideoViewSite = sites!![0]
            // 这里设置首个麦位位置
            val core = ICoreManagerBase.getCore(
                IMediaVideoBasicCore::class.java
            )
            core.setFirstVideoViewFrame(sites[0])
        }
        RxBus.getDefault().post(event)
    }


    /**
     * 内部更新视频画面位置
     *
     * @param videoRect          需要更新的位置
     * @param videoView          需要更新位置的视频控件
     */
    private fun innerUpdateVideoViewLayoutParam(
        videoRect: VideoRect, videoView: AudienceVideoView
    ) {
        // Margins need MarginLayoutParams. When the view has plain LayoutParams, a
        // MarginLayoutParams copied from them (width and height kept) is built and later set back
        // on the view, replacing the original object.
        val viewLayoutParams = videoView.layoutParams
        val videoViewLayoutParams = if (viewLayoutParams is ViewGroup.MarginLayoutParams) {
            viewLayoutParams
        } else {
            ViewGroup.MarginLayoutParams(viewLayoutParams)
        }
        // Example: a rect with left 0, top 120, width 720, height 405 gives leftMargin 0,
        // topMargin 120 and a 720x405 view placed 120 px down from the parent's top.
        videoViewLayoutParams.leftMargin = videoRect.left
        videoViewLayoutParams.topMargin = videoRect.top
        videoViewLayoutParams.width = videoRect.width
        videoViewLayoutParams.height = videoRect.height
        // The view is made visible before the new params are applied, so a view hidden earlier
        // shows up at its new position.
        videoView.visibility = View.VISIBLE
        videoView.layoutParams = videoViewLayoutParams
        videoView.setScaleMode(videoRect.videoScaleMode)
        MLog.info(
            TAG,
            "innerUpdateLayoutParams called with: videoRect: %s, " + "videoViewLayoutParams = [%s]",
            videoRect,
            layoutParamsToString(videoViewLayoutParams)
        )
    }

    /**
     * 辅助方法，将LayoutParams转换为字符串，用于打印log
     *
     * @param params 原 layoutParams 对象
     * @return 只有部分参数的字符串
     */
    private fun layoutParamsToString(params: ViewGroup.MarginLayoutParams): String {
        return ("leftMargin=" + params.leftMargin
                + ", topMargin=" + params.topMargin
                + ","
                + " width=" + params.width + ", height=" + params.height)
    }

    /**
     * 释放
     */
    fun release() {
        // After this call no further size changes reach the controller, and its view keeps its
        // last layout.
        AudienceVideoSizeChangeEventHandler.getInstance().removeListener(this)
    }
}
