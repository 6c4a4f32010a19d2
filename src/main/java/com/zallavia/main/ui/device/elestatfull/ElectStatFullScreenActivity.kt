/*
 * Shows electricity statistics for one device in a full-screen pager with five period tabs, one
 * ElectStatFullFragment per tab. initView sets up the back button and, on API 28+, shifts the back
 * button and pads the pager away from any display cutout. initData registers the barTypes observer
 * and asks ElectStatVm to load bar types only when it has none. Each non-null barTypes list builds
 * the fragments and tab indicator, stores the default bar types in mBarType, passes the list to
 * the fragments and selects the tab given by the dateType extra. Tab clicks switch pages and
 * report the chosen index back to the caller as a "dateType" result.
 */
package com.zallavia.main.ui.device.elestatfull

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
import com.zallavia.main.ui.device.elestat.ElectStatVm
import com.zallavia.main.ui.station.bean.CurveTypeBean

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ElectStatFullScreenActivity : AppVmActivity<ElectStatVm>() {
    val ivBack: AppCompatImageView? by lazy { findViewById(R.id.iv_back) }
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rl_container) }

    /**
     * Stays null until the first non-null barTypes list reaches initFragment.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    // indicators
    val mIndicator: MagicIndicator? by lazy { findViewById(R.id.mi_elect_stat_tab) }

    /**Fragment*/
    val mFragments = ArrayList<Fragment>()
    var mFragmentIndex: Int = 0
    /**
     * Keeps the MagicIndicator in step with page changes; both tab clicks and switchFragment call
     * handlePageSelected on it.
     */
    val mFragContainer = FragmentContainerHelper()

    /**
     * Read once from the launching intent; a missing extra gives 0, the first tab, which the
     * observer selects after building the pages.
     */
    val dateType: Int by lazy {
        intent.getIntExtra("dateType", 0)
    }
    /**
     * A missing extra gives 0; the value goes to every fragment and, as a string, to the bar-type
     * request.
     */
    val deviceId: Long by lazy {
        intent.getLongExtra("deviceId", 0)
    }
    //初始化支持的指标
    var mBarType: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_elect_stat_full_screen
    }

    override fun initView() {
        initListener()
        // Asks for short-edges cutout mode so the window may draw into the cutout area; any
        // exception thrown here is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } catch (e: Exception) {}
        }
        val content = findViewById<ViewGroup>(android.R.id.content)
        val childAt = content?.getChildAt(0)
        // Posted so the insets are read once the content view is attached, since rootWindowInsets
        // gives null before that.
        childAt?.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val dc = childAt.rootWindowInsets?.displayCutout
                if (dc != null) {
                    val l = dc.safeInsetLeft
                    val t = dc.safeInsetTop
                    val r = dc.safeInsetRight
                    val b = dc.safeInsetBottom

                    ivBack?.let { backView ->
                        val lp = backView.layoutParams as? ViewGroup.MarginLayoutParams
                        if (lp != null) {
                            // Landscape offsets the left margin by the left safe inset plus 8dp,
                            // portrait offsets the top margin by the top inset plus 8dp; at 3x
                            // density a 90px top inset gives a topMargin of 90 + 24 = 114px.
                            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // 横屏：向右下方向推离刘海 8dp
                                lp.leftMargin = l + com.blankj.utilcode.util.SizeUtils.dp2px(8f)
                                lp.topMargin = com.blankj.utilcode.util.SizeUtils.dp2px(8f)
                            } else {
                                // 竖屏：向下推离刘海
                                lp.topMargin = t + com.blankj.utilcode.util.SizeUtils.dp2px(8f)
                                lp.leftMargin = com.blankj.utilcode.util.SizeUtils.dp2px(8f)
                            }
                            backView.layoutParams = lp
                        }
                    }
                    // Padding the pager by all four safe insets keeps the page content clear of
                    // the cutout.
                    viewPager?.setPadding(l, t, r, b)
                }
            }
        }
    }

    private fun initIndication() {
        // Five titles whose order matches the fragment indices 0 to 4 created in initFragment.
        val titleList = arrayListOf(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )

        val commonNavigator = CommonNavigator(this)
        // Adjust mode together with a title weight of 1 spreads the five titles evenly across the
        // indicator width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = titleList[index]
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.black)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.white)
                colorTransitionPagerTitleView.textSize = 15f
                // A click selects the page and stores a result intent carrying the index as
                // "dateType", so the caller receives the last chosen tab when this screen
                // finishes.
                colorTransitionPagerTitleView.setOnClickListener {
                    mFragContainer.handlePageSelected(index)
                    switchFragment(index)
                    mFragmentIndex = index
                    val intent = Intent()
                    intent.putExtra("dateType", index)
                    setResult(Activity.RESULT_OK, intent)
                    // Only fragments at index 1 to 4 receive the stored bar types, matching the
                    // list handed out in the observer.
                    if (index != 0) {
                        val fragment = mFragments.get(index)
                        if (fragment is ElectStatFullFragment) {
                            fragment.setBarType(mBarType)
                        }
                    }
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                indicator.verticalPadding = SizeUtils.dp2px(2f)
                indicator.horizontalPadding = SizeUtils.dp2px(50f)
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1f
            }
        }

        // The divider settings below go on the navigator's title container once the navigator is
        // set on the indicator.
        mIndicator?.navigator = commonNavigator
        val container = commonNavigator.titleContainer
        container.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        container.dividerPadding = SizeUtils.dp2px(15f)

        // Attaching here lets handlePageSelected drive the indicator's selection.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    /**
     * Ignores -1; any other index moves the pager and the indicator together.
     */
    fun switchFragment(index: Int) {
        if (index == -1) return
        viewPager?.currentItem = index
        mFragContainer.handlePageSelected(index)
    }


    private fun initListener() {
        // Debounced so repeated quick taps on the back button are handled once.
        ClickUtils.applySingleDebouncing(ivBack) {
            finish()
        }
    }

    override fun initData() {
        initObserver()
        // If the VM already holds a non-empty list, no request is made.
        if (mCurrentVM.barTypes.value.isNullOrEmpty()) {
            mCurrentVM.listElectricityType(this, mContext, deviceId.toString(), true, true)
        }
    }

    private fun initFragment() {
        // The second argument equals the page index, so page n shows the period of title n.
        mFragments.add(ElectStatFullFragment.newInstance(deviceId, 0))
        mFragments.add(ElectStatFullFragment.newInstance(deviceId, 1))
        mFragments.add(ElectStatFullFragment.newInstance(deviceId, 2))
        mFragments.add(ElectStatFullFragment.newInstance(deviceId, 3))
        mFragments.add(ElectStatFullFragment.newInstance(deviceId, 4))

        // Each pager page maps to the fragment at the same position in mFragments.
        val adapter = FragmentPagerAdapter<Fragment>(this)
        mFragments.forEach {
            adapter.addFragment(it)
        }
        viewPager?.adapter = adapter
        pagerAdapter = adapter

        initIndication()
    }

    private fun initObserver() {
        mCurrentVM.barTypes.observe(this, DataObserver { barList: List<CurveTypeBean> ->
            if (barList != null) {
                // Runs on every non-null emission, rebuilding the pages and indicator.
                initFragment()
                var barType = ""
                // Each default-shown type is placed in front of the text so far; types "A" then
                // "B" give "B,A," with a trailing comma.
                barList.forEachIndexed { _: Int, it: CurveTypeBean ->
                    if (it.defaultShow != null && it.defaultShow == 1) {
                        barType = it.type + "," + barType
                    }
                }

                // Stored so a later tab click can hand the same value to the selected fragment.
                saveBarType(barType)

                // The fragment at index 0 is skipped; the others receive the full bar-type list.
                mFragments.forEachIndexed { fragIndex: Int, it: Fragment ->
                    if (fragIndex != 0) {
                        (it as ElectStatFullFragment).setBarTypeList(barList)
                    }
                    switchFragment(dateType)
                }
            }
        })
    }

    //保存类别到activity 方便tab切换时 fragment获取
    fun saveBarType(barType: String) {
        // Replaced on each barTypes emission; an empty string means no type had defaultShow equal
        // to 1.
        mBarType = barType
    }
}
