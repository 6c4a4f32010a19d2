package com.zallavia.local.ui.collectorconfig

import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.ui.station.stationfullscreen.dialog.SelectCurveTypeDialog
import kotlin.math.pow
import kotlin.math.roundToLong

class AddDeviceFragment : AppVmFragment<EngineeringConfigVm>() {
    private var externParamLayout: LinearLayout? = null
    private var externParamList = ArrayList<BaseKVBean>()

    /**
     * Rebuilds the extra parameter rows from externParam in a fixed order: numeric, multiple
     * choice, text and single choice. With null, no rows are built, but the enable state is still
     * refreshed.
     */
    fun setExternParam(externParam: ExternParamBean?) {
        // Cleared before the null check, so a null externParam also leaves no stale rows in the
        // list.
        externParamList.clear()
        if (externParam != null) {
            if (externParamLayout != null) {
                // the layout's tag holds its title view, which sits directly in llMoreContent
                if (externParamLayout?.tag != null && externParamLayout?.tag is TextView) {
                    llMoreContent?.removeView(externParamLayout?.tag as TextView)
                }
                // Empties the previous layout so rows from the last externParam are not shown
                // twice.
                externParamLayout?.removeAllViews()
            }
            externParamLayout = createMoreInfoLayout(externParam.title ?: "")

            // numeric input fields
            if (externParam.num_editbox != null && externParam.num_editbox?.size!! > 0) {
                externParam.num_editbox?.forEach { bean ->
                    var value = bean.`val` ?: ""
                    val type = bean.type ?: 0
                    if (type != 0) {
                        value = NumberUtil.parseDoubleScale(value, type)
                    }
                    val sbNum = createSettingBar(
                        mContext, bean.name ?: "", value,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        var min = "0"
                        var max = "0"
                        val content: String
                        if (type == 0) {
                            content = bean.`val` ?: "0"
                            min = bean.min ?: "0"
                            max = bean.max ?: "0"
                        } else {
                            min = NumberUtil.parseDoubleScale((bean.min ?: "0").toString(), type)
                            // Only a scaled field falls back to a max of 65535. An unscaled field
                            // with no max gets "0", so its range is 0 - 0.
                            max = NumberUtil.parseDoubleScale((bean.max ?: "65535").toString(), type)
                            content = NumberUtil.parseDoubleScale((bean.`val` ?: "0").toString(), type)
                        }
                        val inputType =
                            if (type == 0) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_NUMBER_FLAG_DECIMAL
                        val digits = if (type == 0) "0123456789" else "0123456789."
                        InputWithNoteDialog.Builder(mContext)
                            .setTitle(bean.name ?: "")
                            .setContent(content)
                            .setHint("")
                            .setNoteText(getString(R.string.值范围xx1).replace("[xx1]", "$min - $max"))
                            .setMaxLength(20)
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setMaxDecimal(type)
                            .setInputType(inputType)
                            .setDigits(digits)
                            .setAutoDismiss(false)
                            .setListener(object : InputWithNoteDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?, content: String) {
                                    // Non-numeric input returns without dismissing. With
                                    // auto-dismiss off, the dialog stays open.
                                    val input = content.toDoubleOrNull() ?: return
                                    // A bound that does not parse becomes 0.0. Both limits are
                                    // inclusive.
                                    val lower = min.toDoubleOrNull() ?: 0.0
                                    val upper = max.toDoubleOrNull() ?: 0.0
                                    if (input < lower || input > upper) {
                                        return
                                    }
                                    // scaled values are stored unscaled, as they come from the device
                                    bean.`val` = if (type == 0) content
                                    else (input * 10.0.pow(type)).roundToLong().toString()
                                    (view as SettingBar).setRightText(content)
                                    dialog?.dismiss()
                                }
                            })
                            .show()
                    }
                    // The bean on the tag lets the click handlers and later readers of
                    // externParamList reach the field behind each row.
                    sbNum.tag = bean
                    externParamLayout?.addView(sbNum)
                    val kvBean = BaseKVBean()
                    // A bean without an id is keyed -1, so several such rows can share that key.
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbNum
                    externParamList.add(kvBean)
                }
            }

