// The start's host side: what the host app would do for the plug-in (an activity in its place,
// screenshots of what each screen shows). Not a test.
package com.teldafen.mobile.meipai.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

object Host {
    /**
     * setup drives the activity through create, start and resume, so it can take a content view
     * and fragments at once.
     */
    fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs the tasks now due on the main looper; delayed ones wait for idleFor.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows the dialog in the activity, prints its texts and saves target/screens/<name>.png. */
    fun showDialog(activity: AppCompatActivity, dialog: DialogFragment, name: String) {
        // The name doubles as the fragment tag.
        dialog.show(activity.supportFragmentManager, name)
        idle()
        shot(dialog.dialog!!.window!!.decorView, name)
    }

    fun shot(root: View, name: String) {
        // A view that was never laid out has width 0, so it is measured at exactly 720 px wide and
        // at most 1280 px tall, then laid out at that size.
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        println("[$name] " + texts(root).joinToString(" | "))
        // Both sizes are raised to at least 1 because createBitmap rejects zero.
        val bm = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bm))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Walks the tree depth-first in child order; hidden subtrees and empty texts are skipped, and
     * EditText and Button count as TextViews.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
