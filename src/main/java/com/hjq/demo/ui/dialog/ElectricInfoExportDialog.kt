/*
 * Collects export settings for electricity info: a period (month, year or total), a date matching
 * that period, and an electricity type key. The Builder keeps these choices in its own fields and
 * changes them through SinglePickerDialog, DateDialog and MenuDialog, opened from three clickable
 * rows. Most changes to the period or date are followed by refreshPeriodText and
 * refreshDateContent, so the rows match the state. Month and year dates are held separately as
 * "yyyy-MM" and "yyyy" strings, and the period picks which one is sent. Confirm passes the period,
 * that date and the selected type key to OnListener.onConfirm.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.local.ui.electricinfo.bean.DateType
import java.text.DecimalFormat

/**
 * desc   : 电量信息导出配置弹窗
 */
class ElectricInfoExportDialog {

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?, dateType: DateType, date: String, electricityIndex: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private var listener: OnListener? = null

        /**
         * These lookups run on first access; the initializer touches them only after
         * setCustomView, so the layout already exists.
         */
        private val llPeriod: View? by lazy { findViewById<View>(R.id.ll_period) }
        private val tvPeriodValue: TextView? by lazy { findViewById<TextView>(R.id.tv_period_value) }
        private val llDate: View? by lazy { findViewById<View>(R.id.ll_date) }
        private val tvDateValue: TextView? by lazy { findViewById<TextView>(R.id.tv_date_value) }
        private val llType: View? by lazy { findViewById<View>(R.id.ll_type) }
        private val tvTypeValue: TextView? by lazy { findViewById<TextView>(R.id.tv_type_value) }

        private var dateType: DateType = DateType.MONTH
        private var monthDate: String = TimeUtils.getNowString(
            TimeUtils.getSafeDateFormat("yyyy-MM")
        )
        /**
         * Takes the first four characters of the "yyyy-MM" string, which is the year part.
         */
        private var yearDate: String = monthDate.substring(0, 4)
        /**
         * Holds a key of typeMap, or an empty string when no types are set.
         */
        private var currentTypeIndex: String = ""
        /**
         * Insertion order matters: showTypeDialog maps a menu position back to a key with
         * elementAt.
         */
        private val typeMap: LinkedHashMap<String, String> = linkedMapOf()
        private var hasMonth: Boolean = true
        private var hasYear: Boolean = true
        private var hasTotal: Boolean = true

        init {
            setCustomView(R.layout.dialog_electric_info_export)
            setTitle(R.string.历史记录_电量信息)
            setCancel(R.string.弹窗_取消)
            setConfirm(R.string.弹窗_确定)
            llPeriod?.setOnClickListener {
                showPeriodDialog()
            }
            llDate?.setOnClickListener {
                showDateDialog()
            }
            llType?.setOnClickListener {
                showTypeDialog()
            }
            refreshPeriodText()
            refreshDateContent()
        }

        // 配置各周期可用性
        fun setPeriodVisibility(hasMonth: Boolean, hasYear: Boolean, hasTotal: Boolean): Builder {
            this.hasMonth = hasMonth
            this.hasYear = hasYear
            this.hasTotal = hasTotal
            // Falls back when the current period is disabled: month goes to year, else total; year
            // goes to month, else total; total goes to month, else year. For example, hasMonth
            // false and hasYear true turn a MONTH default into YEAR.
            if (dateType == DateType.MONTH && !hasMonth) {
                dateType = if (hasYear) DateType.YEAR else DateType.TOTAL
            } else if (dateType == DateType.YEAR && !hasYear) {
                dateType = if (hasMonth) DateType.MONTH else DateType.TOTAL
            } else if (dateType == DateType.TOTAL && !hasTotal) {
                dateType = if (hasMonth) DateType.MONTH else DateType.YEAR
            }
            refreshPeriodText()
            refreshDateContent()
            return this
        }

        fun setDefaultDateType(type: DateType): Builder {
            // The period is set without consulting the availability flags, so whichever of this
            // and setPeriodVisibility runs last decides the period.
            dateType = type
            refreshPeriodText()
            refreshDateContent()
            return this
        }

        fun setDefaultDate(viewedDate: String?): Builder {
            val value = viewedDate?.trim().orEmpty()
            // A value with "-" is taken as a month and its first four characters become the year.
            // A plain value such as "YYYY" becomes the year, and the month becomes "YYYY-01". An
            // empty or null value leaves both dates unchanged.
            when {
                value.contains("-") -> {
                    monthDate = value
                    if (value.length >= 4) {
                        yearDate = value.substring(0, 4)
                    }
                }
                value.isNotEmpty() -> {
                    yearDate = value
                    if (value.length >= 4) {
                        monthDate = "$value-01"
                    }
                }
            }
            refreshDateContent()
            return this
        }