            // multiple choice fields
            if (externParam.checkbox != null && externParam.checkbox?.size!! > 0) {
                externParam.checkbox?.forEach { bean ->
                    val list = ArrayList<String>()
                    bean.list?.forEach { item ->
                        list.add(item.text ?: "")
                    }
                    var text = ""
                    if (bean.`val` != null) {
                        Log.i("TAG-TAG", "此时的Val为: " + bean.`val`)
                        // Labels follow the order of val. Each value is matched against every
                        // item, so items with equal values each add a line.
                        bean.`val`?.forEach { value ->
                            bean.list?.forEachIndexed { _, item ->
                                if (item.value == value) {
                                    text = text + (item.text ?: "") + "\n"
                                }
                            }
                        }
                    }
                    // Drops the trailing separator. No matched label shows "-".
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length - 1)
                    }
                    if (TextUtils.isEmpty(text)) {
                        text = "-"
                    }
                    val sbCheck = createSettingBar(
                        mContext, bean.name ?: "", text,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        // positions of the currently selected values
                        val select = ArrayList<Int>()
                        // Reads the selection from the row's tag, the same bean that onSelected
                        // updates. Reopening the dialog therefore shows the latest choice.
                        if (view.tag != null && view.tag is ExternParamBean.CheckBoxBean) {
                            val tagBean = view.tag as? ExternParamBean.CheckBoxBean
                            if (tagBean?.`val` != null) {
                                tagBean.`val`?.forEach { value ->
                                    tagBean.list?.forEachIndexed { index, item ->
                                        if (item.value == value) {
                                            select.add(index)
                                        }
                                    }
                                }
                            }
                        }
                        Log.i("TAG-TAG", "此时的Val为: " + select.toString())
                        SelectCurveTypeDialog.Builder(mContext)
                            .setTitle(bean.name ?: "")
                            .canBeEmpty(true)
                            .setList(list)
                            .setMaxSelect(99)
                            .setMinSelect(0)
                            .setWidth(
                                ScreenUtils.getAppScreenWidth()
                                        - resources.getDimensionPixelOffset(R.dimen.dp_48)
                            )
                            .setSelect(select)
                            .setListener(object : SelectCurveTypeDialog.OnListener {
                                override fun onSelected(dialog: BaseDialog?, data: List<Int>) {
                                    val values = ArrayList<Int>()
                                    var selectText = ""
                                    // An index past the item list is skipped. An item without a
                                    // value still adds its label but no value.
                                    data.forEach { index ->
                                        bean.list?.getOrNull(index)?.let { item ->
                                            item.value?.let { values.add(it) }
                                            selectText = selectText + (item.text ?: "") + "\n"
                                        }
                                    }
                                    // Replaces the whole selection, so deselected values are
                                    // removed.
                                    bean.`val` = values
                                    selectText = selectText.removeSuffix("\n")
                                    (view as SettingBar).setRightText(if (selectText.isEmpty()) "-" else selectText)
                                }
                            })
                            .show()
                    }
                    sbCheck.tag = bean
                    externParamLayout?.addView(sbCheck)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbCheck
                    externParamList.add(kvBean)
                }
            }

            // text, date and password fields
            if (externParam.str_editbox != null && externParam.str_editbox?.size!! > 0) {
                externParam.str_editbox?.forEach { bean ->
                    var value = bean.`val` ?: ""
                    if (bean.type == 1) {
                        // only the date part of "date time" is shown
                        if (value.split(" ").size == 2) {
                            value = value.split(" ")[0]
                        }
                    } else if (bean.type == 2) {
                        // The mask has a fixed length, so the password length is never shown.
                        value = if (value.isNotEmpty()) "******" else ""
                    }
                    val sbStr = createSettingBar(
                        mContext, bean.name ?: "", value,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        val content = bean.`val` ?: ""
                        // Types other than 0, 1 and 2 open no dialog on click.
                        when (bean.type) {
                            0 -> {
                                InputWithNoteDialog.Builder(mContext)
                                    .setTitle(bean.name ?: "")
                                    .setContent(content)
                                    .setHint("")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setInputType(InputType.TYPE_CLASS_TEXT)
                                    .setMaxLength(bean.max_len ?: 20)
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?, content: String) {
                                            bean.`val` = content
                                            (view as SettingBar).setRightText(content)
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }
                            1 -> {
                                val dateValue = bean.`val` ?: ""
                                // Same split as the shown value, so the picker starts on the date
                                // that is displayed.
                                val date = if (dateValue.split(" ").size == 2) dateValue.split(" ")[0] else dateValue
                                DateDialog.Builder(mContext, 1900)
                                    .setTitle(bean.name ?: "")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setDate(date)
                                    .setListener(object : DateDialog.OnListener {
                                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                                            // Month and day are zero-padded, e.g. month 3 becomes
                                            // "03". A time part held in val is dropped once a date
                                            // is picked.
                                            val selected = String.format("%d-%02d-%02d", year, month, day)
                                            bean.`val` = selected
                                            (view as SettingBar).setRightText(selected)
                                        }
                                    })
                                    .show()
                            }
                            2 -> {
                                InputWithNoteDialog.Builder(mContext)
                                    .setTitle(bean.name ?: "")
                                    .setContent(content)
                                    .setHint("")
                                    .setConfirm(getString(R.string.弹窗_确定))
                                    .setCancel(getString(R.string.弹窗_取消))
                                    .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                    .setMaxLength(bean.max_len ?: 20)
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?, content: String) {
                                            // The real text is stored while only the mask is
                                            // shown.
                                            bean.`val` = content
                                            (view as SettingBar).setRightText(if (content.isNotEmpty()) "******" else "")
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }
                        }
                    }
                    sbStr.tag = bean
                    externParamLayout?.addView(sbStr)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbStr
                    externParamList.add(kvBean)
                }
            }

            // single choice fields
            if (externParam.combobox != null && externParam.combobox?.size!! > 0) {
                externParam.combobox?.forEach { bean ->
                    val value = (bean.`val` ?: "").toString()
                    val list = ArrayList<String>()
                    var text = ""
                    bean.list?.forEach { item ->
                        list.add(item.text ?: "")
                        if (value == item.value.toString()) {
                            text = item.text ?: ""
                        }
                    }
                    val sbCheck = createSettingBar(
                        mContext, bean.name ?: "", text,
                        R.drawable.icon_bdq_jinru, false
                    ) { view ->
                        MenuDialog.Builder(mContext)
                            .setList(list)
                            .setListener(object : MenuDialog.OnListener<String> {
                                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                                    // A position outside the item list stores null.
                                    bean.`val` = bean.list?.getOrNull(position)?.value?.toString()
                                    (view as SettingBar).setRightText(data)
                                }
                            })
                            .show()
                    }
                    sbCheck.tag = bean
                    externParamLayout?.addView(sbCheck)
                    val kvBean = BaseKVBean()
                    kvBean.key = bean.id ?: -1
                    kvBean.value = sbCheck
                    externParamList.add(kvBean)
                }
            }
        }
        // Runs after the rows are added so the new rows take the current enable state. Both
        // containers follow the switch, and an unset switch counts as off.
        refreshParamViewsStatus(llMoreContent, sbEnable?.isChecked ?: false)
        refreshParamViewsStatus(llBase, sbEnable?.isChecked ?: false)
    }
}
