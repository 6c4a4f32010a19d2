/*
 * Lets the user edit the settable points of one device command and send them to the device in one
 * request, then polls until the device reports how the command ended. initView parses the command
 * from a JSON intent extra, deep-copies its point list, drops the points whose edit_attr is 2 and
 * gives that copy to the adapter. A tap on a row opens a dialog chosen by edit_type, and the
 * dialog writes the new value into the copied point. The save button merges those values back into
 * mData.point_list by param_id and passes them to the view model. When the view model reports that
 * the save went through, a Timer queries the command status until it reports completion or the
 * attempts run out.
 */
package com.zallavia.main.ui.storesystem

import android.text.InputType
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateTimeDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MacValueDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.LocalVmActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the parsed command, the edited copy of its points and the polling timer; the view model's
 * action LiveData connects the save request to the status polling.
 */
class StoreSystemMultSettingActivity : LocalVmActivity<StoreSystemVm>() {
    /**
     * mTimerTask doubles as the "polling is running" flag: startTimer returns early while it is
     * non-null, and only stopTimer or the timer's own exhaustion branch set it back to null.
     */
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null

    /**
     * Both ids default to -1 when the extra is missing and are passed unchanged to every view
     * model call.
     */
    var mDevType: Int = -1
    var mDevIndex: Int = -1

    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    val tvSave: AppCompatTextView? by lazy { findViewById(R.id.tv_save) }
    val tbTitle: TitleBar? by lazy { findViewById(R.id.titlebar) }

    /**
     * Starts as an empty command, so if the extra cannot be parsed the title falls back to an
     * empty string and save sends whatever this default holds.
     */
    var mData: GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd =
        GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd()

    /**
     * Holds the edited copies from mPointList, not the objects inside mData.point_list; save
     * reconciles the two by param_id.
     */
    val mAdapter = StoreSystemMultSettingAdapter()

    /**
     * Number of status queries still allowed; startTimer resets it to 12 and the timer thread
     * decrements it once per tick.
     */
    var mCurrentTime = 12

    /**
     * Separate list of separate point objects built by the Gson round trip in initView, so dialog
     * edits do not touch mData until save copies them over.
     */
    var mPointList: ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd.GetDeviceDataControlPoint>? =
        null

    override fun getLayoutId(): Int {
        return R.layout.store_system_mult_setting_activity
    }

