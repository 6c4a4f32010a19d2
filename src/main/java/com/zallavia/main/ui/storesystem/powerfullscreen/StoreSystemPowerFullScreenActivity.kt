/*
 * Shows four full-screen StoreSystemInfoFullFragment pages in a ViewPager, with a scrollable
 * MagicIndicator tab strip. initData first calls loadInterface, which builds the tabs
 * (initIndicator also attaches the strip to fragContainer) and then the pager adapter and its page
 * listener. Only after that does it read the starting page from the intent, so both the strip and
 * the pager exist before they are moved. Every page change goes through that one listener:
 * selectIndex restyles the titles, and fragContainer animates the indicator. A title tap only sets
 * viewPager.currentItem, so the tabs and the pager stay in step through the same listener.
 */
package com.zallavia.main.ui.storesystem.powerfullscreen

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.widget.layout.NestedViewPager
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.main.ui.storesystem.CustomWrapPagerIndicator
import com.zallavia.main.ui.storesystem.StoreSystemVm
import com.zallavia.main.ui.storesystem.powerfullscreen.fragment.StoreSystemInfoFullFragment
import com.zallavia.main.util.ClickUtil

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class StoreSystemPowerFullScreenActivity:LocalVmActivity<StoreSystemVm>() {
    val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    val viewPager: NestedViewPager? by lazy { findViewById(R.id.vp_container) }
    val miBottom: MagicIndicator? by lazy { findViewById(R.id.mi_store_system) }
    /**
     * Relays page selections to the attached MagicIndicator so its indicator and title colours
     * follow the pager. It is attached in initIndicator.
     */
    val fragContainer = FragmentContainerHelper()
    val fragments = ArrayList<Fragment>()
    /**
     * Starting page index from the STORE_SYSTEM_INFO_TYPE extra, or 0 when the extra is absent.
     * The indexes match the fragment order in loadInterface.
     */
    var type = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_store_system_power_full_screen
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(ivBack){
            finish()
        }
    }

    override fun initData() {
        loadInterface()
        // Read after loadInterface so the adapter is already set. ViewPager clamps an out-of-range
        // value to its last valid page, so 9 becomes 3.
        type = intent?.getIntExtra("STORE_SYSTEM_INFO_TYPE", 0) ?: 0
        // Moves the indicator to the starting page directly, because the strip is already attached
        // to fragContainer.
        fragContainer.handlePageSelected(type)
        viewPager?.currentItem = type
    }

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    private fun loadInterface() {
        initIndicator()
        // Fragment order 0..3 must stay aligned with the four titles in initIndicator, because the
        // same index selects both a page and a tab.
        pagerAdapter = FragmentPagerAdapter<Fragment>(this).apply {
            addFragment(StoreSystemInfoFullFragment.newInstance(0, true))
            addFragment(StoreSystemInfoFullFragment.newInstance(1, true))
            addFragment(StoreSystemInfoFullFragment.newInstance(2, true))
            addFragment(StoreSystemInfoFullFragment.newInstance(3, true))
        }
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                (miBottom?.navigator as? CommonNavigator)?.let { selectIndex(it, position) }
                fragContainer.handlePageSelected(position)
            }
        })
    }

    private fun initIndicator() {
        val list = arrayListOf<String>(
            getString(R.string.菜单_日),
            getString(R.string.菜单_月),
            getString(R.string.菜单_年),
            getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(context)
        // Adjust mode is off, so each tab keeps its own padded width instead of splitting the
        // strip evenly, and the strip scrolls. The 0.35 pivot places the selected tab left of
        // centre while scrolling.
        commonNavigator.isAdjustMode = false
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = SimplePagerTitleView(context)
                colorTransitionPagerTitleView.text = list[index]
                // The library switches each title between these two colours on selection.
                // selectIndex separately changes text size and weight.
                colorTransitionPagerTitleView.normalColor =
                    context.resources.getColor(R.color.kh_neutral_color_black_909cbe)
                colorTransitionPagerTitleView.selectedColor =
                    context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                colorTransitionPagerTitleView.setOnClickListener {
                    // A tap moves the pager; its page listener updates the title style and the
                    // indicator.
                    viewPager?.currentItem = index
                }
                // 40 dp of padding on each side sets each tab's width, since adjust mode is off.
                val dip = UIUtil.dip2px(context, 40.0)
                colorTransitionPagerTitleView.setPadding(dip.toInt(), 0, dip.toInt(), 0)
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val bezierPagerIndicator = CustomWrapPagerIndicator(context)
                bezierPagerIndicator.fillColor =
                    context.resources.getColor(R.color.kh_neutral_color_white_ffffff)
                return bezierPagerIndicator
            }
        }
        miBottom?.navigator = commonNavigator
        // This runs after miBottom.navigator is assigned, which attaches the navigator and builds
        // its title container. Dividers then appear only between tabs, inset by 15 dp.
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(context, 15.0)
        titleContainer.dividerDrawable =
            ContextCompat.getDrawable(mContext, R.drawable.simple_splitter)
        fragContainer.attachMagicIndicator(miBottom)
        // Styles tab 0 as selected up front. A different starting page is restyled through the
        // page listener when initData moves the pager.
        selectIndex(commonNavigator, 0)
    }

    /**
     * Walks every title, not just the old and new ones, so only one tab ends up large and bold.
     * For index 2 of four, tab 2 gets sp_18 bold and tabs 0, 1 and 3 get sp_15 regular. An index
     * outside 0..count-1 leaves all tabs regular. getDimension returns pixels, hence
     * COMPLEX_UNIT_PX.
     */
    fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        for (i in 0..commonNavigator.adapter.count - 1) {
            (commonNavigator.getPagerTitleView(i) as? TextView)?.apply {
                if (i == index) {
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_18)
                    )
                    setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_15)
                    )
                    setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }
}
