/*
 * Builds a filter dialog for a station list and sends every change of its criteria to a listener
 * as six strings: station name, grid type, device type, status, agent company id and owner id. The
 * builder keeps these criteria in its own string fields, and an empty string means no filter for
 * that field. Each input path updates one field and then calls requestData, which passes all six
 * at once. Option lists come from a StationVm supplied through setVm: create requests device
 * types, agents and owners, and LiveData observers turn the replies into adapter lists headed by a
 * 公共_全部 row that stands for no filter. Typing in the agent or owner box restarts a 500 ms
 * CountDownTimer, so a search is only sent once typing pauses.
 */
package com.zallavia.main.ui.homeagent.stationmanager.dialog

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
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
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.ProprietorNameListAdapter
import com.zallavia.main.ui.homeagent.monitor.adapter.StationDeviceTypeListAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationDeviceType
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.util.ClickUtil

/**
 * The outer class only groups the listener interface and the builder.
 */
class StationManagerFilterDialog {
    /**
     * Receives the full set of current criteria after each change, together with the builder's
     * dialog at the time of the call.
     */
    interface OnListener {
        /**
         * 筛选条件变化回调
         */
        fun onSelected(
            dialog: BaseDialog?,
            stationName: String,
            gridType: String,
            deviceTypeId: String,
            statueId: String,
            companyId: String,
            customerId: String
        )
    }

