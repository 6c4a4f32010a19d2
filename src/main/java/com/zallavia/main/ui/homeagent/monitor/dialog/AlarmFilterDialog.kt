/*
 * Shows a filter dialog for alarm lists that lets the user pick an alarm level, a station and a
 * device, and reports each change to the listener at once. Three fields (level, stationId,
 * inverterName) hold the current filter, and an empty string means that filter is not set. Typing
 * in either search box waits 500 ms after the last edit, then asks the AlarmVm for matching
 * devices or stations. Observers on the view model rebuild each list as an "all" row followed by
 * up to three results. setVm must be called before create(), because create() reads mVm to clear
 * the lists and register the observers.
 */
package com.zallavia.main.ui.homeagent.monitor.dialog

import android.annotation.SuppressLint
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
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentAlarmInverterListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.AlarmVm
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_IMPORTANT
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_LESS_IMPORTANT
import com.zallavia.main.ui.homeagent.monitor.module.LEVEL_POINT_OUT
import com.zallavia.main.util.ClickUtil

/**
 * Holds only the Builder and the listener interface; the filter state lives in each Builder
 * instance.
 */
class AlarmFilterDialog {

    /**
     * 弹窗
     */
    class Builder(
            context: Context,
            val lifecycleOwner: LifecycleOwner
    ) :
            BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener,
            Runnable {

        /**
         * Lazy lookups resolve on first access, so they only work after setContentView in init has
         * run.
         */
        val etInverterName: AppCompatEditText by lazy { findViewById(R.id.etInverterName) }
        val rvInverterName: RecyclerView by lazy { findViewById(R.id.rvInverterName) }
        val etStationName: AppCompatEditText by lazy { findViewById(R.id.etStationName) }
        val rvStationName: RecyclerView by lazy { findViewById(R.id.rvStationName) }
        val tvImportant: AppCompatTextView by lazy { findViewById(R.id.tvImportant) }
        val tvLessImportant: AppCompatTextView by lazy { findViewById(R.id.tvLessImportant) }
        val tvPointOut: AppCompatTextView by lazy { findViewById(R.id.tvPointOut) }
        val tvReset: TextView by lazy { findViewById(R.id.tv_logger_filter_reset) }
        val tvConfirm: TextView by lazy { findViewById(R.id.tv_logger_filter_confirm) }
        /**
         * When null, sendData reports nothing.
         */
        private var listener: OnListener? = null
        /**
         * Read only by onClick.
         */
        private var autoDismiss = true
        val stationNameAdapter by lazy { StationNameListAdapter() }
        val agentNameAdapter by lazy { AgentAlarmInverterListAdapter() }
        /**
         * When null, no searches run and no lists are filled.
         */
        private var mVm: AlarmVm? = null
        /**
         * Either "" or one of the LEVEL_ constants, as set through setFilterIconSelect.
         */
        var level: String = ""
        /**
         * The selected station's stationId as text, or "" for all stations.
         */
        var stationId: String = ""
        /**
         * Holds the selected row's deviceId rather than a typed name, and is sent to onSelected as
         * deviceId.
         */
        var inverterName: String = ""
        var searchCountDownTimer: CountDownTimer? = null
        var stationCountDownTimer: CountDownTimer? = null
        /**
         * Filled in initView with the three level views, so setFilterIconSelect can keep at most
         * one of them selected.
         */
        val filterIconList = arrayListOf<View>()

        init {
            setContentView(R.layout.agent_alarm_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Wires the views, then the click handlers, then the observers, before the base builder
         * creates the dialog; if contentView is null, none of this is set up.
         */
        override fun create(): BaseDialog {
            contentView?.apply {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        private fun initListener() {
            // Positions match the adapter data, so position 0 is the "all" row built in
            // initObserver.
            agentNameAdapter.setOnItemClickListener { adapter, view, position ->
                inverterName = agentNameAdapter.getItem(position).deviceId ?: ""
                refreshSelectAgentName(agentNameAdapter, position)
                sendData()
            }

            // Picking a station clears the device filter, because the device list is searched
            // within a station. The watcher is detached while the text is cleared; otherwise the
            // empty-text branch would start a device query.
            stationNameAdapter.setOnItemClickListener { adapter, view, position ->
                stationId = stationNameAdapter.getItem(position).stationId?.toString() ?: ""
                refreshSelectStationName(stationNameAdapter, position)
                inverterName = ""
                etInverterName.removeTextChangedListener(searchWatcher)
                etInverterName.setText("")
                mVm?.inverterInfos?.value = null
                etInverterName.addTextChangedListener(searchWatcher)
                sendData()
            }

            // Clears all three filters. clean = true deselects every level view. Each text box is
            // emptied with its watcher detached, so no new query starts, and the cached results
            // are nulled; one sendData then reports the empty filter.
            ClickUtil.applySingleDebouncing(tvReset) {
                level = ""
                inverterName = ""
                stationId = ""
                setFilterIconSelect(tvImportant, level, true)
                etInverterName.removeTextChangedListener(searchWatcher)
                etInverterName.setText("")

                mVm?.inverterInfos?.value = null
                etInverterName.addTextChangedListener(searchWatcher)

                etStationName.removeTextChangedListener(stationWatcher)
                etStationName.setText("")
                mVm?.stationInfos?.value = null
                etStationName.addTextChangedListener(stationWatcher)
                sendData()
            }
            // Confirm only closes the dialog, since every change was already sent through
            // sendData.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                dismiss()
            }
        }

        /**
         * The view model's cached lists are nulled here, before initObserver registers, so results
         * left from an earlier use are not shown. Focusing an empty device box lists devices for
         * the current station with no keyword.
         */
        private fun initView() {
            rvInverterName.adapter = agentNameAdapter
            mVm?.inverterInfos?.value = null
            etInverterName.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etInverterName.text)) {
                    mVm?.listDeviceOfOm(context, lifecycleOwner, "", stationId)
                }
            }

            rvStationName.adapter = stationNameAdapter
            mVm?.stationInfos?.value = null
            // The station list loads on focus only while no station is chosen; this checks
            // stationId, not the box's text.
            etStationName.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(stationId)) {
                    mVm?.getStationModel(context, lifecycleOwner, "")
                }
            }

