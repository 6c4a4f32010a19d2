package com.zallavia.main.ui.storesystem

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * The selected-tab box of the day/month/year/total switch: a filled box with small round corners
 * over the whole title cell (not only its text), sliding to the next cell as the page scrolls.
 */
class CustomWrapPagerIndicator(context: Context) : WrapPagerIndicator(context) {

    init {
        verticalPadding = 0
        horizontalPadding = 0
        roundRadius = UIUtil.dip2px(context, 4.0).toFloat()
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        super.onPositionDataProvide(dataList.map {
            PositionData().apply {
                mLeft = it.mLeft
                mTop = it.mTop
                mRight = it.mRight
                mBottom = it.mBottom
                mContentLeft = it.mLeft
                mContentTop = it.mTop
                mContentRight = it.mRight
                mContentBottom = it.mBottom
            }
        })
    }
}
