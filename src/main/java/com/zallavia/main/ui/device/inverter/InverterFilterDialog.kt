/*
 * Builds a filter dialog for an inverter list, with a model search box, a short list of device
 * models fetched through DeviceVm, and four status toggles. Every change to the model or status
 * goes straight to OnListener.onSelected, so the caller refilters right away and confirm only
 * dismisses. The builder keeps the chosen model and status in currentDeviceModel and
 * currentStatue, where an empty string means no filter. setVm and setStationId must be called
 * before create, because create wires the observer and requests the model list once with an empty
 * keyword.
 */
package com.zallavia.main.ui.device.inverter

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.hjq.widget.view.SmartTextView
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.DeviceTypeListAdapter
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.EmojiFilter

/**
 * 逆变器列表筛选
 */
class InverterFilterDialog {
    class Builder(context: Context, lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context),
        View.OnLayoutChangeListener, Runnable {
        private val etModel by lazy { findViewById<ClearEditText>(R.id.et_inverter_filter_model)!! }
        private val rvDeviceType by lazy { findViewById<RecyclerView>(R.id.rv_inverter_device_type_list)!! }
        private val tvOnline by lazy { findViewById<AppCompatTextView>(R.id.tv_inverter_filter_statue_online)!! }
        private val tvOffline by lazy { findViewById<AppCompatTextView>(R.id.tv_inverter_filter_statue_offline)!! }
        private val tvNormal by lazy { findViewById<AppCompatTextView>(R.id.tv_inverter_filter_statue_normal)!! }
        private val tvAbnormal by lazy { findViewById<AppCompatTextView>(R.id.tv_inverter_filter_statue_abnormal)!! }
        private val tvReset by lazy { findViewById<SmartTextView>(R.id.tv_inverter_filter_reset)!! }
        private val tvConfirm by lazy { findViewById<SmartTextView>(R.id.tv_inverter_filter_confirm)!! }


        val adapter by lazy { DeviceTypeListAdapter() }

        private var autoDismiss = true
        val lifecycleOwner = lifecycleOwner

        private var listener: OnListener? = null

        val filterIconList = ArrayList<AppCompatTextView>()
        /**
         * Status filter code shared by the status toggles, the model clicks and the search timer.
         * It matches the tags given to the toggles in initView, and an empty string means any
         * status.
         */
        var currentStatue = ""//4在线 1离线 2正常 3异常
        /**
         * Selected model name sent to the listener. The localized "all" entry is stored as an
         * empty string, so the caller gets no model filter.
         */
        var currentDeviceModel = ""
        private var mVm: DeviceVm? = null
        var mStationId = ""

        /**
         * When true, the next model list that arrives selects the first ("all") row instead of
         * restoring the remembered type name. It is set in init and set again after the search box
         * is cleared.
         */
        var firstSHow = false

        init {
            //初始化
            setContentView(R.layout.inverter_filter_dialog)
            this.setAnimStyle(AnimAction.ANIM_DEFAULT)
            firstSHow = true
        }

        /**
         * Debounces typing: each edit restarts a 500 ms timer in startCountDown, so only a pause
         * in typing triggers a model lookup.
         */
        var mSearchCountDownTimer: CountDownTimer? = null
        val searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                startCountDown()
            }
        }

        override fun create(): BaseDialog {
            // Setup runs only when the layout was inflated; otherwise the dialog is created with
            // no listeners and no data request.
            if (contentView != null) {
                initView()
                initListener()
                // The observer is registered before the request on the next line, so the reply of
                // this first fetch is handled. If setVm was not called, both the observer and the
                // request are skipped.
                initObserver()
                mVm?.getInverterDeviceModel(context, lifecycleOwner, "", mStationId)
                // Caps the model search at 60 characters and passes input through EmojiFilter.
                etModel.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(60),
                    EmojiFilter()
                )
            }
            return super.create()
        }

        private fun initListener() {
            etModel.addTextChangedListener(searchWatcher)
            etModel.setOnClearListener(object : ClearEditText.OnClearListener {
                override fun onClear() {
                    // Clearing the box resets the model to the "all" row at index 0 and notifies
                    // with an empty model while keeping the status. firstSHow is raised so the
                    // next list fetch selects row 0 again. The watcher is off only for the
                    // duration of this block.
                    etModel.removeTextChangedListener(searchWatcher)
                    adapter.setUnSetlect()
                    adapter.setSelect(0)
                    currentDeviceModel = ""
                    listener?.onSelected(dialog, currentDeviceModel, currentStatue)
                    firstSHow = true
                    etModel.addTextChangedListener(searchWatcher)
                }
            })
            // Picking a row stores its typeName, and rows with a null name keep the previous
            // model. Choosing the "all" row maps to an empty model. The adapter remembers the name
            // so a later list reload can reselect it.
            adapter.setOnItemClickListener { adapter, view, position ->
                if (this.adapter.getItem(position).typeName != null) {
                    var currentId = this.adapter.getItem(position).typeName!!
                    currentDeviceModel = currentId
                }
                if (currentDeviceModel == context.resources.getString(R.string.公共_全部)) {
                    this.adapter.setCurrentTypeName(context.resources.getString(R.string.公共_全部))
                    currentDeviceModel = ""
                } else {
                    this.adapter.setCurrentTypeName(currentDeviceModel)
                }
                this.adapter.setUnSetlect()
                this.adapter.setSelect(position)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
            }
            // Each status toggle is blocked for the sample-station user, then sets its code and
            // lets setFilterIconSelect flip it. Tapping Online once gives "4"; tapping it again
            // deselects it and currentStatue drops back to "".
            ClickUtil.applySingleDebouncing(tvOnline) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "4"
                setFilterIconSelect(tvOnline, currentStatue)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
            }
            ClickUtil.applySingleDebouncing(tvOffline) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "1"
                setFilterIconSelect(tvOffline, currentStatue)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
            }
            ClickUtil.applySingleDebouncing(tvNormal) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "2"
                setFilterIconSelect(tvNormal, currentStatue)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
            }
            ClickUtil.applySingleDebouncing(tvAbnormal) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = "3"
                setFilterIconSelect(tvAbnormal, currentStatue)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
            }
            // Reset clears both filters and notifies at once. The setText("") also fires the
            // search watcher, so 500 ms later the model list is fetched again with an empty
            // keyword and the listener is called a second time.
            ClickUtil.applySingleDebouncing(tvReset) {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return@applySingleDebouncing
                }
                currentStatue = ""
                currentDeviceModel = ""
                etModel.setText("")
                setFilterIconSelect(tvReset, currentStatue)
                listener?.onSelected(dialog, currentDeviceModel, currentStatue)
                adapter.setUnSetlect()
                adapter.setCurrentTypeName(context.resources.getString(R.string.公共_全部))
                adapter.setSelect(0)
            }
            // Confirm only dismisses, since the filters were already delivered on each change.
            ClickUtil.applySingleDebouncing(tvConfirm) {
                dialog?.dismiss()
            }
        }

        private fun initView() {
            // Tags hold the same status codes as currentStatue, which setCurrentSelectStatue
            // compares against.
            filterIconList.add(tvOnline.apply { this.tag = "4" })
            filterIconList.add(tvOffline.apply { this.tag = "1" })
            filterIconList.add(tvNormal.apply { this.tag = "2" })
            filterIconList.add(tvAbnormal.apply { this.tag = "3" })
            rvDeviceType.adapter = adapter
            rvDeviceType.layoutManager = LinearLayoutManager(context)
            rvDeviceType.visibility = View.VISIBLE
        }

        private fun initObserver() {
            mVm?.action?.observe(
                lifecycleOwner,
                DataObserver<DeviceAction> {
                    // The reply's msg is expected to be a list of BaseDeviceType. An "all" entry
                    // with id 0 is inserted at index 0.
                    if (it.action == "ACTION_GET_INVERTER_DEVICE_TYPE_SUCCESS") {
                        var typeList: ArrayList<BaseDeviceType>? =
                            if (it.msg is ArrayList<*>) it.msg as ArrayList<BaseDeviceType>?
                            else null
                        typeList?.let {
                            typeList.add(
                                0,
                                BaseDeviceType(
                                    0,
                                    context.resources.getString(R.string.公共_全部)
                                )
                            )
                        }
                        // At most four rows are shown. Longer lists are copied through a Gson
                        // round trip and cut to the first four. For example, six models plus "all"
                        // gives seven entries, and the list shows "all" with the first three
                        // models.
                        if (typeList!!.size > 4) {
                            val showList = GsonUtils.fromJson<ArrayList<BaseDeviceType>>(
                                GsonUtils.toJson(typeList), object : TypeToken<ArrayList<BaseDeviceType>>() {}.type
                            )
                            adapter.setNewInstance(showList.subList(0, 4))
                        } else {
                            adapter.setNewInstance(typeList)
                        }
                        // The first list after init or after a clear selects the "all" row. Later
                        // lists reselect the row by the type name the adapter remembered from the
                        // last click.
                        if (firstSHow) {
                            firstSHow = false
                            adapter.setCurrentTypeName(context.resources.getString(R.string.公共_全部))
                            adapter.setSelect(0)
                        } else {
                            adapter.setSelect(adapter.currentTypeName)
                        }
                    }
                }
            )
        }


        override fun setGravity(gravity: Int): Builder {
            // Centered dialogs switch to the scale animation before the base gravity is applied.
            // Other gravities keep the default animation set in init.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                this.setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * 设置自动关闭
         */
        fun setAutoDismiss(dismiss: Boolean): Builder? {
            // Read only by onClick, which skips dismissing when this is false.
            autoDismiss = dismiss
            return this
        }


        fun setStationId(stationId: String): Builder {
            mStationId = stationId
            return this
        }

        fun setVm(vm: DeviceVm): Builder {
            mVm = vm
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Marks the toggle whose tag equals statue and clears the rest. It does not change
         * currentStatue or notify the listener, and it does nothing before create has filled
         * filterIconList.
         */
        fun setCurrentSelectStatue(statue: String) {
            filterIconList.forEach {
                it.isSelected = it.tag == statue
            }
        }

        @SingleClick
        override fun onClick(view: View) {
            // 如果不需要自动关闭就不处理了
            if (!autoDismiss) {
                return
            }
            dismiss()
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
            oldBottom: Int,
        ) {
            post(this)
        }

        override fun run() {
        }

        /**
         * 获取屏幕高度
         */
        private val screenHeight: Int
            get() = resources.displayMetrics.heightPixels

        /**
         * Cancels any running timer so only the last edit counts. After 500 ms without typing,
         * onFinish fetches models with the box text as keyword and re-sends the current filters.
         * The "all" label is treated as an empty keyword, and ticks do nothing.
         */
        private fun startCountDown() {
            if (mSearchCountDownTimer != null) {
                mSearchCountDownTimer!!.cancel()
                mSearchCountDownTimer = null
            }
            mSearchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var keyWord: String
                    keyWord = etModel.text.toString()
                    if (keyWord == context.resources.getString(R.string.公共_全部)) keyWord = ""

                    mVm?.getInverterDeviceModel(context, lifecycleOwner, keyWord, mStationId)

                    listener?.onSelected(dialog, currentDeviceModel, currentStatue)
                }
            }
            mSearchCountDownTimer!!.start()
        }

        /**
         * Deselects every other status toggle, then flips the tapped one and derives currentStatue
         * from its new state. With clean set, the status is cleared without touching the tapped
         * view.
         */
        private fun setFilterIconSelect(icon: View, type: String, clean: Boolean = false) {
            filterIconList.forEach {
                if (it.hashCode() != icon.hashCode()) it.isSelected = false
            }
            if (clean) {
                currentStatue = ""
            } else {
                icon.isSelected = !icon.isSelected
                if (icon.isSelected) currentStatue = type else currentStatue = ""
            }
        }
    }

    /**
     * Callback that receives the dialog, the model filter and the status code; empty strings mean
     * no filter.
     */
    interface OnListener {
        /**
         * 选择类型 点击或确定
         */
        fun onSelected(dialog: BaseDialog?, deviceModel: String, statue: String)
    }
}
