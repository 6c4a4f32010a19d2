/*
 * Hosts five ElectStatFragment pages for one device inside a NoScrollViewPager with a
 * MagicIndicator tab bar. Each page is built with the device id from the launching intent and a
 * date type from 0 to 4. Page changes can come from a tapped tab title, from a fragment calling
 * back through the shared DateTypeListener, or from the intent, saved state or initData. Most of
 * these funnel into switchFragment, which moves the pager and then tells FragmentContainerHelper
 * so the indicator follows. The fragment list, the adapter and the title list share one order, so
 * an index means the same page in each.
 */
package com.zallavia.main.ui.device.elestat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.SizeUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.main.ui.station.listener.DateTypeListener

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class ElectStatActivity : AppVmActivity<ElectStatVm>() {

    /**
     * Looked up on first access and typed nullable, so every use goes through a safe call.
     */
    val mIndicator: MagicIndicator? by lazy { findViewById<MagicIndicator>(R.id.mi_elect_stat_tab) }

    val viewPager: NoScrollViewPager? by lazy { findViewById<NoScrollViewPager>(R.id.rl_container) }

    /**
     * Filled once in initIndication in date-type order 0 to 4, so its positions are the pager
     * positions and the tab indexes.
     */
    private val mFragments: MutableList<Fragment> = java.util.ArrayList()

    /**
     * Keeps the indicator in step with selections made in code, and is attached to mIndicator at
     * the end of initIndication.
     */
    val mFragContainer = FragmentContainerHelper()

    /**
     * Stays null until initIndication installs the adapter, which lets onNewIntent skip its lookup
     * when it runs before that.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null

    /**
     * Becomes 0 when the launching intent has no deviceId extra, and must be read before the
     * fragments are built because each fragment receives it at creation.
     */
    private var mDeviceId = 0L

    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }

    fun getMDeviceId(): Long {
        return mDeviceId
    }

    fun setMDeviceId(mDeviceId: Long) {
        this.mDeviceId = mDeviceId
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_elect_stat
    }

    override fun initView() {
        mDeviceId = intent.getLongExtra("deviceId", 0L)
        initIndication()
        initListener()
    }

    override fun initData() {
        switchFragment(0)
        initObserver()
    }

    private fun initObserver() {

    }

    private fun initListener() {

    }

    private fun initIndication() {
        // The second argument is the date type, and it equals the fragment's position in
        // mFragments, so a date type passed back by a fragment can be used directly as a page
        // index.
        var hourFragment = ElectStatFragment.newInstance(mDeviceId, 0)
        var dayFragment = ElectStatFragment.newInstance(mDeviceId, 1)
        var monthFragment = ElectStatFragment.newInstance(mDeviceId, 2)
        var yearFragment = ElectStatFragment.newInstance(mDeviceId, 3)
        var totalFragment = ElectStatFragment.newInstance(mDeviceId, 4)

        // One listener is shared by all five fragments, and a request from any of them goes to
        // switchFragment.
        var dateTypeListener = object : DateTypeListener {
            override fun selectDateType(dateType: Int) {
                switchFragment(dateType)
            }
        }
        hourFragment.setListener(dateTypeListener)
        dayFragment.setListener(dateTypeListener)
        monthFragment.setListener(dateTypeListener)
        yearFragment.setListener(dateTypeListener)
        totalFragment.setListener(dateTypeListener)
        mFragments.add(hourFragment)
        mFragments.add(dayFragment)
        mFragments.add(monthFragment)
        mFragments.add(yearFragment)
        mFragments.add(totalFragment)
        // 创建 Fragment 适配器
        val adapter = FragmentPagerAdapter<Fragment>(this)
        for (fragment: Fragment in mFragments) {
            adapter.addFragment(fragment)
        }
        viewPager?.adapter = adapter
        pagerAdapter = adapter
        // Runs only after pagerAdapter is set, so any fragment class named in the intent is looked
        // up in the adapter and its index selected.
        onNewIntent(intent)

        // Holds five titles in the same order as mFragments, and getCount uses this list's size,
        // so adding a page means changing both lists together.
        val title = arrayListOf<String>(
            resources.getString(R.string.菜单_日),
            resources.getString(R.string.菜单_周),
            resources.getString(R.string.菜单_月),
            resources.getString(R.string.菜单_年),
            resources.getString(R.string.菜单_总)
        )
        // 初始化指示器
        val indicator = CommonNavigator(this)
        // 自适应模式
        indicator.isAdjustMode = true
        indicator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView: SimplePagerTitleView =
                    ColorTransitionPagerTitleView(context)

                titleView.ellipsize = TextUtils.TruncateAt.MARQUEE
                titleView.text = title[index]
                titleView.normalColor = ContextCompat.getColor(context, R.color.black)
                titleView.selectedColor = ContextCompat.getColor(context, R.color.white)
                titleView.textSize = 15f
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Does what switchFragment does, without its negative-index check:
                        // indicator state first, then the pager.
                        mFragContainer.handlePageSelected(index)
                        viewPager?.currentItem = index
                    }
                })

                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                indicator.verticalPadding = SizeUtils.dp2px(2f)
                indicator.horizontalPadding = SizeUtils.dp2px(20f)
                return indicator
            }

            // Equal weights with adjust mode on split the bar width evenly, one fifth per tab.
            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1f
            }
        }
        mIndicator?.navigator = indicator

        (indicator.titleContainer as LinearLayout).showDividers =
            LinearLayout.SHOW_DIVIDER_MIDDLE
        // 设置间隔宽度
        (indicator.titleContainer as LinearLayout).dividerPadding = SizeUtils.dp2px(15f)
        // Attached after the navigator is set, so the helper drives the navigator just installed.
        mFragContainer.attachMagicIndicator(mIndicator)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        pagerAdapter?.let {
            var i: Class<out Fragment>? =
                getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<out Fragment>?
            switchFragment(
                it.getFragmentIndex(
                    i
                )
            )
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the index key, which onRestoreInstanceState reads back.
        viewPager?.let { outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is missing, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 跳转到对应的 Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // An index below zero returns before touching the pager or indicator, and any other value
        // is passed on unchanged.
        if (fragmentIndex < 0 && fragmentIndex < mFragments.size) {
            return
        }
        // The pager moves first and the helper is told afterwards, so the tab highlight follows
        // the page that is now current.
        viewPager?.currentItem = fragmentIndex
        mFragContainer.handlePageSelected(fragmentIndex)
    }
}