            tvImportant.tag = LEVEL_IMPORTANT
            filterIconList.add(tvImportant)
            tvLessImportant.tag = LEVEL_LESS_IMPORTANT
            filterIconList.add(tvLessImportant)
            tvPointOut.tag = LEVEL_POINT_OUT
            filterIconList.add(tvPointOut)

            // Tapping the selected level again clears it. For example, the first tap on Important
            // sets level to LEVEL_IMPORTANT, and a second tap toggles it off so level becomes "".
            ClickUtil.applySingleDebouncing(tvImportant) {
                this.level = LEVEL_IMPORTANT
                setFilterIconSelect(tvImportant, level)
                sendData()
            }

            ClickUtil.applySingleDebouncing(tvLessImportant) {
                this.level = LEVEL_LESS_IMPORTANT
                setFilterIconSelect(tvLessImportant, level)
                sendData()
            }

            ClickUtil.applySingleDebouncing(tvPointOut) {
                this.level = LEVEL_POINT_OUT
                setFilterIconSelect(tvPointOut, level)
                sendData()
            }

            // Attached last, so the programmatic text changes above cannot trigger searches.
            etInverterName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
        }

        /**
         * Emptying the box clears the device filter and lists devices of the current station at
         * once without calling sendData; any other text goes through the 500 ms debounce.
         */
        val searchWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isEmpty()) {
                    inverterName = ""
                    mVm?.listDeviceOfOm(context, lifecycleOwner, inverterName, stationId)
                } else {
                    startCountDown()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }
        /**
         * Emptying the box clears stationId and requests stations with an empty keyword; other
         * text is debounced and searched by name.
         */
        val stationWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isEmpty()) {
                    stationId = ""
                    mVm?.getStationModel(context, lifecycleOwner, stationId)
                } else {
                    startStationCountDown()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }

        /**
         * Each list starts with an "all" row that is selected when its filter is empty. After it
         * come at most the first three non-null results: five results give four rows (all plus
         * results 0 to 2), and a null or empty result gives only the "all" row.
         */
        private fun initObserver() {
            mVm?.inverterInfos?.observe(lifecycleOwner, DataObserver {
                val list = arrayListOf<ListDevice>()
                val listDeviceAll = ListDevice()
                listDeviceAll.sn = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(inverterName)) {
                    listDeviceAll.isSelected = true
                }
                list.add(listDeviceAll)
                if (!it.isNullOrEmpty()) {
                    for (index in 0..2) {
                        if (it.size > index && it[index] != null) {
                            list.add(it[index])
                        }
                    }
                }
                agentNameAdapter.setList(list)
            })


            mVm?.stationInfos?.observe(lifecycleOwner, DataObserver {
                val list = arrayListOf<StationInfo>()
                val stationInfoAll = StationInfo()
                stationInfoAll.stationName = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(stationId)) {
                    stationInfoAll.isSelected = true
                }
                list.add(stationInfoAll)
                if (!it.isNullOrEmpty()) {
                    for (index in 0..2) {
                        if (it.size > index && it[index] != null) {
                            list.add(it[index])
                        }
                    }
                }
                stationNameAdapter.setList(list)
            })

        }

        /**
         * 获取屏幕高度
         */
        private val screenHeight: Int
            get() {
                // Height in pixels of the display, taken from the context's display metrics.
                val resources = context.resources
                val displayMetrics = resources.displayMetrics
                return displayMetrics.heightPixels
            }

        /**
         * 设置重力
         */
        override fun setGravity(gravity: Int): Builder {
            // Centered dialogs switch to the scale animation, replacing the ANIM_DEFAULT set in
            // init; other gravities keep the current animation.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                // 居中时使用缩放动画
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * 刷新选中项
         */
        @SuppressLint("NotifyDataSetChanged")
        private fun refreshSelectAgentName(agentNameAdapter: AgentAlarmInverterListAdapter, position: Int) {
            // Leaves exactly the tapped row selected and rebinds the whole list.
            agentNameAdapter.data?.forEachIndexed { index, listDevice ->
                if (index == position) {
                    listDevice.isSelected = true
                } else {
                    listDevice.isSelected = false
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun refreshSelectStationName(stationNameAdapter: StationNameListAdapter, position: Int) {
            // Same single-selection rule as refreshSelectAgentName, applied to the station rows.
            stationNameAdapter.data?.forEachIndexed { index, stationInfo ->
                if (index == position) {
                    stationInfo.isSelected = true
                } else {
                    stationInfo.isSelected = false
                }
            }
            stationNameAdapter.notifyDataSetChanged()
        }

        /**
         * Every other level view is deselected. Views do not override hashCode, so comparing
         * hashCode compares identity. With clean, the icon is also deselected and level becomes
         * ""; otherwise the icon's selection toggles and level follows it.
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            for (view in filterIconList) {
                if (view.hashCode() != icon.hashCode()) {
                    view.isSelected = false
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
                    this.level = ""
                }
            }

        }

        /**
         * 设置自动关闭
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            // Controls only whether onClick dismisses the dialog.
            autoDismiss = dismiss
            return this
        }

        /**
         * Must come before create(), which reads mVm to register the observers.
         */
        fun setVm(vm: AlarmVm): Builder {
            mVm = vm
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Any click routed here closes the dialog only when autoDismiss is true.
         */
        @SingleClick
        override fun onClick(view: View) {
            if (autoDismiss) {
                dismiss()
            }
        }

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
            // Queues run() through the builder's post.
            post(this)
        }

        override fun run() {
        }

        /**
         * Cancels any pending timer, so only the last edit within 500 ms triggers a search. For
         * example, typing "a" at 0 ms and "ab" at 300 ms gives one query for "ab" at 800 ms.
         * onFinish reads the box at fire time and treats the localized "all" text as an empty
         * keyword. The local inverterName leaves the field unchanged.
         */
        private fun startCountDown() {
            if (searchCountDownTimer != null) {
                searchCountDownTimer?.cancel()
                searchCountDownTimer = null
            }
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var inverterName = etInverterName.text.toString()
                    if (inverterName == context.resources.getString(R.string.公共_全部)) {
                        inverterName = ""
                    }
                    mVm?.listDeviceOfOm(context, lifecycleOwner, inverterName, stationId)
                }
            }
            searchCountDownTimer?.start()
        }

        /**
         * Same debounce for stations; the typed station name, not an id, is sent as the keyword.
         */
        private fun startStationCountDown() {
            if (stationCountDownTimer != null) {
                stationCountDownTimer?.cancel()
                stationCountDownTimer = null
            }
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var stationName = etStationName.text.toString()
                    if (stationName == context.resources.getString(R.string.公共_全部)) {
                        stationName = ""
                    }
                    mVm?.getStationModel(context, lifecycleOwner, stationName)
                }
            }
            stationCountDownTimer?.start()
        }

        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }

        /**
         * Removes both watchers at the moment the listener is registered, then returns the base
         * builder's result cast back to Builder.
         */
        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            etInverterName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            return super.addOnDismissListener(listener) as Builder
        }

        /**
         * Adds both watchers at the moment the listener is registered.
         */
        override fun addOnShowListener(listener: BaseDialog.OnShowListener): Builder {
            etInverterName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            return super.addOnShowListener(listener) as Builder
        }

        /**
         * Sends the current level, stationId and inverterName; dialog comes from the base builder
         * and is passed as nullable.
         */
        private fun sendData() {
            listener?.onSelected(dialog, level, stationId, inverterName)
        }
    }

    /**
     * 事件监听
     */
    interface OnListener {

        /**
         * Called on every filter change, not only on confirm; an empty string means that dimension
         * is unfiltered.
         */
        fun onSelected(dialog: BaseDialog?, level: String, stationId: String, deviceId: String)
    }
}
