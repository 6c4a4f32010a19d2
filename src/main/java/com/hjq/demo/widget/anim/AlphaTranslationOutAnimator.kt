package com.hjq.demo.widget.anim

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Fades a view out while it slides down by its own height.
 */
class AlphaTranslationOutAnimator : BaseViewAnimator() {
    override fun prepare(target: View) {
        animatorAgent.playTogether(
            ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(target, "translationY", 0f, target.height.toFloat())
        )
    }
}
