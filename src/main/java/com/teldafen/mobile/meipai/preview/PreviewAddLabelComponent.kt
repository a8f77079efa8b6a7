/*
 * Shows a bottom panel with a five-column grid of popular labels, taken from a PreviewViewModel
 * shared at activity scope, and writes the tapped label back to that view model. onCreateView
 * finds the panel, and onViewCreated then wires views, data and the close button. The panel slides
 * up from below the screen on the first resume and again each time it is unhidden. Picking a
 * label, tapping close or pressing back hides the component instead of removing it.
 */
package com.teldafen.mobile.meipai.preview

import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.preview.adapter.PopularLabelAdapter
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.log.MLog

class PreviewAddLabelComponent : Component<MvpPresenter<MvpView>, MvpView>() {

    private var mPopularListAdapter: PopularLabelAdapter? = null
    private var mViewModel : PreviewViewModel ?= null
    private var mCLAnimationLayout: ConstraintLayout? = null

    /**
     * Limits onResume to the first entrance animation, since later reappearances arrive through
     * onHiddenChanged.
     */
    private var mFirst: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.meipai_fragment_preview_add_label, container, false)
        mCLAnimationLayout = rootView.findViewById<ConstraintLayout>(R.id.mCLAnimationLayout)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run before initData, because the observer feeds the adapter through a
        // null-safe call and would silently drop data while the adapter is null.
        initView()
        initData()
        onClick()
    }

    override fun onResume() {
        super.onResume()
        if (mFirst) {
            startAnimationForLayout()
            mFirst = false
        }
    }

    // Slides the layout up from the bottom of the screen.
    private fun startAnimationForLayout() {
        mCLAnimationLayout?.run {
            val screenHeight = ScreenUtil.getInstance().getHeightPixels().toFloat()
            // Animates from a full screen height down to 0 over 500 ms, so on a 1920 px screen the
            // panel starts 1920 px below its resting place.
            ObjectAnimator.ofFloat(this, "translationY", screenHeight, 0f).run {
                duration = 500
                start()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        MLog.info(TAG, "-- onHiddenChanged hidden = $hidden")
        if (!hidden) {
            startAnimationForLayout()
        }
    }

    override fun onBackPressed(): Boolean {
        MLog.info(TAG, "-- onBackPressed")
        // Returns true only when the panel is visible and the activity is valid, so the back press
        // is used up by hiding the panel; otherwise it passes on to the host.
        if (!isHidden && checkActivityValid()) {
            hideSelf()
            return true
        }
        return false
    }

    private fun initView() {
        ImmersionBar.with(this).titleBar(R.id.mFyTop).init()

        mPopularListAdapter = PopularLabelAdapter()
        view!!.findViewById<RecyclerView>(R.id.mPopularRecyclerView).apply {
            adapter = mPopularListAdapter
            layoutManager = GridLayoutManager(context, 5)
        }

        mPopularListAdapter?.setOnItemClickListener(object : PopularLabelAdapter.OnItemClickListener {
            override fun onClick(view: View, label: String) {
                // Writing to the activity-scoped view model is how the chosen label reaches other
                // observers of mSelectLabel.
                mViewModel?.mSelectLabel?.value = label
                hideSelf()
            }
        })
    }

    private fun initData() {
        // Requires the host context to be a FragmentActivity, otherwise the cast throws; scoping
        // to the activity is what makes the view model shared.
        mViewModel = ViewModelProviders.of(context as FragmentActivity, InjectorUtils.providePreviewViewModelFactory()).get(PreviewViewModel::class.java)

        mViewModel?.mPreviewAddLabelList?.observe(this, Observer {
            MLog.info(TAG, "-- initData label list: $it")
            it?.let {
                // Caps the grid at 20 labels: a list of 25 shows its first 20, while exactly 20
                // takes the else branch.
                if (it.size > 20) {
                    mPopularListAdapter?.setData(it.subList(0, 20))
                } else {
                    mPopularListAdapter?.setData(it)
                }
            }
        })
    }

    private fun onClick() {
        view!!.findViewById<ImageView>(R.id.mImgCloseAddLabel).setOnClickListener {
            hideSelf()
        }
    }

    companion object {
        const val TAG = "PreviewAddLabelComponent"

        /**
         * Returns a new instance on every call rather than a shared one.
         */
        fun getInstance(): PreviewAddLabelComponent = PreviewAddLabelComponent()
    }

}
