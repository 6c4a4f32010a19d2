package com.hjq.demo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * LinearLayout that holds a tapped icon, its one ImageView child (first, or last where the word
 * reads before it), and the icon's word. The word follows the icon: whatever visibility the code
 * or the layout gives the icon, the other children take as well, so no word stands beside a hidden
 * icon; and a tap on the word is a tap on the icon.
 */
class IconWordLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icon: View? get() = (0 until childCount).map(::getChildAt).firstOrNull { it is ImageView }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val icon = icon ?: return
        followIcon(icon.visibility)
        words().forEach { it.setOnClickListener { icon.performClick() } }
    }

    override fun onChildVisibilityChanged(child: View, oldVisibility: Int, newVisibility: Int) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility)
        if (child === icon) followIcon(newVisibility)
    }

    private fun words() = (0 until childCount).map(::getChildAt).filter { it !is ImageView }

    private fun followIcon(visibility: Int) = words().forEach { it.visibility = visibility }
}
