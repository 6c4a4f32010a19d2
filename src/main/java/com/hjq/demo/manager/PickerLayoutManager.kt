/*
 * Vertical list used as a wheel picker. A LinearSnapHelper settles the item nearest the centre
 * after each scroll, and that item's adapter position is the picked value.
 */
package com.hjq.demo.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list that snaps an item to its centre; that item is the picked one.
 */
class PickerLayoutManager private constructor(context: Context) :
    LinearLayoutManager(context, VERTICAL, false) {

    private val snapHelper = LinearSnapHelper()

    /**
     * Position of the view the snap helper would centre; 0 when there is none, as with an empty
     * list or before attachment.
     */
    val pickedPosition: Int
        get() = snapHelper.findSnapView(this)?.let { getPosition(it) } ?: 0

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // The helper is attached only once the RecyclerView is in a window, so snapping starts
        // then.
        snapHelper.attachToRecyclerView(view)
    }

    class Builder(private val context: Context) {
        fun build() = PickerLayoutManager(context)
    }
}
