/*
 * Builds a filter dialog whose Builder keeps the current filter values and hands all of them to an
 * OnListener after each change, so the caller can refresh live instead of waiting for confirm.
 * Text fields feed TextWatchers: a non-empty edit restarts a 500 ms CountDownTimer for that field,
 * and only the timer's onFinish reads the text and calls sendData or a FocusOnVm query, while an
 * empty field clears its value at once. FocusOnVm LiveData for device types, agent companies and
 * stations is observed and loaded into three list adapters, whose item clicks set the filter
 * fields. setVm and setStatus must be called before create(), because initView and initObserver
 * read mVm and currentDeviceStatue only there, and every VM call is skipped while mVm is null.
 */
package com.zallavia.main.ui.homeagent.monitor.dialog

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
import com.zallavia.main.ui.homeagent.invertermanager.adapter.InverterDeviceAdapter
import com.zallavia.main.ui.homeagent.invertermanager.bean.InverterDeviceTypeBean
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.zallavia.main.util.ClickUtil

import org.angmarch.views.NiceSpinner

/**
 * Holds only the listener contract and the Builder; it keeps no state of its own.
 */
class FocusOnFilterDialog {

    interface OnListener {
        /**
         * Called by sendData with every current filter value at once. Each string is empty when
         * its filter was reset or cleared, and modelType is 1 or 2, taken from the spinner
         * position.
         */
        fun onSelected(
            dialog: BaseDialog?, inverterSn: String, deviceTypeId: String, statueId: String,
            stationId: String, companyId: String, modelType: Int, modelName: String
        )
    }

    /**
     * Owns all filter state and view wiring; as a Runnable it is posted to itself from
     * onLayoutChange.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context),
        View.OnLayoutChangeListener, Runnable {
        /**
         * Views are looked up lazily, after init has set the content view; the !! throws if an id
         * is missing from that layout.
         */
        val etInverterSearch by lazy { findViewById<AppCompatEditText>(R.id.etInverterSearch)!! }
        val rvDeviceType by lazy { findViewById<RecyclerView>(R.id.rv_logger_device_type)!! }
        val llNormal by lazy { findViewById<LinearLayout>(R.id.llNormal)!! }
        val llAbnormal by lazy { findViewById<LinearLayout>(R.id.llAbnormal)!! }
        val llOffline by lazy { findViewById<LinearLayout>(R.id.llOffline)!! }
        val llOnline by lazy { findViewById<LinearLayout>(R.id.llOnline)!! }
        val etAgentName by lazy { findViewById<AppCompatEditText>(R.id.etAgentName)!! }
        val rvAgentName by lazy { findViewById<RecyclerView>(R.id.rvAgentName)!! }
        val etStationName by lazy { findViewById<AppCompatEditText>(R.id.etStationName)!! }
        val rvStationName by lazy { findViewById<RecyclerView>(R.id.rvStationName)!! }
        val etType by lazy { findViewById<AppCompatEditText>(R.id.et_logger_filter_model)!! }
        val tvModelTitle by lazy { findViewById<TextView>(R.id.tvModelTitle)!! }
        val nsModel by lazy { findViewById<NiceSpinner>(R.id.nsModel)!! }
        val etModel by lazy { findViewById<AppCompatEditText>(R.id.etModel)!! }
        val tvReset by lazy { findViewById<TextView>(R.id.tv_logger_filter_reset)!! }
        val tvConfirm by lazy { findViewById<TextView>(R.id.tv_logger_filter_confirm)!! }


        //筛选逆变的Icon
        val filterIconList: ArrayList<View> = ArrayList()


        /**
         * Read only by onClick.
         */
        private var autoDismiss = true
        val adapter: InverterDeviceAdapter by lazy { InverterDeviceAdapter() }
        val agentNameAdapter: AgentNameListAdapter by lazy { AgentNameListAdapter() }
        val stationNameAdapter: StationNameListAdapter by lazy { StationNameListAdapter() }


