/*
 * Builds a filter dialog that narrows an alarm list by alarm level, station and inverter, and
 * reports every change to the OnListener at once; the confirm button only closes the dialog. Text
 * typed into the station or inverter field waits 500 ms, then goes to the view model as a search
 * keyword. The LiveData results are observed and shown as an "All" entry followed by at most three
 * matches. The builder keeps level, stationId and deviceId as shared state, which item clicks,
 * level toggles and reset change before calling sendData. setVm must come before create, because
 * views, listeners and observers are wired there and every view-model call is skipped while mVm is
 * null.
 */
package com.zallavia.main.ui.homeagent.alarmlist.dialog

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.bean.ListDevice
import com.zallavia.main.ui.homeagent.alarmlist.module.AlarmListVm
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentAlarmInverterListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_IMPORTANT
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_LESS_IMPORTANT
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_POINT_OUT
import com.zallavia.main.util.ClickUtil

/**
 * Holds only the Builder and the callback interface used to return the chosen filters.
 */
class AlarmListFilterDialog {
    class Builder(context: Context, lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {
        /**
         * Supplies the inverter and station search results; while it is null, searches and
         * observers quietly do nothing.
         */
        private var mVm: AlarmListVm? = null
        /**
         * These views are resolved lazily from the content view set in init, and each !! throws if
         * the layout lacks that id.
         */
        val etInverterName: AppCompatEditText by lazy { findViewById(R.id.etInverterName)!! }
        val rvInverterName: RecyclerView by lazy { findViewById(R.id.rvInverterName)!! }
        val etStationName: AppCompatEditText by lazy { findViewById(R.id.etStationName)!! }
        val rvStationName: RecyclerView by lazy { findViewById(R.id.rvStationName)!! }
        val tvImportant: AppCompatTextView by lazy { findViewById(R.id.tvImportant)!! }
        val tvLessImportant: AppCompatTextView by lazy { findViewById(R.id.tvLessImportant)!! }
        val tvPointOut: AppCompatTextView by lazy { findViewById(R.id.tvPointOut)!! }
        val tvReset: TextView by lazy { findViewById(R.id.tv_logger_filter_reset)!! }
        val tvConfirm: TextView by lazy { findViewById(R.id.tv_logger_filter_confirm)!! }


        /**
         * Read only by onClick.
         */
        private var autoDismiss: Boolean = true
        private var listener: AlarmListFilterDialog.OnListener? = null

        val lifecycleOwner: LifecycleOwner = lifecycleOwner
        val stationNameAdapter: StationNameListAdapter by lazy { StationNameListAdapter() }
        val agentNameAdapter: AgentAlarmInverterListAdapter by lazy { AgentAlarmInverterListAdapter() }
        /**
         * Holds one of the LEVEL_ constants, or is cleared to an empty string by reset or by
         * tapping the selected level again.
         */
        var level: String = ""

        /**
         * 电站ID
         */
        var stationId: String = ""

        /**
         * 逆变器Id
         */
        var deviceId: String = ""

        /**
         * Holds the three level views, so selecting one can deselect the others.
         */
        val filterIconList: ArrayList<View> = arrayListOf<View>()
        /**
         * Kept in fields so a newer keystroke can cancel the pending search.
         */
        var searchCountDownTimer: CountDownTimer? = null
        var stationCountDownTimer: CountDownTimer? = null

        /**
         * The content view must be set here, before any lazy view above is first read.
         */
        init {
            setContentView(R.layout.agent_alarm_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }


        /**
         * Wiring runs only when a content view exists, and it must precede super.create so the
         * listeners and observers are in place before the dialog is built.
         */
        override fun create(): BaseDialog {
            contentView?.let {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }


        private fun initListener() {
            // An item whose sn is null leaves deviceId unchanged, but it is still highlighted and
            // reported.
            agentNameAdapter.setOnItemClickListener { _, _, position ->

                if (agentNameAdapter.getItem(position).sn != null) {
                    deviceId = agentNameAdapter.getItem(position).deviceId ?: ""
                }
                refreshSelectAgentName(agentNameAdapter, position)
                sendData()
            }
            // Choosing a station resets the inverter choice, because device searches are scoped by
            // stationId. The watcher is detached around setText("") so that clearing the field
            // does not trigger afterTextChanged and start a reload.
            stationNameAdapter.setOnItemClickListener { _, _, position ->
                stationId = stationNameAdapter.getItem(position).stationId?.toString() ?: ""
                refreshSelectStationName(stationNameAdapter, position)
                deviceId = ""
                //清空逆变器选择
                etInverterName.removeTextChangedListener(searchWatcher)
                etInverterName.setText("")
                mVm?.inverterInfos?.value = null
                etInverterName.addTextChangedListener(searchWatcher)
                sendData()
            }
            // Reset clears all three values, deselects every level view and empties both fields
            // without triggering their watchers, then reports the empty filter once.
            ClickUtil.applySingleDebouncing(tvReset, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    level = ""
                    deviceId = ""
                    stationId = ""
                    // With clean set to true, tvImportant is deselected by the clean branch and
                    // the other two by the loop, so no level stays highlighted.
                    setFilterIconSelect(tvImportant, level, true)
                    //清空逆变器选择
                    etInverterName.removeTextChangedListener(searchWatcher)
                    etInverterName.setText("")
                    mVm?.inverterInfos?.value = null
                    etInverterName.addTextChangedListener(searchWatcher)
                    //清空电站选择
                    etStationName.removeTextChangedListener(stationWatcher)
                    etStationName.setText("")
                    mVm?.stationInfos?.value = null
                    etStationName.addTextChangedListener(stationWatcher)

                    sendData()
                }

            })
            // Only closes the dialog, because each selection was already sent through sendData.
            ClickUtil.applySingleDebouncing(tvConfirm) { v -> dismiss() }
        }

        private fun initView() {
            rvInverterName.adapter = agentNameAdapter

            // Drops results left in the view model from earlier use, before initObserver attaches.
            mVm?.inverterInfos?.value = null
            // Focusing an empty field loads the unfiltered device list for the current stationId.
            etInverterName.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etInverterName.text)) {
                    mVm?.listDeviceOfOm(context, lifecycleOwner, "", stationId)
                }
            }


