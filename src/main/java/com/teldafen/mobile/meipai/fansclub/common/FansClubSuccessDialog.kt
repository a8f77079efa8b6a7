/*
 * Shows a fans-club success dialog with a title, content text, club level, club name and buttons.
 * Builder.build copies its values into the dialog's private fields, and onCreate reads them once
 * through initView, so they must be set before the dialog is first shown. dialogType picks the
 * button layout: RENEW_SUCC_DIALOG hides the cancel button, the sure button and the divider, and
 * shows a single renew label whose container dismisses the dialog. Any other type keeps both
 * buttons, with cancel dismissing and sure using SureClickListener.
 */
package com.teldafen.mobile.meipai.fansclub.common

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.teldafen.mobile.meipai.R

class FansClubSuccessDialog(activity: FragmentActivity) : Dialog(activity, R.style.meipai_live_lianmai_xg_dialog) {



    private var mContent: TextView? = null
    private var mCancel: TextView? = null
    private var mSure: TextView? = null
    private var mTitleText: TextView? = null
    private var mFansClubLevel: TextView? = null
    private var mFansClubName: TextView? = null
    private var mContentStr: String? = null
    private var mSureStr: String? = null
    private var mTitle: String? = null
    private var mLevel: Int = 0
    private var mClubName: String? = null
    private var mExpTime: String? = null
    /**
     * Defaults to false here, but Builder defaults to true and build always overwrites it, so a
     * built dialog is cancelable unless setCancleAble(false) is called.
     */
    private var mCancleAble = false

    private var activity: FragmentActivity? = null
    /**
     * Only compared with RENEW_SUCC_DIALOG, so OPEN_SUCC_DIALOG, the default 0 and any other value
     * all get the two-button layout.
     */
    private var dialogType: Int = 0
    private var url = ""

    init {
        this.activity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setGravity(Gravity.CENTER)
        setContentView(R.layout.meipai_live_fansclub_fee_common_dialog)
        // Read at create time, so a false value stops the back key and outside taps from closing
        // the dialog.
        setCancelable(mCancleAble)
        // Must follow setContentView, because findViewById searches the content view, and the
        // non-null findViewById<View> calls would throw without it.
        initView()
        initListener()
    }

    private fun initView() {
        mTitleText = findViewById<TextView>(R.id.title_text)
        mContent = findViewById<TextView>(R.id.tv_guard_dialog_content)
        mCancel = findViewById<TextView>(R.id.tv_guard_cancel)
        mSure = findViewById<TextView>(R.id.tv_guard_sure)
        mFansClubLevel = findViewById<TextView>(R.id.live_level_text)
        mFansClubName = findViewById<TextView>(R.id.live_club_name)
        if (dialogType == RENEW_SUCC_DIALOG) {
            mCancel?.visibility = View.GONE
            findViewById<View>(R.id.btn_line).visibility = View.GONE
            // The cast requires the sure button's parent to be a RelativeLayout, otherwise it
            // throws ClassCastException.
            val sureParams = mSure?.layoutParams as RelativeLayout.LayoutParams
            sureParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            sureParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            sureParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            mSure?.layoutParams = sureParams
        }
        // Builder values that were never set are shown as empty text.
        mTitleText?.text = if (mTitle == null) "" else mTitle
        mContent?.text = if (mContentStr == null) "" else mContentStr
        // The level is shown as a bare number: level 5 gives "5", and an unset level gives "0".
        mFansClubLevel?.text = mLevel.toString()
        mFansClubName?.text = if (mClubName == null) "" else mClubName
        mSure?.text = if (mSureStr == null) "" else mSureStr
        // The click is set on btn_container rather than on the label, so a tap anywhere in the
        // container dismisses the dialog.
        if (dialogType == RENEW_SUCC_DIALOG) {
            findViewById<View>(R.id.btn_line).visibility = View.GONE
            mCancel?.visibility = View.GONE
            mSure?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_renew_btn).text = "我知道了"
            findViewById<View>(R.id.tv_renew_btn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.btn_container).setOnClickListener { dismiss() }
        }
    }

    private fun initListener() {
        mCancel?.setOnClickListener { dismiss() }
        // Passes the dialog itself to the listener, which keeps it in its dialog property.
        mSure?.setOnClickListener(SureClickListener(this@FansClubSuccessDialog))
    }

    internal class SureClickListener(var dialog: FansClubSuccessDialog) : View.OnClickListener {

        override fun onClick(v: View) {
        }
    }

    /**
     * Collects values in its own fields and touches no dialog until build. dialogType is fixed
     * when the builder is created.
     */
    inner class Builder(private val mContex: FragmentActivity, private val dialogType: Int) {
        private var title: String? = null
        private var contentStr: String? = null
        private var sureStr: String? = null
        private var level: Int = 0
        private var clubName: String? = null
        private var expTime: String? = null
        private var cancleAble: Boolean = true
        private var surebtnUrl: String = ""

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.contentStr = content
            return this
        }

        fun setLevel(level: Int): Builder {
            this.level = level
            return this
        }

        fun setSureBtnUrl(url: String): Builder {
            surebtnUrl = url
            return this
        }

        fun setSureStr(sureStr: String): Builder {
            this.sureStr = sureStr
            return this
        }

        fun setClubName(clubName: String): Builder {
            this.clubName = clubName
            return this
        }

        fun setExpTime(expTime: String): Builder {
            this.expTime = expTime
            return this
        }

        fun setCancleAble(cancleAble: Boolean): Builder {
            this.cancleAble = cancleAble
            return this
        }

        /**
         * Each call builds a new dialog on the activity argument, not on mContex, and copies the
         * same values into it. It does not show the dialog.
         */
        fun build(activity: FragmentActivity): FansClubSuccessDialog {
            val fansClubSuccessDialog = FansClubSuccessDialog(activity)
            fansClubSuccessDialog.mClubName = clubName
            fansClubSuccessDialog.mTitle = title
            fansClubSuccessDialog.mContentStr = contentStr
            fansClubSuccessDialog.mLevel = level
            fansClubSuccessDialog.mExpTime = expTime
            fansClubSuccessDialog.mSureStr = sureStr
            fansClubSuccessDialog.dialogType = dialogType
            fansClubSuccessDialog.mCancleAble = cancleAble
            fansClubSuccessDialog.url = surebtnUrl
            return fansClubSuccessDialog
        }
    }

    companion object {
        const val TAG = "FansClubSuccessDialog"
        // 守护开通成功弹框
        const val OPEN_SUCC_DIALOG = 0x01
        // 守护续费成功弹框
        const val RENEW_SUCC_DIALOG = 0x02
    }


}
