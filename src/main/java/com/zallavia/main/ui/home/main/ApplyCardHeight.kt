/*
 * Sets the card background's layout height and asks it to re-layout, then opens the card at full
 * progress.
 */
package com.zallavia.main.ui.home.main

fun SingleMicroStationFragment.applyCardHeight(height: Int, value: Float, isOpen: Boolean) {
    this.ivCardBg?.layoutParams.apply {
        this?.height = height
    }.run {
        this@applyCardHeight.ivCardBg?.layoutParams = this
        this@applyCardHeight.ivCardBg?.requestLayout()
    }
    // Exact float match, so only a value of precisely 1.0f calls openCard.
    if (value == 1.0f) {
        this.openCard(isOpen)
    }
}
