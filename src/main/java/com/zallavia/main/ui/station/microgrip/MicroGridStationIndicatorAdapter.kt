/*
 * Supplies the MagicIndicator navigator with one tab per entry in titleList, each a
 * colour-transition title going from black to white text when selected, over a blue wrap
 * indicator. A tab click drives the activity directly: first its fragment container is given the
 * index, then the activity switches to the fragment for that index. A null titleList yields zero
 * tabs.
 */
package com.zallavia.main.ui.station.microgrip

import android.content.Context
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * tab的适配
 * @param titleList
 */
class MicroGridStationIndicatorAdapter(private val titleList: ArrayList<String>?,private val activity: MicroGridStationActivity) : CommonNavigatorAdapter() {

    override fun getCount(): Int {
        return titleList?.size ?: 0
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
        // getCount() reports 0 for a null list, so the navigator only asks for indexes below
        // titleList.size.
        simplePagerTitleView.text = titleList!![index]
        simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.black)
        simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.white)
        simplePagerTitleView.textSize = 15f
        // The container is given the index before the activity switches the fragment.
        simplePagerTitleView.setOnClickListener {
            activity.mFragContainer.handlePageSelected(index)
            activity.switchFragment(index)
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = WrapPagerIndicator(context)
        indicator.fillColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
        indicator.verticalPadding = SizeUtils.dp2px(2f)
        // Converted from dp to pixels, so the highlight extends 2dp above and below and 20dp to
        // each side of the title.
        indicator.horizontalPadding = SizeUtils.dp2px(20f)
        return indicator
    }

    /**
     * Every tab has weight 1, so tabs share the width equally when the navigator lays them out by
     * weight.
     */
    override fun getTitleWeight(context: Context?, index: Int): Float {
        return 1f
    }
}
