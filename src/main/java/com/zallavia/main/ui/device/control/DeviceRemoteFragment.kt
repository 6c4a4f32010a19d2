/*
 * Shows a device's adjustable settings as a list and lets the user edit writable ones, sending
 * each change through the view model. Settings come in as a CommonListEntity, either as JSON in
 * the arguments or through setData, and transDataSet turns them into typed list entries: 1 for
 * single points, 3 for multi-point blocks, 5 for the system date/time block. A click passes the
 * demo-user, permission and host-activity checks, then opens a picker, an input dialog or a
 * separate activity. The edited value goes to the view model and the row is rebound. initObserver
 * turns the view model's action results into toasts, and searchData with jumpToDataItem finds a
 * row by property name, scrolls to it and flashes it.
 */
package com.zallavia.main.ui.device.control

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateTimeDialog
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.util.highlight.HighlightColorListener
import com.zallavia.local.util.highlight.HighlightViewUtil
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.bean.CommonListEntity
import com.zallavia.main.ui.device.bean.DeviceMutiSettingItem
import com.zallavia.main.ui.device.bean.DeviceSetEntity
import com.zallavia.main.ui.device.bean.DeviceSettingItemData
import com.zallavia.main.util.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Works with DeviceRemoteVm, which provides saveSinglePoint and saveBlockPoint and the action
 * stream read in initObserver.
 */
class DeviceRemoteFragment : AppVmFragment<DeviceRemoteVm>() {

    /**
     * Sent with every save call. It stays 0 when the arguments carry no id.
     */
    var mDeviceId: Long = 0
    var srlRemote: SmartRefreshLayout? = null

    /**
     * Read from the arguments but not used elsewhere in this class. A missing argument becomes the
     * text "null" because toString is called on a nullable value.
     */
    var mType: String = ""
    /**
     * The entries currently shown. setData and initView replace the whole list rather than merging
     * into it.
     */
    var mData: ArrayList<DeviceSetEntity<*>> = ArrayList()
    /**
     * Resolved lazily from mView, so it must first be read after the layout view exists; initView
     * is the first place that reads it.
     */
    val rvList: RecyclerView? by lazy { mView?.findViewById<RecyclerView>(R.id.rv_remote_list) }
    val mAdapter: DeviceRemoteAdapter by lazy { DeviceRemoteAdapter() }
    /**
     * Cast on first use, so it throws if the host is a different activity. The refresh listener in
     * initView checks the type instead of relying on this.
     */
    val parentActivity: DeviceRemoteActivity by lazy {
        activity as DeviceRemoteActivity
    }

    /**
     * Rebuilds the entries from fresh data and gives them to the adapter, dropping any unsaved
     * local edits to the old items.
     */
    fun setData(dt: CommonListEntity) {
        mData = transDataSet(dt)
        mAdapter.setNewInstance(mData)
    }

    fun stopRefresh() {
        srlRemote?.finishRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_remote
    }

    /**
     * Reads the arguments first so the adapter gets its initial list in the same pass that
     * attaches it to the RecyclerView.
     */
    override fun initView() {
        mDeviceId = arguments?.getLong("deviceId") ?: 0
        mType = arguments?.getString("type").toString()
        arguments?.getString("data")?.let {
            val commonListEntity = GsonUtils.fromJson<CommonListEntity>(
                it,
                CommonListEntity::class.java
            )
            // Only runs when "data" was supplied; otherwise the list starts empty and the empty
            // layout is shown.
            mData = transDataSet(commonListEntity)
        }
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setEmptyView(R.layout.layout_empty)
        mAdapter.setNewInstance(mData)
        srlRemote = mView?.findViewById(R.id.srl_remote)
        // Load-more is off because the whole list arrives at once.
        srlRemote?.setEnableLoadMore(false)
        // Pull-to-refresh only asks the host activity to reload. This fragment does not fetch data
        // itself, and stopRefresh ends the spinner.
        srlRemote?.setOnRefreshListener {
            if (activity is DeviceRemoteActivity) {
                (activity as DeviceRemoteActivity).refreshData()
            }
        }
        initListener()
    }

