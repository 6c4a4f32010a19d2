/*
 * Shows one command's settable points in a list, lets the user edit each value through a dialog
 * picked by its edit type, and sends every value to the view model in one request. initView parses
 * the command from the INTENT_MODULE_LIST extra, copies its point list, drops points with
 * edit_attr 2 and gives the copy to the adapter. Each dialog writes the edited text into the
 * point's `val` and refreshes that row, so the adapter's items are the state the save button later
 * reads. initObserver turns the view model's action events into waiting dialogs, toasts and
 * delayed refresh notices.
 */
package com.zallavia.main.ui.storesystem

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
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
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StoreSystemSystemMultSettingActivity : LocalVmActivity<StoreSystemVm>(){
    /**
     * Views are looked up lazily and typed nullable, so every use goes through a safe call and
     * does nothing if the layout lacks the id.
     */
    val rvList: RecyclerView? by lazy {
        findViewById(R.id.rv_list)
    }
    val tvSave: AppCompatTextView? by lazy {
        findViewById(R.id.tv_save)
    }
    val tbTitle: TitleBar? by lazy {
        findViewById(R.id.titlebar)
    }
    /**
     * Command parsed from the intent extra; it keeps this empty default instance when parsing
     * throws, and supplies cmd_id, dev_type, dev_index and the title.
     */
    var mData = StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd()
    /**
     * Holds the editable copy of the points; its data list is what the save button turns into
     * parameters.
     */
    val mAdapter = StoreSystemSystemMultSettingAdapter()
    /**
     * Separate copy of mData.point_list, rebuilt from JSON in initView so that removing rows and
     * editing values does not touch the parsed command's own list.
     */
    var mPointList: ArrayList<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint>? =
        null
    override fun getLayoutId(): Int {
        return R.layout.store_system_mult_setting_activity
    }

    override fun initView() {
        val moduleString = intent.getStringExtra("INTENT_MODULE_LIST")
        try {
            // Any exception from parsing is only printed, and the screen then opens with the
            // default command and an empty list.
            mData = GsonUtils.fromJson(moduleString,StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd::class.java)
        }catch (e: Exception){
            e.printStackTrace()
        }
        tbTitle?.title = mData.cmd_name ?: ""
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(this)
        // Serialising and parsing the list back builds new point objects, which the removeAll and
        // the dialogs below can change freely.
        val old = GsonUtils.toJson(mData.point_list)
        mPointList =
            GsonUtils.fromJson(old, object : TypeToken<ArrayList<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint>>() {}.type)
        // Points with edit_attr 2 are never shown and so are never sent by the save button.
        mPointList?.removeAll { it.edit_attr == 2 }
        mAdapter.setNewInstance(mPointList)
        // Shown in place of the list when the copy is null or empty after filtering.
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        // Runs last so the listeners attach to an adapter that already holds its data.
        initListener()
    }
    /**
     * Receives the picked date and time for an edit_type 4 point and stores it in that point's
     * `val`, either as epoch seconds or as formatted text.
     */
    private inner class DateTimeListener(
        private val point: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint,
        private val context: Context,
        private val position: Int
    ) : DateTimeDialog.OnListener {
        override fun onCancel(dialog: BaseDialog?) {
            super.onCancel(dialog)
            dialog?.dismiss()
        }

        @SuppressLint("SimpleDateFormat")
        override fun onConfirm(
            dialog: BaseDialog?,
            year: String,
            month: String,
            day: String,
            hour: String,
            minute: String,
            second: String
        ) {
            // The picker fields are parsed in the device's default time zone, and the millisecond
            // result is divided by 1000 to give whole seconds.
            val longTime = (SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                "$year-${month}-${day} $hour:$minute:$second"
            ).time) /1000
            // Only time_type 1 stores the seconds value; any other or null time_type keeps the
            // "year-month-day hour:minute:second" text built from the picker fields.
            val s = if (point.time_type != null && point.time_type == 1) longTime.toString() else "$year-$month-$day $hour:$minute:$second"
            point.`val` = s
            // Only the edited row is rebound, so the list keeps its scroll position.
            mAdapter.notifyItemChanged(position)
            dialog?.dismiss()
        }
    }

    /**
     * Handles the plain text dialog opened for edit_type 2 points; the dialog does not
     * auto-dismiss, so it stays open until a non-empty value is confirmed or it is cancelled.
     */
    private inner class InputWithNoteListener(private val context: Context, private val data: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint, private val positon: Int) : InputWithNoteDialog
        .OnListener {
        override fun onCancel(dialog: BaseDialog?) {
            dialog?.dismiss()
        }

        override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
            // An empty input shows a toast and leaves both the dialog and the point's old value in
            // place.
            if (inputContent.isNullOrEmpty()) {
                ToastUtils.show(context.resources.getString(R.string.公共_不可空))
                return
            }
            data.`val` = inputContent
            mAdapter.notifyItemChanged(positon)
            dialog?.dismiss()
        }
    }

    private fun initListener() {
        // Debouncing keeps a quick double tap from opening two confirmation dialogs.
        ClickUtils.applySingleDebouncing(tvSave) {
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.设置_是否下发所有设置)+"?")
                .setListener(object : MessageDialog.OnListener {
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }

                    // Builds a single request for the whole command. Each adapter item, including
                    // points whose edit_attr is not 0, becomes one parameter carrying its
                    // param_id, current `val`, edit_type and select_text.
                    override fun onConfirm(dialog: BaseDialog?) {
                        val data = StoreSystemSystemSettingSetParamBean()
                        data.cmd_id = mData.cmd_id
                        val paramList =
                            ArrayList<StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData?>()
                        for (point in mAdapter.data) {
                            if (mAdapter.data != null){
                                for (point1 in mAdapter.data) {
                                    if (point1.param_id == point.param_id) {
                                        point.`val` = point1.`val`
                                    }
                                }
                            }
                            val param = StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData()
                            param.param_id = point?.param_id
                            param.param_value = point?.`val`
                            param.edit_type = point?.edit_type
                            // select_text is copied only when present, so the parameter keeps its
                            // own default otherwise.
                            if (point?.select_text != null) {
                                param.select_text = point.select_text
                            }
                            paramList.add(param)
                        }

                        data.param_info = paramList
                        if (mData.cmd_id!=null){
                            data.cmd_id = mData.cmd_id
                        }
                        // dev_type and dev_index tell the view model which device the command
                        // belongs to.
                        data.dev_type = mData.dev_type
                        data.dev_index = mData.dev_index
                        val listOf =  arrayListOf<StoreSystemSystemSettingSetParamBean>()
                        listOf.add(data)
                        // The result arrives later through the action events handled in
                        // initObserver, not as a return value.
                        mCurrentVM.setSystemCtrlData(this@StoreSystemSystemMultSettingActivity,mContext, listOf)
                    }
                }).show()
        }

        // Opens an editor that matches the tapped point's edit_type; types other than 1 to 6 do
        // nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->

            val data = mAdapter.getItem(position)
            // Only points with edit_attr exactly 0 are editable; null or any other value ignores
            // the tap.
            if (data.edit_attr == null || data.edit_attr != 0){
                return@setOnItemClickListener

            }
            when {
                data.edit_type != null && data.edit_type == 1 -> {
                    // Turns a range such as "0,100" into the note "0-100" shown under the input.
                    val range = data.range?.replace(",", "-") ?: ""
                    // Formats the current value for the input box: "-" or null gives an empty box;
                    // radio 0 cuts the decimals, so "12.7" shows "12"; otherwise radio sets the
                    // decimal count, default 1, so with radio 2 "12.7" shows "12.70".
                    val currentHour = data.`val`.let {
                        if (it != null && it != "-") {
                            if (data.radio != null && data.radio == 0) NumberUtil.parseDouble(it).toInt().toString() else String.format(
                                Locale.ENGLISH,
                                "%." + (data.radio ?: 1) + "f",
                                NumberUtil.parseDouble(it)
                            ).replace(",", ".")
                        } else ""
                    }
                    InputWithNoteDialog.Builder(context)
                        .setTitle(data.point_name ?: "")
                        .setContent(currentHour)
                        .setHint("")
                        .setMaxDecimal(data?.radio?:1)
                        .setNoteText(range)
                        .setConfirm(resources.getString(R.string.弹窗_确定))
                        .setCancel(resources.getString(R.string.弹窗_取消))
                        .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .setAutoDismiss(false)
                        .setListener(object : InputWithNoteDialog.OnListener {
                            // Checks and formats numeric input before storing it. Without a range
                            // the raw text is stored after commas become dots; with a range it
                            // must parse, stay within the bounds and match the radio format.
                            override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                                var tmp = inputContent
                                if (TextUtils.isEmpty(inputContent)) {
                                    ToastUtils.show(resources.getString(R.string.公共_不可空))
                                    return
                                }
                                if (data.range != null) {
                                    val  valuestring = data.range ?: "-"
                                    val  replace = valuestring.replace(",", "-")
                                    // Commas become dashes and the string is split on dashes, so a
                                    // minus sign shows up as an empty part and changes the part
                                    // count.
                                    val  value = replace.split("-".toRegex()).toTypedArray()
                                    var setValue = 0.0
                                    try {
                                        setValue = NumberUtil.parseDouble(inputContent)
                                    } catch (e: Exception) {
                                        ToastUtils.show(resources.getString(R.string.设置_只能输入数字))
                                        return
                                    }
                                    when (value.size) {
                                        // Two parts means both bounds are non-negative: "0,100"
                                        // gives ["0","100"], so 0 through 100 is accepted.
                                        2 -> {
                                            val minLimit = NumberUtil.parseDouble(value[0])
                                            val maxLimit = NumberUtil.parseDouble(value[1])
                                            if (setValue < minLimit || setValue > maxLimit) {
                                                ToastUtils.show(resources.getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        }
                                        // Three parts means one bound was negative: "-10,50" gives
                                        // ["","10","50"], which starts with a dash and so means
                                        // -10 through 50.
                                        3 -> {
                                            if (replace.startsWith("-")) { //开头为负数
                                                val minLimit = -1 * NumberUtil.parseDouble(value[1])
                                                val maxLimit = NumberUtil.parseDouble(value[2])
                                                if (setValue < minLimit || setValue > maxLimit) {
                                                    ToastUtils.show(resources.getString(R.string.公共_超出设置范围))
                                                    return
                                                }
                                            } else {
                                                // Here the second bound was the negative one, so the
                                                // third part is negated to form the upper limit.
                                                val minLimit = NumberUtil.parseDouble(value[0])
                                                val maxLimit = -1 * NumberUtil.parseDouble(value[2])
                                                if (setValue < minLimit || setValue > maxLimit) {
                                                    ToastUtils.show(resources.getString(R.string.公共_超出设置范围))
                                                    return
                                                }
                                            }
                                        }
                                        // Four parts means both bounds were negative: "-10,-5"
                                        // gives ["","10","","5"], so -10 through -5 is accepted.
                                        4 -> {
                                            val minLimit = -1 * NumberUtil.parseDouble(value[1])
                                            val maxLimit = -1 * NumberUtil.parseDouble(value[3])
                                            if (setValue < minLimit || setValue > maxLimit) {
                                                ToastUtils.show(resources.getString(R.string.公共_超出设置范围))
                                                resources.getString(R.string.公共_超出设置范围)
                                                return
                                            }
                                        }
                                        else -> {

                                        }
                                    }
                                    val tmpString = value[value.size - 1]
                                    if (tmpString.contains(".")) {
                                        val startIndex = tmpString.indexOf(".")
                                        val endIndex = tmpString.length
                                    }
                                    // Inputs such as ".5" or "5." are rejected even though they
                                    // parse as numbers.
                                    if (inputContent.startsWith(".") || inputContent.endsWith(".")) {
                                        ToastUtils.show(resources.getString(R.string.公共_格式错误))
                                        return
                                    }
                                    // The stored text follows radio: with radio 2, 3.456 becomes
                                    // "3.46"; with radio 0, "3.9" becomes "3"; a null radio gives
                                    // one decimal.
                                    if (data.radio == null || data.radio != 0) tmp =
                                        String.format(
                                            Locale.ENGLISH,
                                            "%." + (data.radio ?: 1) + "f",
                                            setValue
                                        )
                                    else tmp =
                                        NumberUtil.parseDouble(inputContent).toInt().toString()
                                }
                                // Commas become dots so the stored value always uses a dot as the
                                // decimal separator.
                                tmp = tmp.replace(",".toRegex(), ".")
                                data.`val` = tmp
                                mAdapter.notifyItemChanged(position)
                                dialog?.dismiss()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                                dialog?.dismiss()
                            }
                        })
                        .show()
                }
                // Free text editing, limited to max_len characters, or 150 when max_len is null.
                data.edit_type != null && data.edit_type == 2 -> {
                    InputWithNoteDialog.Builder(context)
                        .setTitle(data.point_name ?: "")
                        .setContent(data.`val`?:"")
                        .setHint("")
                        .setNoteText("")
                        .setMaxLength(data.max_len?: 150)
                        .setConfirm(resources.getString(R.string.弹窗_确定))
                        .setCancel(resources.getString(R.string.弹窗_取消))
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .setAutoDismiss(false)
                        .setListener(InputWithNoteListener(this,data,position))
                        .show()
                }
                data.edit_type != null && data.edit_type == 3 -> {
                    // The menu lists each option's text, showing "" for a null text, so positions
                    // stay aligned with select_text.
                    val list = ArrayList<String>()
                    data.select_text?.forEach {
                        list.add(it?.text?:"")
                    }
                    MenuDialog.Builder(context)
                        .setList(list)
                        .setAutoDismiss(true)
                        .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f))
                        .setListener(object : MenuDialog.OnListener<String>{
                            override fun onCancel(dialog: BaseDialog?) {
                                super.onCancel(dialog)
                            }

                            override fun onSelected(dialog: BaseDialog?, pos: Int, data2: String) {
                                // The option's value, not its shown text, is stored; the menu
                                // dismisses itself after a choice.
                                data.`val` = data.select_text?.get(pos)?.value?:""
                                mAdapter.notifyItemChanged(position)
                            }

                        }).show()
                }
                data.edit_type != null && data.edit_type == 4 -> {
                    // A missing value counts as "0"; with time_type 1 it is read as epoch seconds
                    // and shown as formatted local time for the picker.
                    val time = data.`val`?:"0"
                    var timeStr: String
                    timeStr = if (data.time_type == 1) {
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(NumberUtil.parseLong(time) * 1000)
                    }else{
                        time
                    }
                    DateTimeDialog.Builder(context, 1970, 0, false)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ScreenUtils.getAppScreenWidth())
                        .setTitle(data.point_name?: "")
                        .setConfirm(resources.getString(R.string.弹窗_确定))
                        .setCancel(resources.getString(R.string.弹窗_取消))
                        .setDate(timeStr)
                        .setWidth(ScreenUtils.getAppScreenWidth())
                        .setShowHourVisible(true)
                        .setShowMinuteVisible(true)
                        .setShowSecondVisible(true)
                        .setListener(DateTimeListener(data, this, position))
                        .show()
                }
                data.edit_type != null && data.edit_type == 5 -> {
                    // The value must split on dots into exactly four parts to prefill the fields;
                    // otherwise all four start empty.
                    val arrays = (data.`val`?:"").split(".")
                    val ipValueDialog = IpValueDialog.Builder(this)
                        .setAutoDismiss(false)
                        .setTitle(data.point_name?:"")
                    if (arrays.size != 4) {
                        ipValueDialog.setIp("", "", "", "")
                    }
                    if (arrays.size == 4) {
                        ipValueDialog.setIp(arrays[0], arrays[1], arrays[2], arrays[3])
                    }
                    ipValueDialog.setListener(object : IpValueDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }

                        override fun onConfirm(
                            dialog: BaseDialog,
                            ip1: String,
                            ip2: String,
                            ip3: String,
                            ip4: String
                        ) {
                            // All four parts are required; they are joined back with dots in the
                            // order entered.
                            if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                                ToastUtils.show(resources.getString(R.string.公共_不可空))
                                return
                            }
                            data.`val` = "$ip1.$ip2.$ip3.$ip4"
                            mAdapter.notifyItemChanged(position)
                            dialog?.dismiss()
                        }
                    })
                        .show()
                }
                data.edit_type != null && data.edit_type == 6 -> {
                    // The value must split on dashes into exactly six parts to prefill the fields;
                    // otherwise all six start empty.
                    val arrays = (data.`val`?:"").split("-")
                    val ipValueDialog = MacValueDialog.Builder(this)
                        .setAutoDismiss(false)
                        .setTitle(data.point_name?:"")
                    if (arrays.size != 6) {
                        ipValueDialog.setIp("", "", "", "", "", "")
                    }
                    if (arrays.size == 6) {
                        ipValueDialog.setIp(arrays[0], arrays[1], arrays[2], arrays[3], arrays[4], arrays[5])
                    }

                    ipValueDialog.setListener(object : MacValueDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }

                        override fun onConfirm(
                            dialog: BaseDialog?,
                            last1Mac: String?, last2Mac: String?, last3Mac: String?, last4Mac: String?, last5Mac: String?, last6Mac: String?) {
                            // All six parts are required and are joined with dashes, matching the
                            // split used to prefill them.
                            if (last1Mac.isNullOrEmpty() || last2Mac.isNullOrEmpty() || last3Mac.isNullOrEmpty() || last4Mac.isNullOrEmpty() || last5Mac.isNullOrEmpty() || last6Mac.isNullOrEmpty()) {
                                ToastUtils.show(resources.getString(R.string.公共_不可空))
                                return
                            }
                            data.`val` = "$last1Mac-$last2Mac-$last3Mac-$last4Mac-$last5Mac-$last6Mac"
                            mAdapter.notifyItemChanged(position)
                            dialog?.dismiss()
                        }
                    })

                        .show()
                }
                else -> {

                }
            }
        }
    }
    override fun initData() {
        initObserver()
    }
    private fun initObserver(){

        // Each event's action string picks the reaction; actions not listed here are ignored.
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "showToast" ->{
                    ToastUtils.show(it.msg.toString())
                }
                ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL ->{
                    // Uses the event's message when it is a String, else the generic failure text.
                    ToastUtils.show((it.msg as? String?) ?: getString(R.string.设置失败))
                }
                "SHOW_MESSAGE_DIALOG" -> {
                    // A missing or non-String message shows no dialog; the dialog has only a
                    // confirm button, sized to the screen width minus the dp_48 dimension.
                    val msg = it.msg as? String? ?: return@DataObserver
                    MessageDialog.Builder(mContext)
                        .setMessage(msg)
                        .setConfirm(R.string.我知道了)
                        .setCancel(null)
                        .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                            }

                        })
                        .show()
                }
                ACTION_SAVE_SYSTEM_CONTROL_DATA ->{
                    ToastUtils.show(getString(R.string.设置成功))
                    // Waits three seconds before telling other screens to reload point data, by
                    // both a broadcast and an RxBus event; the job belongs to lifecycleScope, so
                    // closing the screen first cancels it.
                    lifecycleScope.launch {
                        delay(3000L)
                        sendBroadcast(Intent(REFRESH_LOCAL_POINT_ACTION))
                        RxBus.default.send(RxEvent.RELOAD_LOCAL_POINT,0)
                    }
                }
            }
        })
    }
}

/**
 * Action name that the observer treats as a successful save.
 */
private const val ACTION_SAVE_SYSTEM_CONTROL_DATA = "ACTION_SAVE_SYSTEM_CONTROL_DATA"

/**
 * Action name that the observer treats as a failed save.
 */
private const val ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL = "ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL"
