/*
 * Shows a dialog with no title and a transparent background that displays "Lv." plus the given
 * level and grows that text and a heart image up from zero size together. onCreate builds the
 * views, hides them, joins their two scale sets into one 1500 ms set and starts it. Tapping
 * anywhere on the content dismisses the dialog, and dismiss ends all three sets.
 */
package com.teldafen.mobile.meipai.fansclub.audience

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.teldafen.mobile.meipai.R

/**
 * 粉丝团升级弹窗
 */
class LiveAudienceFansLevelUpDialog(context: Context, level: String) : Dialog(context) {


    private var root: View? = null
    private var textUpDescribe: TextView? = null
    private var image: ImageView? = null


    /**
     * These are assigned only in onCreate, and dismiss reads all three.
     */
    private lateinit var animatorLevel: AnimatorSet
    private lateinit var animatorImage: AnimatorSet
    private lateinit var viewAnimatorSet: AnimatorSet

    private var level = ""

    init {
        this.level = level
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setBackgroundDrawableResource(android.R.color.transparent)
        val contentView = View.inflate(context, R.layout.meipai_live_fans_level_up_layout, null)
        setContentView(contentView)
        textUpDescribe = contentView.findViewById<TextView>(R.id.text_up_describe)
        image = contentView.findViewById<ImageView>(R.id.image_heart)
        // A level of "5" is shown as "Lv.5".
        textUpDescribe?.setText("Lv.$level")
        contentView.setOnClickListener {
            dismiss()
        }
        // The views stay hidden until the combined set starts, so they never show at full size
        // before scaling up from 0.
        textUpDescribe?.visibility = View.INVISIBLE
        image?.visibility = View.INVISIBLE
        animatorLevel = createScaleInAnimation(textUpDescribe as View)
        animatorImage = createScaleInAnimation(image as View)
        viewAnimatorSet = AnimatorSet()
        viewAnimatorSet.playTogether(animatorLevel, animatorImage)
        // The duration set on the outer set overrides each child's duration, so both scales run
        // for 1500 ms.
        viewAnimatorSet.setDuration(1500)
        viewAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            // The views become visible only once scaling begins, when their scale is still 0.
            override fun onAnimationStart(animation: Animator?) {
                textUpDescribe?.visibility = View.VISIBLE
                image?.visibility = View.VISIBLE
            }

        })
        viewAnimatorSet.start()
    }

    override fun dismiss() {
        super.dismiss()
        // end() jumps each animator to its final value, so the views stop at full scale.
        animatorImage.end()
        animatorLevel.end()
        viewAnimatorSet.end()
    }

    /**
     * Returns an unstarted set that scales target's X and Y from 0 to 1 in step. Its duration
     * comes from the set that contains it.
     */
    private fun createScaleInAnimation(target: View): AnimatorSet {
        val animSet = AnimatorSet()
        val scaleXAnimator = ObjectAnimator.ofFloat(target,
                "scaleX", 0.0F, 1.0F)
        val scaleYAnimator = ObjectAnimator.ofFloat(target,
                "scaleY", 0.0F, 1.0F)
        animSet.playTogether(scaleXAnimator, scaleYAnimator)
        return animSet
    }

    companion object {
        const val TAG = "LiveAudienceFansLevelUpDialog"
    }
}
