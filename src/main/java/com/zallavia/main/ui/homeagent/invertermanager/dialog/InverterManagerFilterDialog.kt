/*
 * Builds a bottom-style filter dialog for an inverter list, where the user narrows results by
 * inverter serial, device type, status, agent company, station and collector, and every change is
 * reported straight to an OnListener. Typing in the text fields is debounced by restartable 500 ms
 * CountDownTimers, which then either update a filter value or ask FocusOnVm for matching
 * suggestions. The view model's LiveData results are observed and shown as short suggestion lists,
 * each with an "All" row at the top. The filter values live in the Builder's String fields, where
 * an empty string means no filter, and sendData passes them all out together. setVm must be called
 * before create, because every request and observer goes through mVm and is skipped while it is
 * null.
 */
package com.zallavia.main.ui.homeagent.invertermanager.dialog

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
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean
import com.zallavia.main.ui.homeagent.invertermanager.adapter.InverterDeviceAdapter
import com.zallavia.main.ui.homeagent.invertermanager.bean.InverterDeviceTypeBean
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.CollectorListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.zallavia.main.util.ClickUtil
import kotlin.math.min

/**
 *    desc   : Filter dialog for the inverter list
 */
class InverterManagerFilterDialog {
    /**
     * Receives the complete set of current filter values after each change, so the host can reload
     * at once; an empty string means that filter is not applied, and dialog may be null if called
     * before the dialog exists.
     */
    interface OnListener {
        fun onSelected(
            dialog: BaseDialog?,
            sn: String,
            companyId: String,
            stationId: String,
            collectorId: String,
            deviceType: String,
            deviceStatus: String
        )
    }


    /**
     * Confirm only dismisses the dialog, because every individual change has already been sent
     * through sendData while the dialog is open.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context),
        View.OnLayoutChangeListener, Runnable {

        /**
         * Target of every data request and LiveData observation; while it is null, the safe calls
         * skip all requests and the lists stay empty.
         */
        private var mVm: FocusOnVm? = null
        /**
         * Each search field has its own timer, so debouncing one field never cancels a pending
         * search in another.
         */
        var searchCountDownTimer: CountDownTimer? = null
        var collectorCountDownTimer: CountDownTimer? = null
        var stationCountDownTimer: CountDownTimer? = null
        var modelCountDownTimer: CountDownTimer? = null
        var inverterCountDownTimer: CountDownTimer? = null
        /**
         * Serial number of a preset collector, written into etCollectSN by show() when it differs
         * from the field's text.
         */
        var collectorSn: String? = null

        val etInverterSearch: AppCompatEditText by lazy { findViewById(R.id.etInverterSearch)!! }
        val rvDeviceType: RecyclerView by lazy { findViewById(R.id.rv_logger_device_type)!! }
        val llNormal: LinearLayout by lazy { findViewById(R.id.llNormal)!! }
        val llAbnormal: LinearLayout by lazy { findViewById(R.id.llAbnormal)!! }
        val llOffline: LinearLayout by lazy { findViewById(R.id.llOffline)!! }
        val llOnline: LinearLayout by lazy { findViewById(R.id.llOnline)!! }
        val etAgentName: AppCompatEditText by lazy { findViewById(R.id.etAgentName)!! }
        val rvAgentName: RecyclerView by lazy { findViewById(R.id.rvAgentName)!! }
        val etStationName: AppCompatEditText by lazy { findViewById(R.id.etStationName)!! }
        val rvStationName: RecyclerView by lazy { findViewById(R.id.rvStationName)!! }
        val etType: AppCompatEditText by lazy { findViewById(R.id.et_logger_filter_model)!! }
        val etCollectSN: AppCompatEditText by lazy { findViewById(R.id.etCollectSN)!! }
        val rvCollectSN: RecyclerView by lazy { findViewById(R.id.rvCollectSN)!! }
        val tvReset: TextView by lazy { findViewById(R.id.tv_logger_filter_reset)!! }
        val tvConfirm: TextView by lazy { findViewById(R.id.tv_logger_filter_confirm)!! }

        private var autoDismiss: Boolean = true
        /**
         * The four status views, each tagged in initView with the status code its click handler
         * sends.
         */
        val filterIconList = ArrayList<View>()
        private var listener: OnListener? = null

