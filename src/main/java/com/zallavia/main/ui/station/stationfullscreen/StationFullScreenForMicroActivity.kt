/*
 * Shows a full-screen station detail as five pages of StationFullDetailForMicroFragment, switched
 * by a tab strip titled day, week, month, year and total. initView wires the back button and, once
 * the content view is laid out, moves the back button and pager clear of any display cutout.
 * initData registers the barTypes observer and calls listElectricityType when the view model holds
 * no bar types. The first non-null barTypes value builds the fragments, pager adapter and
 * indicator, hands the list to pages 1 to 4 and selects the page named by the dateType extra.
 * Tapping a tab switches the page and sets an activity result carrying the tapped index.
 */
package com.zallavia.main.ui.station.stationfullscreen

import android.app.Activity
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

class StationFullScreenForMicroActivity : AppVmActivity<StationVm>() {

    /**
     * Views are looked up lazily on first access and are nullable, so every use below goes through
     * a safe call and silently does nothing if the id is absent from the layout.
     */
    val ivBack: AppCompatImageView? by lazy { findViewById(R.id.iv_back) }

    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }

    val mIndicator: MagicIndicator? by lazy { findViewById(R.id.mi_station_detail_bottom) }

    /**
     * Extras are read once, on first access, and default to 0 when missing, so a missing dateType
     * opens the first (day) page and a missing stationId becomes 0.
     */
    val dateType: Int by lazy { intent.getIntExtra("dateType", 0) }
    val stationId: Long by lazy { intent.getLongExtra("stationId", 0) }
    val stationType: Int by lazy { intent.getIntExtra("stationType", 0) }

    // index of the tab last selected by the user
    var mFragmentIndex = 0

    /**
     * Filled once by initFragment; its emptiness is the guard that stops later barTypes emissions
     * from adding a second set of pages.
     */
    private val mFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Keeps the tab indicator in step with the pager; it is driven by explicit handlePageSelected
     * calls from the tab click and switchFragment.
     */
    val mFragContainer = FragmentContainerHelper()
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    /**
     * Holds the value passed to saveBarType; it reaches a page only when that page's tab is
     * tapped.
     */
    var mBarType = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_station_full_screen
    }

    override fun initView() {
        initListener()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // let the content extend into the display cutout area
            try {
                // Any exception from setting the cutout mode is swallowed, leaving the default
                // mode.
                this.window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } catch (_: Exception) {
            }
        }
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let { childAt ->
            childAt.post {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    var left = 0
                    var right = 0
                    var top = 0
                    var bottom = 0
                    // keep the back button and pages clear of the cutout
                    val displayCutout = childAt.rootWindowInsets?.displayCutout
                    if (displayCutout != null) {
                        left = displayCutout.safeInsetLeft
                        right = displayCutout.safeInsetRight
                        top = displayCutout.safeInsetTop
                        bottom = displayCutout.safeInsetBottom
                        ivBack?.let { view ->
                            val layoutParams = (view.layoutParams as? ViewGroup.MarginLayoutParams)
                            layoutParams?.let {
                                // In landscape the left inset goes into the left margin; in
                                // portrait the top inset goes into the top margin. For example, a
                                // 90 px top inset with dp2px(8f) giving 24 px yields a 114 px top
                                // margin.
                                if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    it.leftMargin = left + SizeUtils.dp2px(8f)
                                    it.topMargin = SizeUtils.dp2px(8f)
                                } else {
                                    it.topMargin = top + SizeUtils.dp2px(8f)
                                    it.leftMargin = SizeUtils.dp2px(8f)
                                }
                                view.layoutParams = it
                            }
                        }
                        // The pager is padded by all four safe insets whatever the orientation.
                        viewPager?.setPadding(left, top, right, bottom)
                    }
                }
            }
        }
    }

    /**
     * Page order must match the title order in initIndication, since tab index and pager index are
     * used interchangeably; the last argument is that shared index 0 to 4.
     */
    private fun initFragment() {
        mFragments.add(
            StationFullDetailForMicroFragment.newInstance(
                stationId,
                stationType,
                0
            )
        )
        mFragments.add(
            StationFullDetailForMicroFragment.newInstance(
                stationId,
                stationType,
                1
            )
        )
        mFragments.add(
            StationFullDetailForMicroFragment.newInstance(
                stationId,
                stationType,
                2
            )
        )
        mFragments.add(
            StationFullDetailForMicroFragment.newInstance(
                stationId,
                stationType,
                3
            )
        )
        mFragments.add(
            StationFullDetailForMicroFragment.newInstance(
                stationId,
                stationType,
                4
            )
        )

        // The adapter is set on the pager before the indicator is built, so the first
        // switchFragment call finds pages to move to.
        val adapter = FragmentPagerAdapter<Fragment>(this)
        mFragments.forEach {
            adapter.addFragment(it)
        }
        viewPager?.adapter = adapter
        pagerAdapter = adapter
        initIndication()
    }

    // day / week / month / year / total tabs
    private fun initIndication() {
        val titles = arrayListOf(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总),
        )

        val commonNavigator = CommonNavigator(this)
        commonNavigator.run {
            // adjustMode spreads the titles across the full width; with getTitleWeight returning
            // 1.0 each of the five tabs gets an equal share.
            adjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                    simplePagerTitleView.text = titles[index]
                    simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.black)
                    simplePagerTitleView.selectedColor =
                        ContextCompat.getColor(context, R.color.white)
                    simplePagerTitleView.textSize = 15f
                    simplePagerTitleView.setOnClickListener {
                        mFragContainer.handlePageSelected(index)
                        switchFragment(index)
                        mFragmentIndex = index
                        // Each tap replaces the previous result, so the caller sees the last
                        // tapped index as dateType when this screen finishes.
                        val intent = Intent()
                        intent.putExtra(
                            "dateType",
                            index
                        )
                        this@StationFullScreenForMicroActivity.setResult(
                            Activity.RESULT_OK,
                            intent
                        )
                        // Page 0 is skipped here just as it is skipped for setBarTypeList in
                        // initObserver; only pages 1 to 4 take bar type data.
                        if (index != 0) {
                            val fragment = mFragments[index]
                            if (fragment is StationFullDetailForMicroFragment) {
                                fragment.setBarType(mBarType)
                            }
                        }
                    }
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator = WrapPagerIndicator(context)
                    indicator.fillColor =
                        ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                    indicator.verticalPadding = SizeUtils.dp2px(2f)
                    // The 50 dp horizontal padding widens the filled indicator well beyond the
                    // title text on both sides.
                    indicator.horizontalPadding = SizeUtils.dp2px(50f)
                    return indicator
                }

                override fun getTitleWeight(context: Context?, index: Int): Float {
                    return 1.0f
                }
            }
        }
        mIndicator?.navigator = commonNavigator
        // Dividers are set on the title container after the navigator is assigned to mIndicator.
        commonNavigator.titleContainer.run {
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerPadding = SizeUtils.dp2px(15f)
        }
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    fun switchFragment(fragmentIndex: Int) {
        // -1 is treated as "no selection"; any other value goes straight to the pager and
        // indicator.
        if (fragmentIndex == -1) {
            return
        }
        viewPager?.setCurrentItem(fragmentIndex)
        mFragContainer.handlePageSelected(fragmentIndex)
    }

    private fun initListener() {
        // Debouncing keeps rapid taps on the back button from calling finish more than once in a
        // short window.
        ClickUtils.applySingleDebouncing(ivBack) {
            finish()
        }
    }

    override fun initData() {
        initObserver()
        // Both mCurrentVM dereferences throw if the view model is missing; initObserver runs first
        // so the observer is registered before the load call can deliver data.
        val barTypes = mCurrentVM!!.barTypes.value

        // load the bar types when none are cached yet
        if (barTypes.isNullOrEmpty()) {
            mCurrentVM!!.listElectricityType(this, mContext, stationId.toString(), true)
        }
    }

    private fun initObserver() {
        mCurrentVM!!.barTypes.observe(this, DataObserver {
            if (it != null) {
                // Only the first non-null emission builds the pages; later emissions reuse them
                // and just pass the new list along.
                if (mFragments.isEmpty()) {
                    initFragment()
                }
                mFragments.forEachIndexed { index, fragment ->
                    if (index != 0) {
                        (fragment as StationFullDetailForMicroFragment).setBarTypeList(it)
                    }
                    // This runs on every emission, so a later barTypes update moves the pager back
                    // to the page from the intent, not to mFragmentIndex.
                    switchFragment(dateType)
                }
            }
        })
    }

    /**
     * Only stores the value; nothing is pushed to the fragments until the next tab tap on a page
     * other than 0.
     */
    fun saveBarType(barType: String) {
        mBarType = barType
    }
}
