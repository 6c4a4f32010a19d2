/*
 * Shows the internal parameter tables of one sub-device as tabs, one page per table, and keeps
 * them current by polling. The device type, index and protocol id arrive as fragment arguments;
 * `initData` asks the view model for control data and starts a 5-second timer that repeats the
 * same request on the UI thread. Replies come back through the view model's action stream. The
 * first non-null reply builds the tab strip and pages, later replies refresh the existing pages in
 * place, and a null reply shows the error view. The timer runs between `onResume` and `onPause`,
 * and `startTimer` refuses to create a second one while one is active.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.bar.TitleBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.layout.NoScrollViewPager

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 功能描述：子设备的内部参数设置
 */
class StoreSystemSubDeviceSettingMainFragment : AppVmFragment<StoreSystemVm>() {

    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Packs the three ids into the argument bundle under the keys that `initView` reads back,
         * where any missing key becomes -1.
         */
        fun newInstance(devType: Int, devIndex: Int, protocolId: Int): StoreSystemSubDeviceSettingMainFragment {
            val intent = Bundle()
            val fragment = StoreSystemSubDeviceSettingMainFragment()
            intent.putInt("devType", devType)
            intent.putInt("devIndex", devIndex)
            intent.putInt("protocolId", protocolId)
            fragment.arguments = intent
            return fragment
        }
    }

    /**
     * Each lookup runs once, on first access, and `lazy` keeps that result, null included, so
     * these must first be touched after `mView` holds the inflated layout.
     */
    val miTag by lazy { mView?.findViewById<MagicIndicator>(R.id.mi_tag) }
    val viewPager by lazy { mView?.findViewById<NoScrollViewPager>(R.id.rlContainer) }
    /**
     * `mFragmentList` and `mTitleList` run in parallel: entry i of each is tab i, and the observer
     * refreshes pages by that same index.
     */
    var mFragmentList = ArrayList<AppVmFragment<*>>()
    var mTitleList = ArrayList<String>()
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    val fragContainer = FragmentContainerHelper()
    val tbTitle by lazy { mView?.findViewById<TitleBar>(R.id.tb_title) }
    val viewError by lazy { mView?.findViewById<RelativeLayout>(R.id.view_error) }
    /**
     * -1 marks "not yet read" until `initView` copies the arguments in.
     */
    var mDevType: Int = -1
    var mDevIndex: Int = -1
    var mProtocolId: Int = -1
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.fragment_store_system_sub_device_main

    override fun initView() {
        mDevType = arguments?.getInt("devType", -1) ?: -1
        mDevIndex = arguments?.getInt("devIndex", -1) ?: -1
        mProtocolId = arguments?.getInt("protocolId", -1) ?: -1
        viewError?.visibility = View.GONE
        tbTitle?.title = getString(R.string.菜单_设置)
    }

    override fun initData() {
        // Fetches once straight away, because the timer's first tick only comes five seconds
        // later.
        mCurrentVM?.getDeviceControlData(this, mContext, mDevType, mDevIndex, mProtocolId)
        startTimer()
        initObserver()
    }

    override fun onResume() {
        super.onResume()
        // When `initData` has already started the timer, the guard in `startTimer` makes this call
        // a no-op.
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        // Stopping here means no requests go out while the fragment is not visible.
        stopTimer()
    }

    private fun initObserver() {
        // Only `ACTION_GET_DEVICE_CONTROL_DATA` is handled, and a message that is null or not a
        // list casts to null, which takes the error branch.
        mCurrentVM?.action?.observe(this, DataObserver { action ->
            if (action.action == "ACTION_GET_DEVICE_CONTROL_DATA") {
                val data = action.msg as? ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable>
                if (data != null) {
                    viewError?.visibility = View.GONE
                    // After the first build, data is pushed into the existing pages rather than
                    // rebuilding the pager, which keeps the selected tab and page state.
                    if (hasLoad) {
                        for (index in mFragmentList.withIndex()) {
                            if (index.value is StoreSystemSubDeviceSettingFragment) {
                                // Tables are matched to tabs by position, in the order of the first
                                // load. Tabs are built only once, so a tab with no matching table is
                                // left as it is and extra tables are ignored.
                                val table = (data.getOrNull(index.index) ?: continue).table_list ?: ArrayList()
                                (index.value as StoreSystemSubDeviceSettingFragment).refreshData(table)
                            }
                        }
                    } else {
                        setIndicator(data)
                    }
                } else {
                    viewError?.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //保存选中的 Fragment 索引位置
        viewPager?.let {
            // Stores the visible page so a later rebuild of the fragment can read it under
            // `INTENT_KEY_IN_FRAGMENT_INDEX`.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem)
        }
    }

    /**
     * 切换 Fragment
     *
     * @param fragmentIndex     Fragment 索引位置
     */
    private fun switchFragment(fragmentIndex: Int) {
        // -1 stands for "no selection" and is ignored, while other indexes move the pager and the
        // indicator together so they stay in step.
        if (fragmentIndex == -1) {
            return
        }
        //切换 ViewPager 选项
        viewPager?.setCurrentItem(fragmentIndex)
        //切换 Tab 指示器
        fragContainer.handlePageSelected(fragmentIndex)
    }

    /**
     * Set only at the end of `setIndicator`, so an empty first reply, which returns early, leaves
     * it false and the next poll tries to build the tabs again.
     */
    var hasLoad = false

    private fun setIndicator(tableData: ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable>) {
        // An empty list builds nothing. With exactly one table the tab strip is hidden, but its
        // single page is still shown.
        if (tableData.size == 0) {
            return
        } else if (tableData.size <= 1) {
            miTag?.visibility = View.GONE
        } else {
            miTag?.visibility = View.VISIBLE
        }
        // Both lists are rebuilt together so their indexes line up, and a null table name becomes
        // an empty title.
        mTitleList.clear()
        mFragmentList.clear()
        tableData.forEach {
            mTitleList.add(it.table_name ?: "")
            // Each page gets its own table serialized to JSON, plus the device type and index.
            mFragmentList.add(
                StoreSystemSubDeviceSettingFragment.newInstance(
                    GsonUtils.toJson(it.table_list),
                    mDevType,
                    mDevIndex
                )
            )
        }
        // This local shadows the field, and the field is assigned from it once the pager has it.
        var pagerAdapter = FragmentPagerAdapter<Fragment>(this).apply {
            mFragmentList.forEach {
                addFragment(it)
            }
        }
        this@StoreSystemSubDeviceSettingMainFragment.viewPager?.apply {
            adapter = pagerAdapter
        }
        this@StoreSystemSubDeviceSettingMainFragment.pagerAdapter = pagerAdapter
        val commonNavigator = CommonNavigator(mContext)
        // The navigator reads `mTitleList` through this adapter, so the titles must be filled
        // before the navigator is attached.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitleList[index]
                simplePagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A tap restyles the titles, moves the indicator and switches the page, in that
                // order.
                simplePagerTitleView.setOnClickListener {
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The 3 dp height and corner radius give a rounded bar, and `MODE_EXACTLY` draws
                // it at the fixed `dp_30` width instead of the title's width.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = this@StoreSystemSubDeviceSettingMainFragment.resources.getDimension(R.dimen.dp_30)
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                // Every title gets the same weight of 1.
                return 1.0f
            }
        }
        miTag?.navigator = commonNavigator
        fragContainer.attachMagicIndicator(miTag)
        // Selects the first tab without animation, then lines up the pager and the title styling
        // with it.
        fragContainer.handlePageSelected(0, false)
        viewPager?.currentItem = 0
        selectIndex(commonNavigator, 0)
        hasLoad = true
    }


    /**
     * Makes the selected title 16sp bold and the rest 14sp regular. For example, with 3 titles and
     * index 1, count is 2, so titles 0 and 2 are set regular and title 1 bold. With no titles,
     * count is -1 and the loop does not run.
     */
    private fun selectIndex(mCommonNavigator: CommonNavigator, index: Int) {
        val count = mCommonNavigator.adapter.count - 1
        for (i in 0..count) {
            val v = mCommonNavigator.getPagerTitleView(i)
            // Title views that are not `TextView`s are skipped.
            val tv = v as? TextView
            if (tv != null) {
                if (i == index) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(R.dimen.sp_16))
                    tv.typeface = Typeface.DEFAULT_BOLD
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(R.dimen.sp_14))
                    tv.typeface = Typeface.DEFAULT
                }
            }
            if (i == count) {
                break
            }
        }
    }

    /**
     * Stops the timer here as well, so the task cannot outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer();
    }

    //5秒轮询
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * Counts down by one per tick and stops the timer at 0. At one tick every 5 seconds,
     * Int.MAX_VALUE ticks would take far longer than any session.
     */
    var mCurrentTime = Int.MAX_VALUE//初始的时间
    private fun startTimer() {
        // Allows only one task at a time, since a second call to `startTimer` would otherwise add
        // a second polling loop.
        if (mTimerTask != null) return
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        val task = object : TimerTask() {
            // This runs on the Timer's background thread, so the request is posted to the UI
            // thread.
            override fun run() {
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.getDeviceControlData(this@StoreSystemSubDeviceSettingMainFragment, mContext, mDevType, mDevIndex, mProtocolId)
                    }
                } else {
                    // Clears both fields after cancelling, so a later `startTimer` passes its
                    // guard and creates a new timer.
                    if (mTimer != null)
                        mTimer?.cancel()
                    if (mTimerTask != null)
                        mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        mTimerTask = task
        // The first run comes 5000 ms after scheduling, then one run every 5000 ms.
        mTimer?.schedule(task, 5000, 5000)
    }


    /**
     * Nulling the fields is what lets the next `startTimer`, for example from `onResume`, schedule
     * a fresh task.
     */
    fun stopTimer() {
        if (mTimer != null)
            mTimer?.cancel()
        if (mTimerTask != null)
            mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

}
