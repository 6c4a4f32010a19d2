/*
 * Runs a screen where the time zones of a customer's stations are edited one tab per group and
 * then saved together. initView reads the customer id, and initData asks the view model for the
 * data; the reply arrives as an action that builds a fragment list and a MagicIndicator tab strip
 * in matching order. Every index is shared by mFragmentList, mTitle, the pager pages and
 * stationTimezoneOutputs. On "complete", each fragment's list is copied back into mTimeZoneData by
 * that index before the whole object is saved.
 */
package com.zallavia.main.ui.home.message

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.layout.NoScrollViewPager

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class TimeZoneGuideActivity : AppVmActivity<MessageVm>() {


    val miTag by lazy {
        findViewById<MagicIndicator>(R.id.mi_tag)
    }

    val viewPager: NoScrollViewPager? by lazy {
        findViewById(R.id.rlContainer)
    }

    val tbTitle by lazy {
        findViewById<TitleBar>(R.id.tb_time_zone)
    }
    val tvComplete by lazy {
        findViewById<AppCompatTextView>(R.id.tv_complete)
    }
    val tvSetAll by lazy {
        findViewById<AppCompatTextView>(R.id.tv_set_all)
    }


    var mCurrentFragment: TimeZoneGuideFragment? = null
    var mTimeZoneData: StationTimeZoneBean? = null
    private var pagerAdapter: FragmentPagerAdapter<TimeZoneGuideFragment>? = null
    var mCustomId = ""
    var mFragmentList: ArrayList<TimeZoneGuideFragment> = ArrayList()
    val fragContainer = FragmentContainerHelper()
    var mTitle = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_time_zone_guide
    }

    override fun initView() {
        // A missing extra becomes an empty string, which initData passes to getStationTimezone
        // unchanged.
        mCustomId = intent.getStringExtra("customerId") ?: ""
        initListener()

    }

    private fun initListener() {
        // Fragments are checked in tab order. Fragment i writes into stationTimezoneOutputs[i],
        // which holds because setIndicator built both from the same list. Lists from tabs before
        // the first failing one stay written into mTimeZoneData even though nothing is saved.
        ClickUtils.applySingleDebouncing(tvComplete) {
            mFragmentList.forEachIndexed { index, item ->
                if (item.checkTimeZoneConfig()) {
                    val timeZoneList = item.getTimeZoneList()
                    mTimeZoneData?.stationTimezoneOutputs?.get(index)?.stationGroupOffsetList = timeZoneList
                } else {
                    ToastUtils.showShort(getString(R.string.有电站未设置时区_请设置))
                    // Jumps to the failing tab using the same four steps as a tab click, so the
                    // title styling, indicator, pager and mCurrentFragment all agree.
                    val commonNavigator = miTag?.navigator as CommonNavigator
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.setCurrentItem(index)
                    mCurrentFragment = mFragmentList[index]
                    // Leaves the whole click handler, so the confirm dialog appears only when
                    // every fragment passed checkTimeZoneConfig.
                    return@applySingleDebouncing
                }
            }
            MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.是否保存时区设置))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Saves the entire mTimeZoneData, with all tabs merged; the
                        // "action_save_station_time_zone_success" action then closes the screen.
                        mTimeZoneData?.let { mCurrentVM.saveStationTimeZone(lifecycleOwner, context, it) }
                    }
                })
                .show()
        }

        ClickUtils.applySingleDebouncing(tvSetAll) {
            // Stays null until setIndicator has run with at least one fragment, so a tap before
            // data loads does nothing.
            if (mCurrentFragment == null) return@applySingleDebouncing

            mCurrentFragment?.goSetAll()


        }
    }

    override fun initData() {
        mCurrentVM.getStationTimezone(lifecycleOwner, context, mCustomId)
        initObserver()
    }

    private fun initObserver() {
        // The view model reports everything through string-keyed actions. Unknown keys are
        // ignored.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "showToast" -> ToastUtils.showShort(action.msg as? String)
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
                "action_get_station_time_zone" -> {
                    // The cast is safe, so a msg of another type is dropped without building tabs.
                    val stationInfo = action.msg as? StationTimeZoneBean
                    stationInfo?.let {
                        // Tabs are rebuilt before the data is stored, so both always come from the
                        // same response.
                        setIndicator(it)
                        mTimeZoneData = it
                    }
                }
                "action_save_station_time_zone_success" -> {
                    ToastUtils.showShort(getString(R.string.公共_保存成功))
                    finish()
                }
            }
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the page index is kept; the tabs themselves are rebuilt from the next load.
        viewPager?.let { outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which falls back to the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as? Class<*>)?.let { pagerAdapter?.getFragmentIndex(it) }?.let {
            switchFragment(it)
        }
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // -1 is the "not found" value from getFragmentIndex.
        if (fragmentIndex == -1) {
            return
        }
        // Moves the pager and the indicator together so the tab underline follows the page.
        viewPager?.currentItem = fragmentIndex
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun setIndicator(stationInfo: StationTimeZoneBean) {

        // Both lists are cleared so that a repeated load replaces the tabs instead of appending
        // duplicates.
        mTitle.clear()
        mFragmentList.clear()
        stationInfo.stationTimezoneOutputs?.forEach {
            mTitle.add(it.title ?: "")
            // Each fragment gets its group's offset list as JSON. A null title becomes an empty
            // tab label, which keeps mTitle the same length as mFragmentList.
            mFragmentList.add(TimeZoneGuideFragment.newInstance(GsonUtils.toJson(it.stationGroupOffsetList)))
        }
        // A fresh adapter is built on every load and kept in pagerAdapter so that onNewIntent can
        // look up fragment indexes.
        val fragmentPagerAdapter = FragmentPagerAdapter<TimeZoneGuideFragment>(this@TimeZoneGuideActivity)
        mFragmentList.forEach {
            fragmentPagerAdapter.addFragment(it)
        }
        viewPager?.adapter = fragmentPagerAdapter
        pagerAdapter = fragmentPagerAdapter

        val navigator = CommonNavigator(mContext)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // This equals mTitle.size, so mTitle[index] in getTitleView stays in range.
                return stationInfo.stationTimezoneOutputs?.size ?: 0
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = mTitle[index]
                colorTransitionPagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                )
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                colorTransitionPagerTitleView.setOnClickListener {
                    selectIndex(navigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                    mCurrentFragment = mFragmentList[index]
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(
                context: Context
            ): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 3dp tall with 3dp rounding. Because of MODE_EXACTLY, its width is
                // the fixed dp_30 dimension and not the title width.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(
                context: Context
                ?,
                index: Int
            ): Float {
                // Every tab gets the same weight.
                return 1.0f
            }

        }
        miTag?.navigator = navigator
        fragContainer.attachMagicIndicator(miTag)

        // Starts on the first tab without animation and applies the bold style to it at once.
        fragContainer.handlePageSelected(0, false)
        viewPager?.currentItem = 0
        selectIndex(navigator, 0)

        // Guards against an empty response, where index 0 does not exist.
        if (mFragmentList.size > 0) {
            mCurrentFragment = mFragmentList[0]
        }

    }

    /**
     * Marks the selected title at 16sp bold and all others at 14sp regular. getDimension already
     * returns pixels, hence COMPLEX_UNIT_PX. Title views that are not TextViews are left alone.
     */
    private fun selectIndex(
        commonNavigator: CommonNavigator,
        index: Int
    ) {
        for (i in 0 until commonNavigator.adapter.count) {
            val v = commonNavigator.getPagerTitleView(i)
            if (v is TextView) {
                if (i == index) {
                    v.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        v.resources.getDimension(R.dimen.sp_16)
                    )
                    v.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    v.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        v.resources.getDimension(R.dimen.sp_14)
                    )
                    v.setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }

    companion object {
        /**
         * These Bundle and intent keys are used by onSaveInstanceState, onRestoreInstanceState and
         * onNewIntent.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
    }
}
