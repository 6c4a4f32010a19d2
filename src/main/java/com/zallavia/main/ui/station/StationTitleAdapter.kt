/*
 * Supplies the tab titles and the highlight indicator for the station page navigator, one title
 * per entry of titleList. Clicking a title selects it in mFragContainer, switches the activity's
 * fragment and records the index. For this to work, titleList positions must match mFragments
 * positions.
 */
package com.zallavia.main.ui.station

import android.content.Context
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StationTitleAdapter(
    private val titleList: ArrayList<String>,
    private val activity: StationDetailActivity
) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titleList.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = ColorTransitionPagerTitleView(context)
        simplePagerTitleView.ellipsize = TextUtils.TruncateAt.MARQUEE
        simplePagerTitleView.text = titleList[index]
        simplePagerTitleView.normalColor =
            ContextCompat.getColor(context, R.color.black)
        simplePagerTitleView.selectedColor =
            ContextCompat.getColor(context, R.color.white)
        simplePagerTitleView.textSize = 15f
        simplePagerTitleView.setOnClickListener {
            // Selection is pushed to the container first, then the fragment is switched and
            // mFragmentIndex kept in step. A StationMoreDetailFragment also refreshes its power
            // and income when selected.
            activity.mFragContainer!!.handlePageSelected(index)
            activity.switchFragment(index)
            activity.mFragmentIndex = index
            val fragment = activity.mFragments[index]
            if (fragment is StationMoreDetailFragment) {
                fragment.updatePowerAndIncome()
            }
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        // Draws a filled block behind the selected title, padded 2 dp vertically and 20 dp
        // horizontally, converted to pixels.
        val indicator = WrapPagerIndicator(context)
        indicator.fillColor =
            ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
        indicator.verticalPadding = SizeUtils.dp2px(2f)
        indicator.horizontalPadding = SizeUtils.dp2px(20f)
        return indicator
    }

    override fun getTitleWeight(context: Context?, index: Int): Float {
        // Every title gets the same weight, so none is favoured when they share width.
        return 1f
    }
}
