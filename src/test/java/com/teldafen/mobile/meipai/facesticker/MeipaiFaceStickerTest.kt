/*
 * Robolectric tests of the face-sticker grid adapter working with the sticker filter core, the
 * shared view model and the download helper. Before each test the core registry is reset and a
 * fresh StickerFilterCoreImpl is registered; taps on cells set or clear its LOW effect. Stickers
 * are served as file URIs from a temporary folder, so downloads are real copies that finish on
 * other threads. waitDownloads polls the helper and drains the main looper until those downloads
 * end. Chosen stickers are saved as a JSON list in CommonPref under stickerList, which stored()
 * reads back.
 */
package com.teldafen.mobile.meipai.facesticker

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import com.teldafen.mobile.meipai.config.data.MPEmotionFilterConfigV2
import com.teldafen.mobile.meipai.facesticker.adapter.MeipaiFaceStickerSubAdapter
import com.teldafen.mobile.meipai.facesticker.entity.MeipaiStickerStoreInfo
import com.teldafen.mobile.meipai.facesticker.view_model.MeipaiFaceStickerViewModel
import com.teldafen.mobile.meipai.preview.core.IStickerFilterCore
import com.teldafen.mobile.meipai.preview.core.LevelOfEffect
import com.teldafen.mobile.meipai.preview.core.StickerFilterCoreImpl
import com.teldafen.mobile.meipai.preview.utils.AIFileDownloadHelper
import com.teldafen.mobile.meipai.preview.utils.InjectorUtils
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.pref.CommonPref
import com.yymobile.core.ICoreManagerBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeipaiFaceStickerTest {
    @get:Rule val server = TemporaryFolder()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var core: IStickerFilterCore
    /**
     * Created lazily from the activity's store with the same factory, so it is the same instance
     * the adapter uses. That is why setting mCurrentSticker here shows up in bound cells.
     */
    private val choice by lazy {
        ViewModelProviders.of(activity, InjectorUtils.provideMeipaiFaceStickerViewModelFactory()).get(MeipaiFaceStickerViewModel::class.java)
    }

    @Before
    fun setUp() {
        ICoreManagerBase.reset()
        // The registered implementation is kept so tests can read and set its effects directly.
        core = ICoreManagerBase.registerDarts(StickerFilterCoreImpl::class.java) as IStickerFilterCore
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A sticker served from this machine's files ("missing" is never written). */
    private fun sticker(id: Int, file: String = "s$id.zip") = MPEmotionFilterConfigV2(id, "file:///img/$id.png",
        File(server.root, file).apply { if (file != "missing") writeText("sticker $id") }.toURI().toString())

    /**
     * The adapter puts a clear cell at position 0 ahead of the stickers, so three stickers give an
     * itemCount of 4.
     */
    private fun adapterOf(vararg stickers: MPEmotionFilterConfigV2) = MeipaiFaceStickerSubAdapter(activity).apply { setData(stickers.toMutableList()) }

    /**
     * Creates a fresh holder and binds it, as RecyclerView would, but without a RecyclerView.
     */
    private fun bind(adapter: MeipaiFaceStickerSubAdapter, position: Int) =
        adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, position) }

    /**
     * Polls up to 300 times, 10 ms apart, so it waits about 3 s at most, and returns early once
     * none of the ids is downloading. The looper is drained on every round so that the main-thread
     * callbacks of a finished download run.
     */
    private fun waitDownloads(vararg ids: Int) {
        repeat(300) {
            idle()
            if (ids.none { AIFileDownloadHelper.isDownloading(it) }) return
            Thread.sleep(10)
        }
    }

    private fun stored() = JsonParser.parseJsonList(CommonPref.instance().get("stickerList"), MeipaiStickerStoreInfo::class.java)

    @Test
    fun clearCellClearsTheEffectAndTheListShowsNewestIdFirst() {
        // Stickers are given as 3, 9, 5 and listed by id from the highest, so positions 1 to 3
        // hold 9, 5 and 3.
        val adapter = adapterOf(sticker(3), sticker(9), sticker(5))
        assertEquals(4, adapter.itemCount)
        core.setEffect(LevelOfEffect.LOW, "old")
        // Tapping the clear cell removes the LOW effect and marks the clear cell as chosen.
        bind(adapter, 0).mRoot.performClick()
        assertNull(core.getEffect(LevelOfEffect.LOW))
        assertEquals(View.VISIBLE, bind(adapter, 0).mImgStickerFaceChoose.visibility)
        assertEquals(View.GONE, bind(adapter, 1).mImgStickerFaceChoose.visibility)
        // A clear cell recycled for a sticker shows the sticker.
        assertEquals(View.VISIBLE, bind(adapter, 0).also { adapter.onBindViewHolder(it, 1) }.mImgStickerFace.visibility)

        // With 9 as the current sticker, only position 1 shows the mark, which confirms the order
        // 9, 5, 3.
        choice.mCurrentSticker = "9"
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE),
            (0..3).map { bind(adapter, it).mImgStickerFaceChoose.visibility })
    }

    @Test
    fun tapDownloadsSpinsMeanwhileThenSelectsAndSavesTheSticker() {
        // A stored entry for 5 with timestamp 1 already exists, so the later save must update that
        // entry rather than add a second one.
        CommonPref.instance().putString("stickerList", """[{"id":5,"useTimeStamp":1}]""")
        // Listed as 9, 5, 4, so position 2 is 5 and position 3 is 4. The file for 4 is never
        // written, so its download fails.
        val adapter = adapterOf(sticker(5), sticker(9), sticker(4, "missing"))
        bind(adapter, 2).mRoot.performClick()
        assertTrue(AIFileDownloadHelper.isDownloading(5))
        // A cell bound while its download runs shows the download view with an animation attached.
        val spinning = bind(adapter, 2)
        assertEquals(View.VISIBLE, spinning.mImgStickerFaceDownload.visibility)
        assertNotNull(spinning.mImgStickerFaceDownload.animation)

        waitDownloads(5)
        // Once the download has finished, the copied file holds the served text, the sticker
        // becomes current, and its path becomes the LOW effect.
        assertEquals("sticker 5", AIFileDownloadHelper.stickerFile(5).readText())
        assertEquals("5", choice.mCurrentSticker)
        assertEquals(AIFileDownloadHelper.stickerFile(5).path, core.getEffect(LevelOfEffect.LOW))
        // There is still a single entry for 5, and its timestamp is now past 1.
        assertEquals(listOf(5), stored().map { it.id })
        assertTrue(stored()[0].useTimeStamp > 1)
        assertEquals(View.GONE, bind(adapter, 2).mImgStickerFaceDownload.visibility)

        bind(adapter, 1).mRoot.performClick()
        waitDownloads(9)
        // A second sticker is appended after 5.
        assertEquals(listOf(5, 9), stored().map { it.id })

        // A failed download leaves the choice and the saved list unchanged, and the cell keeps its
        // download view visible.
        val failing = bind(adapter, 3)
        failing.mRoot.performClick()
        waitDownloads(4)
        assertFalse(AIFileDownloadHelper.isReadyDownload(4))
        assertEquals("9", choice.mCurrentSticker)
        assertEquals(listOf(5, 9), stored().map { it.id })
        assertEquals(View.VISIBLE, bind(adapter, 3).mImgStickerFaceDownload.visibility)
    }
}