    override fun initView() {
        // Device type and index pick the target device for both setDeviceData and
        // getDeviceCmdStatus.
        mDevType = intent.getIntExtra("devType", -1)
        mDevIndex = intent.getIntExtra("devIndex", -1)

        val listStr = intent.getStringExtra("INTENT_MODULE_LIST")
        // A parse exception is only printed; mData then keeps its default empty command and the
        // screen still opens.
        try {
            mData = GsonUtils.fromJson(
                listStr,
                GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tbTitle?.title = mData.cmd_name ?: ""

        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(this)
        // Serialising point_list and parsing it back creates new objects, so the removal below and
        // every edit apply only to this copy, while mData.point_list keeps all of its points.
        mPointList = GsonUtils.fromJson(
            GsonUtils.toJson(mData.point_list),
            object : TypeToken<ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd.GetDeviceDataControlPoint>?>() {}.type
        )
        // Points with edit_attr 2 are not shown, but they stay in mData.point_list and are still
        // sent on save with their original val.
        mPointList?.removeAll { it.edit_attr == 2 }
        mAdapter.setNewInstance(mPointList)
        // The empty layout appears when the list is empty, for example when every point had
        // edit_attr 2.
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        // Debouncing ignores rapid repeat taps, so one tap cannot open two confirmation dialogs.
        ClickUtils.applySingleDebouncing(tvSave) {
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.设置_是否下发所有设置) + "?")
                .setListener(object : MessageDialog.OnListener {
                    // Builds a single request with one command entry that carries one parameter
                    // for each point in mData.point_list.
                    override fun onConfirm(dialog: BaseDialog?) {
                        val saveData = StoreSystemSetParamBean()
                        saveData.cmd_id = mData.cmd_id
                        val paramInfo = arrayListOf<StoreSystemSetParamBean.SetParamBean>()
                        // Each original point takes the val of any adapter item with the same
                        // param_id; hidden points find no match and keep their value. If the
                        // adapter held two items with one param_id, the later one would win.
                        mData.point_list?.forEach { item ->
                            mAdapter.data?.forEach { adapterItem ->
                                if (adapterItem.param_id == item.param_id) {
                                    item.`val` = adapterItem.`val`
                                }
                            }
                            // param_id, val and edit_type are always copied; the optional fields
                            // are copied only when non-null and otherwise keep the defaults of
                            // SetParamBean.
                            val point = StoreSystemSetParamBean.SetParamBean()
                            point.param_id = item.param_id
                            point.param_value = item.`val`
                            point.edit_type = item.edit_type
                            item.max_len?.let { point.max_len = it }

                            item.select_text?.let { point.select_text = it }
                            item.radio?.let { point.radio = it }
                            item.range?.let { point.range = it }
                            item.time_type?.let { point.time_type = it }
                            item.edit_attr?.let { point.edit_attr = it }
                            paramInfo.add(point)
                        }
                        saveData.param_info = paramInfo
                        val parameter = arrayListOf<StoreSystemSetParamBean>()
                        parameter.add(saveData)
                        // The outcome does not come back here; it arrives as an
                        // ACTION_SAVE_DEVICE_CONTROL_DATA or ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL
                        // action, handled in initObserver.
                        mCurrentVM?.setDeviceData(
                            this@StoreSystemMultSettingActivity,
                            mContext,
                            mDevType,
                            mDevIndex,
                            parameter
                        )
                    }
                }).show()

        }
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            // Routes a tap to an editor by edit_type. Every editor writes into the tapped item and
            // refreshes only that row with notifyItemChanged.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = mAdapter.getItem(position)
                // Only points with edit_attr 0 can be edited; any other value falls to the else
                // branch and the tap does nothing.
                when (data.edit_attr) {
                    0 -> {
                        when (data.edit_type) {
                            // Free-text editor, limited to max_len characters or to 150 when
                            // max_len is null. Auto-dismiss is off, so the dialog stays open while
                            // the input is rejected.
                            2 -> {
                                //编辑框
                                InputWithNoteDialog.Builder(context)
                                    .setTitle(data.point_name ?: "")
                                    .setContent(data.`val` ?: "")
                                    .setHint("")
                                    .setNoteText("")
                                    .setMaxLength(data.max_len ?: 150)
                                    .setConfirm(getContext().resources.getString(R.string.弹窗_确定))
                                    .setCancel(getContext().resources.getString(R.string.弹窗_取消))
                                    .setInputType(InputType.TYPE_CLASS_TEXT)
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(
                                            dialog: BaseDialog?,
                                            content: String,
                                        ) {
                                            // Empty input shows a toast and returns without
                                            // dismissing, so the user can correct it in place.
                                            if (content.isNullOrEmpty()) {
                                                ToastUtils.show(getContext().resources.getString(R.string.公共_不可空))
                                                return
                                            }
                                            data.`val` = content
                                            mAdapter.notifyItemChanged(position)
                                            dialog?.dismiss()
                                        }

                                        override fun onCancel(dialog: BaseDialog?) {
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }

                            // Numeric editor. The range text is shown as the dialog's note with
                            // its comma turned into a dash, so "0,100" is shown as "0-100".
                            1 -> {
                                //输入框 带范围
                                val rangeStr = if (data.range != null) {
                                    (data.range ?: ",").replace(",", "-")
                                } else {
                                    ""
                                }
                                // Pre-fills the current value at the point's precision. With radio
                                // 0, "12.7" becomes "12" because toInt truncates. With radio 2,
                                // "3.14159" becomes "3.14". A null radio means one decimal. A null
                                // val or "-" leaves the field blank.
                                var `val` = ""
                                if (data.`val` != null && data.`val` != "-") {
                                    if (data.radio == 0) {
                                        `val` = NumberUtil.parseDouble(data.`val`!!).toInt().toString()
                                    } else {
                                        `val` =
                                            String.format(
                                                Locale.ENGLISH,
                                                "%." + (data.radio ?: 1) + "f",
                                                NumberUtil.parseDouble(data.`val`!!)
                                            )
                                    }
                                    // Locale.ENGLISH already gives a dot as the decimal mark; the
                                    // comma replacement makes sure of it.
                                    `val` = `val`.replace(",", ".")
                                }

                                InputWithNoteDialog.Builder(context)
                                    .setTitle(data.point_name ?: "")
                                    .setContent(`val`)
                                    .setHint("")
                                    .setMaxDecimal(data.radio ?: 1)
                                    .setNoteText(rangeStr)
                                    .setConfirm(getContext().resources.getString(R.string.弹窗_确定))
                                    .setCancel(getContext().resources.getString(R.string.弹窗_取消))
                                    .setInputType(
                                        InputType.TYPE_CLASS_NUMBER
                                                or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                                or InputType.TYPE_NUMBER_FLAG_SIGNED
                                    )
                                    .setAutoDismiss(false)
                                    .setListener(object : InputWithNoteDialog.OnListener {
                                        override fun onConfirm(
                                            dialog: BaseDialog?,
                                            content: String,
                                        ) {
                                            // Shadows the parameter so the value can be normalised
                                            // below before it is stored.
                                            var content = content
                                            if (content!!.isEmpty()) {
                                                ToastUtils.show(getContext().resources.getString(R.string.公共_不可空))
                                                return
                                            }
                                            // Bounds, format and precision checks run only when a
                                            // range is set; without one, the raw input is stored
                                            // after its commas become dots.
                                            if (data.range != null) {
                                                // Commas become dashes and the text is split on
                                                // dashes, so each minus sign adds an extra piece,
                                                // and the number of pieces tells which bounds are
                                                // negative. "0,100" gives [0,100]; "-12,100" gives
                                                // ["",12,100]; "0,-5" gives [0,"",5]; "-12,-10"
                                                // gives ["",12,"",10].
                                                val rangeStr = (data.range ?: "-").replace(",", "-")
                                                val range =
                                                    (rangeStr).split(("-")).toTypedArray()
                                                val inputContent: Double
                                                //输入框内的确认值
                                                try {
                                                    // If parsing the input throws, a toast is shown and
                                                    // the dialog stays open.
                                                    inputContent = NumberUtil.parseDouble(content)
                                                } catch (e: Exception) {
                                                    ToastUtils.show(getContext().resources.getString(R.string.设置_只能输入数字))
                                                    return
                                                }
                                                // Any other piece count, such as a range with no
                                                // comma, skips the bounds check, and the value is
                                                // still normalised below.
                                                when (range.size) {
                                                    2 //a-b
                                                    -> {
                                                        val start = NumberUtil.parseDouble(range[0])
                                                        val end = NumberUtil.parseDouble(range[1])
                                                        if (inputContent < start || inputContent > end) {
                                                            ToastUtils.show(getContext().resources.getString(R.string.公共_超出设置范围))
                                                            return
                                                        }
                                                    }

                                                    // With three pieces, a leading dash means the lower
                                                    // bound is negative: "-12-100" checks -12..100.
                                                    // Otherwise the upper bound is negative: "0--5"
                                                    // checks 0..-5.
                                                    3 //一端为负数（如 -12-100）
                                                    -> {
                                                        if (rangeStr.startsWith("-")) {
                                                            val start =
                                                                -1 * NumberUtil.parseDouble(range[1])
                                                            val end = NumberUtil.parseDouble(range[2])
                                                            if (inputContent < start || inputContent > end) {
                                                                ToastUtils.show(getContext().resources.getString(R.string.公共_超出设置范围))
                                                                return
                                                            }
                                                        } else {
                                                            val start = NumberUtil.parseDouble(range[0])
                                                            val end =
                                                                -1 * NumberUtil.parseDouble(range[2])
                                                            if (inputContent < start || inputContent > end) {
                                                                ToastUtils.show(getContext().resources.getString(R.string.公共_超出设置范围))
                                                                return
                                                            }
                                                        }
                                                    }

                                                    // Both bounds are negative: "-12--10" gives the
                                                    // pieces "",12,"",10, and the check uses -12..-10.
                                                    4 //负数-负数（-12--10）
                                                    -> {
                                                        val start =
                                                            -1 * NumberUtil.parseDouble(range[1])
                                                        val end = -1 * NumberUtil.parseDouble(range[3])
                                                        if (inputContent < start || inputContent > end) {
                                                            ToastUtils.show(getContext().resources.getString(R.string.公共_超出设置范围))
                                                            getContext().resources.getString(R.string.公共_超出设置范围)
                                                            return
                                                        }
                                                    }
                                                }
                                                val inDecimal =
                                                    range[range.size - 1]
                                                val start = inDecimal.indexOf(".")
                                                val end = (inDecimal.length - 1)
                                                var decimalBits = 0
                                                if (inDecimal.contains(".")) {
                                                    decimalBits = end - start
                                                }

                                                // Rejects inputs such as ".5" or "5." even when they
                                                // parse as numbers; this check runs only when a
                                                // range is set.
                                                if (content.startsWith(".") || content.endsWith(".")) {
                                                    ToastUtils.show(getContext().resources.getString(R.string.公共_格式错误))
                                                    return
                                                }

                                                // Stores the value at the point's precision, as in
                                                // the pre-fill. With radio 1, "7" becomes "7.0".
                                                // With radio 0, "7.9" becomes "7".
                                                if (data.radio == 0) {
                                                    content =
                                                        NumberUtil.parseDouble(content).toInt().toString()
                                                } else {
                                                    content = String.format(
                                                        Locale.ENGLISH,
                                                        "%." + (data.radio ?: 1) + "f",
                                                        inputContent
                                                    )
                                                }
                                            }
                                            // Commas become dots so the stored value always uses a
                                            // dot as the decimal mark.
                                            content = content!!.replace(",", ".")
                                            data.`val` = content
                                            mAdapter.notifyItemChanged(position)
                                            dialog?.dismiss()
                                        }

                                        override fun onCancel(dialog: BaseDialog?) {
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }

                            // Drop-down editor. It lists the text of each select_text entry, with
                            // a null text shown as an empty string, and stores the value of the
                            // entry at the chosen index, or an empty string if that value is null.
                            3 -> {
                                //下拉选择
                                val selectText = data.select_text
                                val nameDataList = ArrayList<String>()

                                selectText?.forEach { nameDataList.add(it.text ?: "") }

                                MenuDialog.Builder(context)
                                    .setList(nameDataList)
                                    .setAutoDismiss(true)
                                    .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f))
                                    .setListener(
                                        object : MenuDialog.OnListener<String> {
                                            override fun onSelected(
                                                dialog: BaseDialog?,
                                                pos: Int,
                                                string: String,
                                            ) {
                                                // pos indexes select_text directly because
                                                // nameDataList was built in the same order, one
                                                // entry per option.
                                                val value = selectText?.get(pos)?.value ?: ""
                                                data.`val` = value
                                                mAdapter.notifyItemChanged(position)
                                            }
                                        }
                                    ).show()
                            }

                            // Date-time editor. With time_type 1, val holds seconds since the
                            // epoch, so it is multiplied by 1000 and formatted as yyyy-MM-dd
                            // HH:mm:ss in the default time zone before it pre-fills the picker.
                            // Otherwise val is passed to the picker as it is.
                            4 -> {
                                // 时间选择控件
                                var `val` = data.`val` ?: "0"
                                if (data.time_type == 1) {
                                    // 秒级时间戳转为 年-月-日 时:分:秒
                                    val longs = NumberUtil.parseLong(`val`)
                                    `val` =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(longs * 1000)
                                }

                                DateTimeDialog.Builder(
                                    context, 1970, 0, false
                                )
                                    .setGravity(Gravity.BOTTOM)
                                    .setWidth(ScreenUtils.getAppScreenWidth())
                                    .setTitle(data.point_name ?: "")
                                    .setConfirm(getContext().resources.getString(R.string.弹窗_确定))
                                    .setCancel(getContext().resources.getString(R.string.弹窗_取消))
                                    .setDate(`val`)
                                    .setWidth(ScreenUtils.getAppScreenWidth())
                                    .setShowHourVisible(true)
                                    .setShowMinuteVisible(true)
                                    .setShowSecondVisible(true)
                                    .setListener(object : DateTimeDialog.OnListener {
                                        override fun onSelected(
                                            dialog: BaseDialog?,
                                            year: Int,
                                            month: Int,
                                            day: Int,
                                            hour: Int,
                                            minute: Int,
                                            second: Int,
                                        ) {
                                            val calendar = Calendar.getInstance()
                                            // The picker's month is 1-based while Calendar months
                                            // are 0-based, hence month - 1. The milliseconds that
                                            // getInstance took from the current time stay in the
                                            // calendar, and the division by 1000 below drops them.
                                            calendar.set(year, month - 1, day, hour, minute, second)
                                            // The value keeps the storage form of its time_type:
                                            // seconds for type 1 and formatted text otherwise.
                                            if (data.time_type == 1) {
                                                // 保存为秒级时间戳
                                                data.`val` = (calendar.timeInMillis / 1000).toString()
                                            } else {
                                                data.`val` =
                                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)
                                            }
                                            mAdapter.notifyItemChanged(position)
                                        }
                                    })
                                    .show()
                            }

                            // IP editor. The value is split on dots, and only a value with exactly
                            // four parts pre-fills the fields; any other shape opens them blank.
                            5 -> {
                                //IP控件
                                val ip = data.`val` ?: ""
                                val splitIP = ip.split(".")
                                IpValueDialog.Builder(this@StoreSystemMultSettingActivity)
                                    .setAutoDismiss(false)
                                    .setTitle(data.point_name ?: "")
                                    .also {
                                        if (splitIP.size != 4) {
                                            it.setIp("", "", "", "")
                                        }
                                        if (splitIP.size == 4) {
                                            it.setIp(splitIP[0], splitIP[1], splitIP[2], splitIP[3])
                                        }
                                    }
                                    .setListener(object : IpValueDialog.OnListener {
                                        override fun onConfirm(
                                            dialog: BaseDialog,
                                            ip1: String,
                                            ip2: String,
                                            ip3: String,
                                            ip4: String,
                                        ) {
                                            // Every part must be non-empty. The parts are then
                                            // joined with dots, and the range of each part is not
                                            // checked here.
                                            if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                                                ToastUtils.show(getContext().resources.getString(R.string.公共_不可空))
                                                return
                                            }
                                            // Joining with dots matches the split above, so
                                            // reopening the dialog pre-fills the same four parts.
                                            data.`val` = "$ip1.$ip2.$ip3.$ip4"
                                            mAdapter.notifyItemChanged(position)
                                            dialog?.dismiss()
                                        }

                                        override fun onCancel(dialog: BaseDialog) {
                                            super.onCancel(dialog)
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }

                            // MAC editor. The value is split on dashes, and only six parts
                            // pre-fill the fields, otherwise all six open blank. Confirm stores
                            // the parts joined with dashes, which the split reads back.
                            6 -> {
                                // MAC控件
                                // MAC控件分割符
                                val mac = data.`val` ?: ""
                                val splitMAC = mac.split("-")
                                MacValueDialog.Builder(this@StoreSystemMultSettingActivity)
                                    .setAutoDismiss(false)
                                    .setTitle(data.point_name ?: "")
                                    .also {
                                        if (splitMAC.size != 6) {
                                            it.setIp("", "", "", "", "", "")
                                        }
                                        if (splitMAC.size == 6) {
                                            it.setIp(
                                                splitMAC[0],
                                                splitMAC[1],
                                                splitMAC[2],
                                                splitMAC[3],
                                                splitMAC[4],
                                                splitMAC[5]
                                            )
                                        }
                                    }
                                    .setListener(object : MacValueDialog.OnListener {
                                        override fun onConfirm(
                                            dialog: BaseDialog?,
                                            last1Mac: String?,
                                            last2Mac: String?,
                                            last3Mac: String?,
                                            last4Mac: String?,
                                            last5Mac: String?,
                                            last6Mac: String?,
                                        ) {
                                            // Any null or empty part shows a toast, and the dialog
                                            // stays open because auto-dismiss is off.
                                            if (last1Mac.isNullOrEmpty() || last2Mac.isNullOrEmpty() || last3Mac.isNullOrEmpty()
                                                || last4Mac.isNullOrEmpty() || last5Mac.isNullOrEmpty() || last6Mac.isNullOrEmpty()
                                            ) {
                                                ToastUtils.show(getContext().resources.getString(R.string.公共_不可空))
                                                return

                                            }
                                            data.`val` =
                                                "$last1Mac-$last2Mac-$last3Mac-$last4Mac-$last5Mac-$last6Mac"
                                            mAdapter.notifyItemChanged(position)
                                            dialog?.dismiss()
                                        }

                                        override fun onCancel(dialog: BaseDialog?) {
                                            super.onCancel(dialog)
                                            dialog?.dismiss()
                                        }
                                    })
                                    .show()
                            }
                        }
                    }

                    else -> {
                        return
                    }
                }
            }
        })
    }