    /**
     * The content view is set in init, so the lazy lookups below resolve against that layout; each
     * `!!` throws if its id is missing from it.
     */
    class Builder(context: Context, lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder>(context), Runnable, View.OnLayoutChangeListener {

        val etStationName: EditText by lazy { findViewById<EditText>(R.id.etStationName)!! }
        val rvDeviceType: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_logger_device_type)!! }
        val llNormal: LinearLayout by lazy { findViewById<LinearLayout>(R.id.llNormal)!! }
        val llAbnormal: LinearLayout by lazy { findViewById<LinearLayout>(R.id.llAbnormal)!! }
        val llOffline: LinearLayout by lazy { findViewById<LinearLayout>(R.id.llOffline)!! }
        val llVacant: LinearLayout by lazy { findViewById<LinearLayout>(R.id.llVacant)!! }
        val etAgentName: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.etAgentName)!! }
        val rvAgentName: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvAgentName)!! }
        val etProprietor: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.etProprietor)!! }
        val rvProprietorName: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvProprietorName)!! }
        val etType: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.et_logger_filter_model)!! }
        val etGridType: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.et_grid_type)!! }
        val rvGridType: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_grid_type)!! }
        val tvReset: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_reset)!! }
        val tvConfirm: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_confirm)!! }

        /**
         * Source of all option lists. It stays null until setVm, and every request and observer
         * registration below is null-safe, so without it they are skipped.
         */
        private var mVm: StationVm? = null

        /**
         * Owner for every LiveData observer and view-model request started here, so the observers
         * follow its lifecycle.
         */
        val lifecycleOwner: LifecycleOwner = lifecycleOwner

        // 监听器对象
        private var listener: OnListener? = null

        // 是否自动关闭
        private var autoDismiss = true

        /**
         * Pending debounce timer for the agent search; startCountDown cancels and replaces it, so
         * at most one runs.
         */
        var searchCountDownTimer: CountDownTimer? = null
        var stationNameCountDownTimer: CountDownTimer? = null
        /**
         * Same role for the owner search, managed by startProprietorNameCountDown.
         */
        var proprietorNameCountDownTimer: CountDownTimer? = null

        // 筛选icon列表
        val filterIconList: ArrayList<View> = ArrayList()

        /**
         * Sets the content view and default animation before any lazy view is touched; setGravity
         * may later replace the animation.
         */
        init {
            setContentView(R.layout.agent_station_manager_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Device-type adapter. Position 0 is the no-filter row that the type observer inserts, and
         * reset selects it with setSelect(0).
         */
        val adapter: StationDeviceTypeListAdapter by lazy {
            StationDeviceTypeListAdapter()
        }

        val agentNameAdapter: AgentNameListAdapter by lazy {
            AgentNameListAdapter()
        }

        val proprietorNameAdapter: ProprietorNameListAdapter by lazy {
            ProprietorNameListAdapter()
        }

        // 当前选中的电站名称
        var currentStationName = ""

        // 当前选中的设备类型
        var currentDeviceType = ""

        // 当前选中的电网类型
        var currentGridType = ""

        // 当前选中的设备状态ID
        var currentDeviceStatue = ""

        // 当前运维商ID
        var companyId = ""

        // 当前业主ID
        var customerId = ""

        /**
         * Display height in pixels, read from resources on every access.
         */
        private val screenHeight: Int
            get() {
                val dm = resources.displayMetrics
                return dm.heightPixels
            }

        /**
         * Wiring runs only when a content view exists: views get their listeners, the first agent
         * and owner lists are requested with an empty keyword, and then observers attach. LiveData
         * delivers its latest value to an observer that is added later.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()

                mVm?.getAgentNameModel(context, lifecycleOwner, "")
                mVm?.getUserList(lifecycleOwner, context, "")
                initObserver()
            }
            return super.create()
        }

        /**
         * Every click path here ends in requestData, so the listener sees each change immediately,
         * not only on confirm.
         */
        private fun initListener() {
            // The type list is visible only while the type field has focus; picking an item clears
            // focus, which hides it again.
            etType.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    rvDeviceType.visibility = View.VISIBLE
                } else {
                    rvDeviceType.visibility = View.GONE
                }
            }

            // Copies the chosen type's label into the field and its value into currentDeviceType;
            // a null value becomes an empty string, meaning no type filter.
            adapter.setOnItemClickListener { adapter, _, position ->
                val item: StationDeviceType = adapter.getItem(position) as StationDeviceType
                etType.setText(item.name)
                etType.clearFocus()
                // 更新选中位置
                this@Builder.adapter.setSelect(position)
                currentDeviceType = item.value ?: ""
                requestData()
            }

            etGridType.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    rvGridType.visibility = View.VISIBLE
                } else {
                    rvGridType.visibility = View.GONE
                }
            }

            // 正常
            ClickUtil.applySingleDebouncing(llNormal) {
                // This assignment is overwritten at once by setFilterIconSelect, which toggles. A
                // first tap on this button leaves status "2", a second tap deselects it and leaves
                // "", and tapping Abnormal afterwards deselects this one and leaves "3".
                currentDeviceStatue = "2"
                setFilterIconSelect(llNormal, currentDeviceStatue)
                requestData()
            }

            // Abnormal, offline and vacant work the same way with codes 3, 4 and 1, matching the
            // tags set in initView.
            ClickUtil.applySingleDebouncing(llAbnormal) {
                currentDeviceStatue = "3"
                setFilterIconSelect(llAbnormal, currentDeviceStatue)
                requestData()
            }

            ClickUtil.applySingleDebouncing(llOffline) {
                currentDeviceStatue = "4"
                setFilterIconSelect(llOffline, currentDeviceStatue)
                requestData()
            }

            ClickUtil.applySingleDebouncing(llVacant) {
                currentDeviceStatue = "1"
                setFilterIconSelect(llVacant, currentDeviceStatue)
                requestData()
            }

            // 代理商名称筛选条件点击
            agentNameAdapter.setOnItemClickListener { _, _, position ->
                companyId = agentNameAdapter.getItem(position).companyId?.toString() ?: ""
                // A null company id becomes an empty string, the value reset uses for no agent
                // filter. Only the tapped agent row stays selected. The id then goes to the view
                // model and owners are refetched with the current owner text, so the owner
                // observer reruns its companyId filter.
                refreshSelectAgentName(agentNameAdapter, position)
                mVm?.setMCompanyId(companyId)
                mVm?.getUserList(lifecycleOwner, context, etProprietor.text.toString())
                requestData()
            }
            rvAgentName.adapter = agentNameAdapter

            // Drops any agent list the view model already holds, so the dialog does not start from
            // an earlier result.
            mVm?.agentCompanys?.value = null
            // Focusing an empty agent field reloads the unfiltered agent list.
            etAgentName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etAgentName.text)) {
                    mVm?.getAgentNameModel(context, lifecycleOwner, "")
                }
            }

            // 业主名称筛选条件点击
            proprietorNameAdapter.setOnItemClickListener { _, _, position ->
                customerId = proprietorNameAdapter.getItem(position).customerId ?: ""
                // As with agents, only the tapped row stays selected, and a null customer id
                // becomes an empty string.
                refreshSelectProprietorName(proprietorNameAdapter, position)
                requestData()
            }
            rvProprietorName.adapter = proprietorNameAdapter
            // Drops any owner list the view model already holds, as done for agents above.
            mVm?.userInfos?.value = null
            etProprietor.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etProprietor.text)) {
                }
            }

            // Resets every criterion to empty. currentStationName is not assigned here: while
            // stationNameWatcher is attached, setText("") fires it, which clears the name and
            // calls requestData. The listener is therefore notified from there and once more at
            // the end.
            ClickUtil.applySingleDebouncing(tvReset) {
                currentDeviceType = ""
                currentGridType = ""
                currentDeviceStatue = ""
                companyId = ""
                customerId = ""
                etStationName.setText("")
                etType.setText(R.string.公共_全部)
                etType.clearFocus()
                rvDeviceType.visibility = View.GONE
                adapter.setSelect(0)
                etGridType.setText(R.string.公共_全部)
                etGridType.clearFocus()
                rvGridType.visibility = View.GONE
                // clean=true deselects every status button, including llNormal, and leaves
                // currentDeviceStatue empty.
                setFilterIconSelect(llNormal, currentDeviceStatue, true)
                // The agent and owner watchers are detached around setText("") so that clearing
                // the text starts no fetch. Each LiveData is set to null instead, and the observer
                // code turns that into a lone no-filter row, selected because both ids are now
                // empty.
                etAgentName.removeTextChangedListener(searchWatcher)
                etAgentName.setText("")
                mVm?.agentCompanys?.value = null
                etAgentName.addTextChangedListener(searchWatcher)

                etProprietor.removeTextChangedListener(proprietorWatcher)
                etProprietor.setText("")
                mVm?.userInfos?.value = null
                etProprietor.addTextChangedListener(proprietorWatcher)
                requestData()
            }
            // Confirm sends the criteria once more and closes the dialog whatever autoDismiss is
            // set to.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                requestData()
                dismiss()
            }
        }

        /**
         * Each tag equals the status code its button's click assigns. The order of filterIconList
         * is the order in which setFilterIconSelect walks the buttons.
         */
        private fun initView() {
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
            
            rvGridType.layoutManager = LinearLayoutManager(context)
            
            // The watchers are attached here, so edits are reported from the moment create has
            // run.
            etStationName.addTextChangedListener(stationNameWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etProprietor.addTextChangedListener(proprietorWatcher)
        }

        /**
         * Requests device types, then registers three observers, each of which replaces its
         * adapter's whole list on every emission.
         */
        private fun initObserver() {
            mVm?.listStationType(lifecycleOwner, context)
            mVm?.stationDeviceTypes?.observe(
                lifecycleOwner,
                DataObserver { networkData: List<StationDeviceType>? ->
                    val typeList = networkData as? ArrayList<StationDeviceType>
                    // A reply that is null or not an ArrayList leaves typeList null, and the
                    // adapter receives null with no extra row. Otherwise a pre-selected row built
                    // from an empty string and the 公共_全部 label is inserted at index 0 of the
                    // received list itself.
                    if (typeList != null) {
                        val allType = StationDeviceType(
                            "",
                            context.resources.getString(R.string.公共_全部)
                        )
                        allType.isSelected = true
                        typeList.add(0, allType)
                    }
                    adapter.setList(typeList)
                })

            mVm?.agentCompanys?.observe(
                lifecycleOwner,
                DataObserver { networkData: List<CompanyInfo>? ->
                    val mAgentNameList = ArrayList<CompanyInfo>()
                    // The agent list starts with a 公共_全部 row, selected when no agent id is set,
                    // followed by at most the first three non-null agents. Example: five agents
                    // arrive and the adapter gets four rows, the extra row plus agents 0, 1 and 2.
                    val info = CompanyInfo()
                    info.companyName = getString(R.string.公共_全部)
                    if (TextUtils.isEmpty(companyId)) {
                        info.isSelected = true
                    }
                    mAgentNameList.add(info)
                    if (networkData != null && networkData.isNotEmpty()) {
                        // The size check keeps the loop inside short replies: with two agents it
                        // adds two and stops.
                        for (i in 0..2) {
                            if (networkData.size > i) {
                                if (null != networkData[i]) {
                                    mAgentNameList.add(networkData[i])
                                }
                            }
                        }
                    }
                    agentNameAdapter.setList(mAgentNameList)
                })

            mVm?.userInfos?.observe(
                lifecycleOwner,
                DataObserver { networkData: List<UserBean>? ->
                    val mUserNameList = ArrayList<UserBean>()
                    // The owner list is built like the agent list: a 公共_全部 row first, selected
                    // when no owner id is set, then at most three owners.
                    val userInfo = UserBean()
                    userInfo.customerName = getString(R.string.公共_全部)
                    if (TextUtils.isEmpty(customerId)) {
                        userInfo.isSelected = true
                    }
                    mUserNameList.add(userInfo)
                    if (networkData != null && networkData.isNotEmpty()) {
                        for (i in 0..2) {
                            if (networkData.size > i) {
                                if (null != networkData[i]) {
                                    mUserNameList.add(networkData[i])
                                }
                            }
                        }
                    }

                    // With an agent chosen, only owners whose companyId equals it are kept, and
                    // the 公共_全部 row is then inserted at index 0. Filtering runs after the
                    // three-row cut, so at most three owners appear even if more in the reply
                    // match.
                    if (!TextUtils.isEmpty(companyId)) {
                        val filterList = ArrayList<UserBean>()
                        for (i in mUserNameList.indices) {
                            if (mUserNameList[i].companyId == companyId) {
                                filterList.add(mUserNameList[i])
                            }
                        }
                        filterList.add(0, userInfo)
                        proprietorNameAdapter.setList(filterList)
                    } else {
                        proprietorNameAdapter.setList(mUserNameList)
                    }
                }
            )
        }

        /**
         * 设置弹窗对齐方式
         */
        override fun setGravity(gravity: Int): Builder {
            // Centered placements switch to the scale animation; other gravities keep the style
            // already set.
            if (gravity == Gravity.CENTER
                || gravity == Gravity.CENTER_VERTICAL
            ) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * 设置点击按钮后是否自动关闭
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            // Read only by onClick; the reset and confirm buttons ignore it.
            autoDismiss = dismiss
            return this
        }

        /**
         * Must be called before create; otherwise create issues no requests and registers no
         * observers.
         */
        fun setVm(vm: StationVm): Builder {
            mVm = vm
            return this
        }

        /**
         * Only stores the name. It reaches the text field in addOnShowListener and reaches the
         * listener on the next requestData.
         */
        fun setStationName(stationName: String?) {
            currentStationName = stationName ?: ""
        }

        /**
         * 设置监听器
         */
        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Dismisses only when autoDismiss is true; otherwise a click delivered here has no effect.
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
            // Any layout change of an observed view posts this builder's run onto the message
            // queue.
            post(this)
        }

        /**
         * Behaves like a radio group that can also be emptied. Every other button in
         * filterIconList is deselected, and the given one is toggled, or cleared when clean is
         * true. currentDeviceStatue ends as type if the icon is left selected and as an empty
         * string otherwise.
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            // 取消其他选项的选中状态
            for (view: View in filterIconList) {
                // Views are matched by hashCode, so the given icon is skipped here and keeps its
                // state for the toggle below.
                if (view.hashCode() != icon.hashCode()) {
                    view.isSelected = false
                }
            }

            // 清空时直接置空
            if (clean) {
                currentDeviceStatue = ""
                icon.isSelected = false
            } else {
                // 切换当前选项的选中状态
                icon.isSelected = !icon.isSelected
                currentDeviceStatue = if (icon.isSelected) {
                    type
                } else {
                    ""
                }
            }
        }

        /**
         * Sets isSelected on every row so that only position is true, then redraws the whole list;
         * with null data it only redraws.
         */
        private fun refreshSelectProprietorName(
            proprietorNameAdapter: ProprietorNameListAdapter,
            position: Int
        ) {
            val data: List<UserBean>? = proprietorNameAdapter.data
            if (data != null) {
                data.forEachIndexed { index, userBean ->
                    userBean.isSelected = (index == position)
                }
            }
            proprietorNameAdapter.notifyDataSetChanged()
        }

        /**
         * Same single-selection update for the agent rows.
         */
        private fun refreshSelectAgentName(agentNameAdapter: AgentNameListAdapter, position: Int) {
            val data: List<CompanyInfo>? = agentNameAdapter.data
            if (data != null) {
                data.forEachIndexed { index, info ->
                    info.isSelected = (index == position)
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        override fun run() {
        }

        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }

        /**
         * Debounces the agent search. Each call cancels the pending timer and starts a new 500 ms
         * one that ticks every 100 ms with no tick action. Typing "abc" with keys less than 500 ms
         * apart cancels two timers, and one fetch with "abc" runs half a second after the last
         * key.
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
                    var keyword = etAgentName.text.toString()
                    // Text equal to the 公共_全部 label is sent as an empty keyword, the same as an
                    // unfiltered search.
                    if (keyword == context.resources.getString(R.string.公共_全部)) {
                        keyword = ""
                    }
                    mVm?.getAgentNameModel(context, lifecycleOwner, keyword)
                    requestData()
                }
            }.start()
        }

        /**
         * Same debounce for the owner search, with its own timer so the two searches never cancel
         * each other.
         */
        private fun startProprietorNameCountDown() {
            if (proprietorNameCountDownTimer != null) {
                proprietorNameCountDownTimer?.cancel()
                proprietorNameCountDownTimer = null
            }
            proprietorNameCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var keyword = etProprietor.text.toString()
                    if (keyword == context.resources.getString(R.string.公共_全部)) {
                        keyword = ""
                    }
                    mVm?.getUserList(lifecycleOwner, context, keyword)
                    requestData()
                }
            }.start()
        }

        /**
         * Every edit of the station name, including a programmatic setText, updates
         * currentStationName and notifies the listener at once, with no debounce.
         */
        val stationNameWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                currentStationName = etStationName.text?.toString() ?: ""
                requestData()
            }
        }

        /**
         * 回调当前筛选条件
         */
        private fun requestData() {
            // The single point that reports criteria. The argument order matches onSelected: name,
            // grid type, device type, status, company, customer.
            listener?.onSelected(
                dialog,
                currentStationName,
                currentGridType,
                currentDeviceType,
                currentDeviceStatue,
                companyId,
                customerId
            )
        }

        /**
         * An emptied agent field clears the agent id and reloads all agents at once; any other
         * text goes through the 500 ms debounce. The listener is not called here, so the cleared
         * id is only reported on the next change.
         */
        val searchWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    companyId = ""
                    mVm?.getAgentNameModel(context, lifecycleOwner, "")
                } else {
                    startCountDown()
                }
            }
        }

        /**
         * The owner field follows the same rule: empty text clears customerId and reloads all
         * owners without reporting to the listener, and other text is debounced.
         */
        val proprietorWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    customerId = ""
                    mVm?.getUserList(lifecycleOwner, context, "")
                } else {
                    startProprietorNameCountDown()
                }
            }
        }

        /**
         * Before the base registration, copies a stored station name into its field, and if that
         * field has focus, puts the cursor after the last character. It then attaches the three
         * watchers.
         */
        override fun addOnShowListener(listener: BaseDialog.OnShowListener): Builder {
            if (!TextUtils.isEmpty(currentStationName)) {
                etStationName.setText(currentStationName)
                if (etStationName.isFocused && !TextUtils.isEmpty(etStationName.text)) {
                    etStationName.setSelection(etStationName.text!!.length)
                }
            }
            etStationName.addTextChangedListener(stationNameWatcher)
            etAgentName.addTextChangedListener(searchWatcher)
            etProprietor.addTextChangedListener(proprietorWatcher)
            return super.addOnShowListener(listener)
        }

        /**
         * Detaches all three watchers when a dismiss listener is registered, so field edits after
         * that point no longer update the criteria.
         */
        override fun addOnDismissListener(listener: BaseDialog.OnDismissListener): Builder {
            etStationName.removeTextChangedListener(stationNameWatcher)
            etAgentName.removeTextChangedListener(searchWatcher)
            etProprietor.removeTextChangedListener(proprietorWatcher)
            return super.addOnDismissListener(listener)
        }
    }
}
