/*
 * Shows the live-preview cover card: a cover image, a topic label and a title box, all kept in
 * step with a PreviewViewModel scoped to the hosting activity. After the view is created,
 * subscribeData binds LiveData observers that drive visibility and content, and onClick wires the
 * buttons and title watcher that write back into that model. Picking a cover goes out through
 * ARouter to a photo screen, and the chosen file path returns in onActivityResult. The label is
 * also kept in CommonPref, so it survives a restart and is cleared from both places together.
 */
package com.teldafen.mobile.meipai.preview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.preview.core.IMobileLiveFilterCore
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.yy.mobile.emoji.EmojiReader
import com.yy.mobile.mvp.MvpPresenter
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.pluginstartlive.AnchorLiveViewModule
import com.yy.mobile.pluginstartlive.template.container.LivePreviewComponentContainer
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.ui.basicchanneltemplate.component.Component
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase

import java.io.File

class PreviewCoverComponent : Component<MvpPresenter<MvpView>, MvpView>() {
    /**
     * Local path of the last picked cover; an empty string means no picture was returned.
     */
    private var mCoverPath = ""

    companion object {
        const val TAG = "PreviewCoverComponent"
        /**
         * Passed to navigation when the photo screen is opened, and matched in onActivityResult to
         * recognise its reply.
         */
        const val REQUEST_CODE = 0x111
        /**
         * Fragment tag used to find and reuse the add-label fragment in the container's child
         * fragment manager.
         */
        const val ADD_LABEL_COMPONENT = "all_label_component"
    }

    private var mViewModel: PreviewViewModel? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs the filter core's colour-table check once, when the component is created and before
        // any view exists.
        val filterCore = ICoreManagerBase.getCore(IMobileLiveFilterCore::class.java)
        filterCore.checkFilterColorTable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View? {
        return inflater.inflate(R.layout.meipai_fragment_preview_cover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeData()
        onClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MLog.info(TAG, "-- onActivityResult data = $data")
        // Only resultCode 0 is treated as a finished pick; other codes and other requests are
        // ignored.
        if (requestCode == REQUEST_CODE && resultCode == 0) {
            if (data != null && data.hasExtra("take_pic_local_path_key")) {
                (data.getStringExtra("take_pic_local_path_key")).let {
                    mCoverPath = it
                }
                MLog.info(TAG, "-- onActivityResult mCoverPath = $mCoverPath")
                // An empty path leaves the model, the tip and the cover view untouched.
                if (mCoverPath != "") {
                    mViewModel?.setMSelectPathUrl(mCoverPath)
                    mViewModel?.mIsShowTipForSetCover?.setValue(false)
                    // Skipped when the component has no context, so Glide is not started for a
                    // detached fragment.
                    context?.let { it ->
                        view!!.findViewById<ImageView>(R.id.mImgCover).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.mLyEditCover).visibility = View.VISIBLE
                        Glide.with(it).load(File(mCoverPath)).into(view!!.findViewById<ImageView>(R.id.mImgCover))
                    }
                }
            }
        }
    }

