/*
 * Tests PreviewCoverComponent inside LivePreviewComponentContainer: picking a cover image, the
 * title length limit and the label sheet. Setup resets the cores, registers
 * MobileLiveFilterCoreImpl and builds the activity-scoped PreviewViewModel through InjectorUtils'
 * factory, the same instance the components read. open adds the container to the activity and the
 * cover into the container's fl_preview_components. Labels persist through CommonPref under
 * PreviewViewModel.LABEL, so they outlive one preview.
 */
package com.teldafen.mobile.meipai.preview

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.teldafen.mobile.meipai.R
import com.teldafen.mobile.meipai.preview.core.MobileLiveFilterCoreImpl
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.yy.mobile.pluginstartlive.template.container.LivePreviewComponentContainer
import com.yy.mobile.pluginstartlive.viewmodel.PreviewViewModel
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var vm: PreviewViewModel

    @Before
    fun openPreview() {
        ICoreManagerBase.reset()
        ICoreManagerBase.registerDarts(MobileLiveFilterCoreImpl::class.java)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        vm = ViewModelProviders.of(activity, InjectorUtils.providePreviewViewModelFactory()).get(PreviewViewModel::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): Pair<LivePreviewComponentContainer, PreviewCoverComponent> {
        val container = LivePreviewComponentContainer()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        val cover = PreviewCoverComponent()
        // The cover goes into the container's child manager, because the label sheet is later
        // found there by its tag.
        container.childFragmentManager.beginTransaction().add(R.id.fl_preview_components, cover).commitNow()
        idle()
        return container to cover
    }

    private fun PreviewCoverComponent.shown(id: Int) = view.findViewById<View>(id).visibility

    @Test
    fun aPickedCoverShowsAndHidesTheTip() {
        val (_, cover) = open()
        assertEquals(View.VISIBLE, cover.shown(R.id.mFyTips))
        val picture = File(activity.cacheDir, "cover.png")
        // A real 8×8 PNG is written so the cover can load the picked path.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The path arrives in the "take_pic_local_path_key" extra with REQUEST_CODE; a result code
        // of 0 is still accepted.
        cover.onActivityResult(PreviewCoverComponent.REQUEST_CODE, 0, Intent().putExtra("take_pic_local_path_key", picture.path))
        // Once picked, the image and its edit control show and the tip hides, while the path is
        // stored in the view model.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.mImgCover, R.id.mLyEditCover, R.id.mFyTips).map { cover.shown(it) })
        assertEquals(picture.path, vm.selectPath)
    }

    @Test
    fun theTitleKeepsTwentyCharactersCountingAnEmojiAsOne() {
        val (_, cover) = open()
        val title = cover.view.findViewById<EditText>(R.id.mEtConversation)
        // Worked example: ten CJK characters, a thumbs-up with a skin-tone modifier, a flag and
        // ten more characters make 22 when each emoji counts as one. Cut to 20, both emoji stay
        // intact and the last block keeps eight characters.
        title.setText("一二三四五六七八九十👍🏻🇨🇳一二三四五六七八九十")
        assertEquals("一二三四五六七八九十👍🏻🇨🇳一二三四五六七八", title.text.toString())
        assertEquals(title.text.toString(), vm.conversation)
        // Text within the limit passes through unchanged, and the view model mirrors every change.
        title.setText("短标题")
        assertEquals("短标题", vm.conversation)
    }

    @Test
    fun theLabelSheetSlidesInOffersTwentyLabelsAndTheChoiceIsKept() {
        // The saved label is cleared so the cover starts with the add-label button, not a kept
        // label.
        CommonPref.instance().put(PreviewViewModel.LABEL, "")
        // 24 candidates are offered, but the sheet lists only the first 20.
        vm.mPreviewAddLabelList.value = (1..24).map { "热点$it" }
        val (container, cover) = open()
        // The sheet starts a screen's height down and slides up.
        cover.view.findViewById<View>(R.id.mTxtAddLabel).performClick()
        // The click adds the sheet with an ordinary commit, so pending transactions must run
        // before it can be found.
        container.childFragmentManager.executePendingTransactions()
        val sheet = container.childFragmentManager.findFragmentByTag(PreviewCoverComponent.ADD_LABEL_COMPONENT) as PreviewAddLabelComponent
        val slide = sheet.view.findViewById<View>(R.id.mCLAnimationLayout)
        assertEquals(ScreenUtil.getInstance().getHeightPixels().toFloat(), slide.translationY)
        idle()
        assertEquals(0f, slide.translationY)

        val labels = sheet.view.findViewById<RecyclerView>(R.id.mPopularRecyclerView)
        assertEquals(20, labels.adapter!!.itemCount)
        // Position 2 holds "热点3" because the labels are numbered from 1.
        labels.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        // Choosing a label hides the sheet rather than removing it; the add-label text turns
        // INVISIBLE instead of GONE, so it keeps its space.
        assertTrue(sheet.isHidden)
        assertEquals("热点3", cover.view.findViewById<TextView>(R.id.mTxtLabel).text.toString())
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.mFyLabel, R.id.mTxtAddLabel).map { cover.shown(it) })

        // Shown again, it slides in again; back hides it, and then back is the host's.
        cover.view.findViewById<View>(R.id.mTxtLabel).performClick()
        container.childFragmentManager.executePendingTransactions()
        assertFalse(sheet.isHidden)
        assertEquals(ScreenUtil.getInstance().getHeightPixels().toFloat(), slide.translationY)
        // Back is consumed only while the sheet is visible: true while it hides the sheet, false
        // once it is hidden.
        assertTrue(sheet.onBackPressed())
        idle()
        assertTrue(sheet.isHidden)
        assertFalse(sheet.onBackPressed())

        // The next preview (another start) shows the label kept; its close clears it.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val (_, next) = open()
        assertEquals("热点3", next.view.findViewById<TextView>(R.id.mTxtLabel).text.toString())
        // The close icon both restores the add-label button and writes an empty label to the
        // preference.
        next.view.findViewById<View>(R.id.mImgLabelClose).performClick()
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(R.id.mFyLabel, R.id.mTxtAddLabel).map { next.shown(it) })
        assertEquals("", CommonPref.instance().get(PreviewViewModel.LABEL))
    }
}
