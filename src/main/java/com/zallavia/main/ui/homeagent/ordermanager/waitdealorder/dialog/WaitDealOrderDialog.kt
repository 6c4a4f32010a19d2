/*
 * Builds a work-order filter dialog in which the user toggles an order type and a level, picks a
 * start and end date, and searches for or chooses a sponsor. Each change stores the new value in a
 * Builder field and calls sendData, which reports the whole filter (type, level, startTime,
 * endTime, customId) to the OnListener. The sponsor rows come from WaitDealOrderVm's userInfos
 * LiveData, which the observer turns into an "all" row plus up to three users. setVm must be
 * called before create(), because create reads mVm to wire the views and the observer. The sponsor
 * text watcher is attached in show and removed in dismiss, and typed searches are debounced by a
 * 500 ms timer.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog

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
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentAlarmInverterListAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.adapter.UsernameAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.module.WaitDealOrderVm
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.util.ClickUtil

/**
 * @Description: (工单筛选窗口)
 */
class WaitDealOrderDialog {

    /**
     * Implements OnLayoutChangeListener and Runnable, but run is empty, so a layout change only
     * posts a no-op.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {

        /**
         * Each view is looked up once, on first access, which is safe only after init has set the
         * content view.
         */
        val llFaultOrder: LinearLayout? by lazy { findViewById(R.id.llFaultOrder) }
        val llConsultationOrder: LinearLayout? by lazy { findViewById(R.id.llConsultationOrder) }
        val llStationOrder: LinearLayout? by lazy { findViewById(R.id.llStationOrder) }
        val llCommon: LinearLayout? by lazy { findViewById(R.id.llCommon) }
        val llUrgent: LinearLayout? by lazy { findViewById(R.id.llUrgent) }
        val etSponsor: AppCompatEditText? by lazy { findViewById(R.id.etSponsor) }
        val rvSponsor: RecyclerView? by lazy { findViewById(R.id.rvSponsor) }
        val tvStartTime: TextView? by lazy { findViewById<TextView>(R.id.tvStartTime) }
        val tvEndTime: TextView? by lazy { findViewById<TextView>(R.id.tvEndTime) }
        /**
         * These two are non-null asserted, so the layout must contain both ids or the first access
         * throws.
         */
        val tvReset: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_reset)!! }
        val tvConfirm: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_confirm)!! }
        val sponsorAdapter: UsernameAdapter by lazy { UsernameAdapter() }

        /**
         * Filled by initView and read by the select helpers to clear the other toggles in the same
         * group.
         */
        val filterTypeIconList = ArrayList<View>()
        val filterLevelIconList = ArrayList<View>()

        private var listener: OnListener? = null
        private var autoDismiss = true
        private var mVm: WaitDealOrderVm? = null

        /** 工单类型 */
        var type = -1

        /**等级 */
        var level = ""

        /** 开始日期 */
        var startTime = ""

        /** 结束日期 */
        var endTime = ""

        /** customer id */
        var customId = ""

        /**
         * Only read by onClick; false keeps the dialog open on clicks routed there.
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        /**
         * Must come before create(): initView and initObserver read mVm only at that point, so a
         * later call leaves the sponsor list without data.
         */
        fun setVm(vm: WaitDealOrderVm): Builder {
            mVm = vm
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * The content view is set here, before any lazy view property is read, so findViewById has
         * a view tree to search.
         */
        init {
            setContentView(R.layout.agent_wait_deal_order_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Wiring happens here rather than in init so that the vm and listener set through the
         * chained setters are already in place.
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
            // The tapped row's customerId becomes the filter, and null becomes "", the same value
            // reset uses to mean no sponsor.
            sponsorAdapter.setOnItemClickListener { _, _, position ->
                customId = sponsorAdapter.getItem(position).customerId ?: ""
                refreshSelectStationName(sponsorAdapter, position)
                sendData()
            }

            // The picker stays open on an invalid choice because it is built with
            // setAutoDismiss(false).
            ClickUtil.applySingleDebouncing(tvStartTime) {
                DateDialog.Builder(context)
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(startTime)
                    .setAutoDismiss(false)
                    .setListener(object : DateDialog.OnListener {

                        override fun onSelected(
                            dialog: BaseDialog?, year: Int, month: Int, day: Int
                        ) {
                            // Month and day are zero-padded to match "yyyy-MM-dd", so year Y,
                            // month 3, day 7 gives "Y-03-07".
                            val monthFormat = String.format("%02d", month)
                            val dayFormat = String.format("%02d", day)
                            val startDate = "$year-$monthFormat-$dayFormat"
                            // The start is accepted when no end date is set or the end is on or
                            // after it, so equal start and end dates pass.
                            if (TextUtils.isEmpty(endTime) || TimeUtils.string2Millis(
                                    endTime,
                                    "yyyy-MM-dd"
                                ) >= TimeUtils.string2Millis(startDate, "yyyy-MM-dd")
                            ) {
                                // The chosen day's midnight is compared with now plus 24 hours:
                                // today and tomorrow pass, and the day after tomorrow fails.
                                val tomorrow = TimeUtils.getDateByNow(1, TimeConstants.DAY)
                                if (TimeUtils.string2Millis(
                                        "$startDate 00:00:00", "yyyy-MM-dd HH:mm:ss"
                                    ) <= TimeUtils.date2Millis(tomorrow)
                                ) {
                                    startTime = startDate
                                    tvStartTime?.text = startTime
                                    sendData()
                                    // The picker closes only on a valid choice or on cancel.
                                    dialog?.dismiss()
                                } else {
                                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                }
                            } else {
                                ToastUtils.showShort(getString(R.string.电价配置_开始时间不能大于结束时间))
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }

            // This mirrors the start picker with the comparison reversed: the new end date must
            // not be before startTime.
            ClickUtil.applySingleDebouncing(tvEndTime) {
                DateDialog.Builder(context)
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(endTime)
                    .setAutoDismiss(false)
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?, year: Int, month: Int, day: Int
                        ) {
                            val monthFormat = String.format("%02d", month)
                            val dayFormat = String.format("%02d", day)
                            val endDate = "$year-$monthFormat-$dayFormat"
                            if (TextUtils.isEmpty(startTime) || TimeUtils.string2Millis(
                                    endDate,
                                    "yyyy-MM-dd"
                                ) >= TimeUtils.string2Millis(startTime, "yyyy-MM-dd")
                            ) {
                                val tomorrow = TimeUtils.getDateByNow(1, TimeConstants.DAY)
                                if (TimeUtils.string2Millis(
                                        "$endDate 00:00:00", "yyyy-MM-dd HH:mm:ss"
                                    ) <= TimeUtils.date2Millis(tomorrow)
                                ) {
                                    endTime = endDate
                                    tvEndTime?.text = endTime
                                    sendData()
                                    dialog?.dismiss()
                                } else {
                                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                }
                            } else {
                                ToastUtils.showShort(getString(R.string.电价配置_结束时间必须不小于开始时间))
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
            // Clears every field and every selection, then reports the empty filter once.
            ClickUtil.applySingleDebouncing(tvReset) {
                // 重置
                type = -1
                level = ""
                startTime = ""
                endTime = ""
                customId = ""

                // clean = true clears every toggle in the group and forces type to -1, whatever
                // type is passed.
                llFaultOrder?.let { setFilterTypeIconSelect(it, type, true) }
                llCommon?.let { setFilterLevelIconSelect(it, level, true) }
                // The watcher is detached while the text is cleared, so afterTextChanged does not
                // fire its empty-text branch and start a user fetch.
                etSponsor?.removeTextChangedListener(sponsorWatcher)
                etSponsor?.setText("")
                mVm?.userInfos?.value = null
                etSponsor?.addTextChangedListener(sponsorWatcher)
                tvStartTime?.text = ""
                tvEndTime?.text = ""
                sendData()
            }

            // Reports the current filter, then dismisses, which also detaches the sponsor watcher.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                sendData()
                dismiss()
            }
        }

        /**
         * Registers each type and level toggle in its group list and wires its click; views
         * missing from the layout are skipped.
         */
        private fun initView() {
            llFaultOrder?.let {
                it.tag = 0
                filterTypeIconList.add(it)
                // setFilterTypeIconSelect toggles the view, so tapping an already selected type
                // deselects it and resets type to -1.
                ClickUtil.applySingleDebouncing(it) { view ->
                    type = 0
                    setFilterTypeIconSelect(view!!, type)
                    sendData()
                }
            }

            llConsultationOrder?.let {
                it.tag = 1
                filterTypeIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { view ->
                    type = 1
                    setFilterTypeIconSelect(view!!, type)
                    sendData()
                }
            }

            llStationOrder?.let {
                it.tag = 2
                filterTypeIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { view ->
                    type = 2
                    setFilterTypeIconSelect(view!!, type)
                    sendData()
                }
            }

            // Levels are strings, "0" or "1", and "" means no level filter.
            llCommon?.let {
                it.tag = "0"
                filterLevelIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { view ->
                    level = "0"
                    setFilterLevelIconSelect(view!!, level)
                    sendData()
                }
            }

            llUrgent?.let {
                it.tag = "1"
                filterLevelIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { view ->
                    level = "1"
                    setFilterLevelIconSelect(view!!, level)
                    sendData()
                }
            }

            rvSponsor?.setAdapter(sponsorAdapter)
            // Clears any user list the shared vm kept from an earlier use.
            mVm?.userInfos?.value = null
            // Focusing an empty field loads the unfiltered user list with an empty key.
            etSponsor?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && TextUtils.isEmpty(etSponsor?.text)) {
                    mVm?.getUserList(lifecycleOwner, context, "")
                }
            }
        }

        private fun initObserver() {
            // The list always starts with an "all" row, which is marked selected only while no
            // sponsor is chosen.
            mVm?.userInfos?.observe(lifecycleOwner, DataObserver { value ->
                val userList = ArrayList<UserBean>()
                val allNameObj = UserBean()
                allNameObj.customerName = getString(R.string.公共_全部)
                if (TextUtils.isEmpty(customId)) {
                    allNameObj.isSelected = true
                }
                userList.add(allNameObj)
                if (!value.isNullOrEmpty()) {
                    // The upper index is size - 1 below two users and 2 otherwise, so at most
                    // three users are added: 1 user gives index 0 only, and 5 users give indices
                    // 0..2.
                    for (i in 0..(if (value.size < 2) value.size - 1 else 2)) {
                        if (value.size > i) {
                            // Null entries are skipped, so fewer than three rows can be added.
                            if (value[i] != null) {
                                userList.add(value[i])
                            }
                        }
                    }
                }
                sponsorAdapter.setList(userList)
            })
        }

        /**
         * Clears every other toggle in the group, then flips this one and sets type from its new
         * state.
         */
        private fun setFilterTypeIconSelect(
            icon: View, type: Int, clean: Boolean = false
        ) {
            filterTypeIconList.forEach {
                if (it.hashCode() != icon.hashCode()) {
                    it.isSelected = false
                }
            }
            if (clean) {
                this.type = -1
                icon.isSelected = false
            } else {
                // Example: tapping an unselected llFaultOrder selects it and sets type 0, and a
                // second tap deselects it and sets type back to -1.
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    this.type = type
                } else {
                    this.type = -1
                }
            }
        }

        /**
         * This is the level group's version of the type helper, storing "" when nothing is
         * selected.
         */
        private fun setFilterLevelIconSelect(
            icon: View, type: String, clean: Boolean = false
        ) {
            filterLevelIconList.forEach {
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
         * 设置对话框位置
         */
        override fun setGravity(gravity: Int): Builder {
            // Centred gravity switches to the scale animation before the gravity is applied.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            // Dismisses only while autoDismiss is true, which is the default.
            if (autoDismiss) {
                dismiss()
            }
        }

        /**
         * [View.OnLayoutChangeListener]
         */
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            post(this)
        }

        /**
         * 获取屏幕的高度
         */
        private fun getScreenHeight(): Int {
            val outMetrics = resources.displayMetrics
            return outMetrics.heightPixels
        }

        //刷新item选中状态
        private fun refreshSelectAgentName(agentNameAdapter: AgentAlarmInverterListAdapter, position: Int) {
            agentNameAdapter.data?.forEachIndexed { index, item ->
                if (index == position) {
                    item.isSelected = true
                } else {
                    item.isSelected = false
                }
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        //刷新item选中状态
        private fun refreshSelectStationName(stationNameAdapter: UsernameAdapter, position: Int) {
            // Only the tapped row is marked selected and all others are cleared, then the whole
            // list is redrawn.
            stationNameAdapter.data?.forEachIndexed { index, item ->
                if (index == position) {
                    item.isSelected = true
                } else {
                    item.isSelected = false
                }
            }
            stationNameAdapter.notifyDataSetChanged()
        }

        /**
         * Empty text clears the sponsor and reloads the full list at once, while any other text
         * goes through the debounce timer.
         */
        val sponsorWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    customId = ""
                    mVm?.getUserList(lifecycleOwner, context, "")
                } else {
                    startStationCountDown()
                }
            }
        }

        /**
         * Holds the pending debounced search, so a new keystroke can cancel it.
         */
        var stationCountDownTimer: CountDownTimer? = null

        private fun startStationCountDown() {
            // The previous timer is cancelled first, so typing three characters 100 ms apart sends
            // a single request 500 ms after the last one.
            stationCountDownTimer?.cancel()
            stationCountDownTimer = null
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // Text equal to the localized "all" label is sent as an empty key, which means
                    // an unfiltered search.
                    val textKey = etSponsor?.text?.toString() ?: ""
                    mVm?.getUserList(
                        lifecycleOwner, context, if (textKey == context.resources.getString(R.string.公共_全部)) {
                            ""
                        } else {
                            textKey
                        }
                    )
                }
            }
            stationCountDownTimer?.start()
        }

        override fun show() {
            // The watcher is attached only while the dialog is showing, and dismiss removes it.
            etSponsor?.addTextChangedListener(sponsorWatcher)
            super.show()
        }

        override fun dismiss() {
            etSponsor?.removeTextChangedListener(sponsorWatcher)
            super.dismiss()
        }


        var searchCountDownTimer: CountDownTimer? = null


        internal fun sendData() {
            // Sends the current state of all five fields, not just the one that changed, and does
            // nothing if no listener is set.
            listener?.onSelected(dialog, type, level,startTime,endTime, customId)
        }

        override fun run() {}
    }

    /**
     * In the callback, -1 and "" mean no filter for type, level, dates and sponsor.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, type: Int, level: String, startTime: String, endTime: String, customId: String)
    }
}
