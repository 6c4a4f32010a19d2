/*
 * Provides a builder for a dialog that creates or edits one time segment of a plan curve: a name,
 * a start and end time, and active and reactive power values, each with a pair of direction
 * toggles. Callers set the segment (`data`), the segments already in the plan (`timeGatList`) and
 * a listener before `create()`, because `create()` reads `data` to fill the views. If `data` is
 * null, `create()` puts a default bean in its place. On confirm, `onClick` checks the name, the
 * time range and the decimal places, then `saveData` writes the signed values into that same bean
 * and passes it to `onConfirm`.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText
import com.zallavia.local.ui.plancurve.PeakCutListBean
import kotlin.math.abs

/**
 * Serves only as a namespace for the builder and its callback interface.
 */
class PlanCurveTimeDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /**
         * Each view is looked up on first use, after `init` has set the custom layout. A view is
         * null when its id is missing from that layout, so every access goes through `?.`.
         */
        private val tvPlanTitle: ClearEditText? by lazy { findViewById(R.id.tv_plan_curve_title) }
        /**
         * The start and end views hold times as "HH:mm" text, and the time checks parse that text
         * back into minutes.
         */
        internal val tvStart: TextView? by lazy { findViewById(R.id.tv_plan_curve_start) }
        internal val tvEnd: TextView? by lazy { findViewById(R.id.tv_plan_curve_end) }
        private val tvActivePowerNote: TextView? by lazy { findViewById(R.id.tv_active_power_note) }
        private val tvActivePowerCharge: TextView? by lazy { findViewById(R.id.tv_active_power_charge) }
        private val tvActivePowerDischarge: TextView? by lazy {  findViewById(R.id.tv_active_power_discharge) }
        private val tvReactivePowerNote: TextView? by lazy { findViewById(R.id.tv_reactive_power_note) }
        private val tvReactivePowerPositive: TextView? by lazy { findViewById(R.id.tv_reactive_power_positive) }
        private val tvReactivePowerNegative: TextView? by lazy { findViewById(R.id.tv_reactive_power_negative) }
        private val etReactivePower: ClearEditText? by lazy { findViewById(R.id.et_reactive_power) }
        private val etActivePower: ClearEditText? by lazy { findViewById(R.id.et_active_power) }

        private var listener: OnListener? = null
        /**
         * A null value means a new segment. `create()` replaces it with a default bean, and
         * `saveData` then changes that same object in place before it is passed to `onConfirm`.
         */
        var data: PeakCutListBean.PeakCutBean? = null

        /**
         * Each entry is read by position: [0] start minutes and [1] end minutes as Int, [2] timeId
         * as Int and [3] name as String. An element that is not of the expected type falls back to
         * 0 or null.
         */
        var timeGatList: ArrayList<ArrayList<Any?>> = ArrayList()


        init {
            setCustomView(R.layout.plan_curve_time_dialog)
        }

        fun setTimeGapList(timeGapList: ArrayList<ArrayList<Any?>>): Builder {
            // Keeps the caller's list reference rather than a copy, so later changes by the caller
            // are seen at confirm time.
            this.timeGatList = timeGapList
            return this
        }

        fun setData(data: PeakCutListBean.PeakCutBean): Builder {
            this.data = data
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }


        /**
         * Fills the views from `data`, or from a default bean, before the dialog is built. The
         * input watcher and the click handlers are attached here, so they exist only after this
         * call.
         */
        override fun create(): BaseDialog {
            tvActivePowerNote?.text = getString(R.string.电站详情_有功功率) + " (kW)"
            tvReactivePowerNote?.text = getString(R.string.电站详情_无功功率) + " (kVar)"
            //只允许一个小数点，且数值不超过100000
            val textWatcher: TextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // `replace` calls this watcher again. On that pass the value is exactly 100000,
                // which is not greater than the limit, so the second pass stops. For example,
                // typing "250000" leaves "100000".
                override fun afterTextChanged(editable: Editable) {
                    var count = 0
                    for (i in 0 until editable.length) {
                        if (editable[i] == '.') {
                            count++
                        }
                    }
                    if (count > 1) {
                        //去掉后面输入的小数点
                        editable.delete(editable.length - 1, editable.length)
                    }

                    val doubleValue = NumberUtil.parseDouble(editable.toString())
                    if(doubleValue>100000){
                        editable.replace(0,editable.length,"100000")
                    }
                }
            }

            // Reads `data` into a local value so the non-null branch can use it without further
            // null checks on a mutable property.
            val item = data
            if (item != null) {
                tvPlanTitle?.setText(item.timeName.toString())
                tvStart?.text = item.startTime
                tvEnd?.text = item.endTime

                val activePower = item.activePower?:0.0
                val reactivePower = item.reactivePower?:0.0
                // The sign of the stored value picks the toggle. A negative active power selects
                // charge, while zero or a positive value selects discharge. For example, -50.0
                // selects charge and the field shows 50.0.
                if(activePower<0){
                    tvActivePowerCharge?.isSelected = true
                    tvActivePowerDischarge?.isSelected = false
                }else{
                    tvActivePowerCharge?.isSelected = false
                    tvActivePowerDischarge?.isSelected = true
                }
                // Here a negative reactive power selects the positive toggle and zero or more
                // selects the negative one. `saveData` reverses this mapping when it restores the
                // sign.
                if(reactivePower<0){
                    tvReactivePowerPositive?.isSelected = true
                    tvReactivePowerNegative?.isSelected = false
                }else{
                    tvReactivePowerPositive?.isSelected = false
                    tvReactivePowerNegative?.isSelected = true
                }
                // The fields show only the magnitude, because the toggles carry the direction.
                etActivePower?.setText(abs(activePower).toString())
                etReactivePower?.setText(abs(reactivePower).toString())
                // The watcher is attached after `setText`, so the initial values are not passed
                // through the limiter.
                etReactivePower?.addTextChangedListener(textWatcher)
                etActivePower?.addTextChangedListener(textWatcher)
            } else {
                // A new segment starts as a whole-day range with zero power, with discharge and
                // the negative reactive toggle selected to match that zero.
                data = PeakCutListBean.PeakCutBean().apply {
                    timeName = ""
                    startTime = "00:00"
                    endTime = "23:59"
                    activePower = 0.0
                    reactivePower = 0.0
                }
                tvPlanTitle?.setText("")
                tvStart?.text = data?.startTime
                tvEnd?.text = data?.endTime
                tvActivePowerCharge?.isSelected = false
                tvActivePowerDischarge?.isSelected = true
                tvReactivePowerPositive?.isSelected = false
                tvReactivePowerNegative?.isSelected = true
                etActivePower?.setText("${data?.activePower?:0.0}")
                etReactivePower?.setText("${data?.reactivePower?:0.0}")
                etReactivePower?.addTextChangedListener(textWatcher)
                etActivePower?.addTextChangedListener(textWatcher)
            }

            initListener()
            return super.create()
        }

        /**
         * Sets up debounced click handlers for the two time views and the two toggle pairs.
         */
        private fun initListener() {
            tvStart?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    // The current "HH:mm" text gets ":00" appended to suit the time picker's
                    // hour:minute:second format, and seconds are hidden from the user.
                    TimeDialog.Builder(this@Builder.getContext())
                        .setTitle(getString(R.string.公共_开始时间))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setTime("${tvStart?.text.toString()}:00")
                        .setIgnoreSecond()
                        .setListener(object :  TimeDialog.OnListener{
                            // Pads each part to two digits, so 9 and 5 become "09:05". A start
                            // that is not strictly before the current end shows a toast and leaves
                            // the old value unchanged.
                            override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                                var hourStr = "$hour"
                                if(hourStr.length == 1){
                                    hourStr = "0$hourStr"
                                }
                                var minuteStr = "$minute"
                                if(minuteStr.length == 1){
                                    minuteStr = "0$minuteStr"
                                }
                                val time = "$hourStr:$minuteStr"

                                if(transTimeToInt(time) >= transTimeToInt(tvEnd?.text.toString())){
                                    ToastUtils.showShort(getString(R.string.时间比较_结束时间应晚于开始时间))
                                    return
                                }
                                tvStart?.text = time
                            }
                            override fun onCancel(dialog: BaseDialog?) {
                            }
                        })
                        .show()
                }
            }
            tvEnd?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    TimeDialog.Builder(this@Builder.getContext())
                        .setTitle(getString(R.string.公共_结束时间))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setTime("${tvEnd?.text.toString()}:00")
                        .setIgnoreSecond()
                        .setListener(object :  TimeDialog.OnListener{
                            // Mirrors the start picker: the chosen end must be strictly later than
                            // the current start, otherwise the previous end is kept.
                            override fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int) {
                                var hourStr = "$hour"
                                if(hourStr.length == 1){
                                    hourStr = "0$hourStr"
                                }
                                var minuteStr = "$minute"
                                if(minuteStr.length == 1){
                                    minuteStr = "0$minuteStr"
                                }
                                val time = "$hourStr:$minuteStr"

                                if(transTimeToInt(tvStart?.text.toString()) >= transTimeToInt(time)){
                                    ToastUtils.showShort(getString(R.string.时间比较_结束时间应晚于开始时间))
                                    return
                                }
                                tvEnd?.text = time
                            }
                            override fun onCancel(dialog: BaseDialog?) {
                            }
                        })
                        .show()
                }
            }
            // Each pair acts like a radio group. Clicking the already-selected side returns early,
            // and clicking the other side swaps the selection, so one side of each pair stays
            // selected.
            tvActivePowerCharge?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    if(tvActivePowerCharge?.isSelected == true){
                        return@applySingleDebouncing
                    }
                    tvActivePowerCharge?.isSelected = true
                    tvActivePowerDischarge?.isSelected = false
                }
            }
            tvActivePowerDischarge?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    if(tvActivePowerDischarge?.isSelected == true){
                        return@applySingleDebouncing
                    }
                    tvActivePowerCharge?.isSelected = false
                    tvActivePowerDischarge?.isSelected = true
                }
            }
            tvReactivePowerPositive?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    if(tvReactivePowerPositive?.isSelected == true){
                        return@applySingleDebouncing
                    }
                    tvReactivePowerPositive?.isSelected = true
                    tvReactivePowerNegative?.isSelected = false
                }
            }
            tvReactivePowerNegative?.apply {
                ClickUtils.applySingleDebouncing(this) {
                    if(tvReactivePowerNegative?.isSelected == true){
                        return@applySingleDebouncing
                    }
                    tvReactivePowerPositive?.isSelected = false
                    tvReactivePowerNegative?.isSelected = true
                }
            }

        }

        /**
         * The confirm checks run in order: name present, name unique, time range, one decimal
         * place for each power, then `saveData`. Any failure shows a toast and returns before the
         * listener is called.
         */
        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    val planTitle = tvPlanTitle?.text.toString()
                    if(planTitle.isEmpty()){
                        ToastUtils.showShort(getString(R.string.时段名称不能为空))
                        return
                    }
                    if(!checkTimeName(planTitle)){
                        ToastUtils.showShort(getString(R.string.时段名称不能重复))
                        return
                    }

                    if(!checkTimeRange(tvStart?.text.toString(),tvEnd?.text.toString())){
                        return
                    }

                    val activePower: String = etActivePower?.text.toString()
                    if(activePower.isNotEmpty()){
                        // For example, "12.34" splits into ["12","34"] and is rejected because the
                        // fraction has two digits, while "12.3" and "12" pass.
                        val split = activePower.split(".")
                        if(split.size>1){
                            if(split[1].length>1){
                                ToastUtils.showShort(getString(R.string.正则_只允许输入数字且最多含有一位小数))
                                return
                            }
                        }
                    }
                    val reactivePower: String = etReactivePower?.text.toString()

                    if(reactivePower.isNotEmpty()){
                        val split = reactivePower.split(".")
                        if(split.size>1){
                            if(split[1].length>1){
                                ToastUtils.showShort(getString(R.string.正则_只允许输入数字且最多含有一位小数))
                                return
                            }
                        }
                    }

                    // `saveData` fails when the selected direction needs a non-zero value and the
                    // field holds 0.
                    if(!saveData()){
                        return
                    }

                    // Passes the same `data` object that `saveData` has just updated.
                    listener?.onConfirm(getDialog(), data)
                }
                R.id.tv_ui_cancel -> {
                    listener?.onCancel(getDialog())
                }
            }
        }


        /**
         * For a new segment (timeId null), any entry with the same name counts as a duplicate.
         * When editing, only entries with a different timeId count, so a segment can keep its own
         * name. Entries with fewer than four elements are ignored.
         */
        private fun checkTimeName(titileName: String): Boolean {
            if (data?.timeId == null) { // 新建
                for (timeItem in timeGatList) {
                    if(timeItem.size >= 4){
                        val timeName = timeItem[3] as? String
                        if(titileName == timeName){
                            return false
                        }
                    }
                }
            }else{
                for (timeItem in timeGatList) {
                    if(timeItem.size >= 4){
                        val timeId = timeItem[2] as? Int
                        val timeName = timeItem[3] as? String
                        if(timeId != data?.timeId && titileName == timeName){
                            return false
                        }
                    }
                }
            }

            return true
        }

        /**
         * Compares times as minutes of the day. Shared boundaries are allowed: with an existing
         * 60–120, a new 120–180 or 30–60 passes, but 90–180 fails because 91 falls inside 60–120.
         * A range that covers a whole existing segment, such as 00:00–23:59 around it, fails the
         * second check.
         */
        fun checkTimeRange(startTime: String, endTime: String): Boolean {

            if(startTime.isEmpty()){
                ToastUtils.showShort(getString(R.string.公共_请选择开始时间))
                return false
            }
            if(endTime.isEmpty()){
                ToastUtils.showShort(getString(R.string.公共_请选择截止时间))
                return false
            }

            val startTimeInt =  transTimeToInt(startTime)
            val endTimeInt = transTimeToInt(endTime)
            if (startTimeInt >= endTimeInt) {
                ToastUtils.showShort(getString(R.string.公共_截止时间必须大于起始时间))
                return false
            }

            for (timeItem in timeGatList) {
                val timeGapStart = (timeItem[0] as? Int)?:0
                val timeGapEnd = (timeItem[1] as? Int)?:0
                if((timeGapStart <= startTimeInt+1 && startTimeInt+1 <= timeGapEnd ) || (timeGapStart+1 <= endTimeInt && endTimeInt <= timeGapEnd)){
                    ToastUtils.showShort(getString(R.string.设置_时段不可重叠))
                    return false
                }
                if(startTimeInt<=timeGapStart && endTimeInt >= timeGapEnd){
                    ToastUtils.showShort(getString(R.string.设置_时段不可重叠))
                    return false
                }

            }


            return true
        }



        /**
         * Writes the dialog's values into `data` and returns false only for the zero-power cases.
         * If `data` is null, nothing is written and the result is true.
         */
        fun saveData():Boolean{
            val startStr = tvStart?.text.toString()
            val endStr = tvEnd?.text.toString()

            data?.apply {
                var planTitle = tvPlanTitle?.text.toString()
                // `onClick` already rejects an empty name, so this fallback name only applies when
                // `saveData` is called directly. Its number is the list size plus one.
                if (planTitle.isEmpty()) {
                    planTitle = getString(R.string.工作模式_时段) + (timeGatList.size + 1)
                }
                timeName = planTitle
                startTime = startStr
                endTime = endStr

                var activePowerValue = NumberUtil.parseDouble(etActivePower?.text.toString())
                var reactivePowerValue = NumberUtil.parseDouble(etReactivePower?.text.toString())

                // Zero is refused only for charge and for the positive reactive toggle. Discharge
                // and the negative toggle accept 0.
                if(activePowerValue == 0.0 && tvActivePowerCharge?.isSelected == true){
                    ToastUtils.showShort(getString(R.string.充电状态有功功率不能为0))
                    return false
                }
                if(reactivePowerValue == 0.0 && tvReactivePowerPositive?.isSelected == true){
                    ToastUtils.showShort(getString(R.string.感性状态无功功率不能为0))
                    return false
                }

                // When charge is not selected, the value is made non-negative. When charge is
                // selected and discharge is not, a positive value is negated. For example, charge
                // with 50 stores -50 and discharge with 50 stores 50.
                if(tvActivePowerCharge?.isSelected == false){
                    if(activePowerValue<0){
                        activePowerValue = -activePowerValue
                    }
                }else{
                    if(tvActivePowerDischarge?.isSelected == false && activePowerValue>0){
                        activePowerValue = -activePowerValue
                    }
                }


                // Applies the same rule to reactive power, so the positive toggle stores a
                // negative number. This matches how `create()` picks toggles from the sign.
                if(tvReactivePowerPositive?.isSelected == false){
                    if(reactivePowerValue<0){
                        reactivePowerValue = -reactivePowerValue
                    }
                }else{
                    if(tvReactivePowerNegative?.isSelected == false && reactivePowerValue>0){
                        reactivePowerValue = -reactivePowerValue
                    }
                }

                activePower = activePowerValue
                reactivePower = reactivePowerValue

            }

            return true
        }

        /**
         * Converts "HH:mm" to minutes, for example "08:30" to 510. Text without a colon, such as
         * "", still splits into one part, so reading `split[1]` throws. That exception, like a
         * non-numeric part, is caught and gives 0.
         */
        fun transTimeToInt(time: String): Int {
            try {
                val split = time.split(":")
                return if(split.isNotEmpty()){
                    split[0].toInt()*60 + split[1].toInt()
                }else{
                    0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }


        /**
         * Does the reverse of `transTimeToInt`: 510 gives 8 hours and 30 minutes, which becomes
         * "08:30".
         */
        fun transIntTimeToString(time: Int): String {
            val h = time / 60
            val m = time % 60
            var hStr = "$h"
            if(hStr.length == 1){
                hStr = "0$hStr"
            }
            var mStr = "$m"
            if(mStr.length == 1){
                mStr = "0$mStr"
            }
            return "$hStr:$mStr"
        }

    }



    /**
     * `onCancel` has an empty default, so an implementer only has to provide `onConfirm`.
     */
    interface OnListener {
        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?, saveBean: PeakCutListBean.PeakCutBean?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
