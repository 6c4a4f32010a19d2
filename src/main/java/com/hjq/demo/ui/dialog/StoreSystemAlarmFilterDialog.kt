/*
 * Builds a bottom-sheet style filter dialog for store-system alarms, letting the user pick a date
 * range, a device type, a device name and an alarm level, then reporting the choices through
 * OnListener. Callers configure the Builder with chained calls such as setDeviceTypeList,
 * needDate, fromDevice and setListener before create() wires up the views. The selected type and
 * level live in the two ItemSelectAdapter instances, the chosen device in mSelectDeviceNameItem,
 * and the date range both as displayed text and as millisecond fields. The confirm button reads
 * that shared state, calls onConfirm and dismisses the dialog.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.SmartTextView
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.ui.storesystem.StoreSystemAlarmDeviceNameBean
import com.zallavia.main.ui.storesystem.StoreSystemAlarmFilterBean
import com.zallavia.main.util.ClickUtil.applySingleDebouncing

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StoreSystemAlarmFilterDialog {

    /**
     * Holds all filter state for one dialog instance; it also registers as a layout-change
     * listener that posts itself as a Runnable back onto the dialog.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {

        private val tvReset by lazy { findViewById<SmartTextView>(R.id.tv_alarm_filter_reset)!! }
        private val tvConfirm by lazy { findViewById<SmartTextView>(R.id.tv_alarm_filter_confirm)!! }

        private val clDate by lazy { findViewById<ConstraintLayout>(R.id.cl_alarm_filter_date)!! }
        private val tvDateStart by lazy { findViewById<AppCompatTextView>(R.id.tv_alarm_filter_date_start)!! }
        private val tvDateEnd by lazy { findViewById<AppCompatTextView>(R.id.tv_alarm_filter_date_end)!! }
        private val rvAlarmType by lazy { findViewById<RecyclerView>(R.id.rv_alarm_filter_type)!! }
        private val tvDeviceName by lazy { findViewById<AppCompatTextView>(R.id.et_alarm_filter_device_name)!! }
        private val rvAlarmLevel by lazy { findViewById<RecyclerView>(R.id.rv_alarm_filter_level)!! }
        private val clType by lazy { findViewById<ConstraintLayout>(R.id.cl_alarm_filter_type)!! }
        private val clName by lazy { findViewById<ConstraintLayout>(R.id.cl_alarm_filter_device_name)!! }
        /**
         * Drives the device-type grid; its item positions index straight into mDeviceTypeList in
         * the type click handler, so both must hold the same entries.
         */
        val mDeviceTypeAdapter = ItemSelectAdapter()
        val mAlarmLevelAdapter = ItemSelectAdapter()

        private var autoDismiss = true
        private var listener: OnListener? = null

        var mDeviceTypeList: ArrayList<StoreSystemAlarmFilterBean> = ArrayList()
        /**
         * Stays null until setDeviceNameList is called, and while it is null tapping the
         * device-name field opens no picker.
         */
        var mDeviceNameList: ArrayList<StoreSystemAlarmDeviceNameBean>? = null

        var currentStartTime = 0L

        var currentEndTime = 0L
        /**
         * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        var oneDayMill = 24 * 60 * 60 * 1000L

        /**
         * Decides whether onConfirm receives the date texts or nulls, and whether reset restores
         * the default range.
         */
        var isNeedDate: Boolean = false
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var mSelectDeviceNameItem: StoreSystemAlarmDeviceNameBean? = null

        var fromDevice: Boolean = false

        init {
            setContentView(R.layout.store_system_alarm_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * initView and initObserver run only when a content view exists, so adapters and click
         * handlers are attached at creation time rather than in the constructor.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {

                initView()
                initObserver()
            }
            return super.create()
        }

        /**
         * Turning dates on shows the date row and fills a seven-day window ending today: with
         * today on the 10th, the start is the 4th and the end the 10th, since the calendar steps
         * back six days and then forward six.
         */
        fun needDate(need: Boolean): Builder {
            this.isNeedDate = need
            if (need) {
                clDate.visibility = View.VISIBLE

                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -6)
                val startTime = sdf.format(calendar.time)
                tvDateStart.text = startTime
                // The stored millis keep the current time of day, not midnight.
                currentStartTime = calendar.timeInMillis

                calendar.add(Calendar.DATE, 6)
                val endTime = sdf.format(calendar.time)
                tvDateEnd.text = endTime
                currentEndTime = calendar.timeInMillis
            } else {
                clDate.visibility = View.GONE
            }

            return this
        }

        /**
         * Marks the filter as opened from a specific device, shows its name, keeps the bean for
         * onConfirm and preselects its type, using 0 when dev_type is null.
         */
        fun fromDevice(device: StoreSystemAlarmDeviceNameBean): Builder {
            this.fromDevice = true
            tvDeviceName.text = device.name
            mSelectDeviceNameItem = device
            mDeviceTypeAdapter.setSelectById(device.dev_type?.toInt() ?: 0)
            return this
        }

        /**
         * Copies the entries into the builder's own list, so later changes to the caller's list do
         * not reach the grid or the click handler.
         */
        fun setDeviceTypeList(list: ArrayList<StoreSystemAlarmFilterBean>): Builder {
            this.mDeviceTypeList.clear()
            this.mDeviceTypeList.addAll(list)
            mDeviceTypeAdapter.setNewInstance(mDeviceTypeList)
            return this
        }

        /**
         * Replaces the contents of the name list in place, creating it on first use.
         */
        fun setDeviceNameList(list: ArrayList<StoreSystemAlarmDeviceNameBean>) {
            if (mDeviceNameList == null) {
                mDeviceNameList = ArrayList<StoreSystemAlarmDeviceNameBean>()
            }
            mDeviceNameList?.clear()
            mDeviceNameList?.addAll(list)
        }

        fun showDeviceNameDialog(list: ArrayList<StoreSystemAlarmDeviceNameBean>) {
            // Null names become empty strings so menu positions still match indices in the bean
            // list.
            val nameList = ArrayList<String>()
            list.forEach {
                nameList.add(it.name ?: "")
            }

            MenuDialog.Builder(context)
                    .setList(nameList)
                    .setListener(object : MenuDialog.OnListener<String> {
                        // The chosen position maps back to the same index in list, so the bean,
                        // not just its name, is stored and passed to onDeviceNameSelect.
                        override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                            tvDeviceName.text = data
                            mSelectDeviceNameItem = list[position]
                            listener?.onDeviceNameSelect(dialog, list[position])
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }
                    })
                    .show()
        }

        private fun initObserver() {

        }

        private fun initView() {
            // Both option grids use two columns.
            rvAlarmType.layoutManager = GridLayoutManager(context, 2)
            rvAlarmType.adapter = mDeviceTypeAdapter

            rvAlarmLevel.layoutManager = GridLayoutManager(context, 2)
            rvAlarmLevel.adapter = mAlarmLevelAdapter
            // Alarm levels are fixed entries with ids 3, 4 and 5; the selected id is what
            // onConfirm receives as alarmLevel.
            val list: ArrayList<StoreSystemAlarmFilterBean> = ArrayList()
            list.add(StoreSystemAlarmFilterBean().apply {
                id = 3
                name = context.resources.getString(R.string.告警_提示)
            })
            list.add(StoreSystemAlarmFilterBean().apply {
                id = 4
                name = context.resources.getString(R.string.告警_次要)
            })
            list.add(StoreSystemAlarmFilterBean().apply {
                id = 5
                name = context.resources.getString(R.string.告警_重要)
            })
            mAlarmLevelAdapter.setNewInstance(list)
            initListener()

            // Accounts with the user role do not see the device-type and device-name sections at
            // all.
            if (RoleUtil.isUser()) {
                clType.visibility = View.GONE
                clName.visibility = View.GONE
            } else {
                clType.visibility = View.VISIBLE
                clName.visibility = View.VISIBLE
            }

        }

        override fun run() {

        }

        private fun initListener() {

            tvReset.applySingleDebouncing {
                reset()
            }

            tvDateStart.applySingleDebouncing {
                DateDialog.Builder(context)
                        .setTitle(getString(R.string.公共_起始))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setDate(tvDateStart.text.toString())
                        .setListener(object : DateDialog.OnListener {
                            // DateDialog months are 1-based while Calendar months are 0-based, so
                            // month 3 becomes index 2 (March); the time fields keep the current
                            // time of day.
                            override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                                val calendar = Calendar.getInstance()
                                calendar.set(year, month - 1, day)
                                tvDateStart.text = sdf.format(calendar.time)
                                currentStartTime = calendar.timeInMillis
                            }
                        })
                        .show()
            }

            tvDateEnd.applySingleDebouncing {
                DateDialog.Builder(context)
                        .setTitle(getString(R.string.公共_截止))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setDate(tvDateEnd.text.toString())
                        .setListener(object : DateDialog.OnListener {
                            override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                                val calendar = Calendar.getInstance()
                                calendar.set(year, month - 1, day)
                                tvDateEnd.text = sdf.format(calendar.time)
                                currentEndTime = calendar.timeInMillis
                            }
                        })
                        .show()
            }

            tvConfirm.applySingleDebouncing {
                // With no type selected the type falls back to 0, while an unselected level stays
                // null.
                val type = mDeviceTypeAdapter.data.firstOrNull { it.isSelect }?.id ?: 0
                val name = mSelectDeviceNameItem
                val level = mAlarmLevelAdapter.data.firstOrNull { it.isSelect }?.id

                // Date texts are passed in yyyy-MM-dd form exactly as displayed, only when the
                // date row is enabled.
                if(isNeedDate){
                    listener?.onConfirm(dialog, tvDateStart.text.toString(), tvDateEnd.text.toString(),type,name,level)
                }else{
                    listener?.onConfirm(dialog, null, null, type,name,level)
                }
                dismiss()
            }

            tvDeviceName.applySingleDebouncing {
                mDeviceNameList?.let {
                    showDeviceNameDialog(it)
                }
            }

            // Any change of type clears the chosen device name, since a device belongs to one
            // type.
            mDeviceTypeAdapter.setOnItemClickListener { _, _, position ->
                val select = mDeviceTypeAdapter.getItem(position)
                tvDeviceName.text = ""
                mSelectDeviceNameItem = null
                // isSelect is read before setSelect runs, so tapping the already selected type
                // reports null to the listener, while any other tap reports that type.
                if(select?.isSelect == true){
                    listener?.onDeviceTypeSelect(dialog, null)
                }else{
                    listener?.onDeviceTypeSelect(dialog, mDeviceTypeList[position])
                }
                mDeviceTypeAdapter.setSelect(position)
            }

            mAlarmLevelAdapter.setOnItemClickListener { _, _, position ->
                val item = mAlarmLevelAdapter.getItem(position)
                mAlarmLevelAdapter.setSelect(position)
            }

        }

        /**
         * Any layout change of the observed view posts this builder's run() onto the dialog's
         * message queue.
         */
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            post(this)
        }

        override fun setGravity(gravity: Int): Builder {
            // Centered gravities switch to the scale animation before the base class applies the
            // gravity.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        @Throws(ParseException::class)
        fun setStartDateAndEndDate(startDate: String, endDate: String): Builder {
            tvDateStart.text = startDate
            tvDateEnd.text = endDate
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            currentStartTime = sdf.parse(startDate).time
            currentEndTime = sdf.parse(endDate).time
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            if (autoDismiss) {
                dismiss()
            }
        }

        private val screenHeight: Int
            get() {
                val metrics = resources.displayMetrics
                return metrics.heightPixels
            }

        /**
         * Restores the same seven-day date texts that needDate sets when dates are enabled, clears
         * both grids and the device name, and tells the listener the type is now null.
         */
        private fun reset() {
            if (isNeedDate) {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val calendar = Calendar.getInstance()

                calendar.add(Calendar.DATE, -6)
                val startTime = sdf.format(calendar.time)
                tvDateStart.setText(startTime)

                calendar.add(Calendar.DATE, 6)
                val endTime = sdf.format(calendar.time)
                tvDateEnd.setText(endTime)
            }

            mAlarmLevelAdapter.unSelectAll()
            mDeviceTypeAdapter.unSelectAll()
            tvDeviceName.text = ""
            mSelectDeviceNameItem = null
            listener?.onDeviceTypeSelect(dialog, null)
        }
    }

    /**
     * onDeviceTypeSelect and onDeviceNameSelect have empty default bodies, so an implementer only
     * has to provide onConfirm.
     */
    interface OnListener {
        fun onConfirm(dialog: BaseDialog?, startDate: String?, endDate: String?,deviceType:Int,deviceBean:StoreSystemAlarmDeviceNameBean?, alarmLevel: Int?)
        fun onDeviceTypeSelect(dialog: BaseDialog?, item: StoreSystemAlarmFilterBean?){

        }
        fun onDeviceNameSelect(dialog: BaseDialog?, item:StoreSystemAlarmDeviceNameBean){

        }
    }

}
