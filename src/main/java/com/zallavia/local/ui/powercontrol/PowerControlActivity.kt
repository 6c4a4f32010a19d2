/*
 * Shows and edits one power-control configuration held in PowerControlVm.info, a LiveData of
 * ControlInfo. initData hides rows according to the role, observes the VM's action and info
 * streams, then has the VM initialise and request data. Each emitted ControlInfo is copied into
 * the views by dealControlInfo. Switches, menus, the device picker and numeric input dialogs write
 * their accepted values straight into the current ControlInfo object and set the matching text by
 * hand, because such edits emit no new LiveData value. The right toolbar button checks the
 * reference device and the two active-power limits, asks for confirmation and then calls saveInfo.
 */
package com.zallavia.local.ui.powercontrol

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.powercontrol.bean.ControlInfo
import com.zallavia.local.ui.powercontrol.bean.ControlInfoType
import com.zallavia.local.ui.powercontrol.bean.OperationType
import com.zallavia.local.ui.powercontrol.module.PowerControlVm
import com.zallavia.local.ui.powercontrol.module.TYPE_METERID
import com.zallavia.local.ui.powercontrol.module.TYPE_METERID_STANDBY
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.util.ClickUtil

/**
 * Registered with the router under RouteMrg.LOCAL_POWER_CONTROL. All state lives in mCurrentVM;
 * the activity keeps only view handles and the dialogs it has open.
 */
@Route(path = RouteMrg.LOCAL_POWER_CONTROL)
class PowerControlActivity : LocalVmActivity<PowerControlVm>() {

    /**
     * Reference-device row. Tapping llMeterid opens the device picker with TYPE_METERID, and
     * tvMeterid shows the device name found for info.meterID. Every view field in this class is
     * found lazily on first access, so it must not be read before the layout from getLayoutId is
     * in place. A null from an early lookup would be cached by lazy for the life of the activity.
     */
    val llMeterid by lazy { findViewById<LinearLayout>(R.id.ll_meterid) }
    val tvMeteridTitle by lazy { findViewById<TextView>(R.id.tv_meterid_title) }
    val tvMeterid by lazy { findViewById<TextView>(R.id.tv_meterid) }

    /**
     * Standby reference device. Its picker writes info.sysmeterID through TYPE_METERID_STANDBY.
     * For user roles both the row and its line view are set to GONE in refreshUIByRole.
     */
    val lineMeteridStandby by lazy { findViewById<View>(R.id.line_meterid_standby) }
    val llMeteridStandby by lazy { findViewById<LinearLayout>(R.id.ll_meterid_standby) }
    val tvMeteridStandby by lazy { findViewById<TextView>(R.id.tv_meterid_standby) }
    /**
     * Control step row, edited through the input dialog. dealInputInfo accepts only values from 20
     * to 100 inclusive before it stores control_step.
     */
    val lineControlStep by lazy { findViewById<View>(R.id.line_control_step) }
    val llControlStep by lazy { findViewById<LinearLayout>(R.id.ll_control_step) }
    val tvControlStepTitle by lazy { findViewById<TextView>(R.id.tv_control_step_title) }
    val tvControlStep by lazy { findViewById<TextView>(R.id.tv_control_step) }

    /**
     * Control timeout row. Accepted range is 5 to 60 inclusive, stored in over_time as the text
     * the user typed.
     */
    val lineOverTime by lazy { findViewById<View>(R.id.line_over_time) }
    val llOverTime by lazy { findViewById<LinearLayout>(R.id.ll_over_time) }
    val tvOverTimeTitle by lazy { findViewById<TextView>(R.id.tv_over_time_title) }
    val tvOverTime by lazy { findViewById<TextView>(R.id.tv_over_time) }


    /**
     * Timeout restart interval row. Accepted range is 0 to 60 inclusive, so 0 is a valid entry,
     * stored in timeout_wait_time.
     */
    val lineTimeoutWaitTime by lazy { findViewById<View>(R.id.line_timeout_wait_time) }
    val llTimeoutWaitTime by lazy { findViewById<LinearLayout>(R.id.ll_timeout_wait_time) }
    val tvTimeoutWaitTimeTitle by lazy { findViewById<TextView>(R.id.tv_timeout_wait_time_title) }
    val tvTimeoutWaitTime by lazy { findViewById<TextView>(R.id.tv_timeout_wait_time) }

    /**
     * Power control value row, limited to -9999.9..9999.9 and stored in dst_val. For user roles
     * refreshUIByRole hides lineDstVal, but llDstVal itself is left visible.
     */
    val lineDstVal by lazy { findViewById<View>(R.id.line_dst_val) }
    val llDstVal by lazy { findViewById<LinearLayout>(R.id.ll_dst_val) }
    val tvDstValTitle by lazy { findViewById<TextView>(R.id.tv_dst_val_title) }
    val tvDstVal by lazy { findViewById<TextView>(R.id.tv_dst_val) }

    /**
     * Meter power symbol row. It is chosen from a two-item menu and stored in meter_power_symbol
     * as -1 or 1, and tvMeterPowerSymbol shows the label for that code.
     */
    val lineMeterPowerSymbol by lazy { findViewById<View>(R.id.line_meter_power_symbol) }
    val llMeterPowerSymbol by lazy { findViewById<LinearLayout>(R.id.ll_meter_power_symbol) }
    val tvMeterPowerSymbolTitle by lazy { findViewById<TextView>(R.id.tv_meter_power_symbol_title) }
    val tvMeterPowerSymbol by lazy { findViewById<TextView>(R.id.tv_meter_power_symbol) }

