package com.hjq.demo.widget.anim

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Turns a view of the given size once around its centre.
 */
class RotaionAnimator(private val size: Float) : BaseViewAnimator() {
    override fun prepare(target: View) {
        target.pivotX = size / 2
        target.pivotY = size / 2
        animatorAgent.playTogether(ObjectAnimator.ofFloat(target, "rotation", 0f, 360f))
    }
}
