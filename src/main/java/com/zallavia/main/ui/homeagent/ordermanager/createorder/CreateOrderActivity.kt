/*
 * Builds a new work order from user selections and hands it to CreateOrderDetailVm for submission.
 * The "type" extra read in initData decides which selection rows are shown. The "alarmData",
 * "alarm" and "device" extras can prefill the inverter and alarm choices and lock those rows.
 * Picker screens opened for a result write into the shared fields selectDeviceInfo,
 * selectStationInfo and selectAlarm, which the confirm dialog passes to createOrder. View-model
 * LiveData then shows and hides a waiting dialog, shows toasts, and on a true result closes the
 * screen with RESULT_OK.
 */
package com.zallavia.main.ui.homeagent.ordermanager.createorder

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PhotoPickerHelper
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.home.alarm.AlarmBean
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.alarmlist.selectalarm.SelectAlarmActivity
import com.zallavia.main.ui.homeagent.invertermanager.selectinverter.SelectInverterActivity
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.ordermanager.createorder.model.CreateOrderDetailVm
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter.ImageAdapter
import com.zallavia.main.ui.homeagent.stationmanager.selectstation.SelectStationActivity
import com.zallavia.main.util.ClickUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

class CreateOrderActivity : AppVmActivity<CreateOrderDetailVm>() {
    val llInverterInfo by lazy {
        findViewById<LinearLayout>(
            R.id.llInverterInfo
        )
    }
    val llInverter by lazy {
        findViewById<LinearLayout>(
            R.id.llInverter
        )
    }
    val vInverter by lazy {
        findViewById<View>(
            R.id.vInverter
        )
    }
    val tvInverter by lazy {
        findViewById<TextView>(
            R.id.tvInverter
        )
    }
    val llAlarm by lazy {
        findViewById<LinearLayout>(
            R.id.llAlarm
        )
    }
    val tvAlarm by lazy {
        findViewById<TextView>(
            R.id.tvAlarm
        )
    }
    val etDescription by lazy {
        findViewById<EditText>(
            R.id.etDescription
        )
    }
    val tvCount by lazy {
        findViewById<TextView>(
            R.id.tvCount
        )
    }
    val llGrade by lazy {
        findViewById<LinearLayout>(
            R.id.llGrade
        )
    }
    val tvGrade by lazy {
        findViewById<TextView>(
            R.id.tvGrade
        )
    }
    val llStationInfo by lazy {
        findViewById<LinearLayout>(
            R.id.llStationInfo
        )
    }
    val llStation by lazy {
        findViewById<LinearLayout>(
            R.id.llStation
        )
    }
    val vStation by lazy {
        findViewById<View>(
            R.id.vStation
        )
    }
    val tvStation by lazy {
        findViewById<TextView>(
            R.id.tvStation
        )
    }
    val llServiceInverter by lazy {
        findViewById<LinearLayout>(
            R.id.llServiceInverter
        )
    }
    val tvServiceInverter by lazy {
        findViewById<TextView>(
            R.id.tvServiceInverter
        )
    }
    val rvImage by lazy {
        findViewById<RecyclerView>(
            R.id.rvImage
        )
    }
    val tvConfirm by lazy {
        findViewById<TextView>(
            R.id.tvConfirm
        )
    }
    val ivInverter by lazy {
        findViewById<View>(
            R.id.ivInverter
        )
    }
    val ivAlarm by lazy {
        findViewById<View>(
            R.id.ivAlarm
        )
    }

    //工单类型
    var type = 0

