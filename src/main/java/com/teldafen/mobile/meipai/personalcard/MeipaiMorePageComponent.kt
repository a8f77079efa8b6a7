/*
 * Shows a dimmed, full-width sheet at the bottom of the screen. Its root view is a RecyclerView
 * that lists the presenter's dataSet through MeipaiMorePageAdapter. The presenter, bound through
 * DelegateBind, owns both the data and the actions. Each show method opens an OK/cancel
 * confirmation, which runs one presenter action on OK, and then closes this sheet.
 * createMorePageDialog stores the card's uid, anchor flag, origin enums and optional message in
 * the fragment arguments.
 */
package com.teldafen.mobile.meipai.personalcard

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.dialog.MeipaiOkCancelDialog
import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.mobile.mvp.MvpDialogFragment
import com.yy.mobile.mvp.MvpView
import com.yy.mobile.ui.utils.dialog.OkCancelDialogListener

@DelegateBind(presenter = MeipaiMorePagePresenter::class)
class MeipaiMorePageComponent : MvpDialogFragment<MeipaiMorePagePresenter, MeipaiMorePageComponent>(), MvpView {
    /**
     * This is assigned in onCreateView and cast to RecyclerView elsewhere, so the layout's root
     * must be a RecyclerView. Reading it before onCreateView throws.
     */
    private lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen, no-title theme is set before the dialog is created, because
        // onCreateDialog reads the style.
        setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView =
            inflater.inflate(R.layout.meipai_layout_personal_card_more, container, false)
        return rootView
    }

    /**
     * Tapping outside cancels the dialog. The window sits at the bottom with full width and
     * content height, a transparent background and 0.55 dimming behind it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.apply {
            setWindowAnimations(R.style.mp_slide_enter_animation)
            setBackgroundDrawableResource(R.color.transparent)
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setGravity(Gravity.BOTTOM)//底部显示
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val windowParams = attributes
            windowParams.dimAmount = 0.55f
            // Assigning attributes back pushes the changed dim amount to the window, and
            // FLAG_DIM_BEHIND then turns dimming on.
            attributes = windowParams
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignView()
    }

    /**
     * This runs from onViewCreated, after rootView is set, and hands the adapter the presenter's
     * dataSet as it is at that moment.
     */
    private fun assignView() {
        (rootView as RecyclerView).layoutManager = LinearLayoutManager(rootView.context)
        (rootView as RecyclerView).adapter = MeipaiMorePageAdapter(rootView.context, mPresenter.dataSet)
    }

    /**
     * The adapter's data is reassigned before a full refresh, so a replaced dataSet collection is
     * also picked up. This must not run before the view exists.
     */
    fun notifyItemsChange() {
        ((rootView as RecyclerView).adapter as MeipaiMorePageAdapter).data = mPresenter.dataSet
        (rootView as RecyclerView).adapter?.notifyDataSetChanged()
    }

    fun showBlackListDialog() {
        val title = getString(R.string.meipai_more_into_black_list_title)
        val content = getString(R.string.meipai_more_into_black_list_content)
        showDialogInner(title, content) {
            mPresenter.intoBlackList()
        }
    }

    fun showBanTalkDialog() {
        val content = getString(R.string.meipai_more_ban_talk_content)
        showDialogInner("", content) {
            mPresenter.banTalk()
        }
    }

    fun showRestoreTalkDialog() {
        val content = getString(R.string.meipai_more_restore_talk_content)
        showDialogInner("", content) {
            mPresenter.restoreTalk()
        }
    }

    fun showCancelAdmin() {
        val content = getString(R.string.meipai_more_remove_admin_content)
        showDialogInner("", content) {
            mPresenter.removeAdmin()
        }
    }

    /**
     * All four confirmation methods share this. OK runs func and cancel does nothing. Ban, restore
     * and admin removal pass an empty title.
     */
    private fun showDialogInner(title: String, content: String, func: () -> Unit) {
        val okCancelDialog = MeipaiOkCancelDialog.create(title, content, "确认", "取消", true, true,
            object : OkCancelDialogListener {
                override fun onOk() {
                    func()
                }

                override fun onCancel() {
                }
            })
        fragmentManager?.let {
            // Showing is skipped once state is saved, because committing then would throw. The
            // confirmation is lost in that case, but this sheet still closes.
            if (!it.isStateSaved) {
                // The confirmation reuses this fragment's own tag.
                okCancelDialog.show(it, tag)
            }
        }
        // The sheet closes right after the confirmation is shown, so the presenter action runs
        // after this sheet is gone.
        dismiss()
    }

    companion object {
        const val TAG = "MeipaiMorePageComponent"

        /**
         * Each argument is stored under a fixed key. messageSend is added only when it is
         * non-empty, so an absent key means no message.
         */
        fun createMorePageDialog(currentUid: Long, isAnchor: Boolean, fromType: MeipaiPersonalCardBuilder.FromWhoType,
                                 fromWhereArea: MeipaiPersonalCardBuilder.FromWhereArea,
                                 messageSend: String = ""
        ): MeipaiMorePageComponent {
            val bundle = Bundle()
            bundle.putLong("PERSONAL_CARD_UID", currentUid)
            bundle.putBoolean("PERSONAL_CARD_IS_ANCHOR", isAnchor)
            bundle.putSerializable("PERSONAL_CARD_FROM_WHO_TYPE", fromType)
            bundle.putSerializable("PERSONAL_CARD_FROM_WHERE_AREA", fromWhereArea)
            if (messageSend.isNotEmpty()) {
                bundle.putString("PERSONAL_CARD_MESSAGE_SEND", messageSend)
            }
            return MeipaiMorePageComponent().apply {
                arguments = bundle
            }
        }
    }
}
