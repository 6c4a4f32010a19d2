/*
 * Edits a group of device parameters that arrives as JSON and saves them together. initView fills
 * the list from the intent's group, and tapping a row opens either a pick list of status options
 * or a text dialog that checks numbers against the row's range. Each accepted edit is written into
 * that row's propertyValue and the row is refreshed. Save collects every row into a
 * property-to-value map and hands it to the VM, whose action events show toasts. On success the
 * group is passed back to the caller as JSON before the screen closes.
 */
package com.zallavia.main.ui.device.control

import android.text.InputType
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.device.bean.DeviceMutiSettingItem
import com.zallavia.main.ui.device.bean.DeviceSettingItemData
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import java.util.Locale

class DeviceRemoteMultPointActivity : AppVmActivity<DeviceRemoteVm>() {

    val tbMultPoint: MyTitleBar? by lazy { findViewById(R.id.tb_mult_point) }
    val rvPointList: RecyclerView? by lazy { findViewById(R.id.recyclerView) }
    val tvSave: RoundTextView by lazy { findViewById(R.id.tvSave) }
    val mAdapter: DeviceRemoteMoreAdapter by lazy {
        DeviceRemoteMoreAdapter()
    }

    //多行参数组
    var mData: DeviceMutiSettingItem = DeviceMutiSettingItem()