    private fun initListener() {
        // The checks run in order: demo users are refused, entries without permission 2 are
        // ignored silently, and then the host activity decides whether to go ahead.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@setOnItemClickListener
            }
            val deviceSetEntity = mAdapter.getItem(position)

            // 只有可写权限才允许下发；按单点/多点结构解析
            when (deviceSetEntity.itemType) {
                // Type 1 entries hold DeviceSettingItemData. Every other type (3 and 5) is cast to
                // DeviceMutiSettingItem, so a new item type must carry that class or this cast
                // fails.
                1 -> {
                    val data = deviceSetEntity.data as DeviceSettingItemData
                    if (data.permission != 2) {
                        return@setOnItemClickListener
                    }
                }
                else -> {
                    val data = deviceSetEntity.data as DeviceMutiSettingItem
                    if (data.permission != 2) {
                        return@setOnItemClickListener
                    }
                }
            }
            // Passes the position so the host can resume the same item later; continueSet repeats
            // this dispatch for a given position.
            if (parentActivity.checkUserOperationPermission(this, position)) {
                when (deviceSetEntity.itemType) {
                    1 -> {
                        singlePointClick(deviceSetEntity as DeviceSetEntity<DeviceSettingItemData>, position)
                    }
                    else -> {
                        multPointClick(deviceSetEntity as DeviceSetEntity<DeviceMutiSettingItem>, position)
                    }
                }
            }
        }
    }

    /**
     * Handles both type 3 and type 5 entries. The date/time block is recognised by its property
     * name, not by its item type.
     */
    private fun multPointClick(deviceSetEntity: DeviceSetEntity<DeviceMutiSettingItem>, position: Int) {
        val data = deviceSetEntity.data as DeviceMutiSettingItem
        if (data.property == "setSysDateTime") {
            showTimePickerDialog(position)
        } else {
            // The block is sent to the child activity as JSON, so edits made there do not change
            // this object directly.
            val intent = Intent(context, DeviceRemoteMultPointActivity::class.java)
            intent.putExtra("morePoint", GsonUtils.toJson(data))
            intent.putExtra("deviceId", mDeviceId)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                // The returned Intent is not read. On success the row is just rebound from the
                // item the adapter already holds.
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        mAdapter.notifyItemChanged(position)
                    }
                }
            })
        }
    }

    /**
     * Builds the picker's start value from six points, read by index in the order year, month,
     * day, hour, minute, second. The date/time block must therefore have its points in that order.
     */
    private fun showTimePickerDialog(pos: Int) {
        val deviceSetEntity = mAdapter.data[pos]
        val data = deviceSetEntity.data as DeviceMutiSettingItem
        // Default range text. It is replaced by the year point's rangeData and is checked again on
        // confirm to decide between a two-digit and a four-digit year.
        var dateRangeStr = "2000-2099"
        var year = ""
        var month = ""
        var day = ""
        var hour = ""
        var min = ""
        var second = ""
        // Unless there are exactly six points, every part stays empty and the picker gets "-- ::"
        // as its date.
        if (data.pointList.size == 6) {
            if (data.pointList[0].propertyValue != null) {
                dateRangeStr = data.pointList[0].rangeData
                //不足4位时补全为年份格式
                year = data.pointList[0].propertyValue.toString()
                // Short years are padded to four digits: "5" becomes "2005", "24" becomes "2024"
                // and "123" becomes "2123". Four or more digits are kept as they are.
                when (year.length) {
                    1 -> {
                        year = "200$year"
                    }
                    2 -> {
                        year = "20$year"
                    }
                    3 -> {
                        year = "2$year"
                    }
                }
            }
            if (data.pointList[1].propertyValue != null) {
                month = data.pointList[1].propertyValue.toString()
                // Pads single-digit parts, so month "3" becomes "03". Day, hour, minute and second
                // below are padded the same way.
                if (month.length == 1) {
                    month = "0$month"
                }
            }
            if (data.pointList[2].propertyValue != null) {
                day = data.pointList[2].propertyValue.toString()
                if (day.length == 1) {
                    day = "0$day"
                }
            }
            if (data.pointList[3].propertyValue != null) {
                hour = data.pointList[3].propertyValue.toString()
                if (hour.length == 1) {
                    hour = "0$hour"
                }
            }
            if (data.pointList[4].propertyValue != null) {
                min = data.pointList[4].propertyValue.toString()
                if (min.length == 1) {
                    min = "0$min"
                }
            }
            if (data.pointList[5].propertyValue != null) {
                second = data.pointList[5].propertyValue.toString()
                if (second.length == 1) {
                    second = "0$second"
                }
            }

        }
        // The picker is bottom-aligned and shows hours, minutes and seconds as well as the date.
        DateTimeDialog.Builder(mContext, 2000, limitNow = false)
            .setGravity(Gravity.BOTTOM)
            .setWidth(ScreenUtils.getAppScreenWidth())
            .setTitle(data.remark ?: getString(R.string.弹窗_选择日期))
            .setShowHourVisible(true)
            .setShowMinuteVisible(true)
            .setShowSecondVisible(true)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setDate("$year-$month-$day $hour:$min:$second")
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : DateTimeDialog.OnListener {
                // Writes the chosen values back into the same point objects the adapter shows, so
                // the row displays the new time right after notifyItemChanged.
                override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) {
                    data.pointList[0].propertyValue = year.toString()
                    // If the range text ends in "99" after its last dash (for example "0-99"), the
                    // year is stored as two digits, so 2024 is sent as "24". The default
                    // "2000-2099" ends in "2099" and keeps all four digits.
                    if (dateRangeStr.substringAfterLast("-") == "99") {
                        data.pointList[0].propertyValue = year.toString().substring(2, 4)
                    }
                    data.pointList[1].propertyValue = month.toString()
                    // Values below 10 get a leading zero, so month 3 is stored as "03". The other
                    // time parts follow the same rule.
                    if (month < 10) {
                        data.pointList[1].propertyValue = "0$month"
                    }
                    data.pointList[2].propertyValue = day.toString()
                    if (day < 10) {
                        data.pointList[2].propertyValue = "0$day"
                    }
                    data.pointList[3].propertyValue = hour.toString()
                    if (hour < 10) {
                        data.pointList[3].propertyValue = "0$hour"
                    }
                    data.pointList[4].propertyValue = minute.toString()
                    if (minute < 10) {
                        data.pointList[4].propertyValue = "0$minute"
                    }
                    data.pointList[5].propertyValue = second.toString()
                    if (second < 10) {
                        data.pointList[5].propertyValue = "0$second"
                    }
                    // Puts all six points into one map from property to value, so the block is
                    // sent as a single JSON object under the block's property.
                    val baseParams = HashMap<String, String>()
                    for (point in data.pointList){
                        baseParams[point.property] = point.propertyValue.toString()
                    }
                    mCurrentVM.saveBlockPoint(
                        lifecycleOwner,
                        mContext,
                        mDeviceId,
                        data.property,
                        GsonUtils.toJson(baseParams),
                        data.remark,
                        data.isShutdown
                    )
                    // Rebinds straight after the save request is made, before its result is known.
                    // Success or failure is reported later through the action observer.
                    mAdapter.notifyItemChanged(pos)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    /**
     * Settings with status descriptions get a pick list. All others get a free-input dialog whose
     * keyboard and checks depend on rangeData.
     */
    private fun singlePointClick(deviceSetEntity: DeviceSetEntity<DeviceSettingItemData>, pos: Int) {
        // 具备状态描述的遥调指令弹出下拉框选择
        val dt = deviceSetEntity.data as DeviceSettingItemData
        // The menu lists the description names in their stored order. The chosen name is then
        // mapped back to its stored value.
        if (dt.statusDescriptions.size > 0) {
            val numList = ArrayList<String>()
            for (i in 0 until dt.statusDescriptions.size) {
                numList.add(dt.statusDescriptions[i].name)
            }
            MenuDialog.Builder(requireContext())
                .setList(numList)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        data: String,
                    ) {
                        // Looks up the entry by its displayed name, so if two names are the same
                        // the first one's value is sent.
                        val item = dt.statusDescriptions.firstOrNull { it.name == data }
                        if (item != null) {
                            dt.propertyValue = item.`val`
                            mCurrentVM.saveSinglePoint(lifecycleOwner, requireContext(), mDeviceId, dt.property, dt.propertyValue, dt.itemName,dt.isShutdown)
                            mAdapter.notifyItemChanged(pos)
                        }
                    }
                }).show()
        } else {
            // Turns a null value into an empty string so the text handling below can treat it as
            // non-null.
            dt.propertyValue?.let {

            } ?: run {
                dt.propertyValue = ""
            }
            var inputType = InputType.TYPE_CLASS_TEXT
            var isText = false
            // A non-empty range means a numeric keyboard that allows decimals and a minus sign.
            // With no range the input is free text, and rangeData is set to "" so the split below
            // still works.
            if (dt.rangeData!=null&& dt.rangeData!=""){
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            }else{
                dt.rangeData = ""
                inputType = InputType.TYPE_CLASS_TEXT
                isText = true
            }
            // Takes the decimal count from the upper bound, which is the text after the last dash.
            // For "0-100.5" that is "100.5": the dot is at index 3 and the length is 5, giving 1
            // decimal. "0-100" gives 0.
            val rangList = dt.rangeData.split("-")
            val maxStr = rangList[rangList.size - 1]
            val maxDecimal = if (maxStr.contains(".")) {
                val index = maxStr.indexOf(".")
                maxStr.length - index - 1
            } else {
                0
            }
            var value = dt.propertyValue
            if (value.isNullOrEmpty()){
                value = ""
            }else{
                if (!isText) {
                    // Shows the current numeric value with the range's decimal count.
                    // Locale.ENGLISH keeps a dot as the separator, so 12.345 with 1 decimal is
                    // shown as "12.3".
                    value = String.format(Locale.ENGLISH, "%.${maxDecimal}f", NumberUtil.parseDouble(value))
                }
            }

            // setAutoDismiss(false) keeps the dialog open after a failed check. Only a successful
            // confirm or a cancel dismisses it.
            InputWithNoteDialog.Builder(requireContext())
                .setTitle(dt.itemName)
                .setContent(value)
                .setHint("")
                .setMaxDecimal(maxDecimal)
                .setNoteText(dt.rangeData)
                .setTipMsg(dt.tipMsg)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(inputType)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                        var inputContent = inputContent
                        // Empty input is refused with a toast and the dialog stays open.
                        if (TextUtils.isEmpty(inputContent)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }
                        if (!isText){
                            dt.rangeData?.let {
                                val rangList = dt.rangeData.split('-')
                                // Input that cannot be parsed as a number shows a toast and leaves
                                // the dialog open without sending anything.
                                val value = try {
                                    NumberUtil.parseDouble(inputContent)
                                } catch (e: Exception) {
                                    ToastUtils.showShort(getString(R.string.设置_只能输入数字))
                                    return
                                }
                                // Splitting the range on '-' shows where minus signs are. For
                                // "0-100" the parts are ["0","100"], so the bounds are 0 and 100.
                                when (rangList.size) {
                                    2 -> {
                                        val min = NumberUtil.parseDouble(rangList[0])
                                        val max = NumberUtil.parseDouble(rangList[1])
                                        if (value < min || value > max) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                    3 -> {
                                        // A range that starts with a minus has an empty first
                                        // part. "-10-20" splits into ["","10","20"], so min is -10
                                        // and max is 20.
                                        if (dt.rangeData.startsWith("-")) {
                                            val min = -1 * NumberUtil.parseDouble(rangList[1])
                                            val max = NumberUtil.parseDouble(rangList[2])
                                            if (value < min || value > max) {
                                                ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        } else {
                                            val min = NumberUtil.parseDouble(rangList[0])
                                            val max = -1 * NumberUtil.parseDouble(rangList[2])
                                            if (value < min || value > max) {
                                                ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                                return
                                            }
                                        }
                                    }
                                    // Four parts mean both bounds are negative. "-10--5" splits
                                    // into ["","10","","5"], so min is -10 and max is -5.
                                    4 -> {
                                        val min = -1 * NumberUtil.parseDouble(rangList[1])
                                        val max = -1 * NumberUtil.parseDouble(rangList[3])
                                        if (value < min || value > max) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            getString(R.string.公共_超出设置范围)
                                            return
                                        }
                                    }
                                }
                                // 范围内，但是超出精度范围，格式化小数点位数
                                var maxDecimal = 0
                                // Finds the decimal count again from the upper bound, as when the
                                // dialog was opened, so the value sent has the same precision as
                                // the value shown.
                                val maxStr = rangList[rangList.size - 1]
                                maxDecimal = if (maxStr.contains(".")) {
                                    val index = maxStr.indexOf(".")
                                    maxStr.length - index - 1
                                } else {
                                    0
                                }
                                // Refuses input with a leading or trailing dot, such as ".5" or
                                // "5.", even when it would parse.
                                if (inputContent.startsWith(".") || inputContent.endsWith(".")) {
                                    ToastUtils.showShort(getString(R.string.公共_格式错误))
                                    return
                                }
                                // Sends the value rounded to the range's precision, not the raw
                                // text. With 1 decimal, "7.26" becomes "7.3", and "7" becomes
                                // "7.0".
                                inputContent = String.format(Locale.ENGLISH, "%.${maxDecimal}f", value)
                            }
                            // 统一使用小数点作为小数分隔符
                            inputContent = inputContent.replace(",", ".")
                        }

                        // Updates the shown item first, then sends the save, then rebinds the row.
                        // The dialog closes only after all three steps.
                        dt.propertyValue = inputContent
                        mCurrentVM.saveSinglePoint(lifecycleOwner, requireContext(), mDeviceId, dt.property, dt.propertyValue, dt.itemName,dt.isShutdown)
                        mAdapter.notifyItemChanged(pos)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                }).show()
        }
    }

    /**
     * Only registers the action observer. The list data comes from the arguments or from setData.
     */
    override fun initData() {
        initObserver()

    }

    private fun initObserver() {
        // Handles two actions from the view model. Any other action name is ignored.
        mCurrentVM.action.observe(this, DataObserver<DeviceRemoteAction> {
            when(it.action){
                "ACTION_SET_POINT_SUCCESS" -> {
                    (it.msg as? Boolean)?.let {b->
                        if (b){
                            // A Boolean true message shows the notice that the change takes effect
                            // after shutdown. false, or a message that is not a Boolean, shows the
                            // plain success toast.
                            ToastUtils.showShort(getString(R.string.控制_关机生效提示语))
                        }else{
                            ToastUtils.showShort(getString(R.string.设置_下发成功提示))
                        }
                    }?: run{
                        ToastUtils.showShort(getString(R.string.设置_下发成功提示))
                    }
                }
                "showToast"->{
                    // The message is cast to String here, so the view model must send text for
                    // "showToast".
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })

    }

    /**
     * Repeats the click dispatch for a position without the earlier checks. Only types 1 and 3 are
     * handled; any other type does nothing here.
     */
    fun continueSet(pos: Int) {
        val item = mAdapter.getItem(pos)
        if (item.itemType == 1) {
            singlePointClick(item as DeviceSetEntity<DeviceSettingItemData>, pos)
        } else if (item.itemType == 3) {
            multPointClick(item as DeviceSetEntity<DeviceMutiSettingItem>, pos)
        }
    }

    /**
     * Single points are listed first, then the multi-point blocks in their given order. The
     * date/time block is tagged 5 by its property name so that it gets the single-line layout.
     */
    fun transDataSet(data: CommonListEntity): ArrayList<DeviceSetEntity<*>> {
        val list = ArrayList<DeviceSetEntity<*>>()
        data.setData.forEach {
            list.add(DeviceSetEntity<DeviceSettingItemData>(1, it))
        }
        data.mutiYKData.forEach {
            if (it.property == "setSysDateTime") {
                list.add(DeviceSetEntity<DeviceMutiSettingItem>(5, it))
            } else {
                list.add(DeviceSetEntity<DeviceMutiSettingItem>(3, it))
            }
        }
        return list
    }


    /**
     * Scans every entry and compares the property of either data type. return@run only leaves the
     * current iteration, so a later match replaces an earlier one and the last matching index is
     * returned. It returns -1 when nothing matches.
     */
    fun searchData(property: String): Int {
        var resultPos = -1
        val list = mAdapter.data
        for ((index, it) in list.withIndex()) {
            run {
                it.data?.let {
                    if (it is DeviceSettingItemData) {
                        if (it.property == property) {
                            resultPos = index
                            return@run
                        }
                    } else if (it is DeviceMutiSettingItem) {
                        if (it.property == property) {
                            resultPos = index
                            return@run
                        }
                    }
                }
            }
        }
        return resultPos
    }

    /**
     * Expects an index from searchData and does nothing for -1. It scrolls the row to the top,
     * then highlights it once it is laid out.
     */
    fun jumpToDataItem(position: Int) {
        if (position == -1)
            return;
        val layoutManager = rvList?.layoutManager as LinearLayoutManager

        /**第一个参数是要跳转到的位置，第二个参数是距离顶部的距离*/
        layoutManager.scrollToPositionWithOffset(position, 0)
        // The 350 ms delay gives the scroll time to bind the row. Before that, getViewByPosition
        // can return null and nothing is highlighted.
        lifecycleScope.launch {
            delay(350)
            val viewHolder = mAdapter.getViewByPosition(position, R.id.item_view_click)
            val deviceSetEntity = mAdapter.data[position]
            // Only type 3 rows record their starting background colour. For other rows it stays
            // -1, and that value is used when the highlight resets them.
            var startColor = -1
            var tag = ""
            if (deviceSetEntity.itemType == 3) {
                val rlArray = viewHolder?.findViewById<RoundTextView>(R.id.tvTitle)
                startColor = rlArray?.delegate?.backgroundColor?:-1
                // Records the row's title as a tag. The colour callback compares against it so it
                // only recolours a view still showing this item after recycling.
                tag = rlArray?.text.toString()
            } else {
                val tvName = viewHolder?.findViewById<TextView>(R.id.tv_name)
                tag = tvName?.text.toString()
            }
                // Each colour step from HighlightViewUtil is applied to the title of type 3 rows,
                // or to the whole row background when the row is a RoundLinearLayout.
                HighlightViewUtil.hightLightPoint(listener = object : HighlightColorListener {
                    override fun getColor(color: Int) {
                        if (deviceSetEntity.itemType == 3) {
                            val rlArray = viewHolder?.findViewById<RoundTextView>(R.id.tvTitle)
                            if (tag == rlArray?.text) {
                                rlArray?.delegate?.setBackgroundColor(color)
                            } else {
                                rlArray?.delegate?.setBackgroundColor(startColor)
                            }
                        } else {
                            if(viewHolder is RoundLinearLayout){
                                val tvName = viewHolder?.findViewById<AppCompatTextView>(R.id.tv_name)
                                if (tag == tvName?.text) {
                                    viewHolder?.delegate?.setBackgroundColor(color)
                                } else {
                                    viewHolder?.delegate?.setBackgroundColor(startColor)
                                }
                            }

                        }
                    }

                })
            // Type 3 rows get their original title colour back after 3100 ms, however the
            // highlight sequence ends.
            if (deviceSetEntity.itemType == 3) {
                val rlArray = viewHolder?.findViewById<RoundTextView>(R.id.tvTitle)
                lifecycleScope.launch {
                    delay(3100)
                    rlArray?.delegate?.setBackgroundColor(startColor)
                }
            }
        }

    }

    companion object {

        /**
         * data is expected to be a CommonListEntity in JSON form, which initView parses. A null
         * data value leaves the list empty.
         */
        fun newInstance(deviceId: Long, type: String? = "", data: String?): DeviceRemoteFragment {
            val fragment = DeviceRemoteFragment()
            val bundle = Bundle()
            bundle.putLong("deviceId", deviceId)
            bundle.putString("type", type)
            bundle.putString("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Maps item types to layouts. Types 1 and 5 share the single-row layout, and type 3 uses a
     * block layout that lists each point on its own line.
     */
    class DeviceRemoteAdapter :
        BaseMultiItemQuickAdapter<DeviceSetEntity<*>, BaseViewHolder>() {
        init {
            addItemType(
                1,
                R.layout.item_set_param_signal
            )
            addItemType(
                3,
                R.layout.item_set_param_block_signal_array
            )
            addItemType(
                5,
                R.layout.item_set_param_signal
            )
        }

        /**
         * Only permission 2 shows the edit arrow, the same value the click handler requires before
         * it acts.
         */
        override fun convert(holder: BaseViewHolder, item: DeviceSetEntity<*>) {
            when (item.itemType) {
                //单点遥调
                1 -> {
                    val data = item.data as DeviceSettingItemData
                    //单点的设置图标
                    if (data.permission == 2) {
                        holder.setVisible(R.id.iv_signal_array, true)
                    } else {
                        holder.setVisible(R.id.iv_signal_array, false)
                    }
                    holder.setText(R.id.tv_name, data.itemName)
                    if (data.property != null) {
                        // 是否设置了状态描述字段
                        if (data.statusDescriptions.size > 0) {
                            // Shows the name of the description whose value equals the current
                            // value. If none matches, the content text is set to null.
                            val desc = data.statusDescriptions.firstOrNull {
                                it.`val` == data.propertyValue
                            }
                            holder.setText(R.id.tv_content, desc?.name )
                        } else {
                            // A null range leaves convert without setting the content text.
                            if (data.rangeData == null) {
                                return
                            }
                            if (data.rangeData.isEmpty()) {
                                holder.setText(R.id.tv_content, data.propertyValue)
                            } else {
                                // A numeric value is shown with the range's decimal count using an
                                // English-locale dot. An empty value is shown as blank.
                                val decimal = AppUtils.getRangeDecimal(data.rangeData)
                                val propertyValue = data.propertyValue
                                if (!propertyValue.isNullOrEmpty()){
                                    holder.setText(R.id.tv_content, String.format(Locale.ENGLISH, "%.${decimal}f", NumberUtil.parseDouble(propertyValue)))
                                }else{
                                    holder.setText(R.id.tv_content, "")
                                }
                            }
                        }
                    }
                }
                //多点遥调
                3 -> {
                    val data = item.data as DeviceMutiSettingItem
                    val ivArray = holder.getView<ImageView>(R.id.iv_array)
                    if (data.permission == 2) {
                        ivArray.visibility = View.VISIBLE
                    } else {
                        ivArray.visibility = View.GONE
                    }
                    holder.setText(R.id.tvTitle, data.remark)
                    val llContent = holder.getView<LinearLayout>(R.id.llContent)
                    // Rows are recycled, so old point views are removed before one view is
                    // inflated for each point.
                    llContent.removeAllViews()
                    data.pointList.forEachIndexed { index, point ->
                        val pointView: View? = ViewUtils.layoutId2View(R.layout.item_set_param_block_signal_item)
                        val tvName = pointView?.findViewById<TextView>(R.id.tv_name)
                        val tvContent = pointView?.findViewById<TextView>(R.id.tv_content)
                        tvName?.text = point.itemName
                        val propertyValue = point.propertyValue
                        val rangeData = point.rangeData ?: return
                        if (rangeData.isEmpty()) {
                            tvContent?.text = propertyValue
                        } else if (!propertyValue.isNullOrEmpty()) {
                            // Values are reformatted only when the range text contains a dot.
                            // Ranges without a dot show the stored text unchanged.
                            if (!rangeData.contains(".")) {
                                tvContent?.text = propertyValue
                            } else {
                                val decimal = AppUtils.getRangeDecimal(rangeData)
                                val value = NumberUtil.parseDouble(propertyValue)
                                tvContent?.text = String.format(Locale.ENGLISH, "%.${decimal}f", value)
                            }
                        } else {
                            tvContent?.text = ""
                        }
                        llContent.addView(pointView)
                        // 最后一项隐藏分割线
                        if (index == data.pointList.size - 1) {
                            pointView?.findViewById<View>(R.id.vLine)?.visibility = View.GONE
                        }
                    }
                }
                5 -> {
                    val data = item.data as DeviceMutiSettingItem
                    //系统时间的设置图标
                    if (data.permission == 2) {
                        holder.setVisible(R.id.iv_signal_array, true)
                    } else {
                        holder.setVisible(R.id.iv_signal_array, false)
                    }
                    holder.setText(R.id.tv_name, data.remark)
                    var year = ""
                    var month = ""
                    var day = ""
                    var hour = ""
                    var min = ""
                    var second = ""
                    // Finds the six parts by property name rather than by position, unlike
                    // showTimePickerDialog, which reads them by index.
                    for (point in data.pointList) {
                        if (point.property == "sysDateYear" && point.propertyValue != null) {
                            year = point.propertyValue
                        }
                        if (point.property == "sysDateMonth" && point.propertyValue != null) {
                            month = point.propertyValue
                        }
                        if (point.property == "sysDateDay" && point.propertyValue != null)
                            day = point.propertyValue
                        if (point.property == "sysTimeHour" && point.propertyValue != null)
                            hour = point.propertyValue
                        if (point.property == "sysTimeMin" && point.propertyValue != null)
                            min = point.propertyValue
                        if (point.property == "sysTimeSec" && point.propertyValue != null)
                            second = point.propertyValue
                    }
                    // Shows the time only when all six parts are present; otherwise the content is
                    // blank. A one-digit year becomes "200x" and a two-digit year "20xx", while
                    // three or more digits are kept as they are, so "24" is shown as "2024".
                    if (year.isNotEmpty() && month.isNotEmpty() && day.isNotEmpty() && hour.isNotEmpty() && min.isNotEmpty() && second.isNotEmpty()) {
                        year = if (year.length == 1) {
                            "200$year"
                        } else if (year.length == 2) {
                            "20$year"
                        } else {
                            year
                        }

                        month = if (month.length == 1) {
                            "0$month"
                        } else {
                            month
                        }

                        day = if (day.length == 1) {
                            "0$day"
                        } else {
                            day
                        }

                        hour = if (hour.length == 1) {
                            "0$hour"
                        } else {
                            hour
                        }

                        min = if (min.length == 1) {
                            "0$min"
                        } else {
                            min
                        }

                        second = if (second.length == 1) {
                            "0$second"
                        } else {
                            second
                        }

                        // Always produces the form year-month-day hour:minute:second, for example
                        // "2024-03-05 08:07:09".
                        holder.setText(R.id.tv_content, "$year-$month-$day $hour:$min:$second")
                    } else {
                        holder.setText(R.id.tv_content, "")
                    }
                }

            }
        }

    }

}
