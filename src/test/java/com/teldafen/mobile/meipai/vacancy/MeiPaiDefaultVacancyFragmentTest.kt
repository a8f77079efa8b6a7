/*
 * Checks the default vacancy fragment with Robolectric: it shows the configured image and, on a
 * tap, opens the schema, or the action when there is no schema, through HostRouter, which records
 * each path it opens. With neither link it sets no click listener.
 */
package com.teldafen.mobile.meipai.vacancy

import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.teldafen.mobile.meipai.config.data.MPExtensibleComponentConfig
import com.teldafen.mobile.meipai.example.HostRouter
import com.teldafen.mobile.meipai.vacancy.ui.MeiPaiDefaultVacancyFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeiPaiDefaultVacancyFragmentTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun slot(image: String?, schema: String?, action: String?): ImageView {
        val fragment = MeiPaiDefaultVacancyFragment().apply { config = MPExtensibleComponentConfig(image, schema, action) }
        // commitNow creates the fragment's view at once, so slot can return it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.view as ImageView
    }

    private fun tapReports(view: ImageView): String {
        // Clearing first leaves only what this one tap opened in the joined string.
        HostRouter.reports.clear()
        view.performClick()
        return HostRouter.reports.joinToString()
    }

    @Test
    fun showsTheImageAndATapOpensTheSchemaElseTheActionThroughARouter() {
        HostRouter.start(activity.application)
        val image = File(activity.cacheDir, "slot.png")
        image.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val both = slot(image.path, "yymobile://Web/Schema", "yymobile://Web/Action")
        // The image arrives later: up to 100 rounds, each running the main looper and sleeping 50
        // ms, wait about five seconds for the drawable.
        for (i in 0 until 100) { shadowOf(Looper.getMainLooper()).idle(); if (both.drawable != null) break; Thread.sleep(50) }
        assertNotNull(both.drawable)
        assertTrue(tapReports(both).contains("path [/Schema]"))
        assertTrue(tapReports(slot(null, null, "yymobile://Web/Action")).contains("path [/Action]"))
        assertFalse(slot(image.path, null, null).hasOnClickListeners())
    }
}
