/*
 * Sets the activity's card background image height and requests layout, and only when value equals
 * exactly 1f also calls the activity's openCard with isOpen.
 */
package com.zallavia.main.ui.station.microgrip

/**
 *  图片的高度更新
 */
class ImageCardHeightUpdater(private val activity: MicroGridStationActivity,private val height: Int,private val value: Float,private val isOpen: Boolean) {
    fun  update() {
        val params = activity.ivCardBg?.layoutParams
        params?.height = height
        activity.ivCardBg?.layoutParams = params
        activity.ivCardBg?.requestLayout()
        if (value == 1f) {
            activity.openCard(isOpen)
        }
    }

}
