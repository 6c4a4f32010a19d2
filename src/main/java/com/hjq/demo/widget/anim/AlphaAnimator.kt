/*
 * Plays a single alpha animation from 0 to 1 on the target view through the base animator's set.
 */
package com.hjq.demo.widget.anim

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Fades a view in.
 */
class AlphaAnimator : BaseViewAnimator() {
    override fun prepare(target: View) {
        animatorAgent.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0f, 1f))
    }
}
