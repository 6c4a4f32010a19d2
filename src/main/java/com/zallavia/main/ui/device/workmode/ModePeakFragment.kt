/*
 * Shows and edits a device's peak-period time ranges on two tabs, workday and weekend, and
 * switches the "peakMaxPowerEnable" point on or off. initView reads the device id, builds the tab
 * bar and child pages, wires the listeners and shows the first page. initData asks WorkModeVm for
 * the ranges and the point, then routes every VM response through one action observer that fills
 * the child pages and the switch. Saving reads the list from the child page of the selected tab,
 * hands it to the VM and clears that page's change flag.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScaleTransitionPagerTitleView
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.util.ClickUtil
import com.kyleduo.switchbutton.SwitchButton
import androidx.core.content.ContextCompat
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ModePeakFragment : AppVmFragment<WorkModeVm>() {

    private var mBatchMode = false
    /**
     * Can hold a comma-separated list of ids; it is passed whole to every VM call.
     */
    private var mDeviceId: String = ""
    /**
     * Set from "action_show_device_type"; 0 hides the tab bar.
     */
    private var mDeviceType: Int = 0
    private var workDayList = arrayListOf<TimeRangeBean>()
    private var weekendList = arrayListOf<TimeRangeBean>()
    /**
     * Index 0 is the workday page and index 1 the weekend page, matching the title order and
     * mCurrentType.
     */
    private val mFragments = ArrayList<Fragment>()
    /**
     * Both child pages are created with the same argument 0.
     */
    private val workDayFragment = ModeTimeRangeFragment.newInstance(0)
    private val weekendFragment = ModeTimeRangeFragment.newInstance(0)
    /**
     * Created in initIndicator, so onHiddenChanged must not run before initView or the lateinit
     * access throws.
     */
    lateinit var mFramentContainerHelper: FragmentContainerHelper
    /**
     * Each lazy view is resolved on first access; if mView is still null then, the null result is
     * cached for good.
     */
    private val miTitle : MagicIndicator? by lazy { mView?.findViewById(R.id.mi_mode_date_select) }
    private val tvSave : AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_mode_time_range_save) }
    private val clPeakMax : ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_peak_max) }
    private val tvPeakTitle : AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_device_peak_title) }
    private val sbPeak : SwitchButton? by lazy { mView?.findViewById(R.id.sb_device_peak) }
    private val rlPeakInner : FrameLayout? by lazy { mView?.findViewById(R.id.rl_container_peek_inner) }
    private val tvModePeekCutNote : AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_mode_peek_cut_note) }

    /**
     * First id of a batch, e.g. "A1,B2" gives "A1"; a single id is kept as is.
     */
    private var mSimpleDeviceId: String = ""

    /**
     * 0 means the workday tab and 1 the weekend tab; it picks which page is saved and is sent as
     * the date type.
     */
    internal var mCurrentType = 0

    companion object {
        /**
         * The id is stored under the "deviceId" key that initView reads back.
         */
        fun newInstance(deviceId: String): ModePeakFragment {
            val fragment = ModePeakFragment()
            val bundle = Bundle()
            bundle.putString("deviceId", deviceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mode_peak
    }

    override fun initView() {
        mDeviceId = (arguments?.getString("deviceId") ?: "")
        // An empty or missing argument gives "" with batch mode left off.
        mSimpleDeviceId = if (mDeviceId.contains(",")){
            mBatchMode = true
            mDeviceId.split(",")[0]
        }else{
            mDeviceId
        }

        // initIndicator must run first because it fills mFragments and creates the helper that
        // switchPages(0) depends on.
        initIndicator()
        initListener()
        switchPages(0)
    }

    private fun initListener(){
        // Clicks are debounced, and demo-station users are stopped before the dialog opens.
        ClickUtil.applySingleDebouncing(tvSave) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.工作模式_提交时间设置) + "?")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {

                    override fun onConfirm(dialog: BaseDialog?) {
                        // Only the selected tab is saved; edits on the other tab stay unsaved and
                        // keep their change flag.
                        if (mCurrentType == 0) {
                            // The cast requires the child page to return an ArrayList.
                            workDayList = workDayFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>
                            mCurrentVM.dealWithSavingTimeRange(workDayList, mCurrentType, 0)
                            mCurrentVM.saveTimeRange(lifecycleOwner, mContext, mDeviceId, mCurrentType,0)
                            // The flag is cleared as soon as the save is issued, not when the VM
                            // reports the result.
                            workDayFragment.setIsChange(false)
                        } else {
                            weekendList = weekendFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>
                            mCurrentVM.dealWithSavingTimeRange(weekendList, mCurrentType, 0)
                            mCurrentVM.saveTimeRange(lifecycleOwner, mContext, mDeviceId, mCurrentType,0)
                            weekendFragment.setIsChange(false)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .show()
        }

        sbPeak?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (LocalUserManager.isSimpleUser()){
                // For demo-station users the toggle is flipped back and no value is written.
                buttonView?.isChecked = !isChecked
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@setOnCheckedChangeListener
            }
            if (isChecked){
                // The point is written as the string "1" for on and "0" for off.
                mCurrentVM.savePointValue(this, mContext, mDeviceId, "peakMaxPowerEnable", "1")
            }else{
                mCurrentVM.savePointValue(this, mContext, mDeviceId, "peakMaxPowerEnable", "0")
            }
        }
    }

    override fun initData() {
        // Both answers arrive through the action observer registered just below.
        mCurrentVM?.getPeekCutTimeRange(this, mContext, mDeviceId)
        mCurrentVM?.getPointList(this, mContext, mDeviceId, "peakMaxPowerEnable")

        initObserver()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On re-show the content is hidden, both requests are sent again and the tab highlight
        // returns to the first tab; the time-range response shows the pages and the save button
        // again, and the tab bar becomes visible again only through "action_show_device_type".
        if (hidden.not()) {
            // Hide the content until the time ranges have been reloaded
            miTitle?.visibility = View.INVISIBLE
            rlPeakInner?.visibility = View.INVISIBLE
            tvModePeekCutNote?.visibility = View.INVISIBLE
            tvSave?.visibility = View.INVISIBLE
            mCurrentVM?.getPeekCutTimeRange(this, mContext, mDeviceId)
            mCurrentVM?.getPointList(this, mContext, mDeviceId, "peakMaxPowerEnable")
            mFramentContainerHelper.handlePageSelected(0)
        }
    }

    private fun initObserver(){
        // Every VM response is told apart by its action string.
        mCurrentVM.action.observe(this) {
            when (it.action) {

                "action_get_peak_time_range" ->{
                    // Freshly loaded data replaces any edits, so both change flags are cleared.
                    resetIsChange()
                    rlPeakInner?.visibility = View.VISIBLE
                    tvModePeekCutNote?.visibility = View.VISIBLE
                    tvSave?.visibility = View.VISIBLE
                    val timeRangeBeanWrapper = it.msg as WorkModeVm.TimeRangeBeanWrapper
                    // dateType 0 fills the workday page; any other value fills the weekend page.
                    if (timeRangeBeanWrapper.dateType == 0){
                        workDayList = timeRangeBeanWrapper.timeRangeBeans
                        workDayFragment.setData(timeRangeBeanWrapper.timeRangeBeans, mCurrentVM.uiMaxTimePeriod)
                    }else{
                        weekendList = timeRangeBeanWrapper.timeRangeBeans
                        weekendFragment.setTimeRangeList(timeRangeBeanWrapper.timeRangeBeans, mCurrentVM.uiMaxTimePeriod)
                    }

                    // After every load the workday page is shown and the type reset to 0, even
                    // when weekend data arrived; the indicator highlight is not changed here.
                    switchPages(0)
                    mCurrentType = 0
                }

                "action_show_device_type" -> {
                    mDeviceType = it.msg as Int
                    if (mDeviceType == 0){
                        miTitle?.visibility = View.GONE
                    } else {
                        miTitle?.visibility = View.VISIBLE
                    }
                }

                "action_get_peak_max_power_enable_point_success" ->{
                    // Fetching the point is two steps: once the point list loads, its value is
                    // requested.
                    mCurrentVM.getPointValue(this, mContext, mDeviceId, "peakMaxPowerEnable")
                }

                "get_key_point_peak_max_power_enable_value" ->{
                    val peakPointInfo = it.msg as DeviceYkSettingInfo
                    // A null remark hides the whole peak row. A value other than "1" or "0" leaves
                    // the switch as it is, and setCheckedNoEvent keeps the listener from sending a
                    // save.
                    if (peakPointInfo.remark != null){
                        tvPeakTitle?.text = peakPointInfo.remark
                        if (peakPointInfo.value != null){
                            if (peakPointInfo.value == "1"){
                                sbPeak?.setCheckedNoEvent(true)
                            }else if (peakPointInfo.value == "0"){
                                sbPeak?.setCheckedNoEvent(false)
                            }
                        }
                    } else {
                        clPeakMax?.visibility = View.GONE
                    }
                }

                "showToast" -> {
                    // The toast shows whatever message the VM sent.
                    ToastUtils.showShort(it.msg.toString())
                }

                "startWaiting" -> {
                    // The VM brackets its requests with these two actions to show and hide the
                    // waiting dialog.
                    showDialog()
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                else -> {

                }
            }
        }
    }

    /**
     * True if either tab holds unsaved edits; other code can call this to ask before leaving.
     */
    fun isChange(): Boolean {
        return workDayFragment.getIsChange() || weekendFragment.getIsChange()
    }

    fun resetIsChange(){
        workDayFragment.setIsChange(false)
        weekendFragment.setIsChange(false)
    }

    private fun initIndicator() {
        mFragments.add(workDayFragment)
        mFragments.add(weekendFragment)

        val titleList = ArrayList<String>()
        titleList.add(mContext.resources.getString(R.string.工作模式_工作日))
        titleList.add(mContext.resources.getString(R.string.工作模式_周末))

        // The helper drives the selected-tab highlight of the indicator.
        mFramentContainerHelper = FragmentContainerHelper(miTitle)

        val commonNavigator = CommonNavigator(context)
        // Adjust mode together with a weight of 1.0 per title gives each tab an equal width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView: ScaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = titleList[index]
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.normalColor = (ContextCompat.getColor(context!!, R.color.kh_neutral_color_black_3c445e))
                simplePagerTitleView.selectedColor = (ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                // A click moves the highlight, shows that page and records the tab as the save
                // target.
                simplePagerTitleView.setOnClickListener(View.OnClickListener {
                    mFramentContainerHelper.handlePageSelected(index)
                    switchPages(index)
                    mCurrentType = index
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // With MODE_EXACTLY the underline is always 24dp wide, whatever the title length.
                indicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.kh_primary_color_blue_1478b0))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }

        }

        miTitle!!.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        // A divider with 15dp padding is drawn between the two titles.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = UIUtil.dip2px(context, 15.0)
        titleContainer.dividerDrawable = mContext.resources.getDrawable(R.drawable.line_splitter)

        mFramentContainerHelper.attachMagicIndicator(miTitle)

        miTitle!!.navigator = commonNavigator
    }

    /**
     * Hides every other child that is already added, then shows the chosen one or adds it to
     * rl_container_peek_inner on first use, so a page is attached only when it is first selected.
     * The index must be 0 or 1.
     */
    internal fun switchPages(index: Int) {
        // childFragmentManager throws if this fragment is no longer attached to an activity.
        val fragmentManager: FragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val size = mFragments.size

        for (i in 0 until size) {
            if (i != index) {
                val fragment: Fragment = mFragments[i]
                // A page that was never added has nothing to hide.
                if (fragment.isAdded) {
                    transaction.hide(fragment)
                }
            }
        }

        val fragment: Fragment = mFragments[index]
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.rl_container_peek_inner, fragment)
        }
        // commitAllowingStateLoss does not throw after the state is saved, but the change may be
        // lost if the state is restored.
        transaction.commitAllowingStateLoss()
    }

}
