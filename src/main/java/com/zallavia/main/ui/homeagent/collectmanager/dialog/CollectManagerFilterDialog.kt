/*
 * Builds a bottom-sheet filter for collector devices and reports the current filter through
 * OnListener.onSelected each time one of its handlers changes a value. The filter covers search
 * text, device type, online/offline and active/inactive toggles, an agent (company) pick, a
 * station pick and a software version. create() wires views, then listeners, then view-model
 * observers, so setVm must be called before create() for any lookups or lists to work. Text fields
 * are debounced by 500 ms timers. Agent and station text drive view-model lookups whose LiveData
 * results refill the short pick lists. Selections live in string fields, and sendData turns them
 * into the callback's arguments.
 */
package com.zallavia.main.ui.homeagent.collectmanager.dialog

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
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.collectmanager.adapter.CollecterDeviceAdapter
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceType
import com.zallavia.main.ui.homeagent.collectmanager.module.CollectManagerVM
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.util.ClickUtil

class CollectManagerFilterDialog {

    /**
     * Takes the lifecycleOwner separately because every view-model lookup and LiveData observer in
     * this builder is bound to it rather than to the dialog.
     */
    class Builder(
        context: Context,
        val lifecycleOwner: LifecycleOwner
    ) :
        BaseDialog.Builder<Builder>(context),
        Runnable, View.OnLayoutChangeListener {


        val etSearch by lazy { findViewById<AppCompatEditText>(R.id.etCollecterSearch)!! }
        val rvDeviceType by lazy { findViewById<RecyclerView>(R.id.rv_logger_device_type)!! }


        val llOnline by lazy { findViewById<LinearLayout>(R.id.llOnline)!! }
        val llOffline by lazy { findViewById<LinearLayout>(R.id.llOffline)!! }

        val llActive by lazy { findViewById<LinearLayout>(R.id.llActive)!! }
        val llNoActive by lazy { findViewById<LinearLayout>(R.id.llNoActive)!! }

        val etAgentName by lazy { findViewById<AppCompatEditText>(R.id.etAgentName)!! }
        val rvAgentName by lazy { findViewById<RecyclerView>(R.id.rvAgentName)!! }

        val etStationName by lazy { findViewById<AppCompatEditText>(R.id.etStationName)!! }
        val rvStationName by lazy { findViewById<RecyclerView>(R.id.rvStationName)!! }

        val etType by lazy { findViewById<AppCompatEditText>(R.id.et_logger_filter_model)!! }

        val etSoftwareVersion by lazy { findViewById<AppCompatEditText>(R.id.et_software_version)!! }

        val tvReset by lazy { findViewById<TextView>(R.id.tv_logger_filter_reset)!! }
        val tvConfirm by lazy { findViewById<TextView>(R.id.tv_logger_filter_confirm)!! }

        private var listener: OnListener? = null
        private var autoDismiss = true

        private var mVm: CollectManagerVM? = null

        /**
         * Online and offline buttons form one single-choice group: selecting one clears the other,
         * and tapping the selected one clears both.
         */
        val filterIconList = ArrayList<View>()
        /**
         * Same single-choice group behaviour as filterIconList, but for the active and inactive
         * buttons.
         */
        val filterIconListActive = ArrayList<View>()

        val adapter by lazy {
            CollecterDeviceAdapter()
        }
        val agentNameAdapter by lazy {
            AgentNameListAdapter()
        }
        val stationNameAdapter by lazy {
            StationNameListAdapter()
        }
        /**
         * Each of these fields uses an empty string to mean no filter on that value; sendData and
         * the reset button both rely on that.
         */
        var inverterName: String = ""
        var currentDeviceType: String = ""
        /**
         * Holds "1" (online) or "2" (offline), while currentDeviceStatueActive holds "3" (active)
         * or "4" (inactive); sendData decodes both.
         */
        var currentDeviceStatue: String = ""
        var currentDeviceStatueActive: String = ""
        var companyId: String = ""
        var stationId: String = ""
        var softwareVersion: String = ""

        /**
         * One timer per debounced field, so typing in one field never cancels a pending lookup for
         * another.
         */
        var searchCountDownTimer: CountDownTimer? = null
        var stationCountDownTimer: CountDownTimer? = null
        var inverterCountDownTimer: CountDownTimer? = null
        var modelCountDownTimer: CountDownTimer? = null

        init {
            setContentView(R.layout.agent_collect_manager_filter_dialog)
            // ANIM_DEFAULT lets create() pick the animation from the gravity.
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Wiring runs only when a content view exists, and in a fixed order: initView attaches
         * adapters and watchers before initListener and initObserver use them.
         */
        override fun create(): BaseDialog {
            if (getContentView() != null) {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        /**
         * 初始化监听
         */
        private fun initListener() {
            // The device type list is shown only while the type field has focus, so clearing focus
            // after a pick also hides the list.
            etType.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    rvDeviceType.visibility = View.VISIBLE
                } else {
                    rvDeviceType.visibility = View.GONE
                }
            }
            adapter.setOnItemClickListener { _, view, position ->
                adapter.getItem(position).apply {
                    etType.setText(this.dictionaryName ?: "")
                    etType.clearFocus()
                    // Only the "all" row sends an empty type (no filter); picking any other type,
                    // including the already-selected one, filters by that type's code.
                    currentDeviceType = if (this.dictionaryName == context.resources.getString(R.string.公共_全部)) {
                        ""
                    } else {
                        this.dictionaryCode ?: ""
                    }
                }
                // Selection is applied after the state update so the adapter highlights the row
                // that sendData is about to report.
                adapter.setSelect(position)
                sendData()
            }
            // The code is assigned first but then recomputed by setFilterIconSelectActive, which
            // toggles: a second tap on an already selected button leaves the value empty.
            ClickUtil.applySingleDebouncing(llActive) {
                currentDeviceStatueActive = "3"
                setFilterIconSelectActive(llActive, currentDeviceStatueActive)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llNoActive) {
                currentDeviceStatueActive = "4"
                setFilterIconSelectActive(llNoActive, currentDeviceStatueActive)
                sendData()
            }

            ClickUtil.applySingleDebouncing(llOffline) {
                currentDeviceStatue = "2"
                setFilterIconSelect(llOffline, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llOnline) {
                currentDeviceStatue = "1"
                setFilterIconSelect(llOnline, currentDeviceStatue)
                sendData()
            }
            /**
             * 业主名列表
             */
            agentNameAdapter.setOnItemClickListener { adapter, view, position ->
                companyId = agentNameAdapter.getItem(position).companyId?.let { it.toString() } ?: ""
                refreshSelectAgentName(agentNameAdapter, position)
                sendData()
            }
            /**
             * 电站名列表
             */
            stationNameAdapter.setOnItemClickListener { adapter, view, position ->
                stationId = stationNameAdapter.getItem(position).stationId?.let { it.toString() } ?: ""
                refreshSelectStationName(stationNameAdapter, position)
                sendData()
            }
            // Restores every filter to empty and resets each control's visual state before
            // reporting once more.
            ClickUtil.applySingleDebouncing(tvReset) {
                inverterName = ""
                currentDeviceType = ""
                currentDeviceStatue = ""
                currentDeviceStatueActive = ""
                companyId = ""
                stationId = ""
                softwareVersion = ""
                etSearch.setText("")
                etType.setText("")
                etType.clearFocus()
                adapter.data.forEach { it.isSelected = false }
                adapter.notifyDataSetChanged()
                // clean=true deselects every button in the group and forces the status to empty,
                // whichever icon is passed.
                setFilterIconSelect(llOnline, currentDeviceStatue, true)
                setFilterIconSelectActive(llActive, currentDeviceStatueActive, true)
                // The watcher is detached around setText so clearing the field does not start an
                // unfiltered station lookup; clearing the LiveData then empties the list instead.
                etStationName.removeTextChangedListener(stationWatcher)
                etStationName.setText("")
                mVm?.stationInfos?.value = null
                etStationName.addTextChangedListener(stationWatcher)
                etAgentName.removeTextChangedListener(searchWatcher)
                etAgentName.setText("")
                mVm?.agentCompanys?.value = null
                etAgentName.addTextChangedListener(searchWatcher)
                etSoftwareVersion.setText("")
                sendData()
            }
            // Confirm reports the final state before closing, because pending debounce timers may
            // not have fired yet.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                sendData()
                dismiss()
            }
        }

        /**
         * 初始化UI
         */
        private fun initView() {
            // Each button's tag holds the same code that its click handler assigns.
            llActive.tag = "3"
            filterIconListActive.add(llActive)
            llNoActive.tag = "4"
            filterIconListActive.add(llNoActive)
            llOffline.tag = "2"
            filterIconList.add(llOffline)
            llOnline.tag = "1"
            filterIconList.add(llOnline)

            rvDeviceType.adapter = adapter
            rvDeviceType.layoutManager = LinearLayoutManager(context)

            rvAgentName.adapter = agentNameAdapter
            // The view model may outlive the dialog, so old agent results are cleared before this
            // dialog observes them.
            mVm?.agentCompanys?.value = null
            // Focusing an empty agent field loads the unfiltered agent list so the user can pick
            // without typing.
            etAgentName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etAgentName.text)) {
                    mVm?.getAgentNameModel(context, lifecycleOwner, "")
                }
            }
            rvStationName.adapter = stationNameAdapter
            mVm?.stationInfos?.value = null
            etStationName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etStationName.text)) {
                    // The station lookup passes the chosen companyId, so the station list is
                    // narrowed to the selected agent; an empty id sends no agent filter.
                    mVm?.getStationModel(context, lifecycleOwner, "", companyId)
                }
            }
            etSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etSoftwareVersion.addTextChangedListener(softwareVersionWatcher)
        }

        private fun initObserver() {
            // Starts the device type lookup; its result arrives through devcieTypeInfos below.
            mVm?.listBsDataDictionary(context, lifecycleOwner)
            mVm?.devcieTypeInfos?.observe(this@Builder.lifecycleOwner, DataObserver {
                // A safe cast: if the value is not an ArrayList, arr is null and no "all" row is
                // inserted.
                val arr = it as? ArrayList<CollectDeviceType>
                // The "all" row carries an empty code so picking it clears the type filter.
                val collectDeviceType = CollectDeviceType()
                collectDeviceType.dictionaryCode = ""
                collectDeviceType.dictionaryName = this.getString(R.string.公共_全部)
                arr?.add(0, collectDeviceType)
                adapter.setList(arr)
            })
            mVm?.agentCompanys?.observe(this@Builder.lifecycleOwner, DataObserver {
                val dataList = ArrayList<CompanyInfo>()
                val companyInfo = CompanyInfo()
                companyInfo.companyName = getString(R.string.公共_全部)
                // "All" is shown as selected only when no company is chosen, so it matches the
                // empty companyId filter.
                if (TextUtils.isEmpty(companyId)) {
                    companyInfo.isSelected = true
                }
                dataList.add(companyInfo)
                if (null != it && it.isNotEmpty()) {
                    // At most three results are shown after the "all" row. With 5 results the
                    // indices are 0..2; with 2 results the range is still 0..2, but index 2 fails
                    // the size check; with 1 result the range is 0..0.
                    for (i in 0..(if (it.size >= 2) 2 else it.size - 1)) {
                        if (it.size > i && null != it[i]) {
                            dataList.add(it[i])
                        }
                    }
                }
                agentNameAdapter.setList(dataList)
            })
            // Mirrors the agent observer: an "all" row that is selected while stationId is empty,
            // followed by at most three non-null results.
            mVm?.stationInfos?.observe(this@Builder.lifecycleOwner, DataObserver {
                val dataList = ArrayList<StationInfo>()
                val stationInfo = StationInfo()
                stationInfo.stationName = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(stationId)) {
                    stationInfo.isSelected = true
                }
                dataList.add(stationInfo)
                if (null != it && it.isNotEmpty()) {
                    for (i in 0..(if (it.size >= 2) 2 else it.size - 1)) {
                        if (it.size > i && null != it[i]) {
                            dataList.add(it[i])
                        }
                    }
                }
                stationNameAdapter.setList(dataList)
            })

        }

        /**
         * A centred dialog switches to a scale animation; other gravities keep the default style
         * chosen in init.
         */
        override fun setGravity(gravity: Int): Builder {
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            return super.setGravity(gravity) as Builder
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setVm(vm: CollectManagerVM): Builder {
            mVm = vm
            return this
        }

        /**
         * Setting the text fires inverterWatcher when it is attached, so a preset name is reported
         * after the usual debounce.
         */
        fun setCurrentCollectName(statue: String): Builder {
            etSearch.setText(statue)
            // Moves the cursor to the end only if the field is focused and has text.
            if (etSearch.isFocused && !TextUtils.isEmpty(etSearch.text)) {
                etSearch.setSelection(etSearch.text!!.length)
            }
            return this
        }

        /**
         * 设置选择监听
         */
        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Closes the dialog on any click that reaches this handler, unless setAutoDismiss(false)
         * was called.
         */
        @SingleClick
        override fun onClick(view: View) {
            if (autoDismiss) {
                dismiss()
            }
        }

        override fun run() {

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
            // Posts this builder as a Runnable, so run() executes after each layout change.
            post(this)
        }

        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }

        /**
         * Views are matched by hashCode, so every other button in the group is cleared, and then
         * the clicked one toggles. The status becomes type when the button ends up selected,
         * otherwise "".
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) { 
            filterIconList.forEachIndexed { index, view ->
                if (view.hashCode() != icon.hashCode()) {
                    view.isSelected = false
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

        private fun setFilterIconSelectActive(icon: View, type: String, clean: Boolean = false) { 
            filterIconListActive.forEachIndexed { index, view ->
                if (view.hashCode() != icon.hashCode()) {
                    view.isSelected = false
                }
            }
            if (clean) {
                currentDeviceStatueActive = ""
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                currentDeviceStatueActive = if (icon.isSelected) {
                    type
                } else {
                    ""
                }
            }
        }

        /**
         * Keeps exactly one row selected: the tapped position is marked and every other row is
         * cleared, then the whole list is redrawn.
         */
        private fun refreshSelectAgentName(agentNameAdapter: AgentNameListAdapter, position: Int) {
            agentNameAdapter.data?.forEachIndexed { index, agentNameInfo ->
                if (index == position) {
                    agentNameInfo.isSelected = true
                } else {
                    agentNameInfo.isSelected = false
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }


        /**
         * Same single-selection refresh as refreshSelectAgentName, applied to station rows.
         */
        private fun refreshSelectStationName(
            stationNameAdapter: StationNameListAdapter,
            position: Int
        ) {
            stationNameAdapter.data?.forEachIndexed { index, agentNameInfo ->
                if (index == position) {
                    agentNameInfo.isSelected = true
                } else {
                    agentNameInfo.isSelected = false
                }
            }
            stationNameAdapter.notifyDataSetChanged()
        }


        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }

        /**
         * Attaches all four text watchers when a show listener is added, so typing drives lookups
         * and reports while the dialog is in use.
         */
        override fun addOnShowListener(listener: BaseDialog.OnShowListener): Builder {
            etSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etSoftwareVersion.addTextChangedListener(softwareVersionWatcher)

            return super.addOnShowListener(listener) as Builder
        }

        /**
         * Detaches the watchers when a dismiss listener is added, so text changes made after that
         * point trigger no lookups or reports.
         */
        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            etSearch.removeTextChangedListener(inverterWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            etSoftwareVersion.removeTextChangedListener(softwareVersionWatcher)
            return super.addOnDismissListener(listener) as Builder
        }

        val searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // An emptied agent field clears the company filter and immediately reloads the
            // unfiltered list; any other text waits for the debounce.
            override fun afterTextChanged(text: Editable?) {
                if (text.toString().isEmpty()) {
                    companyId = ""
                    mVm?.getAgentNameModel(context, lifecycleOwner, "")
                } else {
                    startCountDown()
                }
            }

        }

        val stationWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // An emptied station field clears the station filter and reloads stations for the
            // current companyId without debouncing.
            override fun afterTextChanged(text: Editable?) {
                if (text.toString().isEmpty()) {
                    stationId = ""
                    mVm?.getStationModel(context, lifecycleOwner, "", companyId)
                } else {
                    startStationCountDown()
                }
            }

        }

        val inverterWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Clearing the search text reports at once; non-empty text is reported only after the
            // debounce settles.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isEmpty()) { 
                    inverterName = ""
                    sendData()
                } else {
                    startInverterCountDown()
                }
            }

        }
        val softwareVersionWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Same immediate-clear and debounced-report behaviour as inverterWatcher, for the
            // software version field.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isEmpty()) { 
                    softwareVersion = ""
                    sendData()
                } else {
                    startModelCountDown()
                }
            }

        }

        /**
         * Each keystroke cancels the pending timer and starts a new 500 ms one, so only the last
         * keystroke fires. Typing "abc" quickly sends a single lookup for "abc" 500 ms after the
         * "c".
         */
        private fun startCountDown() {
            if (searchCountDownTimer != null) {
                searchCountDownTimer!!.cancel()
                searchCountDownTimer = null
            }
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    var companyName = etAgentName.text.toString()
                    // Text equal to the "all" label is treated as no name filter instead of being
                    // searched literally.
                    if (companyName == context.resources.getString(R.string.公共_全部)) {
                        companyName = ""
                    }
                    mVm?.getAgentNameModel(context, lifecycleOwner, companyName)
                }
            }.start()
        }

        private fun startStationCountDown() {
            if (stationCountDownTimer != null) {
                stationCountDownTimer!!.cancel()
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
                    // The station lookup carries companyId, so a station search stays scoped to
                    // the selected agent.
                    mVm?.getStationModel(context, lifecycleOwner, stationName, companyId)
                }
            }.start()
        }

        private fun startInverterCountDown() {
            if (inverterCountDownTimer != null) {
                inverterCountDownTimer!!.cancel()
                inverterCountDownTimer = null
            }
            inverterCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // The search text is read when the timer fires rather than when the key is
                    // pressed, so the latest text is reported; a null Editable becomes "".
                    inverterName = (etSearch.text ?: "").toString()
                    sendData()
                }
            }.start()
        }

        private fun startModelCountDown() {
            if (modelCountDownTimer != null) {
                modelCountDownTimer!!.cancel()
                modelCountDownTimer = null
            }
            modelCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // As with the search field, the value is read when the timer fires and a null
                    // Editable becomes "".
                    softwareVersion = (etSoftwareVersion.text ?: "").toString()
                    sendData()
                }
            }.start()
        }

        /**
         * Converts the two status codes into online and active flags: "1"/"2" give online "1"/"0",
         * and "3"/"4" give active "1"/"0". Both fields are decoded with the same table, so online
         * selected plus inactive selected ("1" and "4") gives online "1" and active "0". Neither
         * selected leaves both flags as "".
         */
        private fun sendData() {
            var isOnline = ""
            var isActice = ""
            when (currentDeviceStatue) {
                "1" -> {
                    isOnline = "1"
                }
                "2" -> {
                    isOnline = "0"
                }
                "3" -> {
                    isActice = "1"
                }
                "4" -> {
                    isActice = "0"
                }
            }
            when (currentDeviceStatueActive) {
                "1" -> {
                    isOnline = "1"
                }
                "2" -> {
                    isOnline = "0"
                }
                "3" -> {
                    isActice = "1"
                }
                "4" -> {
                    isActice = "0"
                }
            }

            // Reports nothing if no listener was set; otherwise every value is a string, with ""
            // meaning no filter.
            listener?.onSelected(
                dialog,
                inverterName,
                currentDeviceType,
                isOnline,
                isActice,
                stationId,
                companyId,
                softwareVersion
            )
        }
    }

    /**
     * Receives the full filter on each change. sn is the search text, collectorType is a
     * dictionary code, online and active are "1", "0" or "", and the ids are empty when "all" is
     * chosen.
     */
    interface OnListener {
        /**
         * 选择条目时回调
         */
        fun onSelected(
            dialog: BaseDialog?,
            sn: String,
            collectorType: String,
            online: String,
            active: String,
            stationId: String,
            companyId: String,
            softwareVersion: String
        )
    }


}
