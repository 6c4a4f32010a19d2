/*
 * Shows a station's detail full-screen as five swipe-locked pages, one per date-range tab, with a
 * back button and notch-aware padding. initView sets the display-cutout mode and, once the view is
 * laid out, shifts the back button and pads the pager by the safe insets. initData registers the
 * barTypes observer and asks the view model to load them if none are held yet. The first non-null
 * emission builds the pages and tab bar, then each emission stores the default-shown types and
 * opens the page given by the launch dateType. A tab click switches page, returns the index to the
 * caller as "dateType" and pushes the stored bar types to that page.
 */
package com.zallavia.main.ui.station.stationfullscreen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SizeUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.ui.station.StationVm

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class StationFullScreenActivity : AppVmActivity<StationVm>() {

    val ivBack: AppCompatImageView? by lazy { findViewById(R.id.iv_back) }

    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }
    val mIndicator: MagicIndicator? by lazy { findViewById(R.id.mi_station_detail_bottom) }

    /**
     * Page index to open once bar types arrive; 0 (the first tab) when the extra is missing.
     */
    val dateType: Int by lazy { intent.getIntExtra("dateType", 0) }
    val stationId: Long by lazy { intent.getLongExtra("stationId", 0) }
    val stationType: Int by lazy { intent.getIntExtra("stationType", 0) }

    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    /**
     * Pages kept in tab order, index 0 to 4; index 0 never receives bar types, either here or on
     * tab clicks.
     */
    private val mFragments: ArrayList<Fragment> = arrayListOf()
    val mFragContainer = FragmentContainerHelper()
    var mFragmentIndex: Int = 0
    override fun getLayoutId() = R.layout.activity_station_full_screen

    override fun initView() {
        initListener()
        // The cutout-mode field only exists from API 28, and any exception while setting it is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } catch (_: Exception) {
            }
        }
        val contentView = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        // Posted so the content view is attached, otherwise rootWindowInsets is null and the
        // insets cannot be read.
        contentView?.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val cutout = contentView.rootWindowInsets?.displayCutout
                if (cutout != null) {
                    val left = cutout.safeInsetLeft
                    val right = cutout.safeInsetRight
                    val top = cutout.safeInsetTop
                    val bottom = cutout.safeInsetBottom

                    // 手动调整返回按钮位置
                    ivBack?.let { ivBack ->
                        val params = ivBack.layoutParams
                        if (params is ViewGroup.MarginLayoutParams) {
                            // Landscape adds the left inset and portrait the top inset to an 8dp
                            // margin; with a 3x density and an 80px top inset, portrait gives
                            // topMargin 24 + 80 = 104px.
                            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                params.leftMargin = SizeUtils.dp2px(8f) + left
                                params.topMargin = SizeUtils.dp2px(8f)
                            } else {
                                params.topMargin = SizeUtils.dp2px(8f) + top
                                params.leftMargin = SizeUtils.dp2px(8f)
                            }
                            // Reassigning the params makes the view lay itself out again with the
                            // new margins.
                            ivBack.layoutParams = params
                        }
                    }

                    // 手动为 ViewPager 添加内边距
                    viewPager?.setPadding(left, top, right, bottom)
                }
            }
        }
    }


    private fun initFragment() {
        // The last argument is the page position 0 to 4, matching the order of the five titles in
        // initIndication.
        mFragments.add(StationFullDetailFragment.newInstance(stationId, stationType, 0))
        mFragments.add(StationFullDetailFragment.newInstance(stationId, stationType, 1))
        mFragments.add(StationFullDetailFragment.newInstance(stationId, stationType, 2))
        mFragments.add(StationFullDetailFragment.newInstance(stationId, stationType, 3))
        mFragments.add(StationFullDetailFragment.newInstance(stationId, stationType, 4))
        val adapter = FragmentPagerAdapter<Fragment>(this).apply {
            mFragments.forEach {
                addFragment(it)
            }
        }
        viewPager?.adapter = adapter
        pagerAdapter = adapter
        // The tab bar is built only after the pager has its adapter, so both exist before the
        // first switchFragment.
        initIndication()
    }

    private fun initIndication() {
        val list = arrayListOf<String>(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        val commonNavigator = CommonNavigator(this)
        // Adjust mode with weight 1 per title splits the bar's width equally among the five tabs.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = list.get(index)
                    normalColor = ContextCompat.getColor(context, R.color.black)
                    selectedColor = ContextCompat.getColor(context, R.color.white)
                    textSize = 15f
                    // Moves the indicator, switches the page and records the index, so the
                    // indicator and pager stay on the same position.
                    setOnClickListener { view ->
                        mFragContainer.handlePageSelected(index)
                        switchFragment(index)
                        mFragmentIndex = index
                        val intent = Intent().apply {
                            putExtra("dateType", index)
                        }
                        // The caller receives the last tapped index as "dateType" when this screen
                        // finishes.
                        setResult(RESULT_OK, intent)
                        if (index != 0) {
                            mFragments.get(index).let {
                                if (it is StationFullDetailFragment) {
                                    // Hands the page the comma-joined string saved by the
                                    // observer; before the first emission this is an empty string.
                                    it.setBarType(mBarType)
                                }
                            }
                        }
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return WrapPagerIndicator(context).apply {
                    fillColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                    verticalPadding = SizeUtils.dp2px(2f)
                    // Horizontal padding widens the filled highlight behind the selected title.
                    horizontalPadding = SizeUtils.dp2px(50f)
                }
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1f
            }
        })
        mIndicator?.navigator = commonNavigator
        val titleContainer: LinearLayout = commonNavigator.titleContainer;
        // Draws dividers only between titles, inset 15dp at each end.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(SizeUtils.dp2px(15f));
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    internal fun switchFragment(fragmentIndex: Int) {
        // -1 means no page and is ignored; any other value goes straight to the pager and the
        // indicator.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.setCurrentItem(fragmentIndex)
        mFragContainer.handlePageSelected(fragmentIndex)
    }


    private fun initListener() {
        ClickUtils.applySingleDebouncing(ivBack) { this.finish() }
    }

    override fun initData() {
        initObserver()
        // The request is skipped when the view model already holds bar types; observing then
        // delivers those held values instead.
        if (mCurrentVM.barTypes.value.isNullOrEmpty()) {
            mCurrentVM.listElectricityType(this, mContext, stationId.toString(), true, true)
        }

    }

    private fun initObserver() {
        mCurrentVM.barTypes.observe(this, DataObserver { barTypes ->
            if (barTypes != null) {
                // Pages are created once, so a later emission only updates the existing fragments.
                if (mFragments.isEmpty()) {
                    initFragment()
                }

                // Each type with defaultShow == 1 is prepended, followed by a comma: types 3 then
                // 5 give "5,3,", and none gives "".
                var barTypeStr = ""
                barTypes.forEach {
                    if (it.defaultShow == 1) {
                        barTypeStr = "${it.type}," + barTypeStr
                    }
                }
                saveBarType(barTypeStr)
                mFragments.forEachIndexed { index, fragment ->
                    if (index != 0) {
                        (fragment as StationFullDetailFragment).setBarTypeList(barTypes)

                    }
                    // Sits inside the loop, so each emission opens the dateType page again, even
                    // after the user has picked another tab.
                    switchFragment( dateType)
                }
            }
        })
    }
    /**
     * Latest default-shown types from the observer, read when a tab is clicked.
     */
    var mBarType: String = ""
    fun saveBarType(barType: String) {
        mBarType = barType
    }
}
