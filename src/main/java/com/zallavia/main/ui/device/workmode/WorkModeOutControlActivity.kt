/*
 * Shows and edits one device's external-control settings: an on/off switch, a grid-or-battery
 * power priority, the active-power mode with its value or percent, the battery power setting, and
 * workday and weekend time ranges kept in two ModeTimeRangeFragment tabs. WorkModeVm reports
 * results as WorkModeAction objects, and initObserver dispatches them by their action string. Most
 * "point list loaded" actions trigger the matching getPointValue call, and that result fills views
 * and can start the next request. Loading begins in initData with the externalControl point and
 * only spreads to the other sections when the switch reads as on. Edits go back through
 * savePointValue or saveTimeRange, and unsaved time-range edits in either tab make back navigation
 * ask before finishing.
 */
package com.zallavia.main.ui.device.workmode

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScaleTransitionPagerTitleView
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.util.ClickUtil
import com.kyleduo.switchbutton.SwitchButton

import java.util.ArrayList
import java.util.Locale

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class WorkModeOutControlActivity : AppVmActivity<WorkModeVm>() {

    /**
     * Each view below is looked up lazily on first use, so none of them may be touched before the
     * content view is in place.
     */
    val tbTitle by lazy { findViewById<MyTitleBar>(R.id.tb_device_out_control_title) }
    val clModeElec by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_elec) }
    val tvDeviceWorkOutsideTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_device_work_outside_title) }
    val sbDeviceWorkOutside by lazy { findViewById<SwitchButton>(R.id.sb_device_work_outside) }
    val clModeOutsidePowerPrimary by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_power_primary) }
    val clModeOutsideCell by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_cell) }
    val tvModeOutsideCellTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_cell_title) }
    val clModeOutsideGrid by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_grid) }
    val tvModeOutsideGridTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_grid_title) }
    val tvModeOutsideTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_title) }
    val clModeOutsideMode by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_mode) }
    val clModeOutsideModeGridMode by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_mode_grid_mode) }
    val tvModeOutsideModeGridTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_grid_title) }
    val tvModeOutsideModeGridMode by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_grid_mode) }
    val clModeOutsideModeGrid by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_mode_grid) }
    val clModeOutsideModeGridValue by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_mode_grid_value) }
    val tvModeOutsideModeGridValueTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_grid_value_title) }
    val tvModeOutsideModeGridValue by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_grid_value) }
    val tvModeOutsideModeGridValueUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_grid_value_unit) }
    val clModeOutsideModeCell by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_mode_cell) }
    val tvModeOutsideModeCellTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_cell_value_title) }
    val tvModeOutsideModeCellValue by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_cell_value) }
    val tvModeOutsideModeCellUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_outside_mode_cell_value_unit) }

    /**
     * Time-range section: the tab strip, the frame that hosts the two fragments, and the save
     * button.
     */
    val clModeOutsideTimeRangeContainer by lazy { findViewById<ConstraintLayout>(R.id.cl_mode_outside_time_range_container) }
    val miModeOutsideTimeRange by lazy { findViewById<MagicIndicator>(R.id.mi_mode_outside_time_range) }
    val rlContainerOutsideInner by lazy { findViewById<FrameLayout>(R.id.rl_container_outside_inner) }
    val tvModeTimeRangeSave by lazy { findViewById<AppCompatTextView>(R.id.tv_mode_time_range_save) }

    /**
     * Falls back to 0 when the "deviceId" extra is missing. Every view-model call receives it as a
     * string.
     */
    val mDeviceId by lazy { intent.getLongExtra("deviceId", 0L) }

    /**
     * Last loaded or saved ranges for each day type. They are replaced whole on each load and on
     * each save, never merged.
     */
    private var workDayList = ArrayList<TimeRangeBean>()
    private var weekendList = ArrayList<TimeRangeBean>()
    /**
     * Set by the tab click listener after the page switch. It decides which fragment's ranges the
     * save button submits.
     */
    var mCurrentType = 0//记录当前选择的日期类型:0 工作日 1 周末

    /**
     * Last loaded active-power point. The value fetch and the percent fetch both write here, so
     * whichever arrived last is what showActivePowerDialog edits. That dialog does nothing while
     * this is null.
     */
    var mActivePowerValue: DeviceYkSettingInfo? = null
    /**
     * Last loaded battery power point. showBatteryPowerDialog does nothing while it is null.
     */
    var mBatteryPowerValue: DeviceYkSettingInfo? = null
    /**
     * Mode code as a string, taken from the echo or from the mode menu. showActivePowerDialog
     * saves to activePowerValue only when this is "1", and to activePowerPercent otherwise,
     * including when it is null.
     */
    private var mCurrentActivityPowerMode: String? = null

    /**
     * Both fragments are built with the same argument 2 as soon as the activity is constructed.
     * initIndicator puts them into mFragments at index 0 and 1, matching the tab order.
     */
    private val workDayFragment = ModeTimeRangeFragment.newInstance(2)
    private val weekendFragment = ModeTimeRangeFragment.newInstance(2)
    /**
     * Moves the indicator line when a title is tapped. It is bound to the tab strip on first use.
     */
    private val mFramentContainerHelper by lazy { FragmentContainerHelper(miModeOutsideTimeRange) }
    private val mFragments = ArrayList<Fragment>()
    /**
     * Comes from the "action_show_device_type" action. A value of 0 hides the tab strip and any
     * other value shows it.
     */
    private var mDeviceType = 0 //据此显示隐藏分时


    override fun getLayoutId(): Int {
        return R.layout.activity_work_mode_out_control
    }

    /**
     * initIndicator must run before switchPages(0), because switchPages reads mFragments and
     * initIndicator is what fills it.
     */
    override fun initView() {
        tbTitle?.let {
            it.onTitleBarListener = object : OnTitleBarListener {
                override fun onLeftClick(titleBar: View) {
                    // For a simple user, back never asks about unsaved ranges.
                    if (LocalUserManager.isSimpleUser()) {
                        //示例用户点击返回不弹窗，直接返回
                        finish()
                        return
                    }
                    // Asks before leaving only when one of the two fragments reports unsaved
                    // edits.
                    if (isChange()) {
                        showDataChangeDialog()
                    } else {
                        finish()
                    }
                }

                override fun onTitleClick(titleBar: View?) {
                }

                override fun onRightClick(titleBar: View?) {

                }
            }
        }

        //初始化指示器
        initIndicator()
        initListener()
        //设置初始页面
        switchPages(0)
    }

    /**
     * Builds the two-tab strip. Title order here, fragment order in mFragments and the day-type
     * code 0/1 all have to line up.
     */
    private fun initIndicator() {
        //add fragment
        mFragments.add(workDayFragment)
        mFragments.add(weekendFragment)
        val mDataList = ArrayList<String>()
        mDataList.add(resources.getString(R.string.工作模式_工作日))
        mDataList.add(resources.getString(R.string.工作模式_周末))
        val commonNavigator = CommonNavigator(this)
        // With adjustMode on and every title weight set to 1.0, the two titles split the strip
        // width equally.
        commonNavigator.adjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(
                context: Context,
                index: Int,
            ): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                clipPagerTitleView.minScale = 0.9f
                clipPagerTitleView.text = mDataList[index]
                clipPagerTitleView.textSize = 18f
                clipPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
                clipPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0)
                // A tap moves the indicator, swaps the visible fragment, and then records the day
                // type used by the save button.
                clipPagerTitleView.setOnClickListener { view ->
                    mFramentContainerHelper.handlePageSelected(index)
                    switchPages(index)
                    mCurrentType = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 24dp lineWidth rather than at the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context, R.color.kh_primary_color_blue_1478b0))
                return indicator
            }

            override fun getTitleWeight(
                context: Context,
                index: Int,
            ): Float {
                return 1.0f
            }
        }
        miModeOutsideTimeRange?.navigator = commonNavigator

        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // Draws the line_splitter divider between the two titles, inset 15dp.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE;
        titleContainer.dividerPadding = UIUtil.dip2px(this, 15.0);
        titleContainer.dividerDrawable = resources.getDrawable(R.drawable.line_splitter);
        // The helper is attached here, and the navigator is then assigned again to the same
        // indicator.
        mFramentContainerHelper.attachMagicIndicator(miModeOutsideTimeRange)
        miModeOutsideTimeRange?.navigator = commonNavigator
    }

    /**
     * Every click handler is debounced by ClickUtil and refuses with a toast when
     * LocalUserManager.isSimpleUser() is true.
     */
    private fun initListener() {
        //点击电网
        ClickUtil.applySingleDebouncing(clModeOutsideGrid) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            // Updates the priority UI first, then saves code "1" for grid. The echo handler treats
            // "0" as battery and everything else as grid, so this matches it.
            showPowerProirityView(false)
            mCurrentVM?.savePointValue(
                this,
                this,
                mDeviceId.toString(),
                "powerControlPriority",
                "1"
            )
        }

        ClickUtil.applySingleDebouncing(clModeOutsideCell) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            // Battery priority is saved as code "0".
            showPowerProirityView(true)
            mCurrentVM?.savePointValue(
                this,
                this,
                mDeviceId.toString(),
                "powerControlPriority",
                "0"
            )
        }

        // Opens the battery power input dialog. It does nothing until the batteryPowerSet value
        // has loaded.
        ClickUtil.applySingleDebouncing(clModeOutsideModeCell) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            showBatteryPowerDialog()
        }

        // Opens the mode picker built from activePowerModePointList.
        ClickUtil.applySingleDebouncing(clModeOutsideModeGridMode) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            showGridPowerDialog()
        }

        // Opens the input dialog for the active-power value or percent, whichever was loaded last.
        ClickUtil.applySingleDebouncing(clModeOutsideModeGridValue) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            showActivePowerDialog()
        }

        //点击保存时段按钮
        ClickUtil.applySingleDebouncing(tvModeTimeRangeSave) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }

            // Asks for confirmation before sending the ranges of the tab that is currently shown.
            // Cancel does nothing.
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.工作模式_提交时间设置) + "?")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        //工作日
                        if (mCurrentType == 0) {
                            // Reads the current edits from the fragment. The result is cast to
                            // ArrayList, so the fragment has to return one.
                            workDayList = workDayFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>

                            // Converts the list first, then submits it. Both calls pass day type 0
                            // and the same 2 the fragments were built with.
                            mCurrentVM?.dealWithSavingTimeRange(workDayList, 0, 2)
                            mCurrentVM?.saveTimeRange(
                                lifecycleOwner,
                                mContext,
                                mDeviceId.toString(),
                                mCurrentType,
                                2,
                            )
                            // The change flag is cleared as soon as the request is issued, so
                            // isChange stops prompting for this tab.
                            workDayFragment.setIsChange(false)

                            //周末
                        } else if (mCurrentType == 1) {
                            // Same steps as the workday branch, using the weekend fragment and day
                            // type 1.
                            weekendList = weekendFragment.getElectricityPriceConfig() as ArrayList<TimeRangeBean>

                            mCurrentVM?.dealWithSavingTimeRange(weekendList, 1, 2)

                            mCurrentVM?.saveTimeRange(
                                lifecycleOwner,
                                mContext,
                                mDeviceId.toString(),
                                mCurrentType,
                                2,
                            )
                            weekendFragment.setIsChange(false)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .show()

        }
    }

    /**
     * Starts the loading chain by requesting the externalControl point list. Everything else is
     * requested from the observer.
     */
    override fun initData() {
        mCurrentVM?.getPointList(
            this,
            this,
            mDeviceId.toString(),
            "externalControl"
        )
        initObserver()
    }

    /**
     * Dispatches view-model results. Chain: external control list → its value → (if on) priority
     * list and time ranges → priority value → battery value, or mode list → mode value → active
     * value or percent.
     */
    private fun initObserver() {
        (mCurrentVM as WorkModeVm).action.observe(this@WorkModeOutControlActivity, DataObserver<WorkModeAction> {
            when (it.action) {
                //------------外部控制-----------------
                //1、外部控制
                "action_get_external_control_point_success" -> {
                    // Point metadata has arrived, so fetch the current value of the same key.
                    mCurrentVM?.getPointValue(
                        this,
                        this,
                        mDeviceId.toString(),
                        "externalControl",
                    )
                }
                //1.1 外部控制回显
                "get_key_point_external_control_value" -> {
                    // Echo of the external control switch. The remark decides whether the section
                    // exists at all.
                    val deviceWorkExtrol = it.msg as DeviceYkSettingInfo

                    if (deviceWorkExtrol.remark != null) {
                        tvDeviceWorkOutsideTitle?.text = deviceWorkExtrol.remark

                        //如果已经手动点击，就不要再强制赋值为后台的值了 避免显示问题
                        if (manualSwitch) {
                            return@DataObserver
                        }

                        if (deviceWorkExtrol.value != null) {
                            clModeOutsidePowerPrimary?.visibility = View.VISIBLE

                            //查询值回显
                            val isChecked = deviceWorkExtrol.value == "1"

                            //回显
                            sbDeviceWorkOutside?.setCheckedNoEvent(isChecked)

                            // Only the value "1" counts as on. "0" or any other string leaves the
                            // sections hidden and loads nothing more. The switch was set without
                            // firing its listener, so no save happens here.
                            if (isChecked) {
                                //先查询主回显
                                mCurrentVM.getPointList(
                                    this,
                                    this,
                                    mDeviceId.toString(),
                                    "powerControlPriority"
                                )
                                //再查询时段配置管理
                                mCurrentVM.getOutControlTimeRange(
                                    this,
                                    this,
                                    mDeviceId.toString(),
                                )
                            }
                            // Shows or hides the priority, mode and time-range sections together
                            // to match the switch.
                            initOutsideControlView(isChecked)
                        }
                        // The switch listener is attached only here, after the first echo with a
                        // remark. From then on, later echoes only refresh the title and leave the
                        // switch alone.
                        manualSwitch = true
                        sbDeviceWorkOutside?.setOnCheckedChangeListener(mOnCheckedChangeListener)
                    } else {
                        // With no remark, the priority block and all dependent sections stay
                        // hidden.
                        clModeOutsidePowerPrimary?.visibility = View.GONE
                        initOutsideControlView(false)
                    }
                }
                //2.1 功率调控优先级策略回显
                "action_get_power_control_priority_point_success" -> {
                    // Priority metadata has arrived, so fetch its current value.
                    mCurrentVM?.getPointValue(
                        this,
                        this,
                        mDeviceId.toString(),
                        "powerControlPriority",
                    )
                }
                //2.1 功率调控优先级策略回显
                "get_key_point_power_control_priority_value" -> {
                    // Echo of the power-control priority. A null remark hides the whole priority
                    // block.
                    val outside = it.msg as DeviceYkSettingInfo

                    if (outside.remark != null) {
                        clModeOutsidePowerPrimary?.visibility = View.VISIBLE
                        tvModeOutsideTitle?.text = outside.remark

                        // The title is still set when the value is null, but no card gets
                        // selected.
                        if (outside.value == null) {
                            return@DataObserver
                        }

                        //如果是0  则是蓄电池 否则都是电网
                        val isCell = outside.value == "0"
                        // For example, "0" selects battery; "1" or any other string selects grid.
                        // This also starts the fetch for the chosen branch.
                        showPowerProirityView(isCell)
                    } else {
                        clModeOutsidePowerPrimary?.visibility = View.GONE
                    }
                }
                //3、 有功功率调节模式回显
                "action_get_active_power_mode_point_success" -> {
                    // Mode metadata has arrived. activePowerModePointList is read in the next
                    // step, so it is assumed to be filled by now.
                    mCurrentVM?.getPointValue(
                        this,
                        this,
                        mDeviceId.toString(),
                        "activePowerMode",
                    )
                }
                //3.1 有功功率调节模式回显
                "get_key_point_active_power_mode_value" -> {
                    // Echo of the active-power mode. A null remark hides the grid block.
                    val deviceTypeParam = it.msg as DeviceYkSettingInfo

                    if (deviceTypeParam.remark != null) {
                        tvModeOutsideModeGridTitle?.text = deviceTypeParam.remark

                        if (deviceTypeParam.value == null) {
                            return@DataObserver
                        }

                        // Linear search by code string. For example, a value of "2" shows the name
                        // of the entry whose code prints as "2". If nothing matches, the label
                        // keeps its old text.
                        for (i in 0 until (mCurrentVM as WorkModeVm).activePowerModePointList.size) {
                            if (deviceTypeParam.value.equals(((mCurrentVM as WorkModeVm).activePowerModePointList[i]).code.toString())) {
                                tvModeOutsideModeGridMode?.text = ((mCurrentVM as WorkModeVm).activePowerModePointList[i]).name
                                break
                            }
                        }

                        // Mode "0" has no numeric value to edit, so its value row is hidden.
                        if (deviceTypeParam.value.equals("0")) {
                            clModeOutsideModeGridValue?.visibility = View.GONE
                        } else {
                            clModeOutsideModeGridValue?.visibility = View.VISIBLE
                        }

                        // Mode "1" loads an absolute value and mode "2" loads a percent. Any other
                        // code loads neither, but the row stays visible.
                        if (deviceTypeParam.value.equals("1")) {
                            mCurrentVM?.getPointValue(
                                this,
                                this,
                                mDeviceId.toString(),
                                "activePowerValue",
                            )
                        } else if (deviceTypeParam.value.equals("2")) {
                            mCurrentVM?.getPointValue(
                                this,
                                this,
                                mDeviceId.toString(),
                                "activePowerPercent",
                            )
                        }

                        // The mode point's unit is shown first. A later value or percent echo may
                        // replace it.
                        if (deviceTypeParam.unit != null) {
                            tvModeOutsideModeGridValueUnit?.text = deviceTypeParam.unit
                        }
                        // Remembered so that showActivePowerDialog saves to the key that matches
                        // this mode.
                        mCurrentActivityPowerMode = deviceTypeParam.value
                    } else {
                        clModeOutsideModeGrid?.visibility = View.GONE
                    }
                }

                "get_key_point_active_power_value_value" -> {
                    // The value and percent echoes fill the same row. Fields that are null leave
                    // the old text in place.
                    mActivePowerValue = it.msg as DeviceYkSettingInfo
                    if (mActivePowerValue?.remark != null) {
                        tvModeOutsideModeGridValueTitle?.text = mActivePowerValue?.remark
                        if (mActivePowerValue?.value != null) {
                            tvModeOutsideModeGridValue?.text = mActivePowerValue?.value
                        }
                        if (mActivePowerValue?.unit != null) {
                            tvModeOutsideModeGridValueUnit?.text = mActivePowerValue?.unit
                        }
                    }
                }
                "get_key_point_active_power_percent_value" -> {
                    mActivePowerValue = it.msg as DeviceYkSettingInfo
                    if (mActivePowerValue?.remark != null) {
                        tvModeOutsideModeGridValueTitle?.text = mActivePowerValue?.remark
                        if (mActivePowerValue?.value != null) {
                            tvModeOutsideModeGridValue?.text = mActivePowerValue?.value
                        }
                        if (mActivePowerValue?.unit != null) {
                            tvModeOutsideModeGridValueUnit?.text = mActivePowerValue?.unit
                        }
                    }
                }

                "get_key_point_battery_power_set_value" -> {
                    // Battery power echo. A null remark hides the battery row entirely.
                    mBatteryPowerValue = it.msg as DeviceYkSettingInfo
                    if (mBatteryPowerValue?.remark != null) {
                        tvModeOutsideModeCellTitle?.text = mBatteryPowerValue?.remark
                        if (mBatteryPowerValue?.value != null) {
                            tvModeOutsideModeCellValue?.text = mBatteryPowerValue?.value
                        }
                        if (mBatteryPowerValue?.unit != null) {
                            tvModeOutsideModeCellUnit?.text = mBatteryPowerValue?.unit
                        }
                    } else {
                        clModeOutsideModeCell?.visibility = View.GONE
                    }
                }

                //5、充放电时间管理
                "action_get_out_control_time_range" -> {
                    // Time ranges arrived, so the container is shown even if it was hidden before.
                    clModeOutsideTimeRangeContainer?.visibility = View.VISIBLE
                    val data = it.msg as WorkModeVm.TimeRangeBeanWrapper
                    // dateType 0 feeds the workday tab and any other value feeds the weekend tab,
                    // together with the view model's uiMaxTimePeriod.
                    if (data.dateType == 0) {
                        workDayList = data.timeRangeBeans as ArrayList<TimeRangeBean>
                        workDayFragment?.setData(data.timeRangeBeans, mCurrentVM.uiMaxTimePeriod)
                    } else {
                        weekendList = data.timeRangeBeans as ArrayList<TimeRangeBean>
                        weekendFragment.setTimeRangeList(data.timeRangeBeans, mCurrentVM.uiMaxTimePeriod)
                    }
                }

                //------------公共---------------------
                "stopWaiting" -> {
                    // Hides the waiting dialog opened by "startWaiting".
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog()
                }

                "action_show_device_type" -> {
                    // For example, a type of 0 hides the workday/weekend tab strip, and the
                    // content frame stays as it is.
                    mDeviceType = it.msg as Int
                    if (mDeviceType == 0) {
                        miModeOutsideTimeRange?.visibility = View.GONE
                    } else {
                        miModeOutsideTimeRange?.visibility = View.VISIBLE
                    }
                }
                "showToast" -> {
                    // Shows the message text as a short toast.
                    ToastUtils.showShort(it.msg.toString())
                }
            }
        })
    }

    /**
     * Starts false. The external control echo sets it to true, and nothing in this class resets
     * it.
     */
    private var manualSwitch =
        false////避免后台的查询回调强制赋值给开关，需要标记一下是否已经手动操作过

    /**
     * Handles user toggles only. Programmatic updates use setCheckedNoEvent, so they never reach
     * this listener.
     */
    private val mOnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (LocalUserManager.isSimpleUser()) {
                // Flips the switch back to its previous state and shows a toast instead of saving.
                buttonView.isChecked = !isChecked
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@OnCheckedChangeListener
            }

            // Turning on needs confirmation. Turning off is saved straight away.
            if(isChecked) {
                MessageDialog.Builder(this)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.外部控制模式开启提示))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // isChecked is always true in this branch, so the save below always
                            // sends "1". It first reveals the sections and requests the priority
                            // list and time ranges.
                            initOutsideControlView(isChecked)
                            mCurrentVM.getPointList(
                                this@WorkModeOutControlActivity,
                                this@WorkModeOutControlActivity,
                                mDeviceId.toString(),
                                "powerControlPriority"
                            )
                            //再查询时段配置管理
                            mCurrentVM.getOutControlTimeRange(
                                this@WorkModeOutControlActivity,
                                this@WorkModeOutControlActivity,
                                mDeviceId.toString(),
                            )
                            mCurrentVM?.savePointValue(
                                this@WorkModeOutControlActivity,
                                this@WorkModeOutControlActivity,
                                mDeviceId.toString(),
                                "externalControl",
                                if (isChecked) "1" else "0"
                            )
                        }

                        // Cancel puts the switch back to off without firing this listener again,
                        // so nothing is saved.
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            //如果取消、那么还原开关显示
                            sbDeviceWorkOutside?.setCheckedNoEvent(false)
                        }
                    })
                    .show()
            }else {
                // Turning off hides the sections at once and saves "0".
                initOutsideControlView(isChecked)
                mCurrentVM?.savePointValue(
                    this,
                    this,
                    mDeviceId.toString(),
                    "externalControl",
                    if (isChecked) "1" else "0"
                )
            }

        }

    /**
     * 初始化外部控制 整体的可见状态
     */
    private fun initOutsideControlView(open: Boolean) {
        // The three sections always share one visibility state.
        if (open) {
            clModeOutsidePowerPrimary?.visibility = View.VISIBLE
            clModeOutsideMode?.visibility = View.VISIBLE
            clModeOutsideTimeRangeContainer?.visibility = View.VISIBLE
        } else {
            clModeOutsidePowerPrimary?.visibility = View.GONE
            clModeOutsideMode?.visibility = View.GONE
            clModeOutsideTimeRangeContainer?.visibility = View.GONE
        }
    }

    /**
     * 如果是0  则是蓄电池 否则都是电网
     */
    private fun showPowerProirityView(isCell: Boolean) {
        // Only the sub-row for the chosen priority is visible: grid shows the mode block, battery
        // shows the battery power row.
        if (isCell) {
            clModeOutsideModeGrid?.visibility = View.GONE
            clModeOutsideModeCell?.visibility = View.VISIBLE
        } else {
            clModeOutsideModeGrid?.visibility = View.VISIBLE
            clModeOutsideModeCell?.visibility = View.GONE
        }

        // Also selects the matching card and fetches that branch's data.
        selectPowerPriority(isCell)
    }

    /**
     * 选择功率收调控优先级策略
     */
    private fun selectPowerPriority(isCell: Boolean) {

        // Card and title are selected in pairs, so exactly one of the two cards looks selected.
        if (isCell) {
            clModeOutsideCell.isSelected = true
            tvModeOutsideCellTitle.isSelected = true
            clModeOutsideGrid.isSelected = false
            tvModeOutsideGridTitle.isSelected = false
        } else {
            clModeOutsideGrid.isSelected = true
            tvModeOutsideGridTitle.isSelected = true
            clModeOutsideCell.isSelected = false
            tvModeOutsideCellTitle.isSelected = false
        }

        // Battery loads its power value directly. Grid loads the mode list first, and the observer
        // then loads the mode value.
        if (isCell) {
            //蓄电池优先
            mCurrentVM?.getPointValue(
                this,
                this,
                mDeviceId.toString(),
                "batteryPowerSet",
            )
        } else {
            //电网优先
            mCurrentVM?.getPointList(
                this,
                this,
                mDeviceId.toString(),
                "activePowerMode"
            )
        }

    }

    /**
     * 蓄电池功率设置dialog
     */
    private fun showBatteryPowerDialog() {
        // Nothing to edit until the batteryPowerSet echo has arrived.
        if (mBatteryPowerValue == null) return

        // A unit such as "W" becomes "(W)" and is added to the dialog title.
        var unit = ""
        if (mBatteryPowerValue?.unit != null) {
            unit = "(" + mBatteryPowerValue?.unit + ")"
        }

        // The raw range text is shown as the note under the input.
        var notice = ""
        if (mBatteryPowerValue?.range != null) {
            notice += mBatteryPowerValue?.range
        }

        //输入类型  保留几位小数就是几位小数，超过时则有这么长输入几位
        val decimal = if ((mBatteryPowerValue?.range.toString().split("-").toTypedArray())[(mBatteryPowerValue?.range.toString()
                .split("-")
                .toTypedArray()).size - 1].contains(".")
        ) {
            (mBatteryPowerValue?.range.toString().split("-")
                .toTypedArray())[(mBatteryPowerValue?.range.toString()
                .split("-").toTypedArray()).size - 1].indexOf(".")
                .let { (mBatteryPowerValue?.range.toString().split("-")
                    .toTypedArray())[(mBatteryPowerValue?.range.toString().split("-")
                    .toTypedArray()).size - 1].length - it - 1 }
        } else {
            0
        }


        // decimal, passed to setMaxDecimal, counts the digits after the dot in the last
        // "-"-separated part of range. For "0-100.55", the last part is "100.55", the dot is at
        // index 3, and 6-3-1 gives 2. A null range becomes the string "null", which has no dot, so
        // the result is 0.
        InputWithNoteDialog.Builder(this)
            .setTitle((mBatteryPowerValue?.remark ?: "") + unit)
            .setContent(tvModeOutsideModeCellValue?.text)
            .setMaxDecimal(decimal)
            .setNoteText(notice)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
            .setAutoDismiss(false)
            .setListener(object : InputWithNoteDialog.OnListener {
                // Auto-dismiss is off, so every early return below keeps the dialog open for
                // another try. Only a successful save dismisses it.
                override fun onConfirm(dialog: BaseDialog?, cont: String) {

                    // Shadows the parameter so the text can be reformatted before saving.
                    var cont=cont
                    // Empty input is rejected before any parsing.
                    if (TextUtils.isEmpty(cont)) {
                        ToastUtils.showShort(getString(R.string.公共_不可空))
                        return
                    }

                    // Parsing, bounds and formatting are applied only when a range exists. With a
                    // null range, the raw text is saved after the comma swap.
                    if (mBatteryPowerValue?.range != null) {
                        // Splitting on "-" also splits at minus signs, so the number of parts
                        // tells where the negative bounds are.
                        val mTipList = mBatteryPowerValue?.range!!.split("-").toTypedArray()
                        val mMin: Double?
                        val mMax: Double?

                        //如果输入的不是数字
                        var value1 = 0.0
                        try {
                            // If parsing throws, the dialog shows a "numbers only" toast and stays
                            // open.
                            value1 = NumberUtil.parseDouble(cont)
                        } catch (e: Exception) {
                            ToastUtils.showShort(getString(R.string.设置_只能输入数字))
                            return
                        }

                        // Any other part count, such as 1 for a range with no "-", skips the
                        // bounds check.
                        when (mTipList.size) {
                            // "0-100" gives ["0","100"], so the input must lie between 0 and 100
                            // inclusive.
                            2 -> {
                                mMin = NumberUtil.parseDouble(mTipList[0])
                                mMax = NumberUtil.parseDouble(mTipList[1])
                                if (value1 < mMin || value1 > mMax) {
                                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                    return
                                }
                            }
                            // "-50-100" gives ["","50","100"], so min is -50 and max is 100.
                            // Without a leading "-", the first part is the min and the last part,
                            // negated, is the max.
                            3 -> {
                                if (mBatteryPowerValue?.range!!.startsWith("-")) {
                                    mMin = -1 * NumberUtil.parseDouble(mTipList[1])
                                    mMax = NumberUtil.parseDouble(mTipList[2])
                                    if (value1 < mMin || value1 > mMax) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }

                                } else {
                                    mMin = NumberUtil.parseDouble(mTipList[0])
                                    mMax = -1 * NumberUtil.parseDouble(mTipList[2])
                                    if (value1 < mMin || value1 > mMax) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }

                                }
                            }
                            // "-100--10" gives ["","100","","10"], so min is -100 and max is -10.
                            4 -> {
                                mMin = -1 * NumberUtil.parseDouble(mTipList[1])
                                mMax = -1 * NumberUtil.parseDouble(mTipList[3])
                                if (value1 < mMin || value1 > mMax) {
                                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                    return
                                }
                            }
                        }

                        //保留几位小数的输入类型 如果输入为空 和其他类型 则不限制 保存时在限制小数位
                       val decimalOrigin = if (mTipList[mTipList.size - 1].contains(".")
                        ) {
                           // Digits after the dot in the last range part, using the same rule as
                           // decimal above.
                           mTipList[mTipList.size - 1].indexOf(".")
                                .let { mTipList[mTipList.size - 1].length - it - 1 }
                        } else {
                            0
                        }

                        // Rejects input such as ".5" or "5." even though it parsed.
                        if (cont.startsWith(".") || cont.endsWith(".")) {
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }

                        // Rounds to the range's precision. For example, 12 with a range of
                        // "0-100.5" becomes "12.0". Locale.ENGLISH keeps a dot as the separator.
                        cont = java.lang.String.format(Locale.ENGLISH, "%." + decimalOrigin + "f", value1) + ""

                        //最后一步 保存小数位数
                    }

                    // Matters mainly for unformatted input when range is null. For example, "1,5"
                    // is saved as "1.5".
                    cont = cont.replace(",", ".")
                    // The label is updated before the save is sent and does not wait for its
                    // result.
                    tvModeOutsideModeCellValue?.text = cont
                    (mCurrentVM as WorkModeVm).savePointValue(
                        this@WorkModeOutControlActivity,
                        this@WorkModeOutControlActivity,
                        mDeviceId.toString(),
                        "batteryPowerSet", cont
                    )

                    // Closed only after a successful save, since auto-dismiss is off.
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()

    }

    /**
     * 9、按网运行、有功功率发放模式dialog
     */
    private fun showGridPowerDialog() {
        // The menu is built from the mode list loaded by the grid-priority branch.
        if((mCurrentVM as WorkModeVm).activePowerModePointList == null) return

        // Names are kept in list order, so the menu position indexes activePowerModePointList
        // directly.
        val list: ArrayList<String> = ArrayList()
        for (it in (mCurrentVM as WorkModeVm).activePowerModePointList) {
            list.add(it.name)
        }

        MenuDialog.Builder(this)
            .setAutoDismiss(false)
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // Clears the old number, since the new mode's value is fetched separately.
                    tvModeOutsideModeGridValue?.text = ""
                    //获得当前d对象
                    val pointBean = (mCurrentVM as WorkModeVm).activePowerModePointList[position]

                    (mCurrentVM as WorkModeVm).savePointValue(
                        this@WorkModeOutControlActivity,
                        this@WorkModeOutControlActivity,
                        mDeviceId.toString(),
                        "activePowerMode",
                        pointBean.code.toString()
                    )

                    // Code "0" has no value row. The label is updated, the menu closes, and no
                    // value is fetched.
                    if (pointBean.code.toString() == "0") {
                        clModeOutsideModeGridValue?.visibility = View.GONE
                        tvModeOutsideModeGridMode?.text = data
                        dialog?.dismiss()
                        return
                    }

                    // Codes other than "0" show the value row. Only "1" and "2" fetch a value into
                    // it.
                    clModeOutsideModeGridValue?.visibility = View.VISIBLE

                    if (pointBean.code.toString() == "1") {
                        (mCurrentVM as WorkModeVm).getPointValue(
                            this@WorkModeOutControlActivity,
                            this@WorkModeOutControlActivity,
                            mDeviceId.toString(),
                            "activePowerValue",
                        )
                    } else if (pointBean.code.toString() == "2") {
                        (mCurrentVM as WorkModeVm).getPointValue(
                            this@WorkModeOutControlActivity,
                            this@WorkModeOutControlActivity,
                            mDeviceId.toString(),
                            "activePowerPercent",
                        )
                    }

                    // Recorded so that showActivePowerDialog saves to the key for this mode.
                    mCurrentActivityPowerMode = pointBean.code.toString()
                    tvModeOutsideModeGridMode?.text = data

                    // The menu closes only after a selection is handled, because auto-dismiss is
                    // off.
                    dialog?.dismiss()
                }

                // Cancel just closes the menu without changing anything.
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     *  按网运行、有功功率百分比或有功功率值dialog
     */
    private fun showActivePowerDialog() {
        // Works like showBatteryPowerDialog, but the value is saved to a key chosen by the current
        // mode.
        if (mActivePowerValue == null) return
        var unit = ""
        if (mActivePowerValue?.unit != null) {
            unit = "(" + mActivePowerValue?.unit + ")"
        }
        var notice = ""
        if (mActivePowerValue?.range != null) {
            notice += mActivePowerValue?.range
        }

        //输入类型  保留几位小数就是几位小数，超过时则有这么长输入几位
        val decimal =
            if ((mActivePowerValue?.range.toString().split("-").toTypedArray())[(mActivePowerValue?.range.toString()
                    .split("-").toTypedArray()).size - 1].contains(".")
            ) {
                (mActivePowerValue?.range.toString().split("-")
                    .toTypedArray())[(mActivePowerValue?.range.toString().split("-")
                    .toTypedArray()).size - 1].indexOf(".")
                    .let { (mActivePowerValue?.range.toString().split("-")
                        .toTypedArray())[(mActivePowerValue?.range.toString().split("-")
                        .toTypedArray()).size - 1].length - it - 1 }
            } else {
                0
            }


        InputWithNoteDialog.Builder(this)
            .setTitle((mActivePowerValue?.remark ?: "") + unit)
            .setContent(tvModeOutsideModeGridValue?.text)
            .setMaxDecimal(decimal)
            .setNoteText(notice)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
            .setAutoDismiss(false)
            .setListener(object : InputWithNoteDialog.OnListener {
                // Same validation as the battery dialog: reject empty input, then check the
                // number, the bounds and the dot position, then round to the range's precision.
                override fun onConfirm(dialog: BaseDialog?, cont: String) {
                    var cont = cont

                    if (TextUtils.isEmpty(cont)) {
                        ToastUtils.showShort(getString(R.string.公共_不可空))
                        return
                    }

                    if (mActivePowerValue?.range != null) {
                        // For example, "0-100" gives two parts and "-100--10" gives four. The part
                        // count picks the bounds rule below.
                        val mTipList = mActivePowerValue?.range!!.split("-").toTypedArray()
                        val mMin: Double?
                        val mMax: Double?

                        //如果输入的不是数字
                        var onlyNum = 0.0
                        try {
                            // If parsing throws, a toast is shown and the dialog stays open for
                            // correction.
                            onlyNum = NumberUtil.parseDouble(cont)
                        } catch (e: Exception) {
                            ToastUtils.showShort(getString(R.string.设置_只能输入数字))
                            return
                        }

                        // A part count other than 2, 3 or 4 skips the bounds check.
                        when (mTipList.size) {
                            2 -> {
                                mMin = NumberUtil.parseDouble(mTipList[0])
                                mMax = NumberUtil.parseDouble(mTipList[1])
                                if (onlyNum < mMin || onlyNum > mMax) {
                                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                    return
                                }
                            }
                            // Three parts mean exactly one bound is negative, and the leading "-"
                            // tells which one.
                            3 -> {
                                if (mActivePowerValue?.range!!.startsWith("-")) {
                                    mMin = -1 * NumberUtil.parseDouble(mTipList[1])
                                    mMax = NumberUtil.parseDouble(mTipList[2])
                                    if (onlyNum < mMin || onlyNum > mMax) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                } else {
                                    mMin = NumberUtil.parseDouble(mTipList[0])
                                    mMax = -1 * NumberUtil.parseDouble(mTipList[2])
                                    if (onlyNum < mMin || onlyNum > mMax) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                            }
                            // Four parts mean both bounds are negative. For example, "-100--10"
                            // gives min -100 and max -10.
                            4 -> {
                                mMin = -1 * NumberUtil.parseDouble(mTipList[1])
                                mMax = -1 * NumberUtil.parseDouble(mTipList[3])
                                if (onlyNum < mMin || onlyNum > mMax) {
                                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                    return
                                }
                            }
                        }

                        //保留几位小数的输入类型 如果输入为空 和其他类型 则不限制 保存时在限制小数位
                        val decimalOrigin =
                            if (mTipList[mTipList.size - 1].contains(".")
                            ) {
                                mTipList[mTipList.size - 1].indexOf(".")
                                    .let { mTipList[mTipList.size - 1].length - it - 1 }
                            } else {
                                0
                            }
                        // Rejects a leading or trailing dot before formatting.
                        if (cont.startsWith(".") || cont.endsWith(".")) {
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }

                        // For example, 55.678 with a range of "0-100.5" becomes "55.7".
                        cont = java.lang.String.format(
                            Locale.ENGLISH,
                            "%." + decimalOrigin + "f",
                            onlyNum
                        ) + ""

                        //最后一步 保存小数位数
                    }

                    // Turns any comma decimal separator in raw input into a dot.
                    cont = cont.replace(",", ".")

                    // After the label update, the value goes to activePowerValue when the mode is
                    // "1", and to activePowerPercent for "2", null or any other code.
                    tvModeOutsideModeGridValue?.text = cont

                    //当前的状态
                    if (TextUtils.equals(mCurrentActivityPowerMode, "1")) {
                        (mCurrentVM as WorkModeVm)?.savePointValue(
                            this@WorkModeOutControlActivity,
                            this@WorkModeOutControlActivity,
                            mDeviceId.toString(),
                            "activePowerValue",
                            cont
                        )
                    } else {
                        (mCurrentVM as WorkModeVm)?.savePointValue(
                            this@WorkModeOutControlActivity,
                            this@WorkModeOutControlActivity,
                            mDeviceId.toString(),
                            "activePowerPercent",
                            cont
                        )
                    }

                    // Dismissed only after the save has been issued.
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     * 放弃数据dialog
     */
    fun showDataChangeDialog() {
        // Confirm finishes the activity and drops unsaved edits in both tabs. Cancel only closes
        // the prompt.
        MessageDialog.Builder(this)
            .setTitle(resources.getString(R.string.公共_温馨提示))
            .setMessage(R.string.工作模式_是否放弃编辑的时段)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }


    /**
     * 切换fragment页显示
     */
    private fun switchPages(index: Int) {
        // reset all to unSelected
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment except the target is hidden. Fragments that were never added are skipped.
        for (i in mFragments.indices) {
            if (i != index) {
                val fragment = mFragments[i]
                if (fragment.isAdded) {
                    transaction.hide(fragment)
                }
            }
        }


        // The first visit to a tab adds its fragment into rl_container_outside_inner. Later visits
        // just show it. For example, the first switchPages(1) hides the workday fragment and adds
        // the weekend one.
        val fragment = mFragments[index]
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.rl_container_outside_inner, fragment)
        }

        // Committed with commitAllowingStateLoss, so a switch made after state is saved is still
        // applied instead of throwing.
        transaction.commitAllowingStateLoss()
    }


    /**
     * True when either tab has unsaved edits. A save clears only the flag of the tab it submitted.
     */
    fun isChange(): Boolean {
        return workDayFragment.getIsChange() || weekendFragment.getIsChange()
    }

    /**
     * Uses the same unsaved-edit check as the title bar's back arrow. The activity finishes
     * directly only when neither fragment reports changes.
     */
    override fun onBackPressed() {
        if(isChange()) {
            showDataChangeDialog()
        }else {
            finish()
        }
    }
}