    /**
     * Registers the observer, which connects the save request to the status polling.
     */
    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Handles view model events by action name: toasts, the loading dialog, the save result
        // and the command status replies.
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "showToast" -> ToastUtils.show(it.msg.toString())

                "startWaiting" -> showDialog()

                "stopWaiting" -> hideDialog()

                "ACTION_SAVE_DEVICE_CONTROL_DATA" -> {
                    // The save was accepted, so the command status is now polled until the device
                    // reports an outcome.
                    startTimer()
                }

                "ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL" -> {
                    ToastUtils.show(getContext().resources.getString(R.string.设置失败))
                }

                "ACTION_GET_DEVICE_CMD_STATUS" -> {
                    // Only the first status entry is read, and only a cmdstatus of 1 ends polling.
                    // Any other status leaves the timer running until its attempts run out.
                    val bean = it.msg as? ArrayList<*>
                    if (bean != null && bean.size > 0) {
                        val cmdStatusBean = bean[0] as CmdStatusBean
                        if (cmdStatusBean.cmdstatus == 1) {
                            //查询到下发状态
                            hideDialog()
                            stopTimer()

                            // A non-zero code shows the entry's name as the message, or a generic
                            // failure text when the name is null; code 0 shows the success
                            // message.
                            if (cmdStatusBean.code != 0) {//下发失败
                                ToastUtils.show(cmdStatusBean.name ?: getContext().resources.getString(R.string.设置失败))
                            } else {//下发成功
                                ToastUtils.show(getContext().resources.getString(R.string.设置_下发成功提示))
                                // Runs in lifecycleScope, so it is cancelled together with the
                                // activity's lifecycle.
                                lifecycleScope.launch {
                                    observeDeviceCmdSuccess(this@StoreSystemMultSettingActivity)
                                }
                            }
                        }
                    }
                }

