/*
 * Builds a bottom-sheet style filter for a station list, with a station-name search, a device-type
 * dropdown, four status toggles and an agent-name search with a short result list. The Builder
 * keeps four filter strings, where empty means no filter, and pushes all of them through
 * OnListener.onSelected on every change, so the caller can re-filter live. Confirm sends them once
 * more and then dismisses. create() wires views, click handlers and two StationVm observers, so
 * setVm must be called before create(). Text watchers are attached in show() and removed in
 * dismiss(), and typing is debounced by 500 ms timers.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationDeviceTypeListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationDeviceType
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.util.ClickUtil

@Suppress("DEPRECATION")
class StationFilterDialog {

    /**
     * The Builder holds both the views and the filter state. OnLayoutChangeListener and Runnable
     * are implemented, but run() does nothing, so a layout change only posts an empty task.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder>(context),
        View.OnLayoutChangeListener,
        Runnable {
        /**
         * Each lookup resolves against the content view set in init. The !! throws if the layout
         * lacks that id.
         */
        val etStationSearch: AppCompatEditText by lazy {
            findViewById<AppCompatEditText>(R.id.etStationSearch)!!
        }
        val rvDeviceType: RecyclerView by lazy {
            findViewById<RecyclerView>(R.id.rv_logger_device_type)!!
        }
        val llNormal: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.llNormal)!!
        }
        val llAbnormal: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.llAbnormal)!!
        }
        val llOffline: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.llOffline)!!
        }
        val llVacant: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.llVacant)!!
        }

        val etAgentName: AppCompatEditText by lazy {
            findViewById<AppCompatEditText>(R.id.etAgentName)!!
        }
        val rvAgentName: RecyclerView by lazy {
            findViewById<RecyclerView>(R.id.rvAgentName)!!
        }

        val etType: AppCompatTextView by lazy {
            findViewById<AppCompatTextView>(R.id.et_logger_filter_model)!!
        }
        val tvReset: TextView by lazy {
            findViewById<TextView>(R.id.tv_logger_filter_reset)!!
        }
        val tvConfirm: TextView by lazy {
            findViewById<TextView>(R.id.tv_logger_filter_confirm)!!
        }
        private var listener: OnListener? = null
        private var mVm: StationVm? = null
        private var autoDismiss = true
        /**
         * Holds the four status toggles in the order initView adds them. setFilterIconSelect walks
         * this list so that at most one toggle is selected.
         */
        val filterIconList = arrayListOf<View>()
        val adapter by lazy { StationDeviceTypeListAdapter() }
        val agentNameAdapter by lazy { AgentNameListAdapter() }

        /**
         * These four strings are exactly what onSelected receives. The status codes are "1"
         * vacant, "2" normal, "3" abnormal and "4" offline, as set by the toggle handlers.
         */
        var stationName = ""
        var currentDeviceType = ""
        var currentDeviceStatue = ""
        var agentName = ""

        /**
         * The content view must exist before create(), which skips all wiring when contentView is
         * null.
         */
        init {
            setContentView(R.layout.agent_station_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * initView attaches the type adapter before initListener and initObserver use it.
         * initObserver starts the station-type fetch, so with no VM set neither list is ever
         * filled.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun initListener() {
            // Toggles the dropdown list open or closed; picking an item closes it again.
            ClickUtil.applySingleDebouncing(etType) {
                rvDeviceType.visibility = if (rvDeviceType.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            adapter.setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as StationDeviceType
                etType.text = item.name
                rvDeviceType.visibility = View.GONE
                // Only the "all" entry clears the filter; picking any other type, including the
                // already-selected one, filters by that type's value.
                currentDeviceType =
                    if (item.name == context.resources.getString(R.string.公共_全部)) {
                        ""
                    } else {
                        "${item.value}"
                    }
                // Marks the chosen row in the adapter, then reports the new type together with the
                // unchanged other filters.
                this.adapter.setSelect(position)
                listener?.onSelected(dialog, stationName, currentDeviceType, currentDeviceStatue, agentName)
            }

            // The code assigned here is immediately re-evaluated by setFilterIconSelect, which
            // toggles. Tapping Normal once sends "2"; tapping it again deselects it and sends "".
            // The other three handlers behave the same way.
            ClickUtil.applySingleDebouncing(llNormal) {
                currentDeviceStatue = "2"
                setFilterIconSelect(llNormal, currentDeviceStatue)
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
            }

            ClickUtil.applySingleDebouncing(llAbnormal) {
                currentDeviceStatue = "3"
                setFilterIconSelect(llAbnormal, currentDeviceStatue)
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
            }

            ClickUtil.applySingleDebouncing(llOffline) {
                currentDeviceStatue = "4"
                setFilterIconSelect(llOffline, currentDeviceStatue)
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
            }

            ClickUtil.applySingleDebouncing(llVacant) {
                currentDeviceStatue = "1"
                setFilterIconSelect(llVacant, currentDeviceStatue)
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
            }
            // agentName becomes the tapped company's id only when its companyName is non-null.
            // Otherwise the previous agentName is kept. A value equal to the localized "all" label
            // is treated as no filter.
            agentNameAdapter.setOnItemClickListener { adapter, view, position ->
                if (agentNameAdapter.getItem(position).companyName != null) {
                    agentName = "${agentNameAdapter.getItem(position).companyId}"
                }
                if (agentName == context.resources.getString(R.string.公共_全部)) {
                    agentName = ""
                }
                refreshSelectAgentName(agentNameAdapter, position)
                listener?.onSelected(dialog, stationName, currentDeviceType, currentDeviceStatue, agentName)
            }
            rvAgentName.adapter = agentNameAdapter

            // The setText calls fire the attached watchers. Clearing the agent field also empties
            // and hides the agent list, and one tap can therefore emit onSelected up to three
            // times, the last one below. Index 0 is the "all" entry that initObserver prepends.
            // Passing clean=true deselects all four toggles.
            ClickUtil.applySingleDebouncing(tvReset) {
                stationName = ""
                currentDeviceType = ""
                currentDeviceStatue = ""
                agentName = ""
                etStationSearch.setText("")
                etType.setText(R.string.公共_全部)
                etType.clearFocus()
                rvDeviceType.visibility = View.GONE
                adapter.setSelect(0)
                setFilterIconSelect(llNormal, currentDeviceStatue, true)
                etAgentName.setText("")
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
            }

            // Re-sends the current filters before closing. dismiss() also detaches both text
            // watchers.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                listener?.onSelected(
                    dialog,
                    stationName, currentDeviceType, currentDeviceStatue, agentName
                )
                dismiss()
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun initView() {
            // Each tag holds the same status code that the toggle's click handler assigns.
            llNormal.tag = "2"
            filterIconList.add(llNormal)
            llAbnormal.tag = "3"
            filterIconList.add(llAbnormal)
            llOffline.tag = "4"
            filterIconList.add(llOffline)
            llVacant.tag = "1"
            filterIconList.add(llVacant)

            rvDeviceType.adapter = adapter
            rvDeviceType.layoutManager = LinearLayoutManager(context)

        }

        private fun initObserver() {
            mVm?.listStationType(lifecycleOwner, context)
            // Copies the received list and prepends an empty-valued "all" entry marked selected,
            // so row 0 is always "all" when data arrives. If the result is not an ArrayList, list
            // stays null and the adapter is cleared.
            mVm?.stationDeviceTypes?.observe(
                lifecycleOwner,
                DataObserver { success ->
                    val list = (success as? ArrayList<StationDeviceType>?)?.let { ArrayList(it) }
                    list?.add(0, StationDeviceType("", context.resources.getString(R.string.公共_全部)).apply {
                        isSelected = true
                    })
                    adapter.setList(list)
                })
            // Shows at most the first three companies and skips null slots. For example, five
            // results show indices 0 to 2, and [a, null, b] shows [a, b]. A null or empty result
            // clears the list.
            mVm?.agentCompanys?.observe(lifecycleOwner, DataObserver {
                if (!it.isNullOrEmpty()) {
                    val list = mutableListOf<CompanyInfo>()
                    for (i in 0..2) {
                        if (it.size > i && it[i] != null) {
                            list.add(it[i])
                        }
                    }
                    agentNameAdapter.setList(list)
                }else{
                    agentNameAdapter.setList(null)
                }
            })

        }

        /**
         * Centered dialogs switch to the scale animation, replacing the default set in init.
         */
        override fun setGravity(gravity: Int): Builder {
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * Read only by onClick; other dismiss paths ignore it.
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        /**
         * Must precede create(), since initObserver reads mVm once there.
         */
        fun setVm(vm: StationVm): Builder {
            mVm = vm
            return this
        }

        /**
         * Moves the cursor to the end only when the field has focus and is not empty.
         */
        fun setCurrentStationName(statue: String): Builder {
            etStationSearch.setText(statue)
            if (etStationSearch.isFocused && !TextUtils.isEmpty(etStationSearch.text)) {
                val text: Editable? = etStationSearch.text
                etStationSearch.setSelection(text!!.length)
            }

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

        /**
         * Posts this Builder's run() to run after the layout pass.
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

        override fun run() {
        }

        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }

        /**
         * Other toggles are matched by hashCode and deselected, then the target toggles. With
         * clean set, the target and the status are cleared instead. For example, if Offline is
         * selected and Normal is tapped, Offline turns off, Normal turns on, and the status
         * becomes "2".
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            for (cuIcon in filterIconList) {
                if (cuIcon.hashCode() != icon.hashCode()) {
                    cuIcon.isSelected = false
                }
            }
            if (clean) {
                currentDeviceStatue = ""
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                currentDeviceStatue = if (icon.isSelected) {
                    type
                } else {
                    ""
                }
            }
        }

        /**
         * Marks only the tapped row as selected and rebinds the whole list.
         */
        @SuppressLint("NotifyDataSetChanged")
        private fun refreshSelectAgentName(agentNameAdapter: AgentNameListAdapter, position: Int) {
            agentNameAdapter.data?.forEachIndexed { index, info ->
                info.isSelected = index == position
            }
            agentNameAdapter.notifyDataSetChanged()
        }


        var stationNameCountDownTimer: CountDownTimer? = null
        /**
         * edit监听
         */
        val stationNameWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clearing the field applies the change at once. Any other edit waits for the debounce
            // timer, so stationName lags the text by up to 500 ms.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    stationName = ""
                    listener?.onSelected(
                        dialog,
                        stationName, currentDeviceType, currentDeviceStatue, agentName
                    )
                } else {
                    startStationNameCountDown()
                }
            }
        }

        /**
         * Each keystroke cancels the pending timer, so only the last edit fires. For example,
         * typing "a", then "b" 200 ms later, emits once, 500 ms after "b". The 100 ms ticks are
         * ignored.
         */
        private fun startStationNameCountDown() {
            stationNameCountDownTimer?.cancel()
            stationNameCountDownTimer = null
            stationNameCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(l: Long) {

                }

                override fun onFinish() {
                    // Reads the field when the timer finishes rather than the text from the
                    // triggering keystroke.
                    stationName = (etStationSearch.text ?: "").toString()
                    listener?.onSelected(
                        dialog,
                        stationName, currentDeviceType, currentDeviceStatue, agentName
                    )
                }
            }
            stationNameCountDownTimer?.start()
        }

        var searchCountDownTimer: CountDownTimer? = null
        val searchWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // Typing never changes agentName itself; it only refreshes the candidates, and
            // agentName changes when a row is tapped. An empty field clears the filter, the list
            // and its visibility at once.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isEmpty()) {
                    agentName = ""
                    agentNameAdapter.setList(null)
                    rvAgentName.visibility = View.GONE
                    listener?.onSelected(
                        dialog,
                        stationName, currentDeviceType, currentDeviceStatue, agentName
                    )
                } else {
                    rvAgentName.visibility = View.VISIBLE
                    startCountDown()
                }
            }
        }

        private fun startCountDown() {
            searchCountDownTimer?.cancel()
            searchCountDownTimer = null
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(l: Long) {

                }

                // Text equal to the "all" label is queried as an empty string. Results come back
                // through the agentCompanys observer.
                override fun onFinish() {
                    var value = "${etAgentName.text}"
                    if (value == context.resources.getString(R.string.公共_全部)) {
                        value = ""
                    }
                    mVm?.getAgentNameModel(context, lifecycleOwner, value)
                }
            }
            searchCountDownTimer?.start()
        }

        /**
         * Watchers are added on every show and removed on every dismiss, so they are not stacked
         * across repeated show/dismiss cycles.
         */
        override fun show() {
            etStationSearch.addTextChangedListener(stationNameWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            super.show()
        }

        override fun dismiss() {
            etStationSearch.removeTextChangedListener(stationNameWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            super.dismiss()
        }
    }

    /**
     * deviceTypeId receives currentDeviceType, statueId receives the status code and companyId
     * receives agentName. An empty string means that dimension is unfiltered.
     */
    interface OnListener {
        fun onSelected(
            dialog: BaseDialog,
            stationName: String,
            deviceTypeId: String,
            statueId: String,
            companyId: String
        )
    }
}