            rvStationName.adapter = stationNameAdapter
            mVm?.stationInfos?.value = null
            etStationName.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etStationName.text)) {
                    mVm?.getStationModel(context, lifecycleOwner, "")
                }
            }
            // Each view's tag carries its level constant.
            filterIconList.add(tvImportant)
            tvImportant.tag = LEVEL_IMPORTANT
            filterIconList.add(tvLessImportant)
            tvLessImportant.tag = LEVEL_LESS_IMPORTANT
            filterIconList.add(tvPointOut)
            tvPointOut.tag = LEVEL_POINT_OUT

            // Tapping a level toggles it. Tapping tvImportant sets level to LEVEL_IMPORTANT, and a
            // second tap deselects it, so setFilterIconSelect resets level to an empty string.
            ClickUtil.applySingleDebouncing(tvImportant) { view ->
                val logLevel = LEVEL_IMPORTANT
                level = logLevel
                setFilterIconSelect(tvImportant, logLevel)
                sendData()
            }

            ClickUtil.applySingleDebouncing(tvLessImportant) { view ->
                val logLevel = LEVEL_LESS_IMPORTANT
                level = logLevel
                setFilterIconSelect(tvLessImportant, logLevel)
                sendData()
            }

            ClickUtil.applySingleDebouncing(tvPointOut) { view ->
                val logLevel = LEVEL_POINT_OUT
                level = logLevel
                setFilterIconSelect(tvPointOut, logLevel)
                sendData()
            }
        }


        private fun initObserver() {
            // Builds the shown list as "All" first, preselected when deviceId is empty, followed
            // by data[0] to data[2] with nulls skipped. For example, five results give four rows:
            // "All" plus the first three.
            mVm?.inverterInfos?.observe(lifecycleOwner, DataObserver { data ->
                var result: ArrayList<ListDevice> = arrayListOf<ListDevice>()
                //添加默认全部
                var total: ListDevice = ListDevice()
                total.sn = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(deviceId)) {
                    total.setSelected(true)
                }
                result.add(total)

                if (!data.isNullOrEmpty()) {
                    for (index in 0..2) {
                        if (data.size > index) {
                            if (data[index] != null) {
                                result.add(data[index])
                            }
                        }
                    }
                }
                agentNameAdapter.setList(result)
            })
            // Follows the same rule as the inverter list: "All" is preselected when stationId is
            // empty, and at most three stations are added after it.
            mVm?.stationInfos?.observe(lifecycleOwner, DataObserver { data ->
                var result: ArrayList<StationInfo> = arrayListOf<StationInfo>()
                //添加默认全部
                var total: StationInfo = StationInfo()
                total.setStationName(getString(R.string.公共_全部))
                if (TextUtils.isEmpty(stationId)) {
                    total.setSelected(true)
                }

                result.add(total)
                if (!data.isNullOrEmpty()) {
                    for (index in 0..2) {
                        if (data.size > index) {
                            if (data[index] != null) {
                                result.add(data[index])
                            }
                        }
                    }
                }
                stationNameAdapter.setList(result)
            })
        }

        /**
         * A centered dialog switches to the scale animation before the base class applies the
         * gravity.
         */
        override fun setGravity(gravity: Int): AlarmListFilterDialog.Builder {
            if (gravity == Gravity.CENTER_VERTICAL ||
                gravity == Gravity.CENTER
            ) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            return super.setGravity(gravity)
        }


        /**
         * Returns this for chaining, as setVm and setListener also do.
         */
        fun setAutoDismiss(dismiss: Boolean): AlarmListFilterDialog.Builder {
            autoDismiss = dismiss
            return this
        }

        fun setVm(vm: AlarmListVm): AlarmListFilterDialog.Builder {
            mVm = vm
            return this
        }

        fun setListener(listener: AlarmListFilterDialog.OnListener): AlarmListFilterDialog.Builder {
            this.listener = listener
            return this
        }

        /**
         * Dismisses only while autoDismiss is true.
         */
        @SingleClick
        override fun onClick(view: View) {
            if (autoDismiss) {
                dismiss()
            }
        }


        /**
         * [android.view.View.OnLayoutChangeListener]
         */
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            post(this)
        }

        /**
         * [Runnable]
         */
        override fun run() {
        }

        /**
         * 获取屏幕高度
         */
        private val screenHeight: Int get() = resources.displayMetrics.heightPixels


        /**
         * Marks only the tapped position as selected and clears all the others, then redraws the
         * whole list. Position 0 is the "All" row.
         */
        private fun refreshSelectAgentName(agentNameAdapter: AgentAlarmInverterListAdapter, position: Int) {
            agentNameAdapter?.data?.forEachIndexed { index, deviceInfo ->
                if (index == position) {
                    deviceInfo?.setSelected(true)
                } else {
                    deviceInfo?.setSelected(false)
                }
            }

            agentNameAdapter?.notifyDataSetChanged()
        }

        /**
         * Applies the same single-selection rule to the station rows.
         */
        private fun refreshSelectStationName(stationNameAdapter: StationNameListAdapter, position: Int) {
            stationNameAdapter?.data?.forEachIndexed { index, stationInfo ->
                if (index == position) {
                    stationInfo?.setSelected(true)
                } else {
                    stationInfo?.setSelected(false)
                }
            }

            stationNameAdapter?.notifyDataSetChanged()
        }


        /**
         * First deselects every level view except icon. Then it either forces icon off (clean) or
         * toggles it, and level follows the icon's new state: the type when selected, or an empty
         * string when not.
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            filterIconList.forEach {
                if (it.hashCode() != icon.hashCode()) {
                    it.isSelected = false
                }
            }
            if (clean) {
                level = ""
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    level = type
                } else {
                    level = ""
                }
            }
        }








        /**
         * 监听逆变器选择
         */
        val searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An emptied field resets deviceId and reloads the unfiltered list at once. Any other
            // text shows the list and starts the debounced search.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    deviceId = ""
                    mVm?.listDeviceOfOm(context, lifecycleOwner, "", stationId)
                } else {
                    rvInverterName.visibility = View.VISIBLE
                    startCountDown()
                }
            }

        }

        /**
         * 监听电站选择
         */
        val stationWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An emptied field clears stationId and reloads every station. Other text shows the
            // list and starts the debounced search.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    stationId = ""
                    mVm?.getStationModel(context, lifecycleOwner, "")
                } else {
                    rvStationName.visibility = View.VISIBLE
                    startStationCountDown()
                }
            }

        }

        /**
         * 搜索逆变器设备id
         */
        private fun startCountDown() {
            // Cancelling the earlier timer means only a keystroke followed by 500 ms of quiet
            // triggers a search; the 100 ms ticks do nothing.
            searchCountDownTimer?.cancel()
            searchCountDownTimer = null
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // If the field holds the localized "All" label, the search is sent with an
                    // empty keyword instead.
                    var content = etInverterName.text.toString()
                    if (content == context.resources.getString(R.string.公共_全部)) {
                        content = ""
                    }
                    mVm?.listDeviceOfOm(context, lifecycleOwner, content, stationId)
                }

            }.start()
        }

        /**
         * 搜索电站
         */
        private fun startStationCountDown() {
            stationCountDownTimer?.cancel()
            stationCountDownTimer = null
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // Treats the "All" label the same way as the inverter search does.
                    var content = etStationName.text.toString()
                    if (content == context.resources.getString(R.string.公共_全部)) {
                        content = ""
                    }
                    mVm?.getStationModel(context, lifecycleOwner, content)
                }

            }.start()
        }

        /**
         * The watchers are attached here and removed in dismiss, so they are active only while the
         * dialog is shown, and showing it again does not add a second copy.
         */
        override fun show() {
            etInverterName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            super.show()
        }

        override fun dismiss() {
            //取消监听逆变器列表
            etInverterName.removeTextChangedListener(searchWatcher)
            //取消监听电站
            etStationName.removeTextChangedListener(stationWatcher)
            super.dismiss()
        }

        /**
         * Sends the current dialog and all three values; nothing happens when no listener is set.
         */
        private fun sendData() {
            listener?.onSelected(dialog, level, stationId, deviceId)
        }

    }

    /**
     * Called after every level, station, inverter or reset change, with an empty string for any
     * filter that is not set.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, level: String, stationId: String, deviceId: String)
    }
}