    /**
     * Read from the "deviceId" extra, defaulting to 0 when it is absent, and sent with every save.
     */
    var mDeviceId: Long = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_local_more_point
    }

    override fun initView() {
        // The "morePoint" extra must hold the group as JSON; it supplies the rows, the title, and
        // the property, remark and shutdown flag used on save.
        val stringExtra = intent.getStringExtra("morePoint")
        mDeviceId = intent.getLongExtra("deviceId",0)
        mData = GsonUtils.fromJson(stringExtra, DeviceMutiSettingItem::class.java)
        rvPointList?.setAdapter(mAdapter)
        rvPointList?.setLayoutManager(LinearLayoutManager(this))
        mAdapter.setList(mData.pointList)
        tbMultPoint?.setTitle(mData.remark)
        initListener()
    }

    private fun initListener() {
        // Debounced so that quick repeated taps send one request. Rows with the same property keep
        // the value of the last one, and the map goes to the VM as a JSON object.
        ClickUtil.applySingleDebouncing(tvSave) {
            val mpa = HashMap<String?, String?>()
            mAdapter.data.forEach {
                mpa[it.property] = it.propertyValue
            }
            mCurrentVM.saveBlockPoint(
                lifecycleOwner,
                getContext(),
                mDeviceId,
                mData.property,
                GsonUtils.toJson(mpa),
                mData.remark,
                mData.isShutdown
            )
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DeviceSettingItemData
            singlePointClick(item, position)
        }
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Only the three action names below are handled; any other action is ignored.
        mCurrentVM.action.observe(this, DataObserver{ action ->
            when (action.action) {
                "showToast" -> {
                    ToastUtils.showShort(action.msg.toString())
                }
                "ACTION_GET_REMOTE_DATA_SUCCESS" -> {
                    ToastUtils.showShort(getString(R.string.设置_下发成功提示));
                }
                "ACTION_SET_POINT_SUCCESS" -> {
                    // A Boolean true msg picks a different toast from any other msg; both paths
                    // then return the group.
                    if (action.msg is Boolean && action.msg) {
                        ToastUtils.showShort(getString(R.string.控制_关机生效提示语))
                    } else {
                        ToastUtils.showShort(getString(R.string.设置_下发成功提示))
                    }
                    // The edited group goes back as JSON under "result" with RESULT_OK, so the
                    // caller can read the new values.
                    setResult(RESULT_OK, intent.putExtra("result",GsonUtils.toJson(mData)))
                    finish()
                }
            }
        })
    }

    private fun singlePointClick(dt: DeviceSettingItemData, pos: Int) {
        // Rows that have status options get a pick list; all other rows get a free input dialog.
        val statusDescriptions = dt.statusDescriptions.size
        if (statusDescriptions > 0) {
            val data: MutableList<String> = ArrayList()
            for (index in 0 until statusDescriptions) {
                data.add(dt.statusDescriptions[index].name)
            }
            MenuDialog.Builder(mContext)
                .setList(data)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // The choice is matched back to its option by display name, so if two
                        // options share a name the first one wins.
                        val mData = dt.statusDescriptions.firstOrNull { data == it.name }
                        if (mData != null) {
                            dt.propertyValue = mData.`val`
                            mAdapter.notifyItemChanged(pos)
                        }
                    }
                })
                .show()
        } else {
            var maxDecimal: Int
            var isText = false
            var inputType: Int
            var decimal = 0

            // A null value becomes empty, so from here on the row always holds a string.
            if (dt.propertyValue == null) {
                dt.propertyValue = ""
            }

            var hintName: String
            // A non-empty range allows signed decimal numbers only. Otherwise the range is set to
            // empty and the input is treated as text, with no checks beyond non-empty.
            if (dt.rangeData != null && dt.rangeData != "") {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                hintName = dt.rangeData
            } else {
                dt.rangeData = ""
                inputType = InputType.TYPE_CLASS_TEXT
                isText = true
                hintName = ""
            }

            var content = dt.propertyValue
            maxDecimal = AppUtils.getRangeDecimal(dt.rangeData)
            // The current value is shown at the range precision when getRangeDecimal returns 0 or
            // more, so with 2 the value "5" is shown as "5.00".
            if (!content.isNullOrEmpty()) {
                if (maxDecimal >= 0) {
                    content = String.format(Locale.ENGLISH, "%." + maxDecimal + "f", NumberUtil.parseDouble(content))
                }
            } else {
                content = ""
            }
            InputWithNoteDialog.Builder(mContext)
                .setTitle(dt.itemName)
                .setContent(content)
                .setHint("")
                .setNoteText(hintName)
                .setTipMsg(dt.tipMsg)
                .setMaxDecimal(maxDecimal)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(inputType)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, inputContent: String) {
                        var result = inputContent
                        // Empty input is rejected for both text and numeric rows.
                        if (TextUtils.isEmpty(inputContent)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空));
                            return
                        } else if (!isText) {
                            if (dt.rangeData != null) {
                                // A range is a "min-max" string. Splitting on "-" shows where the
                                // minus signs were: "0-100" gives 2 parts, "-10-20" gives ["",
                                // "10", "20"] and "-10--2" gives ["", "10", "", "2"].
                                val split = dt.rangeData.split("-").toTypedArray()
                                var isOutRange = false
                                var parseDouble: Double
                                try {
                                    parseDouble = NumberUtil.parseDouble(inputContent)
                                } catch (e: Exception) {
                                    ToastUtils.showShort(getString(R.string.设置_只能输入数字));
                                    return
                                }
                                // With 2 parts both bounds are used as written. With 3 parts a
                                // leading "-" negates the min, otherwise the max is negated. With
                                // 4 parts both are negated. For example, "-10-20" accepts -10
                                // through 20; any other part count skips the bounds check.
                                when (split.size) {
                                    2 -> if (NumberUtil.parseDouble(split[0]) > parseDouble ||
                                        parseDouble > NumberUtil.parseDouble(
                                            split[1]
                                        )
                                    ) {
                                        isOutRange = true
                                    }
                                    3 -> if (dt.rangeData.startsWith("-")) {
                                        if (NumberUtil.parseDouble(split[1]) * -1 > parseDouble ||
                                            parseDouble > NumberUtil.parseDouble(
                                                split[2]
                                            )
                                        ) {
                                            isOutRange = true
                                        }
                                    } else if (NumberUtil.parseDouble(split[0]) > parseDouble || parseDouble > NumberUtil.parseDouble(split[2]) * -1) {
                                        isOutRange = true
                                    }
                                    4 -> {
                                        val min: Double = NumberUtil.parseDouble(split[1]) * -1
                                        val max: Double = NumberUtil.parseDouble(split[3]) * -1
                                        if (min > parseDouble || parseDouble > max) {
                                            isOutRange = true
                                        }
                                    }
                                }
                                if (isOutRange) {
                                    ToastUtils.showShort(getString(R.string.公共_超出设置范围));
                                    getString(R.string.公共_超出设置范围)
                                    return
                                }
                                // The number of decimal places stored comes from the last part of
                                // the range: "0-100.5" gives 1, so input "12" is saved as "12.0".
                                val range: String = split[split.size - 1]
                                decimal = 0
                                if (range.contains(".")) {
                                    val parTotal = range.indexOf(".")
                                    decimal = range.length - parTotal - 1
                                }
                                // A leading or trailing dot is rejected even when the text would
                                // parse as a number.
                                if (result.startsWith(".") || result.endsWith(".")) {
                                    ToastUtils.showShort(getString(R.string.公共_格式错误));
                                    return
                                }
                                result = String.format(Locale.ENGLISH, "%." + decimal + "f", parseDouble)
                            }
                            // Commas become dots for numeric rows only; text rows are stored
                            // exactly as typed.
                            result = result.replace(",", ".")
                        }
                        // The value is written into the row object itself, and the row is
                        // refreshed before the dialog closes.
                        dt.propertyValue = result
                        mAdapter.notifyItemChanged(pos)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }
    }
}
