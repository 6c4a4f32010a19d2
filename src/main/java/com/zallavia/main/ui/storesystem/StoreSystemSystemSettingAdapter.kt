/*
 * Renders each settings command as a card whose rows are the command's points, and turns taps on
 * those rows into edit dialogs that send the new values to the device. convert works out from the
 * point count and each point's edit_attr whether the card edits one row in place or opens the
 * multi-setting screen. A tap on an editable row goes to clickPositionEvent, which picks a dialog
 * by edit_type. A confirmed dialog writes the value into a Gson copy of the command and calls
 * saveDevice. saveDevice sends through the view model only after setVm has supplied both the view
 * model and a lifecycle owner.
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

/**
 * Binds StoreSystemSystemSettingCmd items to the item_store_system_more_info_block layout;
 * subclasses can override saveDevice to change how edits are sent.
 */
open class StoreSystemSystemSettingAdapter : BaseQuickAdapter<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd, BaseViewHolder>(R.layout.item_store_system_more_info_block) {

    /**
     * Set only through setVm; while it or mCurrentVM is null, saveDevice builds its request but
     * sends nothing.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var mCurrentVM: StoreSystemVm? = null
    /**
     * Call before the user can edit, because the dialogs reach the view model only through
     * saveDevice.
     */
    fun setVm(lifecycleOwner: LifecycleOwner, vm: StoreSystemVm) {
        this.lifecycleOwner = lifecycleOwner
        this.mCurrentVM = vm
    }

