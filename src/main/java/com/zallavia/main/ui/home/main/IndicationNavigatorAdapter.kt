/*
 * Supplies the tab titles and the highlight indicator for a MagicIndicator common navigator on the
 * station fragment. One title view is built for each entry in titleList, so the tab count always
 * matches the list. Tapping a title passes its index to the fragment's mFragContainer and to
 * switchFragment. The indicator is a filled shape drawn around the selected title.
 */
package com.zallavia.main.ui.home.main

import android.content.Context

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R

import java.util.ArrayList

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class IndicationNavigatorAdapter(
    private val titleList: ArrayList<String>,
    private val fragment: SingleMicroStationFragment
) : CommonNavigatorAdapter() {

    override fun getTitleView(
        context: Context, index: Int
    ): IPagerTitleView {
        // ColorTransitionPagerTitleView blends its text color between normalColor and
        // selectedColor as selection moves, here from black to white.
        val titleView: SimplePagerTitleView =
            ColorTransitionPagerTitleView(context)
        titleView.text = titleList[index]
        titleView.normalColor = ContextCompat.getColor(context, R.color.black)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.white)
        titleView.textSize = 15f
        // Each listener captures its own index, so tapping the third title calls
        // handlePageSelected(2) and then switchFragment(2).
        titleView.setOnClickListener {
            fragment.mFragContainer.handlePageSelected(index)
            fragment.switchFragment(index)
        }
        return titleView
    }

    override fun getCount(): Int {
        return titleList.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = WrapPagerIndicator(context)
        indicator.fillColor =
            ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
        // dp2px turns density-independent sizes into pixels, so the shape extends 2 dp above and
        // below the title and 20 dp to each side.
        indicator.verticalPadding = SizeUtils.dp2px(2f)
        indicator.horizontalPadding = SizeUtils.dp2px(20f)
        return indicator
    }

    /**
     * Every title gets the same weight, so in adjust mode the width is split evenly.
     */
    override fun getTitleWeight(context: Context?, index: Int): Float {
        return 1.0f
    }
}