        /**
         * Filter values sent by sendData; all start empty except modelType, and tvReset restores
         * these same defaults.
         */
        var inverterName: String = ""
        var currentDeviceType: String = ""
        var currentDeviceStatue: String = ""
        /**
         * Holds the companyId of the clicked agent row, not the text typed into etAgentName.
         */
        var agentName: String = ""
        var stationId: String = ""
        /**
         * Spinner position plus one, so 1 for the first entry and 2 for the second.
         */
        var modelType = 1
        var modelName: String = ""


        /**
         * Null until setVm; every use is null-safe, so without it no queries run and no observers
         * attach.
         */
        private var mVm: FocusOnVm? = null

        //搜索防抖
        var searchCountDownTimer: CountDownTimer? = null
        /**
         * Each start* method cancels and replaces its timer, so only the last keystroke within 500
         * ms triggers work.
         */
        var stationCountDownTimer: CountDownTimer? = null

        //逆变器防抖
        var inverterCountDownTimer: CountDownTimer? = null

        //型号防抖
        var modelCountDownTimer: CountDownTimer? = null

        //逆变器名称监听
        val inverterWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field applies at once without debounce; typing "A1" instead waits
                // 500 ms after the last key before inverterName changes.
                if (s.toString().isEmpty()) {
                    inverterName = ""
                    sendData()
                } else {
                    startInverterCountDown()
                }
            }
        }

        //型号监听
        val modelWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Same pattern as inverterWatcher, applied to modelName.
                if (s.toString().isEmpty()) {
                    modelName = ""
                    sendData()
                } else {
                    startModelCountDown()
                }
            }
        }

        //搜索监听器
        val searchWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty text clears the chosen company, empties and hides the suggestion list and
                // resends; otherwise the list is shown and the query waits for the debounce.
                if (s.toString().isEmpty()) {
                    agentName = ""
                    agentNameAdapter.setList(null)
                    rvAgentName.visibility = View.GONE
                    sendData()
                } else {
                    rvAgentName.visibility = View.VISIBLE
                    startCountDown()
                }
            }
        }

        //电站搜索监听器
        val stationWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty text clears stationId and reloads the unfiltered station list, but
                // sendData is not called here, so the cleared station reaches the listener with
                // the next other change.
                if (s.toString().isEmpty()) {
                    stationId = ""
                    mVm?.getStationModel(context, lifecycleOwner, "", "")
                } else {
                    startStationCountDown()
                }
            }
        }

        /**
         * Wiring runs before super.create() so the views, adapters and listeners exist when the
         * dialog is built; init sets the content view this check looks for.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        private fun initListener() {
            // The device type list is visible only while the type field has focus; picking an item
            // clears focus, which hides it again.
            etType.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) rvDeviceType.visibility = View.VISIBLE else rvDeviceType.visibility = View.GONE
            }
            adapter.setOnItemClickListener { adapter, _, position ->
                val bean: InverterDeviceTypeBean = adapter.getItem(position) as InverterDeviceTypeBean
                etType.setText(bean.getDeviceTypeName())
                etType.clearFocus()
                // Only the "all" entry clears the filter; picking any other type, including the
                // already-selected one, filters by that type's code.
                if (bean.getDeviceTypeName() == context.resources.getString(R.string.公共_全部)
                ) {
                    currentDeviceType = ""
                } else {
                    currentDeviceType = bean.getDeviceTypeCode() ?: ""
                }
                // Position 0 is the "all" row that initObserver prepends.
                this@Builder.adapter.setSelect(position)
                sendData()
            }
            // Each status click sets its code, and setFilterIconSelect then toggles the button.
            // Clicking llNormal once gives "2"; clicking it again deselects it and the status
            // becomes "".
            ClickUtil.applySingleDebouncing(llNormal) {
                currentDeviceStatue = "2"
                setFilterIconSelect(llNormal, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llAbnormal) {
                currentDeviceStatue = "3"
                setFilterIconSelect(llAbnormal, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llOffline) {
                currentDeviceStatue = "1"
                setFilterIconSelect(llOffline, currentDeviceStatue)
                sendData()
            }
            ClickUtil.applySingleDebouncing(llOnline) {
                currentDeviceStatue = "4"
                setFilterIconSelect(llOnline, currentDeviceStatue)
                sendData()
            }
            agentNameAdapter.setOnItemClickListener { adapter, view, position ->
                agentName = agentNameAdapter.getItem(position).companyId?.toString() ?: ""
                refreshSelectAgentName(agentNameAdapter, position)
                sendData()
            }
            stationNameAdapter.setOnItemClickListener { adapter, view, position ->
                stationId = stationNameAdapter.getItem(position).stationId?.toString() ?: ""
                refreshSelectStationName(stationNameAdapter, position)
                sendData()
            }
            // Entries are model first, then version, matching modelType 1 and 2.
            val dataset: MutableList<String>? =
                mutableListOf(getString(R.string.型号), getString(R.string.版本))
            nsModel.attachDataSource(dataset)
            // Clearing etModel fires modelWatcher's empty branch, which resets modelName and sends
            // data that already carries the new modelType.
            nsModel.setOnSpinnerItemSelectedListener { parent, view, position, id ->
                modelType = position + 1
                etModel.setText("")
            }
            // Fields are reset first, so each setText("") below that reaches a watcher's empty
            // branch sends the already-reset values. The listener may therefore be called several
            // times before the final sendData.
            ClickUtil.applySingleDebouncing(tvReset) {
                inverterName = ""
                currentDeviceType = ""
                currentDeviceStatue = ""
                agentName = ""
                stationId = ""
                modelType = 1
                modelName = ""
                etInverterSearch.setText("")
                etType.setText(R.string.公共_全部)
                etType.clearFocus()
                rvDeviceType.visibility = View.GONE
                adapter.setSelect(0)
                // clean = true deselects all four buttons and empties the status, whichever icon
                // is passed.
                setFilterIconSelect(llNormal, currentDeviceStatue, true)
                // The station watcher is detached around the clear so that no station query fires
                // for it.
                etStationName.removeTextChangedListener(stationWatcher)
                etStationName.setText("")
                // Nulling the VM's station list makes the observer rebuild the list with only the
                // "all" row, selected because stationId is now empty.
                mVm?.stationInfos?.value = null
                etStationName.addTextChangedListener(stationWatcher)
                etAgentName.setText("")
                nsModel.setSelectedIndex(0)
                etModel.setText("")
                sendData()
            }
            ClickUtil.applySingleDebouncing(tvConfirm) {
                // Confirm only closes the dialog; the filters have already been delivered live.
                dismiss()
            }
        }

        private fun initView() {
            // Each status view is tagged with the same code that its click handler assigns.
            filterIconList.add(llNormal.apply { tag = "2" })
            filterIconList.add(llAbnormal.apply { tag = "3" })
            filterIconList.add(llOffline.apply { tag = "1" })
            filterIconList.add(llOnline.apply { tag = "4" })
            rvDeviceType.adapter = adapter
            rvDeviceType.layoutManager = LinearLayoutManager(context)
            rvAgentName.adapter = agentNameAdapter
            // Resets the VM's station list before initObserver subscribes to it.
            mVm?.stationInfos?.value = null
            rvStationName.adapter = stationNameAdapter
            // Focusing an empty station field loads the unfiltered station list.
            etStationName.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etStationName.text))
                    mVm?.getStationModel(context, lifecycleOwner, "", "")
            }

            /**
             * 型号和版本切换
             */
            tvModelTitle.text = "${getString(R.string.型号)}/${getString(R.string.版本)}"

            etInverterSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etModel.addTextChangedListener(modelWatcher)
            // Syncs the buttons to a status given through setStatus; a value outside "1" to "4",
            // such as "", leaves none of them selected.
            filterIconList.forEach {
                it.isSelected = false
            }
            when (currentDeviceStatue) {
                "1" -> {
                    llOffline.isSelected = true
                }
                "2" -> {
                    llNormal.isSelected = true
                }
                "3" -> {
                    llAbnormal.isSelected = true
                }
                "4" -> {
                    llOnline.isSelected = true
                }
            }
        }

        private fun initObserver() {
            // Device types are requested once at create; the result arrives through
            // stationDeviceTypes.
            mVm?.listStationType(lifecycleOwner, context)
            mVm?.stationDeviceTypes?.observe(lifecycleOwner, DataObserver
            { data: List<InverterDeviceTypeBean>? ->
                // Only a mutable ArrayList gets the leading "all" entry
                val list = (data as? ArrayList<InverterDeviceTypeBean>)?.let { ArrayList(it) }
                // Prepends an "all" row with an empty code, marked selected, so [A, B] becomes
                // [all, A, B]. When the data is not an ArrayList, the list is null and the adapter
                // receives null.
                val bean: InverterDeviceTypeBean = InverterDeviceTypeBean()
                bean.setDeviceTypeCode("")
                bean.setDeviceTypeName(context.resources.getString(R.string.公共_全部))
                bean.isSelected = true
                list?.add(0, bean)
                adapter.setList(list)
            })

            mVm?.agentCompanys?.observe(lifecycleOwner, DataObserver { data: List<CompanyInfo>? ->
                if (data == null || data.isEmpty()) {
                    agentNameAdapter.setList(null)
                } else {
                    var temp: ArrayList<CompanyInfo> = ArrayList()
                    for (i in 0..2) {
                        if (data.size > i && data[i] != null) {
                            temp.add(data[i])
                        }
                    }
                    agentNameAdapter.setList(temp)
                }
            })

            mVm?.stationInfos?.observe(
                lifecycleOwner,
                DataObserver { data: List<StationInfo>? ->
                    var temp: ArrayList<StationInfo> = ArrayList()

                    // The station list always starts with an "all" row, selected only while no
                    // station is chosen, followed by at most three results. Null or empty data
                    // still yields that single row.
                    var bean: StationInfo = StationInfo()
                    bean.stationName = getString(R.string.公共_全部)
                    if (TextUtils.isEmpty(stationId)) {
                        bean.isSelected = true
                    }
                    temp.add(bean)

                    if (data == null || data.isEmpty()) {

                    } else {
                        for (i in 0..2) {
                            if (data.size > i && data[i] != null) {
                                temp.add(data[i])
                            }
                        }
                    }
                    stationNameAdapter.setList(temp)
                })
        }

        init {
            // Setting the layout here lets builder methods such as setCurrentInverterName touch
            // views right after construction.
            setContentView(R.layout.agent_focuson_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)

        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            this.autoDismiss = dismiss
            return this
        }

        fun setVm(vm: FocusOnVm): Builder {
            this.mVm = vm
            return this
        }

        /**
         * The watcher is detached so the programmatic text does not start a search; inverterName
         * itself is left unchanged. The cursor moves to the end only when the field has focus and
         * text.
         */
        fun setCurrentInverterName(statue: String): Builder {
            etInverterSearch.removeTextChangedListener(inverterWatcher)
            etInverterSearch.setText(statue)
            if (etInverterSearch.isFocused && !TextUtils.isEmpty(etInverterSearch.text)) {
                etInverterSearch.setSelection(
                    etInverterSearch.text!!.length
                )
            }
            return this
        }


        /**
         * Takes effect only when initView or addOnShowListener syncs the buttons.
         */
        fun setStatus(statueId: String): Builder {
            this.currentDeviceStatue = statueId
            return this
        }

        private var listener: OnListener? = null
        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        override fun setGravity(gravity: Int): Builder {
            // Centered gravities switch to the scale animation before the gravity is applied.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            // Dismisses only while autoDismiss is true.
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
            // Posts this Runnable after every layout change.
            post(this)
        }

        override fun run() {
        }

        private fun getScreenHeight(): Int {
            return context.resources.displayMetrics.heightPixels
        }

        /**
         * Deselects every other button and then toggles icon. currentDeviceStatue ends up as type
         * when icon is now selected, and "" otherwise. The hashCode comparison picks out the same
         * view instance.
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

        private fun refreshSelectAgentName(agentNameAdapter: AgentNameListAdapter, position: Int) {
            // Marks only the row at position selected, in place, and then redraws the whole list.
            var datas: List<CompanyInfo>? = agentNameAdapter.data
            if (datas != null) {
                for (index in datas.indices) {
                    if (index == position) {
                        datas[index].isSelected = true
                    } else {
                        datas[index].isSelected = false
                    }
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        private fun refreshSelectStationName(stationNameAdapter: StationNameListAdapter, position: Int) {
            // Same single-selection update for the station rows.
            var datas: List<StationInfo>? = stationNameAdapter.data
            if (datas != null) {
                for (index in datas.indices) {
                    if (index == position) {
                        datas[index].isSelected = true
                    } else {
                        datas[index].isSelected = false
                    }
                }
            }
            stationNameAdapter.notifyDataSetChanged()
        }

        private fun startCountDown() {
            searchCountDownTimer?.cancel()
            searchCountDownTimer = null
            // Fires once after 500 ms; the 100 ms ticks do nothing.
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var text = etAgentName.getText().toString()
                    // Typed text equal to the "all" label is sent as "", so the unfiltered agent
                    // list is queried.
                    if (text == context.resources.getString(R.string.公共_全部)) {
                        text = ""
                    }
                    mVm?.getAgentNameModel(context, lifecycleOwner, text)
                }
            }
            searchCountDownTimer?.start()
        }

        private fun startStationCountDown() {
            stationCountDownTimer?.cancel()
            stationCountDownTimer = null
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var text = etStationName.getText().toString()
                    // Same "all" mapping for the station search.
                    if (text == context.resources.getString(R.string.公共_全部)) {
                        text = ""
                    }
                    mVm?.getStationModel(context, lifecycleOwner, text, "")

                }
            }
            stationCountDownTimer?.start()
        }

        private fun startInverterCountDown() {
            inverterCountDownTimer?.cancel()
            inverterCountDownTimer = null
            inverterCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // Reads the field when the timer finishes, so the latest text is used, not the
                    // text present when the timer started.
                    inverterName = etInverterSearch.text?.toString() ?: ""
                    sendData()
                }
            }
            inverterCountDownTimer?.start()
        }

        private fun startModelCountDown() {
            modelCountDownTimer?.cancel()
            modelCountDownTimer = null
            modelCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // Like the inverter timer, it takes the text as it stands at finish time.
                    modelName = etModel.text?.toString() ?: ""
                    sendData()
                }
            }
            modelCountDownTimer?.start()
        }

        private fun sendData() {
            // Every call sends all eight values, not only the one that changed.
            listener?.onSelected(
                dialog,
                inverterName,
                currentDeviceType,
                currentDeviceStatue,
                stationId,
                agentName,
                modelType,
                modelName
            )
        }

        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }

        /**
         * Re-attaches the watchers and resyncs the status buttons when a show listener is
         * registered, not when the dialog is shown.
         */
        override fun addOnShowListener(listener: BaseDialog.OnShowListener): Builder {
            etInverterSearch.addTextChangedListener(inverterWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etStationName.addTextChangedListener(stationWatcher)
            etModel.addTextChangedListener(modelWatcher)
            filterIconList.forEach {
                it.isSelected = false
            }
            when (currentDeviceStatue) {
                "1" -> {
                    llOffline.isSelected = true
                }
                "2" -> {
                    llNormal.isSelected = true
                }
                "3" -> {
                    llAbnormal.isSelected = true
                }
                "4" -> {
                    llOnline.isSelected = true
                }
            }
            return super.addOnShowListener(listener)
        }

        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            // Detaches the watchers when a dismiss listener is registered, not when the dialog is
            // dismissed.
            etInverterSearch.removeTextChangedListener(inverterWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etStationName.removeTextChangedListener(stationWatcher)
            etModel.removeTextChangedListener(modelWatcher)
            return super.addOnDismissListener(listener)
        }
    }
}