    private fun subscribeData() {
        val factory = InjectorUtils.providePreviewViewModelFactory()
        // The ViewModel is taken from the activity, so other components of the same activity share
        // the same instance; with a non-FragmentActivity context nothing is observed and
        // mViewModel stays null.
        if (context is FragmentActivity) {
            mViewModel = ViewModelProviders.of(context as FragmentActivity, factory).get(PreviewViewModel::class.java)
            //发布追热点
            mViewModel?.mSelectLabel?.observe(this, Observer {
                MLog.info(TAG, "-- subscribeData popular label: $it")
                view!!.findViewById<FrameLayout>(R.id.mFyLabel).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.mTxtAddLabel).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.mTxtLabel).text = it
            })
            //封面
            mViewModel?.mCoverUrl?.observe(this, Observer {
                MLog.info(TAG, "-- subscribeData cover url: $it")
                if (it != null && it != "") {
                    view!!.findViewById<ImageView>(R.id.mImgCover).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.mLyEditCover).visibility = View.VISIBLE
                    Glide.with(this).load(it).into(view!!.findViewById<ImageView>(R.id.mImgCover))
                }
            })
            // The cover request is issued after the mCoverUrl observer is attached, and a null or
            // empty URL leaves the current cover as it is.
            mViewModel?.requestCover()
            //是否展示本人
            mViewModel?.mIsShowSelf?.observe(this, Observer<Boolean> { isShowSelf: Boolean? ->
                if (isShowSelf != null && isShowSelf) {
                    showSelf()
                }
            })

            //是否展示点击设置
            mViewModel?.mIsShowTipForSetCover?.observe(this, Observer<Boolean> {
                if (it != null) {
                    if (it) {
                        view!!.findViewById<FrameLayout>(R.id.mFyTips).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<FrameLayout>(R.id.mFyTips).visibility = View.GONE
                    }
                }
            })

            //标签
            val labelData = CommonPref.instance().get(PreviewViewModel.LABEL)
            // A saved label is pushed into mSelectLabel, and the label observer above then shows
            // the label frame and hides the add button.
            if (labelData != null && labelData.isNotEmpty()) {
                mViewModel?.mSelectLabel?.setValue(labelData)
            }

            (context as FragmentActivity).let {
                //监听是否关闭设置tip
                ViewModelProviders.of(it).get(AnchorLiveViewModule::class.java).previewCLicked.observe(this, Observer<Unit> {
                    view!!.findViewById<FrameLayout>(R.id.mFyTips).visibility = View.GONE
                    mViewModel?.cancelTimer()
                })
            }
        }
    }

    private fun onClick() {

        view!!.findViewById<TextView>(R.id.mTxtAddLabel).setOnClickListener {
            // Opening works only inside a LivePreviewComponentContainer; an existing fragment is
            // reused, attached if detached, added into fl_preview_add_label if new, and shown in
            // every case.
            if (root.container is LivePreviewComponentContainer) {
                val component = (root.container as LivePreviewComponentContainer)
                val fm = (component).childFragmentManager
                var fragment = fm.findFragmentByTag(ADD_LABEL_COMPONENT)
                if (fragment == null) {
                    fragment = PreviewAddLabelComponent.getInstance()
                }
                val ft = fm.beginTransaction()
                if (fragment.isDetached) {
                    ft.attach(fragment)
                } else if (!fragment.isAdded()) {
                    ft.add(R.id.fl_preview_add_label, fragment, ADD_LABEL_COMPONENT)
                }
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state.
                ft.show(fragment).commitAllowingStateLoss()
            }
        }
        view!!.findViewById<ImageView>(R.id.mImgLabelClose).setOnClickListener {
            // Setting the value runs the label observer at once, which makes mFyLabel visible, so
            // the visibility lines must come after it.
            mViewModel?.mSelectLabel?.value = ""
            view!!.findViewById<FrameLayout>(R.id.mFyLabel).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.mTxtAddLabel).visibility = View.VISIBLE
            // Clearing the pref stops the removed label from being restored by subscribeData next
            // time.
            CommonPref.instance().put(PreviewViewModel.LABEL, "")
        }
        // Tapping the current label opens the same add-label fragment as the add button, in the
        // same way.
        view!!.findViewById<TextView>(R.id.mTxtLabel).setOnClickListener {
            if (root.container is LivePreviewComponentContainer) {
                val component = (root.container as LivePreviewComponentContainer)
                val fm = (component).childFragmentManager
                var fragment = fm.findFragmentByTag(ADD_LABEL_COMPONENT)
                if (fragment == null) {
                    fragment = PreviewAddLabelComponent.getInstance()
                }
                val ft = fm.beginTransaction()
                if (fragment.isDetached) {
                    ft.attach(fragment)
                } else if (!fragment.isAdded()) {
                    ft.add(R.id.fl_preview_add_label, fragment, ADD_LABEL_COMPONENT)
                }
                ft.show(fragment).commitAllowingStateLoss()
            }
        }

        //封面设置
        view!!.findViewById<LinearLayout>(R.id.mLyPreviewCover).setOnClickListener {
            ARouter.getInstance()
                    .build("/photos/photoSelectActivity")
                    .navigation(context as FragmentActivity, REQUEST_CODE)
        }
        //标题输入
        view!!.findViewById<EditText>(R.id.mEtConversation).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                MLog.info(TAG, "-- afterTextChanged s = $s")
                // Length is counted by EmojiReader; for example, if the count reaches 21, the text
                // is cut to its first 20 units and put back.
                val etStr = if (EmojiReader.getTextLength("$s") > 20) {
                    val etStr = EmojiReader.subSequence("$s", 20)
                    // setText runs this watcher again with the shortened text, and the cursor is
                    // then moved to the end using the shortened string's char length.
                    view!!.findViewById<EditText>(R.id.mEtConversation).setText(etStr)
                    view!!.findViewById<EditText>(R.id.mEtConversation).setSelection(etStr.length)
                    etStr
                } else {
                    "$s"
                }
                MLog.info(TAG, "-- afterTextChange final etStr = $etStr")
                // The model receives the title after any shortening, so it never holds more than
                // the field shows.
                mViewModel?.setMConversation(etStr.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                MLog.debug(TAG, "-- beforeTextChanged s = $s")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                MLog.debug(TAG, "-- onTextChanged s = $s")
            }
        })
    }
}
