/*
 * Shows a two-page editor of energy-scheduling time ranges for one device, with work days at index
 * 0 and weekends at index 1, switched by a tab indicator above a shared container. The device id
 * arrives through the arguments bundle, initView builds the tabs and pages, and initData asks the
 * WorkModeVm to load the ranges before observing its action events. Loaded ranges are pushed into
 * the matching page, and the work-day page is then reselected. Saving reads the current page's
 * ranges back and hands them to the view model. mCurrentType tracks the selected tab and decides
 * which list is saved.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.util.ClickUtil

import androidx.core.content.ContextCompat

import com.zallavia.main.common.ui.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ModeEnergySchedulingFragment : AppVmFragment<WorkModeVm>() {

    /**
     * Index of the selected tab: 0 saves the work-day page, and any other value saves the weekend
     * page. It is also passed to the view model as the date type.
     */
    var mCurrentType = 0
    /**
     * Last device type reported by the view model; 0 hides the tab indicator, so the tabs cannot
     * be used.
     */
    private var mDeviceType = 0
    /**
     * Views are looked up lazily from mView, and the first access caches its result, including a
     * null if the layout did not exist yet.
     */
    private val miTitle by lazy {
        mView?.findViewById<MagicIndicator>(R.id.mi_mode_date_select)
    }
    /**
     * Assigned in initIndicator; onHiddenChanged and the load handler call it, so they depend on
     * initView having run first.
     */
    lateinit var mFramentContainerHelper: FragmentContainerHelper
    /**
     * Pages in tab order; switchPages indexes into this list, so its order must match the titles
     * built in initIndicator.
     */
    private val mFragments: ArrayList<Fragment> = arrayListOf()
    private val tvSave by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_mode_time_range_save)
    }

    private val rlPeakInner by lazy {
        mView?.findViewById<FrameLayout>(R.id.rl_container_inner)
    }

    private val tvTitle by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_mode_time_range_title)
    }
    val workDayFragment =
        ModeTimeRangeFragment.newInstance(1)
    val weekendFragment =
        ModeTimeRangeFragment.newInstance(1)

    /**
     * Latest ranges for each date type, replaced on every load and every save of that type.
     */
    var workDayList: ArrayList<TimeRangeBean> = ArrayList()
    var weekendList: ArrayList<TimeRangeBean> = ArrayList()
    /**
     * Set in initView from the arguments, and stays empty when no deviceId was supplied.
     */
    var mDeviceId: String = ""

    companion object {
        /**
         * Stores the id under the same key that initView reads, so the two must stay in sync.
         */
        fun newInstance(deviceId: String): ModeEnergySchedulingFragment {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = ModeEnergySchedulingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_mode_energy_scheduling
    }

    override fun initView() {
        mDeviceId = arguments?.getString("deviceId")?:""
        // The order of these adds fixes the tab indices: 0 is the work-day page and 1 is the
        // weekend page.
        mFragments.add(workDayFragment)
        mFragments.add(weekendFragment)
        // Builds mFramentContainerHelper, which the observer and onHiddenChanged use later.
        initIndicator()
        initListener()
        // Adds only the work-day page to the container; the weekend page is added the first time
        // its tab is chosen.
        switchPages(0)
        initListener()
    }

    private fun initListener() {
        // Sample-station users get a toast and no dialog; every other user must confirm before
        // anything is sent.
        ClickUtil.applySingleDebouncing(tvSave) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.工作模式_提交时间设置) + "?")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    // Only the page matching mCurrentType is read and saved; the other page's
                    // edits stay pending and its change flag stays set.
                    override fun onConfirm(dialog: BaseDialog?) {
                        if (mCurrentType == 0) {
                            // The result is cast to ArrayList, so getElectricityPriceConfig must
                            // return that concrete type or the cast throws ClassCastException.
                            workDayList = workDayFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>
                            // saveTimeRange takes no list, so it relies on the ranges prepared by
                            // this call; reversing the two calls would send data that was not
                            // prepared from this list.
                            mCurrentVM.dealWithSavingTimeRange(
                                workDayList,
                                mCurrentType,
                                1
                            )
                            mCurrentVM.saveTimeRange(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mCurrentType,
                                1
                            )
                            // The flag is cleared as soon as the request is issued, not when it
                            // succeeds.
                            workDayFragment.setIsChange(false)
                        } else {
                            // Any mCurrentType other than 0 reads and saves the weekend page.
                            weekendList = weekendFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>
                            mCurrentVM.dealWithSavingTimeRange(
                                weekendList,
                                mCurrentType,
                                1
                            )
                            mCurrentVM.saveTimeRange(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mCurrentType,
                                1
                            )
                            weekendFragment.setIsChange(false)
                        }
                    }

                    // Cancelling leaves the lists and change flags untouched.
                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
        }
    }

    override fun initData() {
        // Requests the ranges for mDeviceId; the results come back as action events handled in
        // initObserver.
        mCurrentVM.getEnergyTimeRange(this, mContext, mDeviceId)
        initObserver()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The load handler makes the container, title and save button visible again, but the
            // indicator comes back only with a device-type event.
            miTitle?.visibility = View.INVISIBLE
            rlPeakInner?.visibility = View.INVISIBLE
            tvTitle?.visibility = View.INVISIBLE
            tvSave?.visibility = View.INVISIBLE
            mCurrentVM.getEnergyTimeRange(this, mContext, mDeviceId)
            // Only the tab highlight returns to work days here; mCurrentType and the shown page
            // are reset when the reload answers.
            mFramentContainerHelper.handlePageSelected(0)
        }
    }

    private fun initObserver() {
        // Events are dispatched by their action string, and msg is cast per branch, so each action
        // must carry the type its branch expects.
        mCurrentVM.action.observe(this@ModeEnergySchedulingFragment, DataObserver {
            when (it.action) {
                "showToast" -> ToastUtils.showShort(it.msg as String)
                "stopWaiting" -> hideDialog()
                "startWaiting" -> showDialog()
                "action_show_device_type" -> {
                    // For example, msg 0 hides the tabs with GONE, and any other value shows them.
                    mDeviceType = it.msg as Int
                    if (mDeviceType == 0) {
                        miTitle?.visibility = View.GONE
                    } else {
                        miTitle?.visibility = View.VISIBLE
                    }
                }

                "action_get_energy_schedule_time_range" -> {
                    // Flags are cleared first so that freshly loaded data does not count as an
                    // unsaved edit.
                    resetIsChange()
                    rlPeakInner?.visibility = View.VISIBLE
                    tvTitle?.visibility = View.VISIBLE
                    tvSave?.visibility = View.VISIBLE
                    val timeRangeWrapper = it.msg as WorkModeVm.TimeRangeBeanWrapper
                    // dateType 0 fills the work-day page, and any other value fills the weekend
                    // page.
                    when (timeRangeWrapper.dateType) {
                        0 -> {
                            workDayList = timeRangeWrapper.timeRangeBeans
                            workDayFragment.setData(
                                timeRangeWrapper.timeRangeBeans,
                                mCurrentVM.uiMaxTimePeriod
                            )
                        }
                        else -> {
                            weekendList = timeRangeWrapper.timeRangeBeans
                            weekendFragment.setTimeRangeList(
                                timeRangeWrapper.timeRangeBeans,
                                mCurrentVM.uiMaxTimePeriod
                            )
                        }
                    }
                    // After each load the work-day page is shown and selected, whichever date type arrived.
                    mFramentContainerHelper.handlePageSelected(0)
                    switchPages(0)
                    // Resetting mCurrentType keeps the save target in step with the page just
                    // shown.
                    mCurrentType = 0
                }

                else -> {}
            }
        })
    }

    /**
     * Builds equal-weight tabs from the two title strings; clicking a tab selects its page and
     * sets mCurrentType.
     */
    private fun initIndicator() {
        val titles = ArrayList<String>()
        titles.add(mContext.resources.getString(R.string.工作模式_工作日))
        titles.add(mContext.resources.getString(R.string.工作模式_周末))
        mFramentContainerHelper = FragmentContainerHelper(miTitle)
        val commonNavigator = CommonNavigator(context)
        // Adjust mode, together with a weight of 1 per title, spreads both tabs evenly across the
        // width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 18F
                simplePagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                simplePagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                // One click moves the indicator, swaps the page and sets the save target together,
                // so all three stay in agreement.
                simplePagerTitleView.setOnClickListener {
                    mFramentContainerHelper.handlePageSelected(index)
                    switchPages(index)
                    mCurrentType = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // MODE_EXACTLY draws the line at this fixed 24dp width instead of the title's
                // width.
                indicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                indicator.setColors(
                    ContextCompat.getColor(
                        context,
                        R.color.kh_primary_color_blue_1478b0
                    )
                )
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1.0f
            }
        }
        // The non-null assertion throws if mi_mode_date_select was not found when miTitle was
        // first read.
        miTitle!!.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // Dividers go between the titles, inset 15dp at top and bottom.
        titleContainer.dividerPadding = UIUtil.dip2px(mContext, 15.0)
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerDrawable = mContext.resources.getDrawable(R.drawable.line_splitter)
        // Lets later handlePageSelected calls drive the indicator's selected position.
        mFramentContainerHelper.attachMagicIndicator(miTitle)
        miTitle!!.navigator = commonNavigator
    }

    /**
     * The first selection of a page adds it to R.id.rl_container_inner, and later selections only
     * show or hide it. Each page is therefore added once and keeps its state. The transaction goes
     * through childFragmentManager, which throws if the fragment is not attached.
     * Index must be 0 or 1, otherwise get throws IndexOutOfBoundsException.
     * commitAllowingStateLoss lets this run after state has been saved, at the cost of the
     * transaction not being restored.
     */
    fun switchPages(index: Int) {
        // Hide every page except the selected one
        val ft = childFragmentManager.beginTransaction()
        for (i in mFragments.indices) {
            if (i != index) {
                val fragment = mFragments[i]
                if (fragment.isAdded) {
                    ft.hide(fragment)
                }
            }
        }
        val currentFragment: Fragment = mFragments.get(index)
        if (currentFragment.isAdded) currentFragment.let { ft.show(it) } else currentFragment.let {
            ft.add(
                R.id.rl_container_inner,
                it
            )
        }
        ft.commitAllowingStateLoss()
    }

    /**
     * True when either page has edits that have not yet been saved or reset.
     */
    fun isChange(): Boolean {
        return (workDayFragment.getIsChange() || weekendFragment.getIsChange())
    }

    /**
     * Called on each load so that both pages start out unchanged.
     */
    fun resetIsChange() {
        weekendFragment.setIsChange(false)
        workDayFragment.setIsChange(false)
    }
}