        fun setElectricityTypes(
            types: LinkedHashMap<String, String>,
            defaultIndex: String = ""
        ): Builder {
            typeMap.clear()
            typeMap.putAll(types)
            // The default is the entry whose key equals defaultIndex, or else the first entry. An
            // empty map hides the type row and clears the key.
            if (typeMap.isNotEmpty()) {
                llType?.visibility = View.VISIBLE
                val defaultEntry = typeMap.entries.firstOrNull { it.key == defaultIndex }
                    ?: typeMap.entries.first()
                currentTypeIndex = defaultEntry.key
                tvTypeValue?.text = defaultEntry.value
            } else {
                llType?.visibility = View.GONE
                currentTypeIndex = ""
                tvTypeValue?.text = ""
            }
            return this
        }

        private fun showPeriodDialog() {
            val list = ArrayList<String>()
            if (hasMonth) {
                list.add(getString(R.string.菜单_月))
            }
            if (hasYear) {
                list.add(getString(R.string.菜单_年))
            }
            if (hasTotal) {
                list.add(getString(R.string.菜单_总))
            }

            // The current period's label is looked up in the offered list; if that period is
            // disabled, indexOf yields -1.
            val selected = when (dateType) {
                DateType.MONTH -> getString(R.string.菜单_月)
                DateType.YEAR -> getString(R.string.菜单_年)
                DateType.TOTAL -> getString(R.string.菜单_总)
            }
            SinglePickerDialog.Builder(getContext())
                .setData(list)
                .setSelected(list.indexOf(selected))
                .setWidth(ScreenUtils.getAppScreenWidth())
                .setListener(object : SinglePickerDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog?, position: Int, text: String?) {
                        // The chosen position maps back to a label, and the label maps to a
                        // period; any label other than month or year becomes TOTAL. The refresh
                        // calls run even when the position is out of range.
                        val filterList = list.filter { it.isNotEmpty() }
                        if (position in filterList.indices) {
                            val value = filterList[position]
                            dateType = when (value) {
                                getString(R.string.菜单_月) -> DateType.MONTH
                                getString(R.string.菜单_年) -> DateType.YEAR
                                else -> DateType.TOTAL
                            }
                        }
                        refreshPeriodText()
                        refreshDateContent()
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
        }

        private fun refreshPeriodText() {
            tvPeriodValue?.text = when (dateType) {
                DateType.MONTH -> getString(R.string.菜单_月)
                DateType.YEAR -> getString(R.string.菜单_年)
                DateType.TOTAL -> getString(R.string.菜单_总)
            }
        }

        private fun refreshDateContent() {
            // TOTAL hides the date row, but the text is still set to yearDate.
            val hasDate = dateType != DateType.TOTAL
            llDate?.visibility = if (hasDate) View.VISIBLE else View.GONE
            tvDateValue?.text = if (dateType == DateType.MONTH) {
                monthDate
            } else {
                yearDate
            }
        }

        private fun showDateDialog() {
            val isMonth = dateType == DateType.MONTH
            val pattern = if (isMonth) "yyyy-MM" else "yyyy"
            val current = if (isMonth) monthDate else yearDate
            // Years run from 2000 to 2099. The current string is parsed with the period's pattern,
            // the day column is always hidden, and the month column shows only for MONTH.
            DateDialog.Builder(getContext(), 2000, 2099)
                .setTitle(getString(R.string.弹窗_选择日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setDate(TimeUtils.string2Millis(current, pattern))
                .setIgnoreDay()
                .setIgnoreMonth(dateType != DateType.MONTH)
                .setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth())
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        year: Int,
                        month: Int,
                        day: Int
                    ) {
                        // Years below 2000 show a toast and return, and the picker stays open
                        // because its auto-dismiss is off.
                        if (year < 2000) {
                            ToastUtils.showShort(getString(R.string.不能往后查看时间))
                            return
                        }
                        if (dateType == DateType.MONTH) {
                            // Pads the month to two digits, so month 3 becomes "03" and the string
                            // keeps the "yyyy-MM" form.
                            val fm = DecimalFormat("00")
                            monthDate = "$year-${fm.format(month)}"
                        } else {
                            yearDate = year.toString()
                        }
                        refreshDateContent()
                        // Dismissed by hand because this picker's auto-dismiss is off.
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }

        private fun showTypeDialog() {
            // The values are listed in the map's insertion order, so a menu position matches the
            // entry at that index.
            val list = ArrayList(typeMap.values)
            val width = ScreenUtils.getAppScreenWidth() -
                getContext().resources.getDimensionPixelOffset(R.dimen.dp_48)
            MenuDialog.Builder(getContext())
                .setList(list)
                .setWidth(width)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        val entryList = ArrayList(typeMap.values)
                        // Only an in-range position updates the key and label; otherwise the
                        // previous type stays selected.
                        if (position in entryList.indices) {
                            currentTypeIndex = typeMap.entries.elementAt(position).key
                            tvTypeValue?.text = data
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // The dialog closes before the listener is notified. For YEAR and TOTAL,
                    // yearDate is sent even though the date row is hidden for TOTAL.
                    autoDismiss()
                    val date = if (dateType == DateType.MONTH) monthDate else yearDate
                    listener?.onConfirm(getDialog(), dateType, date, currentTypeIndex)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }
    }
}
