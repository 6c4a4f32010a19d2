/*
 * Supplies the tab titles and the wrapping highlight for the station home screen's MagicIndicator
 * navigator, one title per entry of titleList. A title click drives the fragment directly: it
 * moves the fragment's indicator container to that tab, switches the shown child fragment and
 * records the index. titleList and fragment.mFragments are read with the same index, so they must
 * match in length and order.
 */
package com.zallavia.main.ui.home.main

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R
import com.zallavia.main.ui.station.StationMoreDetailFragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StationHomeIndicationNavigatorAdapter(private val titleList:ArrayList<String>,private val fragment:SingleStationHomeFragment) : CommonNavigatorAdapter() {
    override fun getCount(): Int = titleList.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView: ColorTransitionPagerTitleView =
            ColorTransitionPagerTitleView(context)
        simplePagerTitleView.ellipsize = TextUtils.TruncateAt.MARQUEE
        simplePagerTitleView.text = titleList.get(index)
        simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.black))
        simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.white))
        simplePagerTitleView.textSize = 15f
        // The listener keeps this title's index; mFragments[index] throws if mFragments holds
        // fewer pages than titleList.
        simplePagerTitleView.setOnClickListener(View.OnClickListener {
            fragment.mFragContainer.handlePageSelected(index)
            fragment.switchFragment(index)
            fragment.mFragmentIndex = index
            val fragmentPage = fragment.mFragments[index]
            // Every click on this tab, even when it is already selected, asks a
            // StationMoreDetailFragment page to refresh its power and income.
            if (fragmentPage is StationMoreDetailFragment){
                fragmentPage.updatePowerAndIncome()
            }
        })
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = WrapPagerIndicator(context)
        indicator.fillColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
        indicator.verticalPadding = SizeUtils.dp2px(2f)
        indicator.horizontalPadding = SizeUtils.dp2px(20f)
        return indicator
    }

    /**
     * Each title gets the same weight, 1.
     */
    override fun getTitleWeight(context: Context?, index: Int): Float {
        return 1.0f
    }
}
