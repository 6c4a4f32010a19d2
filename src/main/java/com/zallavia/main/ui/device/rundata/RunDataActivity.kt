/*
 * Shows run data for a station or a device in two tabs: the first tab holds the table values and
 * the second the status values, both taken from one DeviceRunData result. initView builds both
 * RunDataFragment pages from empty JSON lists, then wires the pager, the MagicIndicator tab bar,
 * the search button and the filter dialog. initData waits 250 ms, asks the view model for data
 * chosen by runDataType, and registers the observer. The observer fills both pages, shows the
 * update time and rebuilds the search list. The selected tab is kept in step across the pager, the
 * FragmentContainerHelper and the title styling.
 */
package com.zallavia.main.ui.device.rundata

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.RemoteControlFilterDialog
import com.hjq.demo.ui.dialog.RemoteSearchBean
import com.hjq.widget.layout.NoScrollViewPager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RunDataActivity : AppVmActivity<RunDataVm>() {
    val miTag: MagicIndicator? by lazy { findViewById(R.id.mi_tag) }
    var mSearchDialog: RemoteControlFilterDialog.Builder? = null
    val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.rlContainer) }
    /**
     * Index 0 is the run-data page and index 1 is the status page; the observer reaches both by
     * fixed index, so this order must be kept.
     */
    var mFragmentList = ArrayList<RunDataFragment>()
    val ivSearch: AppCompatImageView? by lazy { findViewById(R.id.iv_filter) }
    val tvUpdateTime: TextView? by lazy { findViewById(R.id.tv_device_data_update_time) }
    /**
     * 1000 requests station data by stationId and 1001 requests device data by deviceId; any other
     * value, including the default 0, sends no request.
     */
    val runDataType: Int by lazy {
        intent.getIntExtra("runDataType", 0)
    }
    val deviceId: Long by lazy {
        intent.getLongExtra("deviceId", 0)
    }
    val stationId: Long by lazy {
        intent.getLongExtra("stationId", 0)
    }
    var mTitleList = ArrayList<String>()
    /**
     * Drives the indicator highlight; every page change made in code must also call
     * handlePageSelected on it, or the tab bar falls out of step with the pager.
     */
    val fragContainer = FragmentContainerHelper()
    /**
     * Assigned only when a title is tapped, so it stays null until the first tap.
     */
    var mCurrentFragment: RunDataFragment? = null
    /**
     * Kept so onNewIntent can map a fragment class to a page index; it is null until initView
     * assigns it.
     */
    private var pagerAdapter: FragmentPagerAdapter<Fragment>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_run_data
    }

    /**
     * 初始化运行数据、状态数据两个页面
     */
    override fun initView() {
        mTitleList.clear()
        mFragmentList.clear()
        mTitleList.add(getString(R.string.更多数据_运行数据))
        mTitleList.add(getString(R.string.更多数据_状态数据))
        // Both pages start from a JSON-encoded empty list, and the last argument matches the
        // page's index in mFragmentList.
        var initData = GsonUtils.toJson(arrayListOf<DeviceRunDataBlock>())
        mFragmentList.add(
            RunDataFragment.newInstance(
                deviceId,
                initData, 0
            )
        )

        initData = GsonUtils.toJson(arrayListOf<DeviceRunDataBlock>())
        mFragmentList.add(
            RunDataFragment.newInstance(
                deviceId,
                initData, 1
            )
        )
        val pagerAdapter = FragmentPagerAdapter<Fragment>(this).apply {
            for (fragment in mFragmentList) {
                addFragment(fragment)
            }
        }
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter
        // Called directly so a fragment class passed with the launch intent is applied;
        // initIndicator below then attaches the tab bar and selects index 0.
        onNewIntent(intent)
        initIndicator()
        initListener()
        initSearchDialog()
    }

    /**
     * Screen height minus pager height, e.g. 2400 − 1900 = 500; before layout, or with no pager,
     * the height counts as 0 and the full screen height is returned.
     */
    fun getTopOffset(): Int {
        return ScreenUtils.getScreenHeight() - (viewPager?.height ?: 0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The index found for the class extra goes to switchFragment, which ignores -1.
        pagerAdapter?.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS) as Class<*>?)
            ?.let { switchFragment(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewPager != null) {
            // Saved so onRestoreInstanceState can return to the same page after recreation.
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, viewPager!!.currentItem)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is absent, so a state saved without a pager restores page
        // 0.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(position: Int) {
        // -1 means no page, so neither the pager nor the indicator is touched.
        if (position == -1) {
            return
        }
        viewPager?.setCurrentItem(position)
        // The indicator is attached only through fragContainer, so setCurrentItem alone would not
        // move it.
        fragContainer.handlePageSelected(position)
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(mContext)
        // Adjust mode together with a title weight of 1 splits the bar width equally, e.g. half
        // each for the two titles.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleGroup: ColorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                titleGroup.text = mTitleList[index]
                titleGroup.setTextColor(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                titleGroup.selectedColor = ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                titleGroup.normalColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A tap restyles the titles, moves the indicator, switches the pager and records
                // the tapped page.
                titleGroup.setOnClickListener {
                    selectIndex(commonNavigator, index)
                    fragContainer.handlePageSelected(index)
                    switchFragment(index)
                    mCurrentFragment = mFragmentList.get(index)
                }
                titleGroup.ellipsize = TextUtils.TruncateAt.MARQUEE
                titleGroup.setPadding(0,0,0,0)
                titleGroup.isSingleLine = true
                // A TextView only scrolls a MARQUEE when it is selected, so long titles scroll
                // instead of being cut.
                titleGroup.isSelected = true
                return titleGroup
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator: LinePagerIndicator = LinePagerIndicator(context)
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = resources.getDimension(R.dimen.dp_30)
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                // MODE_EXACTLY draws the line at lineWidth (dp_30) whatever the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }
        }
        miTag?.setNavigator(commonNavigator)
        fragContainer.attachMagicIndicator(miTag)
        // Marks the first tab without animation while the bar is first shown.
        fragContainer.handlePageSelected(0, false)
        selectIndex(commonNavigator, 0)
        switchFragment(0)
    }

    private fun initListener() {
        // Debouncing stops quick repeat taps from opening the dialog twice; the dialog is assigned
        // later in initView, which the safe call allows for.
        ClickUtils.applySingleDebouncing(ivSearch) {
            mSearchDialog?.show()
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            // The request waits 250 ms and runs in lifecycleScope, so it is dropped if the
            // activity is destroyed first.
            delay(250)
            if (runDataType == 1000) {
                mCurrentVM.getStationRunData(this@RunDataActivity, this@RunDataActivity, stationId, true)
            } else if (runDataType == 1001) {
                mCurrentVM.getDeviceRunData(this@RunDataActivity, this@RunDataActivity, deviceId, true)
            }
        }
        // The observer is registered at once, before the delayed request can answer.
        initObserver()
    }

    /**
     * 刷新数据
     */
    fun refreshData() {
        if (runDataType == 1000) {
            mCurrentVM.getStationRunData(this, this, stationId, true)
        } else if (runDataType == 1001) {
            mCurrentVM.getDeviceRunData(this, this, deviceId, true)
        }
    }

    private fun initObserver() {
        // Dispatches on the action string; unknown actions do nothing.
        mCurrentVM.action.observe(this, DataObserver<RunDataAction> { mAction: RunDataAction ->
            when (mAction.action) {
                "ACTION_GET_RUN_DATA_SUCCESS" -> {
                    val data: DeviceRunData? = if (mAction.msg is DeviceRunData) {
                        mAction.msg
                    } else {
                        null
                    }
                    // A null or non-DeviceRunData result only ends the refresh state on both
                    // pages.
                    if (data == null) {
                        mFragmentList.get(0).stopRefresh()
                        mFragmentList.get(1).stopRefresh()
                        return@DataObserver
                    }
                    if (mFragmentList.size != 2) {
                        return@DataObserver
                    }
                    var mData = data.tableYcInfos
                    var statusInfos = data.statusInfos
                    // Null lists are replaced by empty ones, so the pages are cleared rather than
                    // left stale.
                    if (data.tableYcInfos == null) mData = arrayListOf()
                    if (data.statusInfos == null) statusInfos = arrayListOf()

                    mFragmentList[0].setNewData(mData as ArrayList<DeviceRunDataBlock>)
                    mFragmentList[1].setNewData(statusInfos as ArrayList<DeviceRunDataBlock>)
                }
                "ACTION_GET_RUN_DATA_FAILED" -> {
                    mFragmentList.get(0).stopRefresh()
                    mFragmentList.get(1).stopRefresh()
                }
                "ACTION_REFRESH_GET_RUN_DATA_SUCCESS" -> {
                    val data: DeviceRunData? = if (mAction.msg is DeviceRunData) {
                        mAction.msg
                    } else {
                        null
                    }
                    // Receives data before the null check, so it may be passed null.
                    mCurrentVM?.i18nPrevention(data)
                    if (data == null) {
                        mFragmentList.get(0).stopRefresh()
                        mFragmentList.get(1).stopRefresh()
                        return@DataObserver
                    }
                    if (mFragmentList.size != 2) {
                        return@DataObserver
                    }
                    var mData = data.tableYcInfos
                    var statusInfos = data.statusInfos
                    if (data.tableYcInfos == null) mData = arrayListOf()
                    if (data.statusInfos == null) statusInfos = arrayListOf()

                    mFragmentList.get(0).setNewData(mData as ArrayList<DeviceRunDataBlock>)
                    mFragmentList.get(1).setNewData(statusInfos as ArrayList<DeviceRunDataBlock>)
                    // A null or empty updateTime hides the label and clears its text.
                    if (!TextUtils.isEmpty(data.updateTime)) {
                        tvUpdateTime?.visibility = View.VISIBLE
                        tvUpdateTime?.text = getString(R.string.更新时间) + " : " + data.updateTime
                    } else {
                        tvUpdateTime?.text = ""
                        tvUpdateTime?.visibility = View.GONE
                    }
                    // The run blocks come first, then the status blocks, and the combined list
                    // feeds the search entries.
                    mListData.clear()
                    mListData.addAll(mData)
                    mListData.addAll(statusInfos)
                    // The search icon is hidden only when both lists are empty.
                    if (mData.isEmpty() && statusInfos.isEmpty()) {
                        ivSearch?.visibility = View.GONE
                    } else {
                        ivSearch?.visibility = View.VISIBLE
                    }
                    setSearchData(mListData)
                }
                "showToast" -> {
                    ToastUtils.showShort(mAction.msg as String)
                }
                else -> {
                }
            }
        })
    }

    /**
     * 选择Indicator
     */
    fun selectIndex(commonNavigator: CommonNavigator, index: Int) {
        // Each title is restyled: the selected one at sp_16 bold, the others at sp_14 regular;
        // title views that are not TextViews are skipped.
        val count = commonNavigator.adapter.count
        for (i in 0 until count) {
            val pagerTitleView = commonNavigator.getPagerTitleView(i)
            if (pagerTitleView is TextView) {
                if (i == index) {
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_16)
                    );
                    pagerTitleView.typeface = Typeface.DEFAULT_BOLD
                } else {
                    pagerTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        pagerTitleView.resources.getDimension(R.dimen.sp_14)
                    );
                    pagerTitleView.typeface = Typeface.DEFAULT
                }
            }
        }
    }

    /**
     * RemoteSearchDialog
     */
    private fun initSearchDialog() {
        // Height is three quarters of the screen, e.g. 2400 × 3 / 4 = 1800 px.
        mSearchDialog = RemoteControlFilterDialog.Builder(getContext())
            .setHeight(ScreenUtils.getScreenHeight() * 3 / 4)
            .setListener(object : RemoteControlFilterDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, property: String) {
                    val mActivity = this@RunDataActivity
                    // Each page is asked for the property's position. A hit launches
                    // searchFragment for that page and a miss dismisses the dialog, so both can
                    // happen in one pick, e.g. a miss on page 0 followed by a hit on page 1.
                    for ((index, value) in mFragmentList.withIndex()) {
                        val position = value.searchData(property)
                        if (position != -1) {
                            lifecycleScope.launch {
                                searchFragment(mActivity, index, value, position, property)

                            }
                        } else {
                            mSearchDialog?.dismiss()
                        }
                    }
                }
            })
    }

    /**
     * 保存可用于搜索的点位
     */
    var mListData = ArrayList<DeviceRunDataBlock>()
    /**
     * Reused on each rebuild; cleared first and then handed to the dialog.
     */
    var mSearchList = ArrayList<RemoteSearchBean>()
    /**
     * showType 0 and 1 add one entry per data point, using its name and property with null as "";
     * showType 2 adds one entry that uses groupName for both fields; any other showType, or a
     * dataPoint that is not an ArrayList, adds nothing.
     */
    private fun setSearchData(listData: ArrayList<DeviceRunDataBlock>) {
        mSearchList.clear()
        for (yc in listData) {
            val dataPoint = yc.dataPoint as? ArrayList<DeviceRunDataItem>
            if (yc.showType == 1) {
                if (dataPoint != null) {
                    mSearchList.addAll(dataPoint.map {
                        RemoteSearchBean().apply {
                            itemName = it.name ?: ""
                            property = it.property ?: ""
                        }
                    })
                }
            } else if (yc.showType == 2) {
                mSearchList.add(RemoteSearchBean().apply {
                    itemName = yc.groupName ?: ""
                    property = yc.groupName ?: ""
                })
            } else if (yc.showType == 0 && dataPoint != null) {
                mSearchList.addAll(dataPoint.map {
                    RemoteSearchBean().apply {
                        itemName = it.name ?: ""
                        property = it.property ?: ""
                    }
                })
            }
        }
        mSearchDialog?.setList(mSearchList)
    }

    /**
     * Extra keys: one selects the starting page by fragment class, the other holds the saved pager
     * index across recreation.
     */
    companion object {
        /** 跳转指定Fragment  */
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"

        /** 恢复ViewPager当前位置索引  */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"
    }
}
