/*
 * Animates an ARGB colour between two values and passes each frame's colour to the listener, which
 * applies it to its view.
 */
package com.zallavia.local.util.highlight

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import com.hjq.demo.R

/**
 * 定位到的测点闪烁提示：从主题色渐变到白色，往返 3 次
 */
object HighlightViewUtil {
    fun hightLightPoint(
        startColor: Int = ContextCompat.getColor(Utils.getApp(), R.color.kh_primary_color_blue_40a4d6),
        endColor: Int = Color.WHITE,
        listener: HighlightColorListener
    ) {
        ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).apply {
            duration = 500
            // Five repeats give six 500 ms runs, 3 seconds in all. With REVERSE the runs alternate
            // direction, so the last one ends back at startColor.
            repeatCount = 5
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { listener.getColor(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = listener.onHighlightStart()
                // Without this explicit endColor before onHighlightEnd, the view would be left at
                // startColor.
                override fun onAnimationEnd(animation: Animator) = listener.run { getColor(endColor); onHighlightEnd() }
            })
            start()
        }
    }
}