    /**
     * Reverse-flow group. The two switches write 1 or 0 into reverse_flow_open and
     * reverse_flow_piror. The four numeric rows are enabled or disabled by refreshFlowJudgment,
     * which also shows or hides their iv…More icons. The reactive rows and the priority row are
     * hidden for every role in refreshUIByRole.
     */
    val llReverseFlowOpen by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_open) }
    val swbReverseFlowOpen by lazy { findViewById<SwitchButton>(R.id.swb_reverse_flow_open) }
    val lineReverseFlowPiror by lazy { findViewById<View>(R.id.line_reverse_flow_piror) }
    val llReverseFlowPiror by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_piror) }
    val swbReverseFlowPiror by lazy { findViewById<SwitchButton>(R.id.swb_reverse_flow_piror) }
    val lineReturnErrorJudgmentCondition by lazy { findViewById<View>(R.id.line_return_error_judgment_condition) }
    val llReturnErrorJudgmentCondition by lazy { findViewById<LinearLayout>(R.id.ll_return_error_judgment_condition) }
    val tvReturnErrorJudgmentConditionTitle by lazy { findViewById<TextView>(R.id.tv_return_error_judgment_condition_title) }
    val tvReturnErrorJudgmentCondition by lazy { findViewById<TextView>(R.id.tv_return_error_judgment_condition) }
    val lineReverseFlowMaxPowerActive by lazy { findViewById<View>(R.id.line_reverse_flow_max_power_active) }
    val llReverseFlowMaxPowerActive by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_max_power_active) }
    val tvReverseFlowMaxPowerActiveTitle by lazy { findViewById<TextView>(R.id.tv_reverse_flow_max_power_active_title) }
    val tvReverseFlowMaxPowerActive by lazy { findViewById<TextView>(R.id.tv_reverse_flow_max_power_active) }
    val ivReverseFlowMaxPowerActiveMore by lazy { findViewById<ImageView>(R.id.iv_reverse_flow_max_power_active_more) }
    val lineReverseFlowRangeActive by lazy { findViewById<View>(R.id.line_reverse_flow_range_active) }
    val llReverseFlowRangeActive by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_range_active) }
    val tvReverseFlowRangeActiveTitle by lazy { findViewById<TextView>(R.id.tv_reverse_flow_range_active_title) }
    val tvReverseFlowRangeActive by lazy { findViewById<TextView>(R.id.tv_reverse_flow_range_active) }
    val ivReverseFlowRangeActiveMore by lazy { findViewById<ImageView>(R.id.iv_reverse_flow_range_active_more) }
    val lineReverseFlowMaxPowerReactive by lazy { findViewById<View>(R.id.line_reverse_flow_max_power_reactive) }
    val llReverseFlowMaxPowerReactive by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_max_power_reactive) }
    val tvReverseFlowMaxPowerReactiveTitle by lazy { findViewById<TextView>(R.id.tv_reverse_flow_max_power_reactive_title) }
    val tvReverseFlowMaxPowerReactive by lazy { findViewById<TextView>(R.id.tv_reverse_flow_max_power_reactive) }
    val ivReverseFlowMaxPowerReactiveMore by lazy { findViewById<ImageView>(R.id.iv_reverse_flow_max_power_reactive_more) }
    val lineReverseFlowRangeReactive by lazy { findViewById<View>(R.id.line_reverse_flow_range_reactive) }
    val llReverseFlowRangeReactive by lazy { findViewById<LinearLayout>(R.id.ll_reverse_flow_range_reactive) }
    val tvReverseFlowRangeReactiveTitle by lazy { findViewById<TextView>(R.id.tv_reverse_flow_range_reactive_title) }
    val tvReverseFlowRangeReactive by lazy { findViewById<TextView>(R.id.tv_reverse_flow_range_reactive) }
    val ivReverseFlowRangeReactiveMore by lazy { findViewById<ImageView>(R.id.iv_reverse_flow_range_reactive_more) }

    /**
     * Over-demand group, mirroring the reverse-flow group with the over_demand_* fields of
     * ControlInfo. refreshFlowJudgment drives it with TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION.
     */
    val llOverDemandOpen by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_open) }
    val swbOverDemandOpen by lazy { findViewById<SwitchButton>(R.id.swb_over_demand_open) }
    val lineOverDemandPiror by lazy { findViewById<View>(R.id.line_over_demand_piror) }
    val llOverDemandPiror by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_piror) }
    val swbOverDemandPiror by lazy { findViewById<SwitchButton>(R.id.swb_over_demand_piror) }
    val lineOverReturnErrorJudgmentCondition by lazy { findViewById<View>(R.id.line_over_return_error_judgment_condition) }
    val llOverReturnErrorJudgmentCondition by lazy { findViewById<LinearLayout>(R.id.ll_over_return_error_judgment_condition) }
    val tvOverReturnErrorJudgmentConditionTitle by lazy { findViewById<TextView>(R.id.tv_over_return_error_judgment_condition_title) }
    val tvOverReturnErrorJudgmentCondition by lazy { findViewById<TextView>(R.id.tv_over_return_error_judgment_condition) }
    val lineOverDemandMaxPowerActive by lazy { findViewById<View>(R.id.line_over_demand_max_power_active) }
    val llOverDemandMaxPowerActive by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_max_power_active) }
    val tvOverDemandMaxPowerActiveTitle by lazy { findViewById<TextView>(R.id.tv_over_demand_max_power_active_title) }
    val tvOverDemandMaxPowerActive by lazy { findViewById<TextView>(R.id.tv_over_demand_max_power_active) }
    val ivOverDemandMaxPowerActiveMore by lazy { findViewById<ImageView>(R.id.iv_over_demand_max_power_active_more) }
    val lineOverDemandRangeActive by lazy { findViewById<View>(R.id.line_over_demand_range_active) }
    val llOverDemandRangeActive by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_range_active) }
    val tvOverDemandRangeActiveTitle by lazy { findViewById<TextView>(R.id.tv_over_demand_range_active_title) }
    val tvOverDemandRangeActive by lazy { findViewById<TextView>(R.id.tv_over_demand_range_active) }
    val ivOverDemandRangeActiveMore by lazy { findViewById<ImageView>(R.id.iv_over_demand_range_active_more) }
    val lineOverDemandMaxPowerReactive by lazy { findViewById<View>(R.id.line_over_demand_max_power_reactive) }
    val llOverDemandMaxPowerReactive by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_max_power_reactive) }
    val tvOverDemandMaxPowerReactiveTitle by lazy { findViewById<TextView>(R.id.tv_over_demand_max_power_reactive_title) }
    val tvOverDemandMaxPowerReactive by lazy { findViewById<TextView>(R.id.tv_over_demand_max_power_reactive) }
    val ivOverDemandMaxPowerReactiveMore by lazy { findViewById<ImageView>(R.id.iv_over_demand_max_power_reactive_more) }
    val lineOverDemandRangeReactive by lazy { findViewById<View>(R.id.line_over_demand_range_reactive) }
    val llOverDemandRangeReactive by lazy { findViewById<LinearLayout>(R.id.ll_over_demand_range_reactive) }
    val tvOverDemandRangeReactiveTitle by lazy { findViewById<TextView>(R.id.tv_over_demand_range_reactive_title) }
    val tvOverDemandRangeReactive by lazy { findViewById<TextView>(R.id.tv_over_demand_range_reactive) }
    val ivOverDemandRangeReactiveMore by lazy { findViewById<ImageView>(R.id.iv_over_demand_range_reactive_more) }

    /**
     * Handles of the currently built dialogs. Each show method returns early while its stored
     * dialog is showing, which stops repeated taps from stacking copies. Otherwise it builds a
     * fresh dialog and replaces the handle. dealInputInfo uses inputDialog to dismiss the dialog
     * once a value is accepted.
     */
    var meterIdDialig: BaseDialog? = null
    var inputDialog: BaseDialog? = null
    var meterPowerSymbolDialog: BaseDialog? = null
    var judgmentConditionDialog: BaseDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_power_control
    }

    /**
     * Configures the static parts of the screen: switch colours, titles with units, explanation
     * taps on titles, switch listeners, and the debounced row clicks that open dialogs. None of
     * this reads info, so it does not depend on data having arrived.
     */
    override fun initView() {
        // setColor receives two colours from resources; the same pair is used for all four
        // switches so they look alike.
        swbReverseFlowOpen?.setColor(ContextCompat.getColor(getContext(), R.color.kh_primary_color_blue_40a4d6), ContextCompat.getColor(getContext(), R.color.common_line_color))
        swbReverseFlowPiror?.setColor(ContextCompat.getColor(getContext(), R.color.kh_primary_color_blue_40a4d6), ContextCompat.getColor(getContext(), R.color.common_line_color))
        swbOverDemandOpen?.setColor(ContextCompat.getColor(getContext(), R.color.kh_primary_color_blue_40a4d6), ContextCompat.getColor(getContext(), R.color.common_line_color))
        swbOverDemandPiror?.setColor(ContextCompat.getColor(getContext(), R.color.kh_primary_color_blue_40a4d6), ContextCompat.getColor(getContext(), R.color.common_line_color))
        // Each title gets a unit suffix appended. Because the row click handlers pass the title
        // text as the input dialog's title, the unit also appears in the dialog.
        tvControlStepTitle?.text = getString(R.string.控制步长) + "(%)"
        tvOverTimeTitle?.text = getString(R.string.控制超时时间) + "(s)"
        tvTimeoutWaitTimeTitle?.text = getString(R.string.超时重启间隔时间) + "(s)"
        tvDstValTitle?.text = getString(R.string.功率控制值) + "(kW)"
        tvReverseFlowMaxPowerActiveTitle?.text = getString(R.string.最大逆流功率) + "(kW)"
        tvReverseFlowRangeActiveTitle?.text = getString(R.string.调节精度) + "(%)"
        tvReverseFlowMaxPowerReactiveTitle?.text = getString(R.string.最大无功功率) + "(kVar)"
        tvReverseFlowRangeReactiveTitle?.text = getString(R.string.调节精度) + "(%)"
        tvOverDemandMaxPowerActiveTitle?.text = getString(R.string.最大超需功率) + "(kW)"
        tvOverDemandRangeActiveTitle?.text = getString(R.string.调节精度) + "(%)"
        tvOverDemandMaxPowerReactiveTitle?.text = getString(R.string.最大无功功率) + "(kVar)"
        tvOverDemandRangeReactiveTitle?.text = getString(R.string.调节精度) + "(%)"

        // Tapping a title shows its explanation text in a tip dialog through
        // initNounInterpretation. This listener is on the title view, separate from the debounced
        // row click.
        tvMeteridTitle?.run {
            initNounInterpretation(this, getString(R.string.参考设备_名称解释))
        }
        tvControlStepTitle?.run {
            initNounInterpretation(this, getString(R.string.控制步长_名称解释))
        }
        tvOverTimeTitle?.run {
            initNounInterpretation(this, getString(R.string.控制超时时间_名称解释))
        }
        tvTimeoutWaitTimeTitle?.run {
            initNounInterpretation(this, getString(R.string.超时重启时间_名称解释))
        }
        tvDstValTitle?.run {
            initNounInterpretation(this, getString(R.string.功率控制值_名称解释))
        }
        tvMeterPowerSymbolTitle?.run {
            initNounInterpretation(this, getString(R.string.电表功率符号含义_名称解释))
        }
        tvReturnErrorJudgmentConditionTitle?.run {
            initNounInterpretation(this, getString(R.string.回差判断条件_名称解释))
        }
        tvReverseFlowMaxPowerActiveTitle?.run {
            initNounInterpretation(this, getString(R.string.防逆流最大有功功率_名称解释))
        }
        tvReverseFlowRangeActiveTitle?.run {
            initNounInterpretation(this, getString(R.string.防逆流调节精度_名称解释))
        }
        tvOverReturnErrorJudgmentConditionTitle?.run {
            initNounInterpretation(this, getString(R.string.回差判断条件_名称解释))
        }
        tvOverDemandMaxPowerActiveTitle?.run {
            initNounInterpretation(this, getString(R.string.防超需最大有功功率_名称解释))
        }
        tvOverDemandRangeActiveTitle?.run {
            initNounInterpretation(this, getString(R.string.防超需调节精度_名称解释))
        }

        // 防逆流开关按钮点击事件
        swbReverseFlowOpen?.setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            // The switch writes 1 for checked and 0 for unchecked into the current ControlInfo. If
            // info has no value yet, the change is dropped by the safe call. The stored value goes
            // to the device only when saveInfo runs.
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                if (checked) {
                    mCurrentVM.info.value?.reverse_flow_open = 1
                } else {
                    mCurrentVM.info.value?.reverse_flow_open = 0
                }
            }
        })
        swbReverseFlowPiror?.setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                if (checked) {
                    mCurrentVM.info.value?.reverse_flow_piror = 1
                } else {
                    mCurrentVM.info.value?.reverse_flow_piror = 0
                }
            }
        })

        swbOverDemandOpen?.setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                if (checked) {
                    mCurrentVM.info.value?.over_demand_open = 1
                } else {
                    mCurrentVM.info.value?.over_demand_open = 0
                }
            }
        })
        swbOverDemandPiror?.setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                if (checked) {
                    mCurrentVM.info.value?.over_demand_piror = 1
                } else {
                    mCurrentVM.info.value?.over_demand_piror = 0
                }
            }
        })

        // The picker needs the device list that comes with info. An empty or missing list gives a
        // toast instead of an empty menu.
        ClickUtil.applySingleDebouncing(llMeterid) {
           val meterList = mCurrentVM.info.value?.list
            if(meterList.isNullOrEmpty()){
                toast(R.string.内容为空)
                return@applySingleDebouncing
            }
            // TYPE_METERID tells showMeterId to write the picked id into meterID rather than
            // sysmeterID.
            showMeterId(meterList, TYPE_METERID)
        }
        ClickUtil.applySingleDebouncing(llMeteridStandby) {
            val meterList = mCurrentVM.info.value?.list
            if(meterList.isNullOrEmpty()){
                toast(R.string.内容为空)
                return@applySingleDebouncing
            }
            showMeterId(meterList, TYPE_METERID_STANDBY)
        }
        // 控制步长
        ClickUtil.applySingleDebouncing(llControlStep) {
            val title = tvControlStepTitle?.text?.toString() ?: ""
            val content = tvControlStep?.text?.toString() ?: ""
            // The input type allows a sign and a decimal point. The actual accepted range is
            // enforced afterwards in dealInputInfo and PowerControlVm.checkInput, not by the
            // keyboard.
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_CONTROL_STEP)
        }
        // 控制超时时间
        ClickUtil.applySingleDebouncing(llOverTime) {
            val title = tvOverTimeTitle?.text?.toString() ?: ""
            val content = tvOverTime?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_OVER_TIME)
        }
        // 超时重启间隔时间
        ClickUtil.applySingleDebouncing(llTimeoutWaitTime) {
            val title = tvTimeoutWaitTimeTitle?.text?.toString() ?: ""
            val content = tvTimeoutWaitTime?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_TIMEOUT_WAIT_TIME)
        }
        // 功率控制值
        ClickUtil.applySingleDebouncing(llDstVal) {
            val title = tvDstValTitle?.text?.toString() ?: ""
            val content = tvDstVal?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_DST_VAL)
        }
        //电表功率符号
        ClickUtil.applySingleDebouncing(llMeterPowerSymbol) {
            // The power symbol is a fixed two-choice setting, so it uses a menu instead of the
            // numeric input dialog.
            showMeterPowerSymbolDialog()
        }
        // 最大逆流功率
        ClickUtil.applySingleDebouncing(llReverseFlowMaxPowerActive) {
            val title = tvReverseFlowMaxPowerActiveTitle?.text?.toString() ?: ""
            val content = tvReverseFlowMaxPowerActive?.text?.toString() ?: ""
            // Limits typed here are also compared in onRightClick: this value must end up greater
            // than the over-demand maximum active power for saving to proceed.
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_REVERSE_FLOW_MAX_POWER_ACTIVE)
        }
        // 逆流调节精度
        ClickUtil.applySingleDebouncing(llReverseFlowRangeActive) {
            val title = tvReverseFlowRangeActiveTitle?.text?.toString() ?: ""
            val content = tvReverseFlowRangeActive?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_REVERSE_FLOW_RANGE_ACTIVE)
        }
        // 最大超需功率
        ClickUtil.applySingleDebouncing(llOverDemandMaxPowerActive) {
            val title = tvOverDemandMaxPowerActiveTitle?.text?.toString() ?: ""
            val content = tvOverDemandMaxPowerActive?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_OVER_DEMAND_MAX_POWER_ACTIVE)
        }
        //  超需调节精度
        ClickUtil.applySingleDebouncing(llOverDemandRangeActive) {
            val title = tvOverDemandRangeActiveTitle?.text?.toString() ?: ""
            val content = tvOverDemandRangeActive?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_OVER_DEMAND_RANGE_ACTIVE)
        }
        // 最大无功功率
        ClickUtil.applySingleDebouncing(llOverDemandMaxPowerReactive) {
            val title = tvOverDemandMaxPowerReactiveTitle?.text?.toString() ?: ""
            val content = tvOverDemandMaxPowerReactive?.text?.toString() ?: ""
            // The reactive over-demand rows are set GONE for every role in refreshUIByRole, so
            // this handler is wired for a row that is normally hidden.
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_OVER_DEMAND_MAX_POWER_REACTIVE)
        }
        //  超需调节精度
        ClickUtil.applySingleDebouncing(llOverDemandRangeReactive) {
            val title = tvOverDemandRangeReactiveTitle?.text?.toString() ?: ""
            val content = tvOverDemandRangeReactive?.text?.toString() ?: ""
            showInputDialog(title, content, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL, OperationType.TYPE_OVER_DEMAND_RANGE_REACTIVE)
        }
    }

    /**
     * Makes the given title view clickable so it opens a tip dialog with the supplied text and a
     * single confirm button label.
     */
    private fun initNounInterpretation(view: TextView, tip: String) {
         view.setOnClickListener {
            showTipDialog(tip, getString(R.string.弹窗_确定))
        }
    }
    /**
     * 保存控制参数
     */
    override fun onRightClick(view: View) {
        // A reference device is required whenever its row is not GONE. For user roles the row is
        // hidden in refreshUIByRole, so the check is skipped. An empty tvMeterid means getmeterID
        // found no device matching info.meterID.
        if(llMeterid?.visibility != View.GONE && TextUtils.isEmpty(tvMeterid?.text)){
            toast(R.string.请选择参考设备)
            return
        }
        // The reverse-flow maximum active power must strictly exceed the over-demand one. For
        // example, 50 against 80, or 80 against 80, gives the toast and returns before any
        // confirmation. 90 against 80 passes. When info has no value, this block does not run and
        // the confirmation is shown.
        mCurrentVM.info.value?.apply {
            val reverseFlow = NumberUtil.parseDouble(reverse_flow_max_power_active)
            val overDemand = NumberUtil.parseDouble(over_demand_max_power_active)
            if (reverseFlow <= overDemand) {
                toast(R.string.防逆流最大有功功率必须大于防超需最大有功功率)
                return
            }
        }
        // Saving happens only after the user confirms. Cancel just closes the dialog, and the
        // edited values stay in info.
        MessageDialog.Builder(this)
                .setTitle(R.string.公共_温馨提示)
                .setMessage(getString(R.string.健康诊断_确认保存设置) + "?")
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : MessageDialog.OnListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    override fun onConfirm(dialog: BaseDialog?) {
                        // saveInfo sends whatever the current ControlInfo holds, including edits
                        // made by switches and dialogs since the last load.
                        mCurrentVM.saveInfo()
                    }
                }).show()
    }

    /**
     * Builds a three-item menu for a judgment condition and applies the choice to the field
     * selected by type. Menu positions do not equal the stored codes: position 0 stores "2",
     * position 1 stores "0", and position 2 stores "1". The same mapping is used in
     * getFlowJudgment.
     */
    private fun showJudgmentConditionDialog(type: OperationType) {
        if (judgmentConditionDialog?.isShowing == true) return
        val list = ArrayList<String>()
        list.add(getString(R.string.全选))
        list.add(getString(R.string.有功功率优先))
        list.add(getString(R.string.无功功率优先))
        judgmentConditionDialog = MenuDialog.Builder(this)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    // Example: on the reverse-flow condition, picking position 1 sets
                    // reverse_flow_judgment to "0". refreshFlowJudgment then enables the two
                    // active-power rows and disables the two reactive rows. A type other than the
                    // two condition types changes no field, but it still reaches
                    // refreshFlowJudgment, which ignores it.
                    override fun onSelected(dialog: BaseDialog?, position: Int, result: String) {
                        dialog?.dismiss()
                        if (position == 0) {
                            when (type) {
                                OperationType.TYPE_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.reverse_flow_judgment = "2"
                                }
                                OperationType.TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.over_demand_judgment = "2"
                                }
                                else -> {
                                }
                            }
                            // The UI is refreshed with the same code that was just stored, so the
                            // row states match the field without waiting for a LiveData emission.
                            refreshFlowJudgment(type, "2")
                        } else if (position == 1) {
                            when (type) {
                                OperationType.TYPE_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.reverse_flow_judgment = "0"
                                }
                                OperationType.TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.over_demand_judgment = "0"
                                }
                                else -> {
                                }
                            }
                            refreshFlowJudgment(type, "0")
                        } else if (position == 2) {
                            when (type) {
                                OperationType.TYPE_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.reverse_flow_judgment = "1"
                                }
                                OperationType.TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION -> {
                                    mCurrentVM.info.value?.over_demand_judgment = "1"
                                }
                                else -> {
                                }
                            }
                            refreshFlowJudgment(type, "1")
                        }
                    }
                }).create()
        judgmentConditionDialog?.show()
    }

    /**
     * 防逆流、防超需功率项显示
     */
    private fun refreshFlowJudgment(type: OperationType, result: String) {
        // Sets which power rows of one group accept taps and which show their more icons. "0"
        // enables the active rows and disables the reactive ones. "1" does the reverse, and "2"
        // enables all four. Any other code, or any other type, leaves the views as they are.
        // Enabled state does not change visibility, so rows already set GONE by refreshUIByRole
        // stay hidden.
        when (type) {
            OperationType.TYPE_RETURN_ERROR_JUDGMENT_CONDITION -> {
                when (result) {
                    "0" -> {
                        llReverseFlowMaxPowerActive?.isEnabled = true
                        llReverseFlowRangeActive?.isEnabled = true
                        llReverseFlowMaxPowerReactive?.isEnabled = false
                        llReverseFlowRangeReactive?.isEnabled = false
                        ivReverseFlowMaxPowerActiveMore?.visibility = View.VISIBLE
                        ivReverseFlowRangeActiveMore?.visibility = View.VISIBLE
                        ivReverseFlowMaxPowerReactiveMore?.visibility = View.GONE
                        ivReverseFlowRangeReactiveMore?.visibility = View.GONE
                    }
                    "1" -> {
                        llReverseFlowMaxPowerActive?.isEnabled = false
                        llReverseFlowRangeActive?.isEnabled = false
                        llReverseFlowMaxPowerReactive?.isEnabled = true
                        llReverseFlowRangeReactive?.isEnabled = true
                        ivReverseFlowMaxPowerActiveMore?.visibility = View.GONE
                        ivReverseFlowRangeActiveMore?.visibility = View.GONE
                        ivReverseFlowMaxPowerReactiveMore?.visibility = View.VISIBLE
                        ivReverseFlowRangeReactiveMore?.visibility = View.VISIBLE
                    }
                    "2" -> {
                        llReverseFlowMaxPowerActive?.isEnabled = true
                        llReverseFlowRangeActive?.isEnabled = true
                        llReverseFlowMaxPowerReactive?.isEnabled = true
                        llReverseFlowRangeReactive?.isEnabled = true
                        ivReverseFlowMaxPowerActiveMore?.visibility = View.VISIBLE
                        ivReverseFlowRangeActiveMore?.visibility = View.VISIBLE
                        ivReverseFlowMaxPowerReactiveMore?.visibility = View.VISIBLE
                        ivReverseFlowRangeReactiveMore?.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
            OperationType.TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION -> {
                when (result) {
                    "0" -> {
                        llOverDemandMaxPowerActive?.isEnabled = true
                        llOverDemandRangeActive?.isEnabled = true
                        llOverDemandMaxPowerReactive?.isEnabled = false
                        llOverDemandRangeReactive?.isEnabled = false
                        ivOverDemandMaxPowerActiveMore?.visibility = View.VISIBLE
                        ivOverDemandRangeActiveMore?.visibility = View.VISIBLE
                        ivOverDemandMaxPowerReactiveMore?.visibility = View.GONE
                        ivOverDemandRangeReactiveMore?.visibility = View.GONE
                    }
                    "1" -> {
                        llOverDemandMaxPowerActive?.isEnabled = false
                        llOverDemandRangeActive?.isEnabled = false
                        llOverDemandMaxPowerReactive?.isEnabled = true
                        llOverDemandRangeReactive?.isEnabled = true
                        ivOverDemandMaxPowerActiveMore?.visibility = View.GONE
                        ivOverDemandRangeActiveMore?.visibility = View.GONE
                        ivOverDemandMaxPowerReactiveMore?.visibility = View.VISIBLE
                        ivOverDemandRangeReactiveMore?.visibility = View.VISIBLE
                    }
                    "2" -> {
                        llOverDemandMaxPowerActive?.isEnabled = true
                        llOverDemandRangeActive?.isEnabled = true
                        llOverDemandMaxPowerReactive?.isEnabled = true
                        llOverDemandRangeReactive?.isEnabled = true
                        ivOverDemandMaxPowerActiveMore?.visibility = View.VISIBLE
                        ivOverDemandRangeActiveMore?.visibility = View.VISIBLE
                        ivOverDemandMaxPowerReactiveMore?.visibility = View.VISIBLE
                        ivOverDemandRangeReactiveMore?.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * 电表功率符号的含义对话框
     */
    private fun showMeterPowerSymbolDialog() {
        // Offers two labels for the meter power symbol and stores the chosen code. The dialog is
        // dismissed before the field is written.
        if (meterPowerSymbolDialog?.isShowing == true) return
        val list = ArrayList<String>()
        list.add(getString(R.string.流向电网为正))
        list.add(getString(R.string.流向电网为负))
        meterPowerSymbolDialog = MenuDialog.Builder(this)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        dialog?.dismiss()
                        // Position 0 stores -1 and position 1 stores 1. refreshMeterPowerSymbol
                        // maps these back to the same labels, so the shown text matches the menu
                        // item picked.
                        when (position) {
                            0 -> {
                                mCurrentVM.info.value?.meter_power_symbol = -1
                            }
                            1 -> {
                                mCurrentVM.info.value?.meter_power_symbol = 1
                            }
                        }
                        // The text is refreshed from the stored field rather than from the tapped
                        // label. When info is null the fallback 0 matches neither case, and the
                        // text is left unchanged.
                        refreshMeterPowerSymbol(mCurrentVM.info.value?.meter_power_symbol ?: 0)
                    }
                }).create()
        meterPowerSymbolDialog?.show()
    }

    /**
     * Only -1 and 1 have labels. Any other value, including the 0 used for a missing symbol, keeps
     * the previous text.
     */
    private fun refreshMeterPowerSymbol(value: Int) {
        when (value) {
            -1 -> {
                tvMeterPowerSymbol?.text = getString(R.string.流向电网为正)
            }
            1 -> {
                tvMeterPowerSymbol?.text = getString(R.string.流向电网为负)
            }
        }
    }

    /**
     * 展示输入框弹出框
     */
    private fun showInputDialog(title: String, content: String, inputType: Int, type: OperationType) {
        // Builds a numeric input dialog prefilled with the row's current text. It is shared by
        // every numeric row; the OperationType passed in decides which field dealInputInfo
        // updates.
        if (inputDialog?.isShowing == true) return
        inputDialog = InputDialog.Builder(mContext)
            .setTitle(title)
            .setContent(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setInputType(inputType)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    dealInputInfo(content, type)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .create()
        inputDialog?.show()
    }

    /**
     * 输入框处理
     */
    private fun dealInputInfo(content: String, type: OperationType) {
        // Checks run in order: empty text, then PowerControlVm.checkInput, then the per-type range
        // below. The first failure shows a toast and returns with the dialog still open. On
        // success the value is stored in info as the text typed, not a parsed number, and the row
        // text is set to the same string.
        if (TextUtils.isEmpty(content)) {
            toast(R.string.设置_值不能为空)
            return
        }
        // A non-empty message from checkInput is shown as is and stops the update. Its rules are
        // in the VM.
        val errorMsg = mCurrentVM.checkInput(content,type)
        if(!TextUtils.isEmpty(errorMsg)){
            toast(errorMsg)
            return
        }
        when (type) {
            OperationType.TYPE_METER_ID -> {
            }
            OperationType.TYPE_CONTROL_STEP -> {
                // Example: "15" for the control step fails 15 < 20. The range placeholder [xx1] in
                // the message is replaced with "20-100", and nothing is stored. "20" and "100"
                // both pass, because both comparisons are strict.
                if (NumberUtil.parseDouble(content) < 20 || NumberUtil.parseDouble(content) > 100) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "20-100"))
                    return
                }
                mCurrentVM.info.value?.control_step = content
                tvControlStep?.text = content
            }
            OperationType.TYPE_OVER_TIME -> {
                if (NumberUtil.parseDouble(content) < 5 || NumberUtil.parseDouble(content) > 60) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "5-60"))
                    return
                }
                mCurrentVM.info.value?.over_time = content
                tvOverTime?.text = content
            }
            OperationType.TYPE_TIMEOUT_WAIT_TIME -> {
                // The lower bound here is 0, so an interval of 0 is accepted, unlike the 5-second
                // minimum of the control timeout.
                if (NumberUtil.parseDouble(content) < 0 || NumberUtil.parseDouble(content) > 60) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "0-60"))
                    return
                }
                mCurrentVM.info.value?.timeout_wait_time = content
                tvTimeoutWaitTime?.text = content
            }
            OperationType.TYPE_DST_VAL -> {
                // The bounds are inclusive: -9999.9 and 9999.9 are stored, and -10000 is rejected.
                if (NumberUtil.parseDouble(content) < -9999.9 || NumberUtil.parseDouble(content) > 9999.9) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "-9999.9-9999.9"))
                    return
                }
                mCurrentVM.info.value?.dst_val = content
                tvDstVal?.text = content
            }
            OperationType.TYPE_REVERSE_FLOW_MAX_POWER_ACTIVE -> {
                if (NumberUtil.parseDouble(content) < -9999.9 || NumberUtil.parseDouble(content) > 9999.9) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "-9999.9-9999.9"))
                    return
                }
                mCurrentVM.info.value?.reverse_flow_max_power_active = content
                tvReverseFlowMaxPowerActive?.text = content
            }
            OperationType.TYPE_REVERSE_FLOW_RANGE_ACTIVE -> {
                // Precision values share the inclusive 0..100 range, checked the same way in all
                // four precision branches.
                if (NumberUtil.parseDouble(content) < 0 || NumberUtil.parseDouble(content) > 100) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "0-100"))
                    return
                }
                mCurrentVM.info.value?.reverse_flow_range_active = content
                tvReverseFlowRangeActive?.text = content
            }
            OperationType.TYPE_REVERSE_FLOW_MAX_POWER_REACTIVE -> {
                if (NumberUtil.parseDouble(content) < -9999.9 || NumberUtil.parseDouble(content) > 9999.9) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "-9999.9-9999.9"))
                    return
                }
                mCurrentVM.info.value?.reverse_flow_max_power_reactive = content
                tvReverseFlowMaxPowerReactive?.text = content
            }
            OperationType.TYPE_REVERSE_FLOW_RANGE_REACTIVE -> {
                if (NumberUtil.parseDouble(content) < 0 || NumberUtil.parseDouble(content) > 100) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "0-100"))
                    return
                }
                mCurrentVM.info.value?.reverse_flow_range_reactive = content
                tvReverseFlowRangeReactive?.text = content
            }
            OperationType.TYPE_OVER_DEMAND_MAX_POWER_ACTIVE -> {
                if (NumberUtil.parseDouble(content) < -9999.9 || NumberUtil.parseDouble(content) > 9999.9) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "-9999.9-9999.9"))
                    return
                }
                mCurrentVM.info.value?.over_demand_max_power_active = content
                tvOverDemandMaxPowerActive?.text = content
            }
            OperationType.TYPE_OVER_DEMAND_RANGE_ACTIVE -> {
                if (NumberUtil.parseDouble(content) < 0 || NumberUtil.parseDouble(content) > 100) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "0-100"))
                    return
                }
                mCurrentVM.info.value?.over_demand_range_active = content
                tvOverDemandRangeActive?.text = content
            }
            OperationType.TYPE_OVER_DEMAND_MAX_POWER_REACTIVE -> {
                if (NumberUtil.parseDouble(content) < -9999.9 || NumberUtil.parseDouble(content) > 9999.9) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "-9999.9-9999.9"))
                    return
                }
                mCurrentVM.info.value?.over_demand_max_power_reactive = content
                tvOverDemandMaxPowerReactive?.text = content
            }
            OperationType.TYPE_OVER_DEMAND_RANGE_REACTIVE -> {
                if (NumberUtil.parseDouble(content) < 0 || NumberUtil.parseDouble(content) > 100) {
                    toast(StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "0-100"))
                    return
                }
                mCurrentVM.info.value?.over_demand_range_reactive = content
                tvOverDemandRangeReactive?.text = content
            }
            // The condition types come from the menu in showJudgmentConditionDialog, not from this
            // input dialog. They store nothing here, yet still fall through to the dismiss below,
            // as does TYPE_METER_ID.
            OperationType.TYPE_RETURN_ERROR_JUDGMENT_CONDITION ->
                {
                }
            OperationType.TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION ->
                {
                }
        }
        // This point is reached only after every check for the type has passed, so a stored value
        // always closes the dialog.
        inputDialog?.dismiss()
    }

    /**
     * 参考设备对话框
     */
    private fun showMeterId(list: List<ControlInfoType>, type: Int) {
        // Shows the device names from info.list and writes the picked device's id into meterID or
        // sysmeterID, depending on type.
        if (meterIdDialig?.isShowing == true) return
        val innerList = ArrayList<String>()
        // A null name becomes an empty entry rather than being skipped. This keeps menu positions
        // aligned with list, so list[position] below is the device that was tapped.
        list.forEach {
            innerList.add(it.dev_name ?: "")
        }
        meterIdDialig = MenuDialog.Builder(this)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(innerList)
                .setListener(object : MenuDialog.OnListener<String?> {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    override fun onSelected(dialog: BaseDialog?, position: Int, result: String?) {
                        dialog?.dismiss()
                        if(TYPE_METERID == type){
                            // A device with a null id leaves the stored id unchanged. The label
                            // below is still rebuilt from whatever id is stored.
                            list[position].dev_id?.let {
                                mCurrentVM.info.value?.meterID = it
                            }
                            // The name is resolved again through getmeterID from the stored id
                            // rather than taken from the tapped label. If the list holds duplicate
                            // ids, the last matching name is shown.
                            mCurrentVM.info.value?.let { tvMeterid?.text = getmeterID(it) }
                        }else if(TYPE_METERID_STANDBY == type){
                            list[position].dev_id?.let {
                                mCurrentVM.info.value?.sysmeterID = it
                            }
                            mCurrentVM.info.value?.let { tvMeteridStandby?.text = getmeterIDStandby(it) }
                        }

                    }
                }).create()
        meterIdDialig?.show()
    }

    /**
     * Applies the role-based visibility first, attaches observers to the VM's action and info
     * streams, and then asks the VM to initialise and request data.
     */
    override fun initData() {
        refreshUIByRole()
        // Action events drive the waiting dialog. ACTION_SHOW_WAITING passes msg when it is a
        // String and null otherwise. The literal "dismissWaitingDialog" hides the dialog, and any
        // other action is ignored.
        mCurrentVM.action.observe(this){
            when(it.action){
                SettingAction.ACTION_SHOW_WAITING -> {
                    showDialog(it.msg as? String)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
            }
        }
        // A null info value is ignored. Each non-null value replaces every field shown on screen
        // through dealControlInfo.
        mCurrentVM.info.observe(this){
            it?.let {
                dealControlInfo(it)
            }
        }

        // initData is called before requestData. Results come back through the action and info
        // observers attached above.
        mCurrentVM.initData()
        mCurrentVM.requestData()
    }

    /**
     * 角色改变UI
     */
    private fun refreshUIByRole() {
        // For user roles, RoleUtil.isUser hides the device, step, timeout, symbol, priority,
        // condition, precision and reactive rows with their line views. What stays visible for
        // them is mainly the enable switches, the maximum active power rows and the power control
        // value row.
        if (RoleUtil.isUser()) {
            llMeterid?.visibility = View.GONE //参考设备
            lineMeteridStandby?.visibility = View.GONE
            llMeteridStandby?.visibility = View.GONE //备用参配设备
            lineDstVal?.visibility = View.GONE
            llControlStep?.visibility = View.GONE //控制步长
            lineControlStep?.visibility = View.GONE
            llOverTime?.visibility = View.GONE //控制超时时间
            lineOverTime?.visibility = View.GONE
            lineTimeoutWaitTime?.visibility = View.GONE
            llTimeoutWaitTime?.visibility = View.GONE
            llMeterPowerSymbol?.visibility = View.GONE //电表功率符号的含义
            lineMeterPowerSymbol?.visibility = View.GONE
            llReverseFlowPiror?.visibility = View.GONE //防逆流功率优先
            lineReverseFlowPiror?.visibility = View.GONE
            llReturnErrorJudgmentCondition?.visibility = View.GONE //防逆流回差判断条件
            lineReturnErrorJudgmentCondition?.visibility = View.GONE
            llReverseFlowRangeActive?.visibility = View.GONE //逆流调节精度
            lineReverseFlowRangeActive?.visibility = View.GONE
            llReverseFlowMaxPowerReactive?.visibility = View.GONE //最大无功功率
            lineReverseFlowMaxPowerReactive?.visibility = View.GONE
            llReverseFlowRangeReactive?.visibility = View.GONE //调节精度
            lineReverseFlowRangeReactive?.visibility = View.GONE
            llOverDemandPiror?.visibility = View.GONE //防超需功率优先
            lineOverDemandPiror?.visibility = View.GONE
            llOverReturnErrorJudgmentCondition?.visibility = View.GONE //回差判断条件
            lineOverReturnErrorJudgmentCondition?.visibility = View.GONE
            llOverDemandRangeActive?.visibility = View.GONE //防超需调节精度
            lineOverDemandRangeActive?.visibility = View.GONE
            llOverDemandMaxPowerReactive?.visibility = View.GONE //最大无功功率
            lineOverDemandMaxPowerReactive?.visibility = View.GONE
            llOverDemandRangeReactive?.visibility = View.GONE //调节精度
            lineOverDemandRangeReactive?.visibility = View.GONE
        }
        // 以下项对所有角色都隐藏
        lineReverseFlowMaxPowerReactive?.visibility = View.GONE //最大无功功率
        // Whatever the role, the reactive rows of both groups are set GONE. Their values are still
        // loaded by dealControlInfo and still saved with the rest of info.
        llReverseFlowMaxPowerReactive?.visibility = View.GONE
        lineReverseFlowRangeReactive?.visibility = View.GONE //调节精度
        llReverseFlowRangeReactive?.visibility = View.GONE
        lineOverDemandMaxPowerReactive?.visibility = View.GONE //最大无功功率
        llOverDemandMaxPowerReactive?.visibility = View.GONE
        lineOverDemandRangeReactive?.visibility = View.GONE //调节精度
        llOverDemandRangeReactive?.visibility = View.GONE
        // Both priority rows are also hidden for every role. Their switches still receive values
        // in dealControlInfo, so the stored flags are kept and saved even though the rows are not
        // shown.
        lineReverseFlowPiror?.visibility = View.GONE //防逆流功率优先
        llReverseFlowPiror?.visibility = View.GONE
        lineOverDemandPiror?.visibility = View.GONE //防超需功率优先
        llOverDemandPiror?.visibility = View.GONE
    }

    /**
     * Copies one ControlInfo into the views. Missing text fields become empty strings, device ids
     * are resolved to names, and the two remaining switches plus the priority switches are checked
     * when their field equals 1. Judgment conditions are not applied here, so the enabled state
     * set by refreshFlowJudgment is left as it was.
     */
    private fun dealControlInfo(info: ControlInfo) {
        tvMeterid?.text = getmeterID(info)
        tvMeteridStandby?.text = getmeterIDStandby(info)
        tvControlStep?.text = info.control_step?:""
        tvOverTime?.text = info.over_time?:""
        tvTimeoutWaitTime?.text = info.timeout_wait_time?:""
        tvDstVal?.text = info.dst_val?:""
        // A missing symbol falls back to 0, which refreshMeterPowerSymbol leaves unlabelled.
        refreshMeterPowerSymbol(info.meter_power_symbol?: 0)
        swbReverseFlowOpen?.setChecked(info.reverse_flow_open == 1)
        swbReverseFlowPiror?.setChecked(info.reverse_flow_piror == 1)
        tvReverseFlowMaxPowerActive?.text =  info.reverse_flow_max_power_active?:""
        tvReverseFlowRangeActive?.text = info.reverse_flow_range_active?:""
        tvReverseFlowMaxPowerReactive?.text = info.reverse_flow_max_power_reactive?:""
        tvReverseFlowRangeReactive?.text = info.reverse_flow_range_reactive?:""
        swbOverDemandOpen?.setChecked(info.over_demand_open == 1)
        swbOverDemandPiror?.setChecked(info.over_demand_piror == 1)
        tvOverDemandMaxPowerActive?.text = info.over_demand_max_power_active?:""
        tvOverDemandRangeActive?.text = info.over_demand_range_active?:""
        tvOverDemandMaxPowerReactive?.text =  info.over_demand_max_power_reactive?:""
        tvOverDemandRangeReactive?.text = info.over_demand_range_reactive?:""
    }

    /**
     * Turns a stored judgment code into the label of the matching menu item: "0" and "1" are the
     * second and third items, and "2" is the first. An unknown code is returned unchanged.
     */
    private fun getFlowJudgment(data: String):String{
        when(data){
            "0" -> return  getString(R.string.有功功率优先)
            "1" -> return  getString(R.string.无功功率优先)
            "2" -> return  getString(R.string.全选)
        }
        return data
    }
    /**
     * 获取主参考设备名字（用id匹配对应的名字）
     */
    private fun getmeterID(info: ControlInfo):String{
        // Scans the whole list and keeps the name of the last device whose dev_id equals
        // info.meterID. It returns an empty string when the list is null or nothing matches, which
        // onRightClick treats as no device chosen.
        var result = ""
        info.list?.forEach {
            if(info.meterID == it.dev_id){
                result = it.dev_name?:""
            }
        }
        return result
    }

    /**
     * 获取备用参考设备名字（用id匹配对应的名字）
     */
    private fun getmeterIDStandby(info: ControlInfo):String{
        // Same lookup as getmeterID, but matched against sysmeterID. An empty result simply leaves
        // the standby text blank, since onRightClick does not check this row.
        var result = ""
        info.list?.forEach {
            if(info.sysmeterID == it.dev_id){
                result = it.dev_name?:""
            }
        }
        return result
    }

    /**
     * The override does not call through, so nothing is written into outState, and view and dialog
     * state are not carried across recreation by this method.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存页面状态
    }

}
