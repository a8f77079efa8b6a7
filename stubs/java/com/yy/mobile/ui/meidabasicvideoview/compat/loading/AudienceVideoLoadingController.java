// Stand-in for the host's loading cover over an audience video: puts the host's loading layout
// into the video's root and shows or hides it. The host's loading animation and snapshot are not
// rebuilt; the loading image is a plain placeholder.
package com.yy.mobile.ui.meidabasicvideoview.compat.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.sdkwrapper.flowmanagement.base.audience.playstatus.VideoPlayStatus;
import com.yy.mobile.sdkwrapper.flowmanagement.base.entity.VideoPlayInfo;
import com.yy.mobile.sdkwrapper.flowmanagement.event.audience.FirstFrameRenderNotifyEvent;

import io.reactivex.disposables.Disposable;

public class AudienceVideoLoadingController {
    protected View mRootView;
    protected View mLoadingRootView;
    protected View mIvYYLoading;
    protected View mTvCodeRateChanging;
    /** The host's pending no-live task (its no-live flow is not rebuilt). */
    protected Disposable mNoLiveLoadingDisposable;
    protected boolean mIsYYLoadingStart;
    protected final Runnable hideLoading = this::hideLoading;

    public AudienceVideoLoadingController(View root, String snapshot) {
        mRootView = root;
        LayoutInflater.from(root.getContext()).inflate(R.layout.yy_audience_video_loading, (ViewGroup) root, true);
        mLoadingRootView = root.findViewById(R.id.rl_audience_video_loading);
        mIvYYLoading = root.findViewById(R.id.iv_yy_loading);
        mTvCodeRateChanging = root.findViewById(R.id.tv_code_rate_changing);
        initLoadingImageView();
    }

    /** The host starts its loading animation here; the stand-in's image is a still placeholder. */
    protected void initLoadingImageView() {
    }

    /** Called by the host's player on each play state. */
    public void onPlayStatusChanged(VideoPlayInfo videoPlayInfo, VideoPlayStatus videoPlayStatus) {
    }

    /** Called by the host's player when the first frame is drawn. */
    public void onFirstFrameSee(FirstFrameRenderNotifyEvent event) {
    }

    public void showLoading() {
        mLoadingRootView.setVisibility(View.VISIBLE);
        mIsYYLoadingStart = true;
    }

    public void hideLoading() {
        mLoadingRootView.setVisibility(View.GONE);
        mIsYYLoadingStart = false;
    }
}
