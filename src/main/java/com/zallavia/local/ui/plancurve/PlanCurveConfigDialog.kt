/*
 * Builds a dialog where the user marks each day, numbered 1 (Mon labels) through 7 (Sun labels),
 * as either a work day or a rest day, and then reports both groups to a listener. The Builder sets
 * its layout and wires each day's pair of labels so that picking one clears the other. After the
 * first layout pass, it widens all fourteen labels to the widest one. Callers can seed the state
 * with setWorkDay, setRestDay or selectDay, which write the same isSelected flags that the clicks
 * use, and attach an OnListener with setListener. On confirm, getSelectedResult reads those flags
 * back into a work list and a rest list for onConfirm; on cancel, only onCancel is called.
 */
package com.zallavia.local.ui.plancurve

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog

/**
 * Serves only as a holder for the nested Builder and OnListener; it has no members of its own.
 */
class PlanCurveConfigDialog {

    @SuppressLint("StaticFieldLeak")
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        /**
         * Stays null unless setListener is called; the buttons then only dismiss the dialog.
         */
        private var listener: OnListener? = null

        /**
         * Each day has a WorkDay and a RestDay label, and the pair acts as a two-way switch. The
         * day's state lives only in these views' isSelected flags, so no separate field has to be
         * kept in sync with them.
         */
        private val tvMonWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_mon_work_day) }
        private val tvMonRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_mon_rest_day) }

        private val tvTueWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_tue_work_day) }
        private val tvTueRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_tue_rest_day) }

        private val tvWedWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_wed_work_day) }
        private val tvWedRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_wed_rest_day) }

        private val tvThuWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_thu_work_day) }
        private val tvThuRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_thu_rest_day) }

        private val tvFriWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_fri_work_day) }
        private val tvFriRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_fri_rest_day) }

        private val tvSatWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_sat_work_day) }
        private val tvSatRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_sat_rest_day) }

        private val tvSunWorkDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_sun_work_day) }
        private val tvSunRestDay by lazy { findViewById<AppCompatTextView?>(R.id.tv_sun_rest_day) }

        /**
         * Used only as the view whose post callback runs the width pass in init.
         */
        private val llMonConfig by lazy { findViewById<ConstraintLayout?>(R.id.ll_mon_config) }

        private val tvMonNote by lazy { findViewById<TextView?>(R.id.tv_mon_note) }
        private val llMon by lazy { findViewById<LinearLayout?>(R.id.ll_mon) }

        private val tvTueNote by lazy { findViewById<TextView?>(R.id.tv_tue_note) }
        private val llTue by lazy { findViewById<LinearLayout?>(R.id.ll_tue) }

        private val tvWedNote by lazy { findViewById<TextView?>(R.id.tv_wed_note) }
        private val llWed by lazy { findViewById<LinearLayout?>(R.id.ll_wed) }

        private val tvThuNote by lazy { findViewById<TextView?>(R.id.tv_thu_note) }
        private val llThu by lazy { findViewById<LinearLayout?>(R.id.ll_thu) }

        private val tvFriNote by lazy { findViewById<TextView?>(R.id.tv_fri_note) }
        private val llFri by lazy { findViewById<LinearLayout?>(R.id.ll_fri) }

        private val tvSatNote by lazy { findViewById<TextView?>(R.id.tv_sat_note) }
        private val llSat by lazy { findViewById<LinearLayout?>(R.id.ll_sat) }

        private val tvSunNote by lazy { findViewById<TextView?>(R.id.tv_sun_note) }
        private val llSun by lazy { findViewById<LinearLayout?>(R.id.ll_sun) }

        private val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        }

        init {
            // Must run before any of the lazy view fields is read, because each field's first read
            // in this init performs its lookup in the layout set here.
            setCustomView(R.layout.plan_curve_config_dialog)

            //<editor-fold desc="日期的选取">
            tvMonWorkDay?.setOnClickListener {
                // Selecting this label and clearing its partner keeps at most one of the day's
                // pair selected, and the same pattern repeats for every day below. Before any
                // click or seeding, both labels may be unselected, which getSelectedResult counts
                // as a rest day.
                tvMonWorkDay?.isSelected = true
                tvMonRestDay?.isSelected = false
            }
            tvMonRestDay?.setOnClickListener {
                tvMonWorkDay?.isSelected = false
                tvMonRestDay?.isSelected = true
            }

            tvTueWorkDay?.setOnClickListener {
                tvTueWorkDay?.isSelected = true
                tvTueRestDay?.isSelected = false
            }
            tvTueRestDay?.setOnClickListener {
                tvTueWorkDay?.isSelected = false
                tvTueRestDay?.isSelected = true
            }

            tvWedWorkDay?.setOnClickListener {
                tvWedWorkDay?.isSelected = true
                tvWedRestDay?.isSelected = false
            }
            tvWedRestDay?.setOnClickListener {
                tvWedWorkDay?.isSelected = false
                tvWedRestDay?.isSelected = true
            }

            tvThuWorkDay?.setOnClickListener {
                tvThuWorkDay?.isSelected = true
                tvThuRestDay?.isSelected = false
            }
            tvThuRestDay?.setOnClickListener {
                tvThuWorkDay?.isSelected = false
                tvThuRestDay?.isSelected = true
            }

            tvFriWorkDay?.setOnClickListener {
                tvFriWorkDay?.isSelected = true
                tvFriRestDay?.isSelected = false
            }
            tvFriRestDay?.setOnClickListener {
                tvFriWorkDay?.isSelected = false
                tvFriRestDay?.isSelected = true
            }

            tvSatWorkDay?.setOnClickListener {
                tvSatWorkDay?.isSelected = true
                tvSatRestDay?.isSelected = false
            }
            tvSatRestDay?.setOnClickListener {
                tvSatWorkDay?.isSelected = false
                tvSatRestDay?.isSelected = true
            }

            tvSunWorkDay?.setOnClickListener {
                tvSunWorkDay?.isSelected = true
                tvSunRestDay?.isSelected = false
            }
            tvSunRestDay?.setOnClickListener {
                tvSunWorkDay?.isSelected = false
                tvSunRestDay?.isSelected = true
            }
            //</editor-fold>

            llMonConfig?.post {
                // 日期项标签长度的设置
                val widthArray =
                    arrayOf(
                        getViewWidth(tvMonWorkDay),
                        getViewWidth(tvMonRestDay),
                        getViewWidth(tvTueWorkDay),
                        getViewWidth(tvTueRestDay),
                        getViewWidth(tvWedWorkDay),
                        getViewWidth(tvWedRestDay),
                        getViewWidth(tvThuWorkDay),
                        getViewWidth(tvThuRestDay),
                        getViewWidth(tvFriWorkDay),
                        getViewWidth(tvFriRestDay),
                        getViewWidth(tvSatWorkDay),
                        getViewWidth(tvSatRestDay),
                        getViewWidth(tvSunWorkDay),
                        getViewWidth(tvSunRestDay))
                // The block is queued with post, so it runs later on the UI thread, after
                // measuring has normally taken place; measuredWidth read before a measure pass is
                // 0. The array always holds fourteen entries, so maxOrNull cannot return null
                // here, and a view that is missing contributes 0.
                val maxWidth = widthArray.maxOrNull()!!
                // If the widest label is 50 px or less, as in the all-zero case where nothing was
                // measured, every label keeps its layout size. Example: measured widths of 96, 120
                // and 104 give maxWidth 120, and every label becomes 120 px wide so the day
                // columns line up.
                if (maxWidth > 50) {
                    tvMonWorkDay?.layoutParams?.width = maxWidth
                    // Changing the width inside the existing params does not by itself lay the
                    // view out again. Assigning the params back through setLayoutParams requests a
                    // new layout, so the new width takes effect.
                    tvMonWorkDay?.layoutParams = tvMonWorkDay?.layoutParams
                    tvMonRestDay?.layoutParams?.width = maxWidth
                    tvMonRestDay?.layoutParams = tvMonRestDay?.layoutParams

                    tvTueWorkDay?.layoutParams?.width = maxWidth
                    tvTueWorkDay?.layoutParams = tvTueWorkDay?.layoutParams
                    tvTueRestDay?.layoutParams?.width = maxWidth
                    tvTueRestDay?.layoutParams = tvTueRestDay?.layoutParams

                    tvWedWorkDay?.layoutParams?.width = maxWidth
                    tvWedWorkDay?.layoutParams = tvWedWorkDay?.layoutParams
                    tvWedRestDay?.layoutParams?.width = maxWidth
                    tvWedRestDay?.layoutParams = tvWedRestDay?.layoutParams

                    tvThuWorkDay?.layoutParams?.width = maxWidth
                    tvThuWorkDay?.layoutParams = tvThuWorkDay?.layoutParams
                    tvThuRestDay?.layoutParams?.width = maxWidth
                    tvThuRestDay?.layoutParams = tvThuRestDay?.layoutParams

                    tvFriWorkDay?.layoutParams?.width = maxWidth
                    tvFriWorkDay?.layoutParams = tvFriWorkDay?.layoutParams
                    tvFriRestDay?.layoutParams?.width = maxWidth
                    tvFriRestDay?.layoutParams = tvFriRestDay?.layoutParams

                    tvSatWorkDay?.layoutParams?.width = maxWidth
                    tvSatWorkDay?.layoutParams = tvSatWorkDay?.layoutParams
                    tvSatRestDay?.layoutParams?.width = maxWidth
                    tvSatRestDay?.layoutParams = tvSatRestDay?.layoutParams

                    tvSunWorkDay?.layoutParams?.width = maxWidth
                    tvSunWorkDay?.layoutParams = tvSunWorkDay?.layoutParams
                    tvSunRestDay?.layoutParams?.width = maxWidth
                    tvSunRestDay?.layoutParams = tvSunRestDay?.layoutParams
                }
            }
        }

        /**
         * Returns the last measured width in pixels, or 0 when the view was not found.
         */
        private fun getViewWidth(view: AppCompatTextView?): Int {
            return view?.run { measuredWidth } ?: 0
        }

        /**
         * Returns the same Builder so calls can be chained; passing null is allowed.
         */
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Marks each listed day number as a work day, while numbers outside 1 to 7 are ignored and
         * duplicates do no harm. Days not in the list keep whatever state they had. The calls
         * write the same flags in the order they are made, so a later setRestDay for the same day
         * overrides this one.
         */
        fun setWorkDay(list: ArrayList<Int>): Builder {
            list.forEach {
                when (it) {
                    1 -> {
                        tvMonWorkDay?.run { isSelected = true }
                        tvMonRestDay?.run { isSelected = false }
                    }
                    2 -> {
                        tvTueWorkDay?.run { isSelected = true }
                        tvTueRestDay?.run { isSelected = false }
                    }
                    3 -> {
                        tvWedWorkDay?.run { isSelected = true }
                        tvWedRestDay?.run { isSelected = false }
                    }
                    4 -> {
                        tvThuWorkDay?.run { isSelected = true }
                        tvThuRestDay?.run { isSelected = false }
                    }
                    5 -> {
                        tvFriWorkDay?.run { isSelected = true }
                        tvFriRestDay?.run { isSelected = false }
                    }
                    6 -> {
                        tvSatWorkDay?.run { isSelected = true }
                        tvSatRestDay?.run { isSelected = false }
                    }
                    7 -> {
                        tvSunWorkDay?.run { isSelected = true }
                        tvSunRestDay?.run { isSelected = false }
                    }
                }
            }
            return this
        }

        /**
         * Mirrors setWorkDay: each listed day from 1 to 7 gets its rest label selected and its
         * work label cleared, and other numbers are ignored. For example, setWorkDay([1,2,3])
         * followed by setRestDay([3]) leaves day 3 as a rest day and days 1 and 2 as work days.
         */
        fun setRestDay(list: ArrayList<Int>): Builder {
            list.forEach {
                when (it) {
                    1 -> {
                        tvMonWorkDay?.run { isSelected = false }
                        tvMonRestDay?.run { isSelected = true }
                    }
                    2 -> {
                        tvTueWorkDay?.run { isSelected = false }
                        tvTueRestDay?.run { isSelected = true }
                    }
                    3 -> {
                        tvWedWorkDay?.run { isSelected = false }
                        tvWedRestDay?.run { isSelected = true }
                    }
                    4 -> {
                        tvThuWorkDay?.run { isSelected = false }
                        tvThuRestDay?.run { isSelected = true }
                    }
                    5 -> {
                        tvFriWorkDay?.run { isSelected = false }
                        tvFriRestDay?.run { isSelected = true }
                    }
                    6 -> {
                        tvSatWorkDay?.run { isSelected = false }
                        tvSatRestDay?.run { isSelected = true }
                    }
                    7 -> {
                        tvSunWorkDay?.run { isSelected = false }
                        tvSunRestDay?.run { isSelected = true }
                    }
                }
            }
            return this
        }

        /**
         * Has the same effect as setWorkDay with a single day, but it returns Unit, so it cannot
         * be chained. An out-of-range day leaves every label unchanged.
         */
        fun selectDay(day: Int) {
            when (day) {
                1 -> {
                    tvMonWorkDay?.run { isSelected = true }
                    tvMonRestDay?.run { isSelected = false }
                }
                2 -> {
                    tvTueWorkDay?.run { isSelected = true }
                    tvTueRestDay?.run { isSelected = false }
                }
                3 -> {
                    tvWedWorkDay?.run { isSelected = true }
                    tvWedRestDay?.run { isSelected = false }
                }
                4 -> {
                    tvThuWorkDay?.run { isSelected = true }
                    tvThuRestDay?.run { isSelected = false }
                }
                5 -> {
                    tvFriWorkDay?.run { isSelected = true }
                    tvFriRestDay?.run { isSelected = false }
                }
                6 -> {
                    tvSatWorkDay?.run { isSelected = true }
                    tvSatRestDay?.run { isSelected = false }
                }
                7 -> {
                    tvSunWorkDay?.run { isSelected = true }
                    tvSunRestDay?.run { isSelected = false }
                }
            }
        }

        /**
         * 返回 [工作日列表, 休息日列表]
         */
        fun getSelectedResult(): List<List<Int>> {
            // Builds both lists from the work labels alone: a day whose work label is unselected
            // or missing goes to the rest list. Each number from 1 to 7 therefore lands in exactly
            // one list, in ascending order. Example: work selected on days 1 to 5 gives
            // [[1,2,3,4,5],[6,7]].
            var workDay = arrayListOf<Int>()
            var restDay = arrayListOf<Int>()

            if (tvMonWorkDay?.isSelected == true) workDay.add(1)
            else restDay.add(1)
            if (tvTueWorkDay?.isSelected == true) workDay.add(2)
            else restDay.add(2)
            if (tvWedWorkDay?.isSelected == true) workDay.add(3)
            else restDay.add(3)
            if (tvThuWorkDay?.isSelected == true) workDay.add(4)
            else restDay.add(4)
            if (tvFriWorkDay?.isSelected == true) workDay.add(5)
            else restDay.add(5)
            if (tvSatWorkDay?.isSelected == true) workDay.add(6)
            else restDay.add(6)
            if (tvSunWorkDay?.isSelected == true) workDay.add(7)
            else restDay.add(7)

            // Index 0 holds the work days and index 1 the rest days, and onClick depends on that
            // order.
            return mutableListOf(workDay, restDay)
        }

        /**
         * [OnClickListener]
         */
        @SingleClick
        override fun onClick(view: View) {
            // Only the confirm and cancel button ids are handled; a click from any other view does
            // nothing here.
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    // getSelectedResult is called twice, and each call builds fresh lists from the
                    // labels' current flags, so both indexes come from the same state. With no
                    // listener set, confirming only dismisses the dialog.
                    listener?.onConfirm(getDialog(), getSelectedResult()[0], getSelectedResult()[1])
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    // Cancel passes no selection and leaves the label flags as they were.
                    listener?.onCancel(getDialog())
                }
            }
        }

        /**
         * Both overrides only delegate to the base builder.
         */
        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }
    }

    /**
     * Defines the callback contract for the two buttons. Because onCancel has an empty default
     * body, an implementation only needs to provide onConfirm, which receives the work-day and
     * rest-day numbers in ascending order.
     */
    interface OnListener {
        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}

        /**
         * 点击确认
         */
        fun onConfirm(
            dialog: BaseDialog?,
            wordDaySelected: List<Int>,
            restDaySelected: List<Int>
        )
    }
}