                "ACTION_GET_DEVICE_CMD_STATUS_FAIL" -> {

                }

                else -> {}
            }
        })
    }

    /**
     * The early return keeps a second ACTION_SAVE_DEVICE_CONTROL_DATA from starting a second timer
     * while one is running. The loading dialog is shown here and hidden when polling ends.
     */
    private fun startTimer() {
        if (mTimerTask != null) {
            return
        }
        mCurrentTime = 12
        mTimer = Timer()
        showDialog()
        mTimerTask = object : TimerTask() {
            override fun run() {
                // The first tick comes 3 s after scheduling and then every 5 s, so the 12 queries
                // go out at 3, 8, …, 58 s, and the tick at 63 s finds 0 and takes the else branch.
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    runOnUiThread {
                        val cmdStatusList = ArrayList<CheckCmdStatusDataBean>()
                        val cmdStatus = CheckCmdStatusDataBean()
                        // A null cmd_id is sent as 0.
                        cmdStatus.cmd_id = mData.cmd_id ?: 0
                        cmdStatusList.add(cmdStatus)
                        mCurrentVM?.getDeviceCmdStatus(
                            lifecycleOwner,
                            mContext,
                            mDevType,
                            mDevIndex,
                            cmdStatusList
                        )
                    }
                } else {//下发失败
                    // When the attempts run out, the timer stops and the loading dialog closes on
                    // the main thread without a result message.
                    stopTimer()
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    runOnUiThread {
                        hideDialog()
                        getDialog()?.dismiss()
                    }
                }
            }
        }
        // Period and delay are in milliseconds: 3 s before the first query, then 5 s between
        // queries.
        mTimer?.schedule(mTimerTask, 3000, 5000)
    }

    /**
     * Cancels the timer and clears both fields so that a later save can start polling again.
     * Whatever getDialog returns is dismissed immediately and again three seconds later.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
        lifecycleScope.launch {
            getDialog()?.dismiss()
            delay(3000)
            getDialog()?.dismiss()
        }
    }

    /**
     * Stopping here keeps the Timer thread from sending status queries for an activity that no
     * longer exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }
}