    /**
     * Rebuilds the whole card on every bind, so rows, visibility and click listeners left over
     * from a recycled holder are all reset here.
     */
    override fun convert(helper: BaseViewHolder, item: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd) {

        val pointList = item.point_list

        val ivGroupMore = helper.getView<AppCompatImageView>(R.id.iv_group_more)!!

        val tvTitle = helper.getView<AppCompatTextView>(R.id.tv_title)!!

        val llContent = helper.getView<LinearLayout>(R.id.ll_content)!!

        val clTitle = helper.getView<ConstraintLayout>(R.id.cl_title)!!

        // A null list counts as size 1 and an empty list as size 0, so both count as a single
        // edit; only two or more points make a group.
        var isSingleEdit = true //是否单条数据编辑
        if ((pointList?.size ?: 1) > 1) {
            isSingleEdit = false
        }
        // True when any point has edit_attr 1 or 2; such a group shows its rows itself and does
        // not open the multi-setting screen.
        var isListEdit = false //是否有列表编辑
        pointList?.forEach {
            if (it.edit_attr == 1 || it.edit_attr == 2) {
                isListEdit = true
            }
        }
        // A group shows its title, with the arrow only when no point is list-editable; a single
        // point hides both the title and the arrow.
        if (!isSingleEdit) { //多条数据
            clTitle.visibility = View.VISIBLE
            if (isListEdit) {
                ivGroupMore.visibility = View.GONE
            } else {
                ivGroupMore.visibility = View.VISIBLE
            }
        } else {
            clTitle.visibility = View.GONE
            ivGroupMore.visibility = View.GONE
        }

        // A null cmd_name hides the title bar even for a group, overriding the step above.
        if (item.cmd_name != null) {
            tvTitle.text = item.cmd_name
        } else {
            clTitle.visibility = View.GONE
        }

        // The holder is reused, so rows added for a previous item must go before new ones are
        // inflated.
        llContent.removeAllViews()

        pointList?.forEachIndexed { index, it ->
            val view = View.inflate(context, R.layout.item_run_data_normal_item, null)
            val vLine = view.findViewById<View>(R.id.v_line)
            val tvRunDataTitle = view.findViewById<AppCompatTextView>(R.id.tv_run_data_title)
            val tvRunDataValue = view.findViewById<AppCompatTextView>(R.id.tv_run_data_value)
            val ivMore = view.findViewById<AppCompatImageView>(R.id.iv_more)
            tvRunDataTitle.text = it.point_name
            // The raw value is the default text; the edit_type 3 and edit_type 4 branches below
            // may replace it.
            tvRunDataValue.text = it.`val` ?: ""
            // For select points the stored value is looked up in select_text, and a null value
            // counts as "0". If several entries match, the last one wins; if none match, the raw
            // value stays.
            if (it.edit_type == 3) {
                val selectValue = it.`val` ?: "0"
                if (it.select_text != null) {
                    for (i in it.select_text!!) {
                        if (i.value == selectValue) {
                            tvRunDataValue.text = i.text
                        }
                    }
                }
            }

            // Here val holds seconds since the epoch; multiplying by 1000 gives milliseconds,
            // formatted in the default time zone, so "60" shows one minute past the epoch in local
            // time.
            if (it.edit_type == 4 && it.time_type == 1) {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                tvRunDataValue.text = format.format(NumberUtil.parseLong(it.`val` ?: "0") * 1000)
            }

            // edit_attr 1 adds a row without an arrow. edit_attr 0 adds a row whose arrow shows
            // only for a single point. Any other value inflates the row but hides it and never
            // adds it.
            when (it.edit_attr) {
                1 -> {
                    ivMore.visibility = View.GONE
                    llContent.addView(view)
                }
                0 -> {
                    if (!isSingleEdit) {
                        ivMore.visibility = View.GONE
                    } else {
                        ivMore.visibility = View.VISIBLE
                    }
                    llContent.addView(view)
                }
                else -> {
                    view.visibility = View.GONE
                }
            }

            // Hides the divider on the last point of the list. When that point is not added, the
            // last row that is added still has its divider, which the step after the loop hides.
            if (index == (pointList?.size ?: 0) - 1) {
                vLine.visibility = View.GONE
            } else {
                vLine.visibility = View.VISIBLE
            }

            // Only an editable single point gets a tap handler. The tap is debounced and passes
            // param_id (0 when null) and the holder's current position.
            if (it.edit_attr == 0 && isSingleEdit) { //单条数据可直接编辑
                ClickUtils.applySingleDebouncing(view) { _ ->
                    clickPositionEvent(it.param_id ?: 0, helper.layoutPosition)
                }
            }
        }
        // A group with no list-editable point opens the multi-setting activity with the whole
        // command as JSON and dev_type/dev_index (-1 when null). Every other card clears the
        // listener so a recycled holder keeps no old click.
        if (!isSingleEdit && !isListEdit) { //数据可编辑但未展示
            helper.itemView.setOnClickListener {
                val intent = Intent(context, StoreSystemSystemMultSettingActivity::class.java)
                intent.putExtra("INTENT_MODULE_LIST", GsonUtils.toJson(item))
                intent.putExtra("devType", item.dev_type ?: -1)
                intent.putExtra("devIndex", item.dev_index ?: -1)
                context.startActivity(intent)
            }
        } else {
            helper.itemView.setOnClickListener(null)
        }
        // Hides the divider of the row actually added last. With no rows added, getChildAt returns
        // null and the exception is caught and printed.
        try {
            llContent.getChildAt(llContent.childCount - 1).findViewById<View>(R.id.v_line).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies the item at mPosition by turning it into JSON and parsing it back, so the dialogs
     * change the copy that saveDevice sends, not the adapter's own list item. Then it opens a
     * dialog chosen by the point's edit_type.
     */
    fun clickPositionEvent(paramId: Int, mPosition: Int) {
        val itemData = GsonUtils.fromJson(GsonUtils.toJson(getItem(mPosition)), StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd::class.java)
        // Uses the first point whose param_id matches and returns silently when none does.
        val filterList = itemData.point_list?.filter { it.param_id == paramId }
        val item = if (filterList?.isNotEmpty() == true) {
            filterList[0]
        } else return
        // Edit types 1 to 6 each open their own dialog; any other value does nothing.
        when (item.edit_type) {
            1 -> { //弹窗1，可输入小数点
                // Free-text input, limited to max_len characters (150 when null). Auto-dismiss is
                // off so that the dialog stays open after an empty input is rejected.
                val inputWithNoteDialog = InputWithNoteDialog.Builder(context)
                    .setTitle(item.point_name ?: "")
                    .setContent(item.`val` ?: "")
                    .setHint("")
                    .setNoteText("")
                    .setMaxLength(item.max_len ?: 150)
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
                            // On confirm the value is written into the copied command, the row is
                            // refreshed, and the whole command is sent before the dialog closes.
                            item.`val` = inputContent
                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                inputWithNoteDialog.show()
            }
            2 -> { //弹窗2，只能输入数字
                // The range is shown as a note with its comma turned into a dash, so "0,100" reads
                // "0-100".
                val list = item.range?.replace(",", "-") ?: ""

                val pointVal = item.`val`
                // Pre-formats the current value. Null or "-" gives an empty field; radio 0
                // truncates to an integer, so "12.7" becomes "12"; otherwise the value is rounded
                // to radio decimals (1 when null), so radio 2 turns "3.456" into "3.46".
                // Locale.ENGLISH keeps a dot as the decimal separator.
                val setValue = if (pointVal == null || pointVal == "-") {
                    ""
                } else {
                    if (item.radio == 0) {
                        NumberUtil.parseDouble(pointVal).toInt().toString()
                    } else {
                        String.format(Locale.ENGLISH, "%." + (item.radio ?: 1) + "f", NumberUtil.parseDouble(pointVal))
                            .replace(",", ".")
                    }
                }

                val inputWithNoteDialog = InputWithNoteDialog.Builder(context)
                    .setTitle(item.point_name ?: "")
                    .setContent(setValue)
                    .setHint("")
                    .setMaxDecimal(item.radio ?: 1)
                    .setNoteText(list)
                    .setConfirm(context.resources.getString(R.string.弹窗_确定))
                    .setCancel(context.resources.getString(R.string.弹窗_取消))
                    .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                    .setAutoDismiss(false)
                    .setListener(object : InputWithNoteDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                            var value = inputContent
                            if (TextUtils.isEmpty(inputContent)) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            // Bounds and formatting apply only when a range exists; without one,
                            // the input is stored as typed apart from the comma replacement below.
                            item.range?.let { it2 ->
                                val list2 = it2.replace(",", "-") ?: "-"
                                // Turning the comma into a dash and splitting on dashes lets
                                // negative bounds leave empty pieces, and the piece count tells
                                // the sign pattern: "0,100" gives ["0","100"] and "-10,50" gives
                                // ["","10","50"].
                                val splitList2 = list2.split("-").toTypedArray()
                                // If parsing the input throws, a numbers-only toast is shown and
                                // the dialog stays open.
                                val parseDouble = try {
                                    NumberUtil.parseDouble(inputContent)
                                } catch (e: Exception) {
                                    return ToastUtils.show(context.resources.getString(R.string.设置_只能输入数字))
                                }
                                // Piece counts other than 2, 3 or 4 skip the bounds check
                                // entirely.
                                when (splitList2.size) {
                                    2 -> {
                                        if (parseDouble < NumberUtil.parseDouble(splitList2[0]) || parseDouble > NumberUtil.parseDouble(splitList2[1])) {
                                            ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }

                                    // Three pieces mean exactly one negative bound. A leading dash
                                    // means the lower bound ("-10,50" checks -10..50); otherwise
                                    // it is the upper bound ("10,-5" checks 10..-5).
                                    3 -> {
                                        if (list2.startsWith("-")) {
                                            if (parseDouble < -1 * NumberUtil.parseDouble(splitList2[1]) || parseDouble > NumberUtil.parseDouble(splitList2[2])) {
                                                ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        } else {
                                            if (parseDouble < NumberUtil.parseDouble(splitList2[0]) || parseDouble > -1 * NumberUtil.parseDouble(splitList2[2])) {
                                                ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        }
                                    }

                                    // Four pieces mean both bounds are negative: "-20,-5" splits
                                    // into ["","20","","5"] and checks -20..-5.
                                    4 -> {
                                        val dL = -1 * NumberUtil.parseDouble(splitList2[1])
                                        val dR = -1 * NumberUtil.parseDouble(splitList2[3])
                                        if (parseDouble < dL || parseDouble > dR) {
                                            ToastUtils.show(context.resources.getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }

                                // Rejects a leading or trailing dot such as ".5" or "5.", even
                                // when the value is in range; this runs after the bounds check.
                                if (inputContent.startsWith(".") || inputContent.endsWith(".")) {
                                    ToastUtils.show(context.resources.getString(R.string.公共_格式错误))
                                    return
                                }
                                // Normalizes the stored text the same way as the pre-fill, so with
                                // radio 1 an input of "7" is saved as "7.0".
                                if(item.radio == 0){
                                    value = NumberUtil.parseDouble(inputContent).toInt().toString()
                                } else {
                                    value = String.format(Locale.ENGLISH, "%." + (item.radio ?: 1) + "f", parseDouble)
                                }
                            }


                            // Replaces any comma with a dot so that the stored value always uses a
                            // dot as its decimal separator.
                            value = value.replace(",", ".");
                            item.`val` = value
                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                inputWithNoteDialog.show()
            }
            3 -> { //弹窗3，选择弹窗
                // Menu labels come from select_text in order, with a null text shown as "", so a
                // chosen position indexes the same entry whose value is stored.
                val nameList = mutableListOf<String>()
                item.select_text?.forEach {
                    nameList.add(it.text ?: "")
                }
                MenuDialog.Builder(context)
                    // 设置菜单列表
                    .setList(nameList)
                    // 设置点击后关闭对话框
                    .setAutoDismiss(true)
                    .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f))//设置弹窗的宽度
                    // 设置点击事件监听
                    .setListener(object : MenuDialog.OnListener<String> {
                        override fun onSelected(dialog: BaseDialog?, position: Int, string: String) {
                            // Stores the option's value, not its label; convert maps it back to
                            // the label for display.
                            item.`val` = item.select_text?.get(position)?.value ?: ""
                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                        }
                    })
                    .show()
            }
            4 -> { //弹窗4，时间选择
                // With time_type 1 the seconds value is formatted as the dialog's start date;
                // otherwise val is passed through as an already formatted date string.
                val pointVal = item.`val` ?: "0"
                val defaultDate = if (item.time_type == 1) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    format.format(NumberUtil.parseLong(pointVal) * 1000)
                } else {
                    pointVal
                }
                //弹窗 - 日期时间
                DateTimeDialog.Builder(context, 1970, 0, false)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getAppScreenWidth())
                    .setTitle(item.point_name ?: "")
                    .setConfirm(context.resources.getString(R.string.弹窗_确定))
                    .setCancel(context.resources.getString(R.string.弹窗_取消))
                    .setDate(defaultDate)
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
                            // Stores a zero-padded "yyyy-MM-dd HH:mm:ss" string with the month
                            // exactly as the dialog reports it; for example month 3, day 5 and
                            // hour 9 give "-03-05 09:".
                            if (item.time_type != 1) { //按照yyyy-MM-dd HH:mm:ss
                                val monthS = month.toString()
                                val monthStr = if (monthS.length == 1) "0$monthS" else monthS
                                val dayS = day.toString()
                                val dayStr = if (dayS.length == 1) "0$dayS" else dayS
                                val hourS = hour.toString()
                                val hourStr = if (hourS.length == 1) "0$hourS" else hourS
                                val minuteS = minute.toString()
                                val minuteStr = if (minuteS.length == 1) "0$minuteS" else minuteS
                                val secondS = second.toString()
                                val secondStr = if (secondS.length == 1) "0$secondS" else secondS
                                item.`val` = "$year-$monthStr-$dayStr $hourStr:$minuteStr:$secondStr"
                            } else {
                                // For time_type 1 the picked fields are parsed in the default time
                                // zone and divided by 1000, so epoch seconds are stored.
                                val value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                                    "$year-$month-$day $hour:$minute:$second"
                                )?.time?.div(1000)
                                item.`val` = value.toString()
                            }

                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            }
            5 -> { //弹窗5，只能输入IP
                // A value that splits on dots into exactly four parts pre-fills the four IP
                // fields; anything else starts them all blank.
                val ip = item.`val` ?: ""
                val ipList = ip.split(".")
                IpValueDialog.Builder(context)
                    .setAutoDismiss(false)
                    // 设置对话框标题
                    .setTitle(item.point_name ?: "")
                    .apply {
                        if (ipList.size != 4) {
                            setIp("", "", "", "")
                        }
                        if (ipList.size == 4) {
                            setIp(ipList[0], ipList[1], ipList[2], ipList[3])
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
                            // All four parts must be non-empty; the dialog does not dismiss
                            // itself, so it stays open for correction.
                            if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            item.`val` = "$ip1.$ip2.$ip3.$ip4"

                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
            // Same flow as the IP dialog, but with six dash-separated parts joined back with
            // dashes.
            6 -> { // mac
                val mac = item.`val` ?: ""
                val macList = mac.split("-")
                MacValueDialog.Builder(context)
                    .setAutoDismiss(false)
                    // 设置对话框标题
                    .setTitle(item.point_name ?: "")
                    .apply {
                        if (macList.size != 6) {
                            setIp("", "", "", "", "", "")
                        }
                        if (macList.size == 6) {
                            setIp(macList[0], macList[1], macList[2], macList[3], macList[4], macList[5])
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
                            if (last1Mac.isNullOrEmpty() || last2Mac.isNullOrEmpty() || last3Mac.isNullOrEmpty() || last4Mac.isNullOrEmpty() || last5Mac.isNullOrEmpty() || last6Mac.isNullOrEmpty()) {
                                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                                return
                            }
                            item.`val` = "${last1Mac}-${last2Mac}-${last3Mac}-${last4Mac}-${last5Mac}-${last6Mac}"

                            notifyItemChanged(mPosition)
                            saveDevice(itemData)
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
     * Sends the whole command, not only the edited point. Each point becomes a param carrying
     * param_id, the current val, edit_type and, when present, select_text. cmd_id, dev_type and
     * dev_index default to 0, and the result is wrapped in a one-element list.
     */
    open fun saveDevice(itemData: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd) {
        val params = arrayListOf<StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData>()
        itemData.point_list?.forEach {
            val param = StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData()
            param.param_id = it.param_id
            param.param_value = it.`val`
            param.edit_type = it.edit_type

            if (it.select_text != null) {
                param.select_text = it.select_text
            }

            params.add(param)
        }
        val paramsInfo = StoreSystemSystemSettingSetParamBean().apply {
            this.cmd_id = itemData.cmd_id ?: 0
            this.param_info = params
            this.dev_type = itemData.dev_type ?: 0
            this.dev_index = itemData.dev_index ?: 0
        }
        val paramList = arrayListOf<StoreSystemSystemSettingSetParamBean>().apply { add(paramsInfo) }

        // Sends only when both setVm values are present. The last flag is true only when
        // extra_effective_action equals 1.
        mCurrentVM?.let { mVm ->
            lifecycleOwner?.let { owner ->
                mVm.setSystemCtrlData(owner, context, paramList, itemData.extra_effective_action == 1)
            }
        }
    }



}
