package com.hjq.demo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * LinearLayout that holds a tapped icon, its first child, and the icon's word after it. The word
 * follows the icon: whatever visibility the code or the layout gives the icon, the other children
 * take as well, so no word stands beside a hidden icon.
 */
class IconWordLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount > 0) followIcon(getChildAt(0).visibility)
    }

    override fun onChildVisibilityChanged(child: View, oldVisibility: Int, newVisibility: Int) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility)
        if (childCount > 0 && child === getChildAt(0)) followIcon(newVisibility)
    }

    private fun followIcon(visibility: Int) {
        for (i in 1 until childCount) getChildAt(i).visibility = visibility
    }
}