        val adapter: InverterDeviceAdapter by lazy { InverterDeviceAdapter() }
        val agentNameAdapter: AgentNameListAdapter by lazy { AgentNameListAdapter() }
        val stationNameAdapter: StationNameListAdapter by lazy { StationNameListAdapter() }
        val collectorAdapter: CollectorListAdapter by lazy { CollectorListAdapter() }

        /**
         * Current filter values passed to the listener; an empty string means no filter.
         */
        var inverterSn: String = ""
        var companyId: String = ""
        var stationId: String = ""
        var collectorId: String = ""
        var currentDeviceType = ""
        /**
         * Status code: "1" offline, "2" normal, "3" abnormal, "4" for llOnline, or empty for any
         * status.
         */
        var currentDeviceStatue = ""


        init {
            // Sets the layout at construction, so the lazy findViewById properties can resolve as
            // soon as they are first read.
            setContentView(R.layout.agent_inverter_manager_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Views are wired before listeners, and listeners before observers, because initObserver
         * fires the first device-type request, whose result fills the adapter attached in
         * initView.
         */
        override fun create(): BaseDialog {

            getContentView()?.run {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        private fun initListener() {

            // The device-type list shows only while the type field has focus; picking an item
            // clears focus and so hides the list again.
            etType.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) rvDeviceType.visibility = View.VISIBLE else rvDeviceType.visibility = View.GONE

            }
            // For example, picking "All" sets currentDeviceType to "", while a type whose code is
            // null also yields "".
            adapter.setOnItemClickListener { baseAdapter, _, position ->
                val item = baseAdapter.getItem(position) as InverterDeviceTypeBean
                etType.setText(item.deviceTypeName)
                etType.clearFocus()
                // Only the "All" entry clears the filter; picking any other type, including the
                // already-selected one, filters by that type's code.
                currentDeviceType = if (item.deviceTypeName == context.resources.getString(R.string.公共_全部))
                    ""
                else {
                    // A type with no code is sent as "", which is the same as no type filter.
                    item.deviceTypeCode ?: ""
                }

                // Moves the selection mark to the tapped row before the listener is notified.
                adapter.setSelect(position)
                sendData()
            }
            // Each status click stores its code and then calls setFilterIconSelect, which toggles
            // the view; tapping Normal twice therefore sends "2" and then "".
            ClickUtil.applySingleDebouncing(llNormal) {
                currentDeviceStatue = "2" //Normal status
                setFilterIconSelect(llNormal, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llAbnormal) {
                currentDeviceStatue = "3"     //Abnormal status
                setFilterIconSelect(llAbnormal, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llOffline) {
                currentDeviceStatue = "1"    //Offline status
                setFilterIconSelect(llOffline, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llOnline) {
                currentDeviceStatue = "4"
                setFilterIconSelect(llOnline, currentDeviceStatue)
                sendData()
            }

            // Only a row with a non-null companyName changes companyId; the stored value is the
            // row's id as text, or "" when that id is null.
            agentNameAdapter.setOnItemClickListener { _, _, position ->
                agentNameAdapter.getItem(position).run {
                    if (companyName != null) {
                        this@Builder.companyId = companyId?.toString() ?: ""
                    }
                }
                refreshSelectAgentName(agentNameAdapter, position)
                sendData()
            }

            // After a station is picked, the collector suggestions are reloaded for that station
            // so the collector list matches it.
            stationNameAdapter.setOnItemClickListener { _, _, position ->
                stationNameAdapter.getItem(position).run {
                    if (stationName != null) {
                        this@Builder.stationId = stationId?.toString() ?: ""
                    }
                }
                refreshSelectStationName(stationNameAdapter, position)

                // Here stationId is the Builder's field, already updated inside the run block just
                // above.
                mVm?.getListCollector(
                    context, lifecycleOwner, "", "", stationId
                )
                sendData()
            }

            // The collector id is taken as-is from the row, with no check on its name, and null
            // becomes "".
            collectorAdapter.setOnItemClickListener { _, _, position ->
                collectorAdapter.getItem(position).run {
                    this@Builder.collectorId = collectorId ?: ""
                }
                refreshSelectCollectName(collectorAdapter, position)
                sendData()
            }

            // Clears every filter and its UI. Each suggestion field's watcher is detached around
            // setText("") so clearing the field sends no new search request; the stored LiveData
            // value is set to null directly instead.
            ClickUtil.applySingleDebouncing(tvReset) {
                inverterSn = ""
                currentDeviceType = ""
                currentDeviceStatue = ""
                companyId = ""
                stationId = ""
                collectorId = ""

                // The inverter field keeps its watcher, so clearing it already sends an empty
                // serial through inverterWatcher before the final sendData.
                etInverterSearch.setText("")
                etType.setText(R.string.公共_全部)
                etType.clearFocus()
                rvDeviceType.visibility = View.GONE

                adapter.setSelect(0)
                // With clean set to true, this unselects all four status views and leaves
                // currentDeviceStatue empty.
                setFilterIconSelect(llNormal, currentDeviceStatue, true)

                etAgentName.removeTextChangedListener(searchWatcher)
                etAgentName.setText("")

                mVm?.agentCompanys?.value = null
                etAgentName.addTextChangedListener(searchWatcher)
                companyId = ""

                etStationName.removeTextChangedListener(stationWatcher)
                etStationName.setText("")
                mVm?.stationInfos?.value = null
                etStationName.addTextChangedListener(stationWatcher)
                stationId = ""

                etCollectSN.removeTextChangedListener(collectSNWatcher)
                etCollectSN.setText("")
                mVm?.collectInfos?.value = null
                etCollectSN.addTextChangedListener(collectSNWatcher)
                sendData()

            }
            ClickUtil.applySingleDebouncing(tvConfirm) {
                dismiss()
            }
        }

        @SuppressLint("RestrictedApi")
        private fun initView() {

            // The tags match the codes set by the click handlers, so a view and its status code
            // stay paired.
            filterIconList.add(llNormal.also { it.tag = "2" })
            filterIconList.add(llAbnormal.also { it.tag = "3" })
            filterIconList.add(llOffline.also { it.tag = "1" })
            filterIconList.add(llOnline.also { it.tag = "4" })
            rvDeviceType.layoutManager = LinearLayoutManager(getContext())
            rvDeviceType.adapter = adapter
            rvAgentName.adapter = agentNameAdapter
            // Drops any result left from earlier so the list starts empty until the field is
            // focused.
            mVm?.agentCompanys?.value = null
            // Focusing an empty agent field loads unfiltered suggestions at once, without waiting
            // for typing.
            etAgentName.setOnFocusChangeListener { _, b ->
                if (b && TextUtils.isEmpty(etAgentName.text)) {
                    
                    mVm?.getAgentNameModel(context, lifecycleOwner, "")
                }
            }
            rvStationName.adapter = stationNameAdapter
            mVm?.stationInfos?.value = null
            etStationName.setOnFocusChangeListener { _, b ->
                if (b && TextUtils.isEmpty(etStationName.text)) {
                    
                    // Station suggestions are limited to the currently chosen company, if there is
                    // one.
                    mVm?.getStationModel(context, lifecycleOwner, "", companyId)
                }
            }
            rvCollectSN.adapter = collectorAdapter
            mVm?.collectInfos?.value = null
            etCollectSN.setOnFocusChangeListener { _, b ->
                if (b && TextUtils.isEmpty(etCollectSN.text)) {
                    
                    // Collector suggestions on focus are limited by company only; a station choice
                    // is not passed here.
                    mVm?.getListCollector(context, lifecycleOwner, "", companyId)
                }
            }

            // Removing before adding means each watcher is attached at most once, even though
            // show() attaches the same watchers again.
            etInverterSearch.removeTextChangedListener(inverterWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            etCollectSN.removeTextChangedListener(collectSNWatcher)
            etInverterSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etCollectSN.addTextChangedListener(collectSNWatcher)
        }

        private fun initObserver() {
            // Requests the device types; the observer below fills the type list when they arrive.
            mVm?.listStationType(lifecycleOwner, context)
            mVm?.stationDeviceTypes?.observe(lifecycleOwner, DataObserver {

                // If the value is not an ArrayList, listData is null and the adapter receives
                // null, with no "All" row.
                val listData = it as? ArrayList<InverterDeviceTypeBean>?
                val model = InverterDeviceTypeBean()
                model.deviceTypeCode = ""
                model.deviceTypeName = context.resources.getString(R.string.公共_全部)
                model.isSelected = true
                // The "All" row with an empty code is put first and marked selected, matching the
                // empty currentDeviceType that follows a reset.
                listData?.add(0, model)

                adapter.setList(listData)

            })

            // The list is "All" followed by at most the first three companies: indices run
            // 0..min(2, size-1), so 5 results give 4 rows, 1 result gives 2 rows, and an empty or
            // null result gives only "All".
            mVm?.agentCompanys?.observe(lifecycleOwner, DataObserver<List<CompanyInfo>> { 

                val list: MutableList<CompanyInfo> = ArrayList<CompanyInfo>()
                val model = CompanyInfo()
                model.companyName = getString(R.string.公共_全部) 
                // "All" is marked only when no company is chosen; other rows keep whatever
                // isSelected the view model set.
                if (TextUtils.isEmpty(companyId)) {
                    model.isSelected = true
                }
                list.add(model)
                if (!it.isNullOrEmpty()) {
                    for (i in 0..min(2, it.size - 1)) list.add(it[i])
                }
                agentNameAdapter.setList(list)
            })


            // Built the same way as the company list: "All" plus up to three stations.
            mVm?.stationInfos?.observe(lifecycleOwner, DataObserver<List<StationInfo>> { 

                val list: MutableList<StationInfo> = ArrayList<StationInfo>()
                val modelStation = StationInfo()
                modelStation.stationName = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(stationId)) {
                    modelStation.isSelected = true
                }
                list.add(modelStation)
                if (!it.isNullOrEmpty()) {
                    for (i in 0..min(2, it.size - 1)) list.add(it[i])

                }

                stationNameAdapter.setList(list)

                // After a reload, the chosen station keeps its mark if it is still among the rows
                // shown; if it is not, the station filter is cleared and "All" is marked instead.
                // The listener is not notified of this clearing here.
                if (!TextUtils.isEmpty(stationId)) {
                    for (i in list.indices) {
                        val station = list[i]
                        if (station.stationId.toString() == stationId) {
                            refreshSelectStationName(stationNameAdapter, i)
                            return@DataObserver
                        }
                    }
                    stationId = ""
                    refreshSelectStationName(stationNameAdapter, 0)
                }

            })

            mVm?.collectInfos?.observe(lifecycleOwner, DataObserver<List<CollectDeviceBean>> { 

                val list: MutableList<CollectDeviceBean> = ArrayList<CollectDeviceBean>()
                val modelStation = CollectDeviceBean()
                modelStation.sn = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(collectorId)) {
                    modelStation.isSelected = true
                }
                list.add(modelStation)
                if (!it.isNullOrEmpty()) {

                    // coerceAtLeast(0) keeps the upper bound non-negative, and the i < it.size
                    // check guards each index, so at most three collectors follow "All".
                    for (i in 0..min(2, it.size - 1).coerceAtLeast(0))
                        if (i < it.size) it[i].run {
                            if (!TextUtils.isEmpty(this@Builder.collectorId)) {
                                if (this@Builder.collectorId == collectorId && !isSelected) {
                                    isSelected = true
                                }
                            }
                            list.add(this)
                        }

                }

                collectorAdapter.setList(list)
            })
        }


        @SuppressLint("RestrictedApi")
        override fun setGravity(gravity: Int): Builder {

            // Centered dialogs use the scale animation instead of the default set in init.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * Preselect a collector by its id and serial number
         */
        fun setCollectId(collectId: String?, collectorSn: String?): Builder {
            // An empty or null id is ignored and leaves any earlier preset in place; the serial is
            // stored only together with a valid id.
            if (!TextUtils.isEmpty(collectId)) {
                this.collectorId = collectId!!
                this.collectorSn = collectorSn
            }
            return this
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setVm(vm: FocusOnVm): Builder {
            mVm = vm
            return this
        }

        fun setCurrentInverterName(statue:String): Builder {
            // inverterSn is set directly, so the value is in place even though setText may also
            // start inverterWatcher's debounce.
            etInverterSearch.setText(statue)
            inverterSn =statue
            // When the field is focused, the cursor is moved to the end of the restored text.
            if (etInverterSearch.isFocused()&& !TextUtils.isEmpty(etInverterSearch.text)) {
                etInverterSearch.setSelection(etInverterSearch.text!!.length)
            }
            return this
        }
        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }


        @SingleClick
        override fun onClick(view: View) {
            // Routes view clicks to dismissal only when autoDismiss is true; it is true unless
            // setAutoDismiss(false) is called.
            if (autoDismiss) dismiss()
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
            // Posts this Builder's run() onto the view's queue after each layout change.
            post(this)
        }


        // Screen height in pixels
        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }

        /**
         * Views are compared by hashCode. Every other status view is unselected first, then the
         * given view is toggled; a selected view stores its code and an unselected one clears it.
         * With clean set to true, the given view is also unselected and the status cleared.
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            filterIconList.forEach {
                if (it.hashCode() != icon.hashCode()) {
                    it.isSelected = false
                }
            }
            if (clean) {
                currentDeviceStatue = ""
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    currentDeviceStatue = type
                } else {
                    currentDeviceStatue = ""

                }
            }
        }

        //Mark only the item at the given position as selected
        private fun refreshSelectAgentName(agentNameAdapter: AgentNameListAdapter, position: Int) {
            // Only the row at position ends up selected; if position is out of range, no row is
            // selected, and the list is redrawn in either case.
            val data: List<CompanyInfo>? = agentNameAdapter.data
            if (data != null) {
                for ((i, bean) in data.withIndex()) {
                    if (i == position) {
                        bean.isSelected = true
                    } else {
                        bean.isSelected = false
                    }
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        //Mark only the item at the given position as selected
        private fun refreshSelectStationName(stationNameAdapter: StationNameListAdapter, position: Int) {
            val data: List<StationInfo>? = stationNameAdapter.data
            if (data != null) {
                for ((i, bean) in data.withIndex()) {
                    if (i == position) {
                        bean.isSelected = true
                    } else {
                        bean.isSelected = false
                    }
                }
            }
            stationNameAdapter.notifyDataSetChanged()
        }

        //Mark only the item at the given position as selected
        private fun refreshSelectCollectName(collectorAdapter: CollectorListAdapter, position: Int) {
            val data: List<CollectDeviceBean>? = collectorAdapter.data
            if (data != null) {
                for ((i, bean) in data.withIndex()) {
                    if (i == position) {
                        bean.isSelected = true
                    } else {
                        bean.isSelected = false
                    }
                }
            }
            collectorAdapter.notifyDataSetChanged()
        }

        // Search with a delay of 500 milliseconds
        private fun startCountDown() {
            // Cancelling the previous timer restarts the 500 ms wait on every keystroke; for keys
            // typed at 0, 200 and 400 ms, only one search runs, at about 900 ms.
            if (searchCountDownTimer != null) {

                searchCountDownTimer?.cancel()
                searchCountDownTimer = null

            }
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                // Ticks every 100 ms are ignored; only onFinish matters.
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    var countryName = java.lang.String.valueOf(etAgentName.text)
                    // If the field holds the localized "All" text, it is searched as an empty
                    // query, so every company is returned.
                    if (countryName == context.resources.getString(R.string.公共_全部)) {
                        countryName = ""
                    }
                    mVm?.getAgentNameModel(context, lifecycleOwner, countryName)
                }
            }
            searchCountDownTimer?.start()
        }
        // Search with a delay of 500 milliseconds
        private fun startStationCountDown() {
            if (stationCountDownTimer != null) {

                stationCountDownTimer?.cancel()
                stationCountDownTimer = null

            }
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    var stationName = java.lang.String.valueOf(etStationName.text)
                    if (stationName == context.resources.getString(R.string.公共_全部)) {
                        stationName = ""
                    }
                    // The station search is limited by the typed name and the chosen company.
                    mVm?.getStationModel(context, lifecycleOwner, stationName,companyId)
                }
            }
            stationCountDownTimer?.start()
        }

        // Search with a delay of 500 milliseconds
        private fun startCollectorCountDown() {
            if (collectorCountDownTimer != null) {

                collectorCountDownTimer?.cancel()
                collectorCountDownTimer = null

            }
            collectorCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    var collectorName = java.lang.String.valueOf(etCollectSN.text)
                    if (collectorName == context.resources.getString(R.string.公共_全部)) {
                        collectorName = ""
                    }
                    // The collector search passes the typed serial together with the current
                    // company and station filters.
                    mVm?.getListCollector(context,lifecycleOwner,collectorName,companyId,stationId)
                }
            }
            collectorCountDownTimer?.start()
        }
        // Search with a delay of 500 milliseconds
        private fun startInverterCountDown() {
            if (inverterCountDownTimer != null) {

                inverterCountDownTimer?.cancel()
                inverterCountDownTimer = null

            }
            inverterCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    // The serial filter takes effect only after the debounce, and a null text
                    // becomes "".
                    inverterSn = (etInverterSearch.text ?: "").toString()
                    sendData()
                }
            }
            inverterCountDownTimer?.start()
        }
        // Search with a delay of 500 milliseconds
        private fun startModelCountDown() {
            if (modelCountDownTimer != null) {

                modelCountDownTimer?.cancel()
                modelCountDownTimer = null

            }
            modelCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    // Reads the collector field's text into collectorId and notifies the listener.
                    collectorId = (etCollectSN.text ?: "").toString()
                    sendData()
                }
            }
            modelCountDownTimer?.start()
        }

        /**
         * Without a listener nothing is sent, and filter values are still kept for later calls.
         */
        private fun sendData() {
            if (listener != null) {
                listener!!.onSelected(
                    getDialog(),
                    inverterSn,
                    companyId,
                    stationId,
                    collectorId,
                    currentDeviceType,
                    currentDeviceStatue
                )
            }
        }

        val inverterWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // An empty field clears the serial filter and notifies at once; any other text waits
            // for the debounce.
            override fun afterTextChanged(editable: Editable) {
                val companyName = java.lang.String.valueOf(editable)
                if (companyName.isEmpty()) {
                    inverterSn = ""
                    sendData()
                } else {
                    startInverterCountDown()
                }
            }
        }

        val searchWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val companyName = java.lang.String.valueOf(editable)
                // An empty field clears companyId and reloads unfiltered companies at once, but
                // does not call sendData, so the listener still has the old company until its next
                // update.
                if (companyName.isEmpty()) {
                    companyId = ""
                    mVm?.getAgentNameModel(context, lifecycleOwner, companyName)
                } else {
                    startCountDown()
                }
            }
        }
        val stationWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val companyName = java.lang.String.valueOf(editable)
                // Clearing the station also clears the collector filter, reloads stations and
                // collectors for the current company, and marks the collector list's first row,
                // which is "All" once the list has been built.
                if (companyName.isEmpty()) {
                    stationId = ""
                    mVm?.getStationModel(context, lifecycleOwner, companyName, companyId)
                    mVm?.getListCollector(context,lifecycleOwner,"",companyId,"")
                    collectorId = ""
                    refreshSelectCollectName(collectorAdapter, 0)
                } else {
                    startStationCountDown()
                }
            }
        }

        val collectSNWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val companyName = java.lang.String.valueOf(editable)
                // Clearing the field drops the collector filter and reloads collectors for the
                // current company and station without debouncing.
                if (companyName.isEmpty()) {
                    collectorId = ""
                    mVm?.getListCollector(context,lifecycleOwner,companyName,companyId,stationId)
                } else {
                    startCollectorCountDown()
                }
            }
        }

        override fun run() {

        }

        override fun show() {
            // Watchers are reattached here because addOnDismissListener detaches them.
            etInverterSearch.removeTextChangedListener(inverterWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            etCollectSN.removeTextChangedListener(collectSNWatcher)
            etInverterSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etCollectSN.addTextChangedListener(collectSNWatcher)
            // Watchers are attached before this setText, so writing the preset serial starts the
            // collector debounce and loads matching collectors.
            if (!TextUtils.isEmpty(collectorSn) && collectorSn !=etCollectSN?.text?.toString()) {
                etCollectSN.setText(collectorSn)
            }

            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }

        override fun addOnShowListener(listener: BaseDialog.OnShowListener): Builder {
            return super.addOnShowListener(listener)
        }

        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            // The watchers are detached when a dismiss listener is registered, not when the dialog
            // is dismissed; show() adds them back.
            etInverterSearch.removeTextChangedListener(inverterWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            etCollectSN.removeTextChangedListener(collectSNWatcher)
            return super.addOnDismissListener(listener)
        }
    }

}
