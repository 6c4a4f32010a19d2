/*
 * Builds a filter dialog for orders the user created, where the user picks an order type, an
 * urgency level, a date range and a sponsor found by typing a name. Builder keeps the current
 * filter in five fields (type, level, startTime, endTime, customId). Most handlers change one
 * field and then call sendData, which hands all five to OnListener at once. create wires the views
 * and listeners and starts observing the view model's user list, so setVm must be called before
 * create. The sponsor search runs in this order: the text watcher is attached in show, each
 * keystroke restarts a 500 ms timer, the timer asks the view model for users, the observer lists
 * at most three of them, and tapping one sets customId.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.dialog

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.homeagent.monitor.adapter.AgentAlarmInverterListAdapter
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.module.MyCreateOrderVm
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.adapter.UsernameAdapter
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.util.ClickUtil

class MyCreateOrderFilterDialog {
    interface OnListener {
        /**
         * Receives the whole filter on every change. A type of -1 or an empty string means that
         * field does not filter.
         */
        fun onSelected(dialog: BaseDialog?, type: Int, level: String, startTime: String, endTime: String, customId: String)
    }

    /**
     * Loads the layout and default animation in init. Views are looked up lazily, so nothing is
     * wired until create runs initView, initListener and initObserver.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {
        val llFaultOrder: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llFaultOrder) }
        val llConsultationOrder: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llConsultationOrder) }
        val llStationOrder: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llStationOrder) }
        val llCommon: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llCommon) }
        val llUrgent: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llUrgent) }
        val llSponsor: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llSponsor) }
        val etSponsor: AppCompatEditText? by lazy { findViewById<AppCompatEditText>(R.id.etSponsor) }
        val rvSponsor: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvSponsor) }
        val tvStartTime: TextView? by lazy { findViewById(R.id.tvStartTime) }
        val tvEndTime: TextView? by lazy { findViewById(R.id.tvEndTime) }
        /**
         * The `!!` makes the first access throw if the layout lacks this id, and that first access
         * happens in initListener during create.
         */
        val tvReset: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_reset)!! }
        val tvConfirm: TextView by lazy { findViewById<TextView>(R.id.tv_logger_filter_confirm)!! }

        val sponsorAdapter: UsernameAdapter by lazy { UsernameAdapter() }

        /**
         * Holds the views of one choice group so that selecting one view can clear the others.
         * initView fills both lists.
         */
        val filterTypeIconList = ArrayList<View>()
        val filterLevelIconList = ArrayList<View>()
        /**
         * Read only by onClick. Defaults to true.
         */
        private var autoDismiss = true

        private var mVm: MyCreateOrderVm? = null
        private var listener: OnListener? = null
        var searchCountDownTimer: CountDownTimer? = null
        /**
         * The pending debounce for the sponsor search. startStationCountDown replaces it on every
         * non-empty edit.
         */
        var stationCountDownTimer: CountDownTimer? = null
        /**
         * Is -1 when no type is chosen, otherwise 0, 1 or 2 from the three type rows.
         */
        var type: Int = -1
        /**
         * Is "" when no level is chosen, otherwise "0" or "1" from the two level rows.
         */
        var level: String =""
        /**
         * Is "yyyy-MM-dd" or "". The date pickers and reset are the only things that change it.
         */
        var startTime: String = ""
        var endTime: String = ""
        var customId: String = ""

        init {
            setContentView(R.layout.agent_wait_deal_order_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * Wiring is skipped when contentView is null. initObserver reads mVm here, so a view model
         * set later is never observed.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                //设置监听
                initListener()
                //liveData
                initObserver()
            }
            return super.create()
        }

        private fun initListener() {
            // customId takes the tapped user's customerId as text. If customerId is null, the
            // previous customId is kept rather than cleared.
            sponsorAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, i: Int ->
                if (sponsorAdapter.getItem(i).customerId != null) {
                    customId = "" + sponsorAdapter.getItem(i).customerId
                }
                // An entry whose id equals the localized "all" label is turned into no sponsor
                // filter.
                if (customId == context.resources.getString(R.string.公共_全部)) customId = ""
                refreshSelectStationName(sponsorAdapter, i)
                sendData()
            }
            //选择开始结束时间
            ClickUtil.applySingleDebouncing(tvStartTime) {
                // Opens a start date picker prefilled with startTime. Auto dismiss is off so the
                // picker stays open after a rejected date, and it closes only on an accepted date
                // or on cancel.
                DateDialog.Builder(context)
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(startTime)
                    //是否自动关闭对话框
                    .setAutoDismiss(false)
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            // The month and day are zero padded, so year Y, month 3, day 7 gives
                            // "Y-03-07". This matches the "yyyy-MM-dd" pattern used when parsing.
                            val startMonth = String.format("%02d", month)
                            val startDay = String.format("%02d", day)
                            val str = "$year-$startMonth-$startDay"
                            // Rejects a start date later than the end date. Equal dates pass
                            // because the comparison is strict.
                            if (!TextUtils.isEmpty(endTime) && TimeUtils.string2Millis(endTime, "yyyy-MM-dd") < TimeUtils.string2Millis(str, "yyyy-MM-dd")) {
                                ToastUtils.showShort(getString(R.string.电价配置_开始时间不能大于结束时间))
                            } else {
                                // The limit is now plus one day, compared with the chosen day's
                                // midnight. At 15:00, tomorrow 00:00 falls before tomorrow 15:00
                                // and passes, while the day after fails.
                                val dateByNow = TimeUtils.getDateByNow(1, TimeConstants.DAY)
                                if (TimeUtils.string2Millis("$str 00:00:00", "yyyy-MM-dd HH:mm:ss") > TimeUtils.date2Millis(dateByNow)) {
                                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                } else {
                                    startTime = str
                                    tvStartTime?.setText(startTime)
                                    sendData()
                                    dialog?.dismiss()
                                }
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    }).show()
            }
            ClickUtil.applySingleDebouncing(tvEndTime) {
                DateDialog.Builder(context)
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(endTime)
                    //是否自动关闭对话框
                    .setAutoDismiss(false)
                    .setListener(object : DateDialog.OnListener {
                        // Mirrors the start picker, but checks the chosen date against startTime.
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val startMonth = String.format("%02d", month)
                            val startDay = String.format("%02d", day)
                            val str = "$year-$startMonth-$startDay"
                            // The end date may equal the start date but not come before it.
                            if (!TextUtils.isEmpty(startTime) && TimeUtils.string2Millis(str, "yyyy-MM-dd") < TimeUtils.string2Millis(startTime, "yyyy-MM-dd")) {
                                ToastUtils.showShort(getString(R.string.电价配置_结束时间必须不小于开始时间))
                            } else {
                                val dateByNow = TimeUtils.getDateByNow(1, TimeConstants.DAY)
                                if (TimeUtils.string2Millis("$str 00:00:00", "yyyy-MM-dd HH:mm:ss") > TimeUtils.date2Millis(dateByNow)) {
                                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                } else {
                                    endTime = str
                                    tvEndTime?.setText(endTime)
                                    sendData()
                                    dialog?.dismiss()
                                }
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    }).show()
            }
            // Clears all five fields. With clean set to true, each selection helper deselects
            // every view in its group. Clearing the sponsor text also goes through sponsorWatcher
            // while it is attached, and that watcher sends too, so the listener can be called more
            // than once.
            ClickUtil.applySingleDebouncing(tvReset) {
                type = -1
                level = ""
                startTime = ""
                endTime = ""
                customId = ""

                llFaultOrder?.let { setFilterTypeIconSelect(it, type, true) }
                llCommon?.let { setFilterLevelIconSelect(it, level, true) }
                etSponsor?.setText("")
                tvStartTime?.setText("")
                tvEndTime?.setText("")
                sendData()
            }
            // Sends the final state, then dismisses, which also detaches the sponsor watcher.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                sendData()
                dismiss()
            }
        }

        private fun initView() {
            // Each type row sets type and then toggles through setFilterTypeIconSelect. Tapping
            // the fault row twice gives type 0 first, then -1 when the second tap deselects it.
            // The tags are set here, but selection compares views by hashCode.
            llFaultOrder?.let {
                it.tag = 0
                filterTypeIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { it1 ->
                    type = 0
                    setFilterTypeIconSelect(it1!!, type)
                    sendData()
                }
            }
            llConsultationOrder?.let {
                it.tag = 1
                filterTypeIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { it1 ->
                    type = 1
                    setFilterTypeIconSelect(it1!!, type)
                    sendData()
                }
            }
            llStationOrder?.let {
                it.tag = 2
                filterTypeIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { it1 ->
                    type = 2
                    setFilterTypeIconSelect(it1!!, type)
                    sendData()
                }
            }
            // Level rows behave the same way with string values, so tapping the urgent row twice
            // gives "1" and then "".
            llCommon?.let {
                it.tag = "0"
                filterLevelIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { it1 ->
                    level = "0"
                    setFilterLevelIconSelect(it1!!, level)
                    sendData()
                }
            }
            llUrgent?.let {
                it.tag = "1"
                filterLevelIconList.add(it)
                ClickUtil.applySingleDebouncing(it) { it1 ->
                    level = "1"
                    setFilterLevelIconSelect(it1!!, level)
                    sendData()
                }
            }
            // The sponsor container starts hidden. rvSponsor itself is shown or hidden by
            // sponsorWatcher.
            llSponsor?.visibility = View.GONE
            rvSponsor?.adapter = sponsorAdapter
        }

        private fun initObserver() {
            // A null or empty result clears the list. Otherwise at most the first three non-null
            // users are shown.
            mVm?.userInfos?.observe(lifecycleOwner, DataObserver { it ->
                if (it.isNullOrEmpty()) {
                    sponsorAdapter.setList(null)
                } else {
                    // only the first three matches are listed
                    val newList = ArrayList<UserBean>()
                    // 0..2 is inclusive, so indexes 0, 1 and 2 are checked. A list of two users
                    // gives two entries, and null entries are skipped, so fewer than three can
                    // appear even from a longer list.
                    for (i in 0..2) {
                        if (it.size > i && it[i]!= null) {
                            newList.add(it[i])
                        }
                    }
                    sponsorAdapter.setList(newList)

                }
            })
        }

        /**
         * Deselects every other view in the group, then toggles the given view. The type argument
         * is stored only when the view ends up selected, otherwise the field goes back to -1.
         * clean forces the view off.
         */
        private fun setFilterTypeIconSelect(icon: View, type: Int, clean: Boolean = false) {
            filterTypeIconList.forEach {
                if (it.hashCode() != icon.hashCode()) {
                    it.isSelected = false
                }
            }
            if (clean) {
                this.type = -1
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) this.type = type
                else this.type = -1
            }
        }

        /**
         * Works the same way for the level group. Here an empty string means no level.
         */
        private fun setFilterLevelIconSelect(icon: View, type: String, clean: Boolean = false) {
            filterLevelIconList.forEach {
                if (it.hashCode() != icon.hashCode()) {
                    it.isSelected = false
                }
            }
            if (clean) {
                this.level = ""
                icon.isSelected = false
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) {
                    this.level = type
                } else {
                    this.level = ""
                }
            }
        }


        override fun setGravity(gravity: Int): Builder {
            // Center gravities switch to the scale animation before the gravity is applied.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                // 使用缩放动画
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * 设置对话框是否自动关闭
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setVm(vm: MyCreateOrderVm): Builder {
            mVm = vm
            return this
        }


        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            // Dismisses only while autoDismiss is true.
            if (autoDismiss) {
                dismiss()
            }
        }

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Posts this Runnable after each layout change. The run body is empty.
            post(this)
        }

        override fun run() {

        }

        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }

        /**
         * 刷新告警逆变器选中状态
         */
        private fun refreshSelectAgentName(agentNameAdapter: AgentAlarmInverterListAdapter, position: Int) {
            // Marks only the item at position as selected and every other item as deselected, then
            // redraws the whole list. A position past the end leaves nothing selected.
            var i = 0
            agentNameAdapter.data.forEach {
                if (i == position) {
                    it.setSelected(true)
                } else {
                    //设置反选
                    it.setSelected(false)

                }
                i++
            }
            agentNameAdapter.notifyDataSetChanged()
        }

        /**
         * 刷新指定Position为选中状态
         */
        private fun refreshSelectStationName(stationNameAdapter: UsernameAdapter, position: Int) {
            // Same pass over UsernameAdapter items. Null items are skipped by the safe call.
            var i = 0
            stationNameAdapter.data.forEach {
                if (i == position) {
                    it?.isSelected = true
                } else {
                    //设置反选
                    it?.isSelected = false
                }
                i++
            }
            stationNameAdapter.notifyDataSetChanged()
        }

        private fun startStationCountDown() {
            // Cancelling the earlier timer means only the last edit within 500 ms triggers a
            // query. For three letters typed 200 ms apart, one request goes out 500 ms after the
            // third. onTick does nothing, so the 100 ms interval has no effect.
            if (stationCountDownTimer != null) {
                stationCountDownTimer?.cancel()
                stationCountDownTimer = null
            }
            stationCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    var name = (etSponsor?.text ?: "").toString()
                    // Typing the "all" label queries with an empty name.
                    if (name == context.resources.getString(R.string.公共_全部)) name = ""
                    mVm?.getUserList(lifecycleOwner, context, name)
                }
            }.start()
        }

        override fun show() {
            // The watcher is attached only while the dialog is shown, so text set before show
            // triggers no search.
            etSponsor?.addTextChangedListener(sponsorWatcher)
            super.show()
        }

        override fun dismiss() {
            etSponsor?.removeTextChangedListener(sponsorWatcher)
            super.dismiss()
        }

        //sponsor edittext监听
        val sponsorWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isEmpty()) {
                    customId = ""
                    sponsorAdapter.setList(null)
                    rvSponsor?.visibility = View.GONE
                    sendData()
                } else {
                    rvSponsor?.visibility = View.VISIBLE
                    startStationCountDown()
                }
            }
        }

        fun sendData() {
            // Reports the current fields together with the dialog. Nothing is sent while no
            // listener is set.
            if (listener != null) {
                listener?.onSelected(dialog, type, level, startTime, endTime, customId)
            }
        }
    }
}
