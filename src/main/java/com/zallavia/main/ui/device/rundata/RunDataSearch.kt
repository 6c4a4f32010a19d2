package com.zallavia.main.ui.device.rundata

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.flyco.roundview.RoundTextView
import com.zallavia.local.util.highlight.HighlightColorListener
import com.zallavia.local.util.highlight.HighlightViewUtil
import kotlinx.coroutines.delay

/**
 * Search in the run data screen: show the page holding the chosen point, scroll to it and flash it.
 */
suspend fun searchFragment(activity: RunDataActivity, index: Int, fragment: RunDataFragment, position: Int, property: String) {
    activity.viewPager?.currentItem = index
    activity.fragContainer.handlePageSelected(index)
    activity.mSearchDialog?.dismiss()
    // Lets the page lay out before its list is scrolled.
    delay(100)
    fragment.jumpToDataItem(position, property)
}

/** Scrolls the block at position so the found point sits at the top, then flashes that point. */
suspend fun scrollToDataItem(layoutManager: LinearLayoutManager?, position: Int, scrollHeight: Int, targetView: View?, fragment: RunDataFragment) {
    layoutManager?.scrollToPositionWithOffset(position, -scrollHeight)
    delay(100)
    if (targetView == null || !fragment.isAdded) return
    HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
        override fun getColor(color: Int) {
            targetView.setBackgroundColor(color)
        }

        override fun onHighlightEnd() {
            targetView.setBackgroundColor(Color.WHITE)
        }
    })
}

fun RoundTextView.updateView(block: RoundTextView.() -> Unit) {
    block()
}

fun RoundTextView.updateBackGroundColor(colorRes: Int) {
    delegate.setBackgroundColor(ContextCompat.getColor(context, colorRes))
}