    /**
     * Stays 0 until the grade menu is used; picking the first menu entry sets 1 and the second
     * sets 2.
     */
    var selectLevel = 0
    /**
     * Shared by the inverter row, the service-inverter row and the prefilled extras; each of them
     * overwrites it, and the last one to run wins.
     */
    var selectDeviceInfo: DeviceInfo? = null
    var selectStationInfo: StationInfo? = null
    var selectAlarm: AlarmDetail? = null
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable?) {
            // Shows the current length against 500, so 37 typed characters show "37/500"; a null
            // text counts as 0.
            val count = etDescription?.text?.length ?: 0
            tvCount?.setText("${count}/500")
        }
    }

    //告警数据
    val alarmDtString by lazy {
        // JSON text for an AlarmBean; null or empty means no alarm prefill is done in initView.
        intent.getStringExtra("alarmData")
    }

    /**
     * Holds image paths plus an empty string that marks the add-image slot, which is kept only as
     * the last element.
     */
    val imageAdapter: ImageAdapter by lazy {
        ImageAdapter().apply {
            setHideDelete(false)
            addChildClickViewIds(R.id.ivDelete)
            setOnItemChildClickListener { _, _, position ->
                data.removeAt(position)
                // Puts the add slot back after a delete if the list is now empty or ends with a
                // real path, so there is at most one slot. Example: deleting one image from a full
                // list of 9 paths leaves 8 paths and appends "". Deleting from ["a","b",""] gives
                // ["b",""], which already ends with the slot.
                if (data.isEmpty() || !TextUtils.isEmpty(data.last())) {
                    data.add("")
                }
                notifyDataSetChanged()
            }
            setOnItemClickListener { _, _, position ->
                if (imageAdapter.data.last() == data[position]) selectImage()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_order
    }

    override fun initView() {
        //传入的告警数据
        if (alarmDtString != null) {
            if (alarmDtString!!.isNotEmpty()) {
                val alarmBean = GsonUtils.fromJson(alarmDtString, AlarmBean::class.java)
                if (alarmBean.sn != null) {
                    if (alarmBean.sn!!.isNotEmpty()) {
                        val deviceInfo = DeviceInfo()
                        deviceInfo.sn = alarmBean.sn
                        deviceInfo.deviceId = alarmBean.deviceId?.toString()
                        selectDeviceInfo = deviceInfo
                        tvInverter?.text = alarmBean.sn
                        llInverter?.isEnabled = false
                        ivInverter?.visibility = View.GONE
                    }
                }
                if (alarmBean.eventName != null) {
                    if (alarmBean.eventName!!.isNotEmpty()) {
                        val alarm = AlarmDetail()
                        alarm.eventName = alarmBean.eventName
                        selectAlarm = alarm
                        tvAlarm?.text = alarmBean.eventName
                        llAlarm?.isEnabled = false
                        ivAlarm?.visibility = View.GONE
                        if (alarmBean.eventId != null) {
                            selectAlarm?.eventCode = alarmBean.eventCode.toString()
                        }
                        // The stored createTime is epoch milliseconds as text, not the original
                        // string.
                        if (alarmBean.creatTime != null) {
                            //判断字符串中是否包含“(...)”这样的内容
                            var creatTime = ""
                            // Keeps only the text before the first "(" so the rest fits the
                            // yyyy-MM-dd HH:mm:ss pattern. An index of 0 or -1 leaves the whole
                            // string as it is.
                            val index = alarmBean.creatTime!!.indexOf("(")
                            if (index > 0) {
                                creatTime = alarmBean.creatTime!!.substring(0, index)
                            } else {
                                creatTime = alarmBean.creatTime!!
                            }
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val date = format.parse(creatTime)
                            val timestamp = date.time
                            selectAlarm?.createTime = timestamp.toString()
                        }
                    }
                }
            }
        }
        // Inverter picker used for type 0. A RESULT_OK reply with data replaces the chosen device,
        // and a missing or wrong-typed "data" extra clears it.
        ClickUtil.applySingleDebouncing(llInverter) {
            startActivityForResult(
                SelectInverterActivity::class.java,
                object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode == RESULT_OK) {
                            if (data != null) {
                                selectDeviceInfo =
                                    data.getSerializableExtra("data") as? DeviceInfo
                                tvInverter?.text = selectDeviceInfo?.sn ?: ""
                            }
                        }
                    }
                })
        }
        ClickUtil.applySingleDebouncing(llStation) {
            startActivityForResult(
                SelectStationActivity::class.java,
                object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode == RESULT_OK) {
                            if (data != null) {
                                selectStationInfo =
                                    data.getSerializableExtra("data") as StationInfo
                                tvStation?.text = selectStationInfo?.stationName
                            }
                        }
                    }
                })
        }
        // Service-inverter picker for type 2. It needs a station first, and passes that station's
        // name so the picker can use it. It writes the same selectDeviceInfo field as the inverter
        // row.
        ClickUtil.applySingleDebouncing(llServiceInverter) {
            if (selectStationInfo == null) {
                toast(R.string.新建工单_请先选择电站)
                return@applySingleDebouncing
            }
            val intent = Intent(this@CreateOrderActivity, SelectInverterActivity::class.java)
            intent.putExtra("stationName", selectStationInfo?.stationName)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            selectDeviceInfo =
                                data.getSerializableExtra("data") as? DeviceInfo
                            tvServiceInverter?.text = selectDeviceInfo?.sn ?: ""
                        }
                    }
                }
            })
        }
        ClickUtil.applySingleDebouncing(llAlarm) {
            // The alarm picker depends on the chosen device, because its deviceId is sent to the
            // alarm list.
            if (selectDeviceInfo == null) {
                toast(R.string.新建工单_请先选择逆变器)
                return@applySingleDebouncing
            }
            val intent = Intent(this@CreateOrderActivity, SelectAlarmActivity::class.java)
            intent.putExtra("deviceId", selectDeviceInfo!!.deviceId.toString())
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            selectAlarm =
                                data.getSerializableExtra("data") as AlarmDetail?
                            tvAlarm?.text = selectAlarm?.eventName ?: ""
                        }
                    }
                }
            })

        }
        ClickUtil.applySingleDebouncing(llGrade) {
            val levelData = ArrayList<String>()
            levelData.add(getString(R.string.工单_一般))
            levelData.add(getString(R.string.工单_紧急))
            // The same two resource strings are built again in onSelected. Each chosen string is
            // matched against them, so the menu order and the mapping must stay in step.
            MenuDialog.Builder(this)
                .setGravity(Gravity.CENTER)
                .setList(levelData)
                .setListener(object : MenuDialog.OnListener<String?> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        string: String?
                    ) {
                        when (string) {
                            getString(R.string.工单_一般) -> selectLevel = 1
                            getString(R.string.工单_紧急) -> selectLevel = 2
                        }
                        tvGrade?.text = string
                    }
                })
                .show()
        }
        // Checks inputs before the dialog. An inverter is required only while its row is visible,
        // which is type 0 after initData. A description is always required. Grade, station and
        // images are not checked here.
        ClickUtil.applySingleDebouncing(tvConfirm) {
            if (llInverter?.visibility == View.VISIBLE && TextUtils.isEmpty(tvInverter?.text)) {
                toast(R.string.新建工单_选择逆变器)
                return@applySingleDebouncing
            }
            if (TextUtils.isEmpty(etDescription?.text)) {
                toast(R.string.新建工单_描述不能为空)
                return@applySingleDebouncing
            }
            showCreateDialog()
        }
        rvImage?.adapter = imageAdapter
        //描述
        etDescription?.addTextChangedListener(textWatcher)

        initAction()
    }

    /**
     * 创建工单
     */
    private fun showCreateDialog() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.新建工单_确认创建工单) + "?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Any of these values may be null when that row was hidden or never used. The
                    // image list is passed as the adapter holds it, including the trailing "" slot
                    // whenever fewer than 9 images are chosen.
                    mCurrentVM.createOrder(
                        lifecycleOwner, type, etDescription?.text?.toString(),
                        selectDeviceInfo?.deviceId, selectAlarm?.eventCode,
                        selectAlarm?.createTime, selectLevel,
                        selectStationInfo?.stationId?.toString(), imageAdapter.data
                    )
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .show()
    }

    override fun initData() {
        // A missing "type" extra gives -1 and closes the screen at once. That return also skips
        // adding the image slot.
        type = intent.getIntExtra("type", -1)
        if (type < 0) {
            finish()
            return
        }
        // Unlike the JSON prefill, these rows are locked with isClickable rather than isEnabled,
        // and the arrow icons are hidden the same way.
        if (intent.hasExtra("alarm")) {
            val alarmDetail = intent.getSerializableExtra("alarm") as? AlarmDetail
            if (alarmDetail != null) {
                selectAlarm = alarmDetail
                tvAlarm?.text = selectAlarm?.eventName ?: ""
                llAlarm?.isClickable = false
                ivAlarm?.visibility = View.GONE
            }
        }
        if (intent.hasExtra("device")) {
            val deviceInfo = intent.getSerializableExtra("device") as? DeviceInfo
            if (deviceInfo != null) {
                selectDeviceInfo = deviceInfo
                tvInverter?.text = selectDeviceInfo?.sn ?: ""
                llInverter?.isClickable = false
                ivInverter?.visibility = View.GONE
            }
        }
        // Type 0 shows the inverter and alarm rows. Type 1 hides every selection row, so only
        // description, grade and images remain. Type 2 shows the station and service-inverter
        // rows. Any other non-negative type keeps the visibility set in the layout.
        when (type) {
            0 -> {
                llInverter?.visibility = View.VISIBLE
                llAlarm?.visibility = View.VISIBLE
                llStation?.visibility = View.GONE
                vStation?.visibility = View.GONE
                llServiceInverter?.visibility = View.GONE
                llStationInfo?.visibility = View.GONE
            }
            1 -> {
                llInverter?.visibility = View.GONE
                vInverter?.visibility = View.GONE
                llAlarm?.visibility = View.GONE
                llInverterInfo?.visibility = View.GONE
                llStation?.visibility = View.GONE
                vStation?.visibility = View.GONE
                llServiceInverter?.visibility = View.GONE
                llStationInfo?.visibility = View.GONE
            }
            2 -> {
                llInverter?.visibility = View.GONE
                vInverter?.visibility = View.GONE
                llAlarm?.visibility = View.GONE
                llInverterInfo?.visibility = View.GONE
                llStation?.visibility = View.VISIBLE
                llServiceInverter?.visibility = View.VISIBLE
            }
        }
        //图片默认展示一个添加图片的
        imageAdapter.addData("")
    }

    private fun initAction() {
        // Maps the view model's action strings onto UI calls. "startWaiting" and "stopWaiting"
        // bracket the request with the waiting dialog. Unknown action names are ignored.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> { action ->
            when (action.action) {
                "showToast" -> {
                    toast((action.msg as? String ?: null))
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "startWaiting" -> {
                    showDialog(action.msg as? String)
                }
            }
        })
        // Only a true result is acted on. A false result leaves the screen open so the user can
        // retry.
        mCurrentVM.createResult.observe(this, DataObserver<Boolean> { result ->
            if (result) {
                toast(R.string.公共_创建成功)
                setResult(RESULT_OK)
                finish()
            }

        })
    }


    fun selectImage() {
        // Rebuilds the list from real paths only, dropping the "" slot before new images are
        // added.
        var imageUrl = ArrayList<String>()
        imageAdapter.data.forEach {
            if (!TextUtils.isEmpty(it))
                imageUrl.add(it)
        }
        //可选择的图片最大数量
        val maxMediaSize = 9 - imageUrl.size
        PhotoPickerHelper.pickMultipleImages(
            this,
            maxMediaSize
        ) { uris ->
            if (uris.isNotEmpty()) {
                // 保存到缓存目录
                val savedPaths = mutableListOf<String>()
                // Copies each picked URI into the app cache dir, because only a file path is
                // stored in the list. The index keeps names distinct when several files are saved
                // within the same millisecond.
                uris.forEachIndexed { index, uri ->
                    val tempFile =
                        File(cacheDir, "order_${System.currentTimeMillis()}_$index.jpg")
                    contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // The path is recorded even when openInputStream returns null and no bytes
                    // were copied.
                    savedPaths.add(tempFile.absolutePath)
                }

                imageUrl.addAll(savedPaths)
                // Puts the add slot back only while under 9 images. Example: 3 old images plus 6
                // new ones make 9, so no slot is added. setNewInstance then replaces the adapter's
                // list with this one.
                if (imageUrl.size < 9)
                    imageUrl.add("")
                imageAdapter.setNewInstance(imageUrl)
            }
        }

    }


    override fun onDestroy() {
        // Detaches the watcher from the EditText before the base class tears down the activity.
        etDescription?.removeTextChangedListener(textWatcher)
        super.onDestroy()
    }



}
