/*
 * Shows a sub-device's BMS run data as a row of tabs over a pager, and asks the view model for
 * fresh data every five seconds while the fragment is resumed. newInstance stores the device type,
 * device index and protocol in the arguments, initView reads them back, and each timer tick sends
 * them to getDeviceBMSRunData. The action observer builds the tabs and detail pages from the first
 * non-empty result. Each later result is pushed into the existing pages by position. hasLoad marks
 * which of those two paths applies, and mTimerTask being non-null marks that polling is running.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.FragmentPagerAdapter
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.layout.NoScrollViewPager
import com.zallavia.base.widget.MarqueeColorTransitionPagerTitleView
import com.zallavia.main.ui.storesystem.StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData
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

class StoreSystemSubDeviceBmsDataFragment : AppVmFragment<StoreSystemVm>() {

    companion object {

        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        /**
         * Bundle key under which onSaveInstanceState stores the pager's current item.
         */
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        /**
         * The keys written here must match the ones initView reads; the protocol is stored under
         * "protocolId".
         */
        fun newInstance(
            devType: Int,
            devIndex: Int,
            protocol: Int
        ): StoreSystemSubDeviceBmsDataFragment {
            return StoreSystemSubDeviceBmsDataFragment().apply {
                arguments = Bundle().apply {
                    putInt("devType", devType)
                    putInt("devIndex", devIndex)
                    putInt("protocolId", protocol)
                }
            }
        }
    }

    /**
     * Stays false until setIndicator has built the tabs; after that the tab count is fixed, even
     * if later results have a different length.
     */
    var hasLoad = false

    /**
     * Looked up lazily from mView on first access; if mView is null at that moment, the null
     * result is cached for good.
     */
    val miTag: MagicIndicator? by lazy { mView?.findViewById(R.id.mi_tag) }
    val viewPager: NoScrollViewPager? by lazy { mView?.findViewById(R.id.rlContainer) }

    /**
     * Detail pages, kept index-aligned with mTitleList and with the result entries at the time
     * setIndicator ran.
     */
    var mFragmentList: ArrayList<StoreSystemSubDeviceBmsDataDetailFragment> =
        arrayListOf()
    var mTitleList: ArrayList<String> = arrayListOf()

    val fragContainer = FragmentContainerHelper()
    private var pagerAdapter: FragmentPagerAdapter<StoreSystemSubDeviceBmsDataDetailFragment>? =
        null
    var mDevType = -1
    var mDevIndex = -1
    var mProtocolId = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_bms_data
    }

    override fun initView() {
        // Bundle.getInt returns 0 for a missing key, so -1 applies only when arguments itself is
        // null.
        mDevType = arguments?.getInt("devType") ?: -1
        mDevIndex = arguments?.getInt("devIndex") ?: -1
        mProtocolId = arguments?.getInt("protocolId") ?: -1
    }

    override fun initData() {
        // onResume also calls startTimer; the mTimerTask guard in startTimer stops a second Timer
        // from being created.
        startTimer()
        initObserver()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the fragment is not in the foreground; onResume starts it again with
        // the countdown reset.
        stopTimer()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, DataObserver {
            when (it.action) {
                "ACTION_GET_DEVICE_BMS_RUN_DATA" -> {
                    // If msg is not a list, the cast gives null, and null or empty results are
                    // ignored, so the tabs are built from the first non-empty result.
                    var list = it.msg as? ArrayList<StoreSystemSubDeviceBmsData>
                    if (!list.isNullOrEmpty()) {
                        if (!hasLoad) {
                            setIndicator(list)
                        } else {
                            // Each existing page gets the entry at its own index. With 3 pages and
                            // a 2-entry list, page 2 gets an empty list, and entries beyond the
                            // page count are dropped.
                            mFragmentList.forEachIndexed { index, detailFragment ->
                                detailFragment.setData(
                                    list.getOrNull(index)?.pack_data ?: ArrayList()
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存当前切换栏目的索引
        viewPager?.let { outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, it.currentItem) }
    }

    /**
     * 跳转指定索引Fragment
     */
    private fun switchFragment(fragmentIndex: Int) {
        // -1 returns at once, leaving the pager and the indicator untouched.
        if (fragmentIndex == -1) {
            return
        }
        // 初始化需要显示的栏目索引
        viewPager?.currentItem = fragmentIndex
        // The indicator is driven through fragContainer and is not bound to the pager, so it has
        // to be told about the selection separately.
        fragContainer.handlePageSelected(fragmentIndex)
    }

    private fun setIndicator(list: ArrayList<StoreSystemSubDeviceBmsData>) {
        // Both lists are cleared together so titles and pages stay aligned by index.
        mTitleList.clear()
        mFragmentList.clear()
        list.forEach {
            mTitleList.add((it.table_name ?: ""))
            // Each page receives its pack_data as a JSON string; a null table_name becomes an
            // empty title.
            mFragmentList.add(
                StoreSystemSubDeviceBmsDataDetailFragment.newInstance(
                    GsonUtils.toJson(
                        it.pack_data
                    )
                )
            )
        }
        val adapterService = FragmentPagerAdapter<StoreSystemSubDeviceBmsDataDetailFragment>(this)
        mFragmentList.forEach {
            adapterService.addFragment(it)
        }
        viewPager?.adapter = adapterService
        pagerAdapter = adapterService
        val navigator = CommonNavigator(mContext)
        // Adjust mode, together with getTitleWeight returning 1, gives every title an equal share
        // of the width.
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = MarqueeColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mTitleList[index]
                //设置字体颜色
                simplePagerTitleView.setTextColor(
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                )
                //设置选中颜色
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)
                //设置未选中颜色
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
                // A click restyles all titles, moves the indicator and switches the page, in that
                // order.
                simplePagerTitleView.setOnClickListener {
                    //重新选择一次
                    selectIndex(navigator, index)
                    fragContainer.handlePageSelected(index)
                    viewPager?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.run {
                    lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                    lineWidth = 0f
                    setColors(
                        ContextCompat.getColor(
                            context,
                            R.color.kh_primary_color_blue_40a4d6
                        )
                    )
                    mode = LinePagerIndicator.MODE_EXACTLY
                }
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1F
            }
        }

        miTag?.navigator = navigator
        fragContainer.attachMagicIndicator(miTag)
        // Selects the first tab without animation.
        fragContainer.handlePageSelected(0, false)

        viewPager?.currentItem = 0
        // Runs after the navigator is set on miTag, so its title views exist to be styled.
        selectIndex(navigator, 0)
        // Set last, so any result that arrives before the build finishes is still treated as a
        // first load.
        hasLoad = true
    }

    private fun selectIndex(navigator: CommonNavigator, index: Int) {
        // Only MarqueeColorTransitionPagerTitleView titles are styled. The selected one is bold at
        // sp_16, the others regular at sp_14. getDimension returns pixels, hence COMPLEX_UNIT_PX.
        for (i in 0..navigator.adapter.count - 1) {
            val pagerTitleView = navigator.getPagerTitleView(i);

            if (pagerTitleView is MarqueeColorTransitionPagerTitleView) {
                val transmitterPageTitleView: MarqueeColorTransitionPagerTitleView =
                    pagerTitleView
                if (i == index) {
                    transmitterPageTitleView.isFocused = true
                    //设置标题字体大小
                    transmitterPageTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        transmitterPageTitleView.resources.getDimension(R.dimen.sp_16)
                    )
                    //设置加粗
                    transmitterPageTitleView.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    transmitterPageTitleView.isFocused = false
                    transmitterPageTitleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        transmitterPageTitleView.resources.getDimension(R.dimen.sp_14)
                    )
                    //不加粗
                    transmitterPageTitleView.setTypeface(Typeface.DEFAULT)

                }
            }
        }
    }

    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * Ticks left before the timer cancels itself. Starting at Int.MAX_VALUE with one tick per 5 s,
     * it would take about 340 years to reach zero.
     */
    var mCurrentTime = Int.MAX_VALUE
    private fun startTimer() {
        // A task already exists, so polling is running and no second Timer is made.
        if (mTimerTask != null) return
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.getDeviceBMSRunData(
                            this@StoreSystemSubDeviceBmsDataFragment,
                            mContext,
                            mDevType,
                            mDevIndex,
                            mProtocolId
                        )
                    }
                } else {
                    // When the countdown reaches zero, the timer cancels itself and clears both
                    // fields so that startTimer can create a new one.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        mTimerTask = task
        // A delay of 0 sends the first request at once, then one every 5000 ms.
        mTimer?.schedule(task, 0, 5000)
    }

    /**
     * Both fields are nulled after cancelling so that the guard in startTimer lets polling
     * restart. A run already in progress still finishes.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopTimer only null-checks and cancels, so calling it again after onPause does no harm.
        stopTimer()
    }

}
