/*
 * Turns each settings command group into a card and handles edits to its points. In convert, an
 * item with more than one point shows a header and every point as a read-only row. If none of
 * those points has edit_attr 1 or 2, tapping the card opens a multi-setting screen. A single-point
 * item instead makes its row tappable, and clickPositionEvent opens a dialog chosen by edit_type.
 * Each dialog edits a JSON copy of the item and then calls saveDevice, which sends the whole
 * group's values through the view model. setVm must run first, or saving does nothing.
 */
package com.zallavia.main.ui.storesystem

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateTimeDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MacValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.toast.ToastUtils
import java.text.SimpleDateFormat
import java.util.Locale

class StoreSystemMoreSettingAdapter :
    BaseQuickAdapter<StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd, BaseViewHolder>(
        R.layout.item_store_system_more_info_block, null
    ) {
    /**
     * Set only through setVm; saveDevice sends nothing while this is null.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var mCurrentVM: StoreSystemVm? = null

    /**
     * Supplies the owner and view model that saveDevice needs; until this is called, confirmed
     * edits are silently dropped.
     */
    fun setVm(lifecycleOwner: LifecycleOwner, vm: StoreSystemVm) {
        this.lifecycleOwner = lifecycleOwner
        this.mCurrentVM = vm
    }

    override fun convert(helper: BaseViewHolder, item: StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd) {
        val pointList = item.point_list
        val ivGroupMore: AppCompatImageView =helper.getView(R.id.iv_group_more)
        val tvTitle: AppCompatTextView =helper.getView(R.id.tv_title)
        val llContent: LinearLayout =helper.getView(R.id.ll_content)
        val clTitle: ConstraintLayout =helper.getView(R.id.cl_title)
        // A group is an item with two or more points. A null list counts as one point and an empty
        // list as zero, so both render as a single-point item: a list of 3 gives true, while null,
        // 0 or 1 give false.
        val isNormal = (pointList?.size ?: 1) > 1
        // True when any point has edit_attr 1 or 2. Such a group gets no arrow and no card click,
        // matching the condition at the end of convert.
        var isHaveSetting = false
        pointList?.forEach {
            if (it.edit_attr == 1 || it.edit_attr == 2) {
                isHaveSetting = true
            }
        }
        if (isNormal) {
            clTitle.visibility = View.VISIBLE
            if (isHaveSetting) {
                ivGroupMore.visibility = View.GONE
            } else {
                ivGroupMore.visibility = View.VISIBLE
            }
        } else {
            clTitle.visibility = View.GONE
            ivGroupMore.visibility = View.GONE
        }
        // A null cmd_name hides the header even for a group.
        if (item.cmd_name != null) {
            tvTitle.text = (item.cmd_name)
        } else {
            clTitle.visibility = View.GONE
        }
        //List
        llContent.removeAllViews()
        pointList?.forEachIndexed { index, point ->
            val runDataItemView = View.inflate(context, R.layout.item_run_data_normal_item, null)
            val vLine = runDataItemView.findViewById<View>(R.id.v_line)
            val tvRunDataTitle: AppCompatTextView =runDataItemView.findViewById(R.id.tv_run_data_title)
            val tvRunDataValue: AppCompatTextView =runDataItemView.findViewById(R.id.tv_run_data_value)
            val ivMore: AppCompatImageView =runDataItemView.findViewById(R.id.iv_more)
            tvRunDataTitle.text=(point.point_name)
            tvRunDataValue.text=(point.`val`?:"")
            // Select-type points show the option text whose value equals the raw value, with null
            // treated as "0". If no option matches, the raw value stays; if several match, the
            // last one wins.
            if (point.edit_type == 3) {
                val selectText = point.select_text
                val curVal = point.`val` ?: "0"
                selectText?.forEach { selectTitle ->
                    if (selectTitle.value == curVal) {
                        tvRunDataValue.text=(selectTitle.text)
                    }
                }
            }
            // For time_type 1 the value is epoch seconds, multiplied by 1000 for milliseconds. For
            // example, "60" becomes 60000 ms, formatted with the default zone and locale; an
            // unparsable value goes through NumberUtil.parseLong.
            if (point.edit_type == 4 && point.time_type == 1) {
                val s = point.`val` ?: "0"
                val l = NumberUtil.parseLong(s)
                tvRunDataValue.text=(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(l * 1000))
            }
            // Only edit_attr 0 and 1 rows are added to the layout. Any other value hides the
            // inflated view and never attaches it. The arrow appears only on attr 0 rows of
            // single-point items, the only rows that get a click handler.
            when (point.edit_attr) {
                0 -> {
                    if (isNormal) {
                        ivMore.visibility = View.GONE
                    } else {
                        ivMore.visibility = View.VISIBLE
                    }

                    llContent.addView(runDataItemView)
                }
                1 -> {
                    ivMore.visibility = View.GONE
                    llContent.addView(runDataItemView)
                }
                else -> runDataItemView.visibility = View.GONE
            }
            // The divider is chosen by index in pointList, not by position among the added rows.
            // When trailing points are skipped, the last visible row can keep its line, which the
            // step after the loop corrects.
            if (index == pointList.size - 1) {
                vLine.visibility = View.GONE
            } else {
                vLine.visibility = View.VISIBLE
            }
            // Debounced so rapid taps open one dialog. The adapter position is read when the tap
            // happens, not when the row is bound, and a null param_id is looked up as 0.
            if (point.edit_attr == 0 && !isNormal) {
                ClickUtils.applySingleDebouncing(runDataItemView) {
                    clickPositionEvent(point.param_id ?: 0, helper.layoutPosition)
                }
            }
        }
        // The next screen receives the whole item as JSON together with its device type and index,
        // each defaulting to -1.
        if (isNormal && !isHaveSetting) {
            helper.itemView.setOnClickListener {
                val intent = Intent(context, StoreSystemSystemMultSettingActivity::class.java)
                intent.putExtra("INTENT_MODULE_LIST", GsonUtils.toJson(item))
                intent.putExtra("devType", item.dev_type ?: -1)
                intent.putExtra("devIndex", item.dev_index ?: -1)
                context.startActivity(intent)
            }
        } else {
            // Clearing is needed because holders are reused, and an earlier group's listener would
            // otherwise stay on this card.
            helper.itemView.setOnClickListener(null)
        }
        // Hides the divider of the last row actually added. With no rows, getChildAt(-1) returns
        // null and the resulting exception is caught.
        try {
            llContent.getChildAt(llContent.childCount - 1).findViewById<View>(R.id.v_line).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 点击事件
     */
    fun clickPositionEvent(paramId: Int, position: Int) {
        // The Gson round trip makes a separate copy, so dialogs change only this copy and the
        // adapter's own item stays unchanged. The copy is what saveDevice sends.
        val itemData = GsonUtils.fromJson(
            GsonUtils.toJson(getItem(position)),
            StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd::class.java
        )
        // Takes the first point with this param_id. If none exists, point is null and no branch
        // below runs.
        val point =
            itemData.point_list?.firstOrNull { point -> point.param_id == paramId }
        when (point?.edit_type) {
            1 -> {
                // The range is shown only as a note here. A stored "0,100" is displayed as
                // "0-100", and a null range shows nothing.
                val range = point.range?.replace(",","-") ?: ""
                var curValue = point.`val` ?:""
                // A lone "-" prefill is cleared. Other values are rounded to radio decimals, with
                // null meaning 1: radio 2 turns "3.14159" into "3.14", and radio 0 truncates "7.9"
                // to "7".
                if (curValue == "-") {
                    curValue = ""
                } else if (curValue.isNotEmpty()) {
                    curValue = if (point.radio != null && point.radio == 0){
                        NumberUtil.parseDouble(curValue).toInt().toString()
                    }else{
                     String.format(Locale.ENGLISH,"%."+ (point.radio ?: 1) +"f", NumberUtil.parseDouble(curValue)).replace(",",".")
                    }
                }
                InputWithNoteDialog.Builder(
                    context
                )
                    .setTitle(point.point_name?:"")
                    .setContent(curValue)
                    .setHint("")
                    .setMaxDecimal(point.radio?:1)
                    .setNoteText(range)
                    .setConfirm(context.resources.getString(R.string.弹窗_确定))
                    .setCancel(context.resources.getString(R.string.弹窗_取消))
                    .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                    .setAutoDismiss(false)
                    .setListener(object : InputWithNoteDialog.OnListener {
                        // Auto-dismiss is off, so every early return leaves the dialog open for
                        // correction, and only a successful save dismisses it.
                        override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                            if (TextUtils.isEmpty(inputContent)) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            var content = inputContent
                            // 查看取值范围
                           val range = point.range?.replace(",","-")
                            if (range != null) {
                                val split = range.split("-")
                                val contentNumber = try {
                                    NumberUtil.parseDouble(content)
                                } catch (e: Exception) {
                                    ToastUtils.show(context.resources.getString(R.string.设置_只能输入数字))
                                    return
                                }
                                when (split.size) {
                                    // Both bounds are written negative: "-10,-5" becomes "-10--5",
                                    // which splits into ["", "10", "", "5"]. Each number is read
                                    // as a magnitude and negated, giving -10 to -5.
                                    4 -> {
                                        val min = -1 * NumberUtil.parseDouble(split[1])
                                        val max = -1 * NumberUtil.parseDouble(split[3])
                                        if (contentNumber < min || contentNumber > max) {
                                            ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                            context.resources.getString(R.string.公共_超出设置范围)
                                            return
                                        }
                                    }
                                    3 -> {
                                        // A leading dash marks the minimum as negative: "-10,20"
                                        // gives ["", "10", "20"], so the bounds are -10 to 20.
                                        // Otherwise split[0] is the minimum and split[2] is
                                        // negated for the maximum, so "5,-3" gives 5 and -3.
                                        if (range.startsWith("-")) {
                                            val min = -1 * NumberUtil.parseDouble(split[1])
                                            val max = NumberUtil.parseDouble(split[2])
                                            if (contentNumber < min || contentNumber > max) {
                                                ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        } else {
                                            val min = NumberUtil.parseDouble(split[0])
                                            val max = -1 * NumberUtil.parseDouble(split[2])
                                            if (contentNumber < min || contentNumber > max) {
                                                ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        }
                                    }
                                    // Two plain bounds: "0,100" gives ["0", "100"], so the bounds
                                    // are 0 to 100 inclusive.
                                    2 -> {
                                        val min = NumberUtil.parseDouble(split[0])
                                        val max = NumberUtil.parseDouble(split[1])
                                        if (contentNumber < min || contentNumber > max) {
                                            ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }
                                // A leading or trailing point is rejected only when a range
                                // exists, and only after the bounds test has passed.
                                if (content.startsWith(".") || content.endsWith(".")) {
                                    ToastUtils.show(context.resources.getString(R.string.公共_格式错误))
                                    return
                                }

                            }
                            // Reformatting to radio decimals happens only for points with a range,
                            // using the same rule as the prefill; other input is stored as typed
                            // apart from commas.
                            if (range != null) {
                                content = if (point.radio != null && point.radio == 0){
                                    NumberUtil.parseDouble(content).toInt().toString()
                                }else{
                                    String.format(Locale.ENGLISH,"%."+ (point.radio ?: 1) +"f", NumberUtil.parseDouble(content)).replace(",",".")
                                }
                            }
                            point.`val` = content.replace(",",".")
                            saveDevice(itemData!!)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
            // Free-text points allow up to max_len characters, 150 when unset. Only empty input is
            // refused.
            2 -> {
                InputWithNoteDialog.Builder(context)
                    .setTitle(point.point_name?:"")
                    .setContent(point.`val` ?: "")
                    .setHint("")
                    .setNoteText("")
                    .setMaxLength(point.max_len ?: 150)
                    .setConfirm(context.resources.getString(R.string.弹窗_确定))
                    .setCancel(context.resources.getString(R.string.弹窗_取消))
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setAutoDismiss(false)
                    .setListener(object : InputWithNoteDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                            if (TextUtils.isEmpty(inputContent)) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            point.`val` = inputContent
                            saveDevice(itemData!!)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
            // Menu rows follow select_text order, so the chosen index maps straight back to that
            // option's value, and a missing option stores "". The menu dismisses itself, so no
            // dismiss call is needed.
            3 -> {
                val selectText = point.select_text
                val modeList: ArrayList<String> = ArrayList()
                selectText?.forEach { selectTitle ->
                    modeList.add(selectTitle.text ?: "")
                }
                MenuDialog.Builder(context)
                    .setList(modeList)
                    .setAutoDismiss(true)
                    .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f))
                    .setListener(object :MenuDialog.OnListener<String> {
                        override fun onSelected(dialog: BaseDialog?, po: Int, data: String) {
                            point.`val` = selectText?.get(po)?.value ?: ""
                            saveDevice(itemData!!)
                        }
                    })
                    .show()
            }
            // For time_type 1 the stored seconds are converted to the display format before
            // prefilling the picker. Other values are passed through as stored, with null becoming
            // "0".
            4 -> {
                var curValue = point.`val` ?: "0"
                if (point.time_type == 1) {
                    val l = NumberUtil.parseLong(curValue)
                    curValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(l * 1000)
                }
                DateTimeDialog.Builder(context, 1970, 0, false)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getAppScreenWidth())
                    .setTitle(point.point_name?:"")
                    .setConfirm(context.resources.getString(R.string.弹窗_确定))
                    .setCancel(context.resources.getString(R.string.弹窗_取消))
                    .setDate(curValue)
                    .setWidth(ScreenUtils.getAppScreenWidth())
                    .setShowHourVisible(true)
                    .setShowMinuteVisible(true)
                    .setShowSecondVisible(true)
                    .setListener(object : DateTimeDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int,
                            hour: Int,
                            minute: Int,
                            second: Int
                        ) {
                            // The chosen fields are parsed in the default zone and divided by
                            // 1000, so epoch points are stored back as seconds.
                            if (point.time_type == 1) {
                                val timeStamp =
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("$year-$month-$day $hour:$minute:$second")?.time?.div(
                                        1000
                                    )
                                point.`val` = timeStamp.toString()
                            } else {
                                // Each field is zero-padded to two digits, so month 3 becomes "03"
                                // and 12 stays "12". This produces the same yyyy-MM-dd HH:mm:ss
                                // shape used for display.
                                val mounth = if (month.toString().length == 1) {
                                    "0$month"
                                } else {
                                    month.toString()
                                }

                                val printDay = if (day.toString().length == 1) {
                                    "0$day"
                                } else {
                                    day.toString()
                                }

                                val printHour = if (hour.toString().length == 1) {
                                    "0$hour"
                                } else {
                                    hour.toString()
                                }

                                val printMinute = if (minute.toString().length == 1) {
                                    "0$minute"
                                } else {
                                    minute.toString()
                                }

                                val printSecond = if (second.toString().length == 1) {
                                    "0$second"
                                } else {
                                    second.toString()
                                }

                                point.`val` =
                                    "$year-$mounth-$printDay $printHour:$printMinute:$printSecond"
                            }

                            saveDevice(itemData!!)
                        }

                        // Cancelling saves nothing; the dialog closes through its own handling.
                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            }
            // The stored address is split on dots. Exactly four parts prefill the fields; anything
            // else, including an empty value that splits into one part, leaves them blank.
            5 -> {
                val value = point.`val`  ?:""
                val list = value.split(".")
                IpValueDialog.Builder(context).setAutoDismiss(false)
                    .setTitle(point.point_name?:"")
                    .apply {
                        if (list.size != 4) {
                            setIp("","","","")
                        }
                        if (list.size == 4) {
                            setIp(list[0], list[1], list[2], list[3])
                        }
                    }
                    .setListener(object : IpValueDialog.OnListener {
                        override fun onConfirm(
                            dialog: BaseDialog,
                            ip1: String,
                            ip2: String,
                            ip3: String,
                            ip4: String
                        ) {
                            // Only emptiness is checked here before the four parts are joined with
                            // dots.
                            val last1Ip = ip1
                            val last2Ip = ip2
                            val last3Ip = ip3
                            val last4Ip = ip4
                            if (last1Ip.isEmpty() || last2Ip.isEmpty() || last3Ip.isEmpty() || last4Ip.isEmpty()) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            point.`val` = "$last1Ip.$last2Ip.$last3Ip.$last4Ip"
                            saveDevice(itemData!!)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
            // Same pattern as the address dialog, but with six parts separated by dashes.
            // "AA-BB-CC-DD-EE-FF" prefills all six fields, and any other count leaves them blank.
            6 -> {
                val value = point.`val` ?:""
                val list = value.split("-")
                MacValueDialog.Builder(context).setAutoDismiss(false)
                    .setTitle(point.point_name?:"")
                    .apply {
                        if (list.size != 6) {
                            setIp("","","","","","")
                        }
                        if (list.size == 6) {
                            setIp(list[0], list[1], list[2], list[3], list[4], list[5])
                        }
                    }
                    .setListener(object : MacValueDialog.OnListener {
                        override fun onConfirm(
                            dialog: BaseDialog?,
                            last1Mac: String?,
                            last2Mac: String?,
                            last3Mac: String?,
                            last4Mac: String?,
                            last5Mac: String?,
                            last6Mac: String?
                        ) {
                            // Every part must be non-null and non-empty; the dialog stays open
                            // until then.
                            if (last1Mac.isNullOrEmpty() || last2Mac.isNullOrEmpty() || last3Mac.isNullOrEmpty() || last4Mac.isNullOrEmpty() || last5Mac.isNullOrEmpty() || last6Mac.isNullOrEmpty()) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            point.`val` = "$last1Mac-$last2Mac-$last3Mac-$last4Mac-$last5Mac-$last6Mac"
                            saveDevice(itemData!!)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * 保存数据
     */
    fun saveDevice(itemData: StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd) {

        // One request carries every point of the group with its current value, not only the edited
        // one. The receiving side therefore gets the full command state, with select_text attached
        // only when present.
        val postParam = StoreSystemSystemSettingSetParamBean()
        val paramInfo = ArrayList<StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData>()
        itemData.point_list?.forEach { point ->
            val paramData = StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData()
            paramData.setParam_id(point.param_id)
            paramData.setParam_value(point.`val`)
            paramData.setEdit_type(point.edit_type)
            if (point.select_text!=null) {
                paramData.setSelect_text(point.select_text)
            }
            paramInfo.add(paramData)
        }
        postParam.setParam_info(paramInfo)
        // Missing command and device identifiers are sent as 0.
        postParam.setCmd_id(itemData.cmd_id ?: 0)
        postParam.setDev_type(itemData.dev_type ?: 0)
        postParam.setDev_index(itemData.dev_index ?: 0)

        val postParamList = ArrayList<StoreSystemSystemSettingSetParamBean>()

        postParamList.add(postParam)
        // Nothing is sent without a lifecycle owner. The request goes as a one-element list, with
        // extra_effective_action 1 mapped to true and any other value, including null, to false.
        lifecycleOwner?.let {
            mCurrentVM?.setSystemCtrlData(
                it,
                context,
                postParamList,
                itemData.extra_effective_action == 1
            )
        }
    }
}
