/*
 * Shows the detail screen for one device, using the deviceId, deviceType, deviceName and stationId
 * passed in the launching intent. initView builds a two-column control grid with a header.
 * initData asks DeviceDetailVm for the device detail and then observes the VM's action LiveData,
 * which drives everything after that. A detail result fills the power ring, on/off button, follow
 * icon, title and header. The first result that carries setting entries merges them into the grid
 * and reorders it; later results only refresh values. mCurrentData and mWpermission hold the
 * latest result and gate the dialogs and grid taps that send changes back through the VMs.
 */
package com.zallavia.main.ui.device.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.base.util.NumberUtil
import com.hjq.base.util.QRCodeUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.shape.view.ShapeView
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.battery.BatteryInfoActivity
import com.zallavia.main.ui.device.bean.DeviceDetailBean
import com.zallavia.main.ui.device.bean.DeviceDetailBean.DeviceEnterSettingBean
import com.zallavia.main.ui.device.control.DeviceRemoteActivity
import com.zallavia.main.ui.device.elestat.ElectStatActivity
import com.zallavia.main.ui.device.rundata.RunDataActivity
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.device.workmode.AntiReverseActivity
import com.zallavia.main.ui.device.workmode.BatteryProtectActivity
import com.zallavia.main.ui.device.workmode.WorkModeMenuActivity
import com.zallavia.main.ui.device.workmode.selfcheck.SelfCheckActivity
import com.zallavia.main.ui.device.workmode.selfuse.SelfUseActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.station.view.ProgressRing
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceDetailActivity :
    AppVmActivity<DeviceDetailVm>() {

    /**
     * Grid of control entries; it gets mAdapter and a two-span GridLayoutManager in initView.
     */
    val rvControlList by lazy {
        findViewById<RecyclerView>(R.id.rv_device_detail_control)
    }

    /**
     * SOC container, made visible only when deviceType is DEVICE_TYPE_STORAGE.
     */
    val clSoc by lazy {
        findViewById<ConstraintLayout>(R.id.cl_device_detail_soc)
    }

    val svSoc by lazy {
        findViewById<ShapeView>(R.id.sv_soc_shadow)
    }

    /**
     * Ring whose progress, colour and dash animation reflect deviceState, and whose centre
     * animation follows chargeDischarge.
     */
    val prPower by lazy {
        findViewById<ProgressRing>(R.id.pr_device_detail_power)
    }

    val tbTitle by lazy {
        findViewById<MyTitleBar>(R.id.tb_device_title)
    }

    val svView by lazy {
        findViewById<NestedScrollView>(R.id.sv_content)
    }

    val tvPower by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_detail_power_value)
    }

    val tvUnit by lazy {
        findViewById<AppCompatTextView>(R.id.tv_device_detail_power_unit)
    }

    val ivDeviceStatue by lazy {
        findViewById<AppCompatImageView>(R.id.iv_device_detail_device)
    }

    val ivPower by lazy {
        findViewById<AppCompatImageView>(R.id.iv_device_detail_power)
    }

    val ivDeviceSetting by lazy {
        findViewById<AppCompatImageView>(R.id.iv_device_detail_setting)
    }

    val tvNeedUpdate by lazy {
        findViewById<AppCompatTextView>(R.id.tv_need_update)
    }

    /**
     * Flow animation; rotationX 0 is used for charging and 180 for discharging, so one asset
     * serves both directions.
     */
    val lavFlow by lazy {
        findViewById<LottieAnimationView>(R.id.iv_device_direction)
    }

    val tvPowerNote by lazy {
        findViewById<AppCompatTextView>(R.id.tv_power_note)
    }

    /**
     * Inflated in initView before initListener runs; the header click registration reads it, so
     * that order must hold or the lateinit access throws.
     */
    lateinit var headerView: View
    val srlRefresh by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl_refresh)
    }

    /**
     * Filled from the header layout on each detail result; the self-check entry reads its text
     * back when it launches.
     */
    lateinit var tvDeviceSn: AppCompatTextView
    lateinit var tvDeviceModel: AppCompatTextView

    val mAdapter: DeviceDetailAdapter by lazy { DeviceDetailAdapter() }
    /**
     * Starts as CPV but is overwritten from the intent in initView; any value other than storage
     * or CPV is collapsed to DEVICE_TYPE_OTHER there.
     */
    var deviceType: Int = DEVICE_TYPE_CPV
    var deviceName: String = ""

    /**
     * Null when the extra is missing. Handlers convert it with toLong() or !!.toLong(), so the
     * value is expected to be numeric.
     */
    val mDeviceId: String? by lazy { intent.getStringExtra("deviceId") }
    /**
     * Defaults to 0 when the intent carries no stationId; it is only forwarded to the alarm
     * screen.
     */
    val mStationId: Long by lazy { intent.getLongExtra("stationId", 0) }
    /**
     * Null until the first successful detail result. The follow dialog also updates its followed
     * flag locally, so the next icon tap opens the opposite dialog.
     */
    var mCurrentData: DeviceDetailBean? = null

    /**
     * Separate VM used only for follow and unfollow requests in showCollectDialog.
     */
    var mDeviceVm: DeviceVm? = null
    /**
     * Write permission. It stays false until a detail result carries a non-null wpermission, so
     * permission-gated taps made before loading show the no-permission toast.
     */
    var mWpermission = false


    /**
     * False until the first detail result with setting entries has been merged into the grid.
     * After that, results only update the work-mode value, so entries are not appended twice.
     */
    var alreadyAdd = false

    override fun getLayoutId(): Int = R.layout.activity_device_detail

    /**
     * Sets up static views from the intent. The adapter and header must exist before initListener,
     * which is therefore called last.
     */
    override fun initView() {
        mDeviceVm = getVM(DeviceVm::class.java)

        // The ring stays static until a detail result sets a state.
        prPower?.setRunDash(false)

        ivDeviceSetting?.visibility = View.GONE
        tbTitle?.rightView?.visibility = View.GONE

        // Customers never see the follow icon in the title bar; every other role does.
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            tbTitle?.rightView?.visibility = View.GONE
        } else {
            tbTitle?.rightView?.visibility = View.VISIBLE
        }

        // deviceType arrives as a string extra and is parsed to an int before the type branches
        // below.
        deviceType = NumberUtil.parseInt(intent.getStringExtra("deviceType"))
        deviceName = intent.getStringExtra("deviceName") ?: ""
        tbTitle?.setTitle(deviceName)


        rvControlList?.setAdapter(mAdapter)

        // Two columns; DeviceDetailSpanSizeLookup decides how many of them each entry spans.
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.setSpanSizeLookup(DeviceDetailSpanSizeLookup())
        rvControlList?.layoutManager = gridLayoutManager
        //添加header

        headerView =
            ViewUtils.layoutId2View(R.layout.layout_device_detail_header)

        // Both header text views are looked up once here and rewritten on every detail result.
        tvDeviceSn = headerView.findViewById<AppCompatTextView>(R.id.tv_device_detail_sn)
        tvDeviceModel = headerView.findViewById<AppCompatTextView>(R.id.tv_device_detail_model)


        mAdapter.addHeaderView(headerView)


        // Storage devices show the SOC block and CPV devices hide it. Any other type is forced to
        // DEVICE_TYPE_OTHER, and its power readouts are made INVISIBLE, which keeps their layout
        // space, while the SOC block is collapsed with GONE.
        if (deviceType == DEVICE_TYPE_STORAGE) {
            clSoc?.visibility = View.VISIBLE
            svSoc?.visibility = View.VISIBLE
        } else if (deviceType == DEVICE_TYPE_CPV) {//光伏
            clSoc?.visibility = View.GONE
            svSoc?.visibility = View.GONE
        } else {
            deviceType = DEVICE_TYPE_OTHER
            prPower?.visibility = View.INVISIBLE
            tvPower?.visibility = View.INVISIBLE
            tvUnit?.visibility = View.INVISIBLE
            tvPowerNote?.visibility = View.INVISIBLE
            clSoc?.visibility = View.GONE
            svSoc?.visibility = View.GONE
        }

        //添加数据
        val defaultControlList = mCurrentVM.getDefaultControlList(mContext, deviceType)
        // The grid starts with the VM's default entries for this type; server setting entries are
        // appended later, when the first detail result arrives.
        mAdapter.setList(defaultControlList)
        initListener()
    }

    /**
     * Registers all tap and refresh handlers. Each handler reads mCurrentData and mWpermission at
     * tap time, so it acts on the latest result.
     */
    private fun initListener() {
        srlRefresh?.setEnableLoadMore(false)
        // Pull-to-refresh only re-requests the detail. Both the success and the failure action
        // call finishRefresh to end the spinner.
        srlRefresh?.setOnRefreshListener {
            mCurrentVM.getDeviceDetail(
                this,
                this,
                mDeviceId.toString()
            )
        }


        ClickUtil.applySingleDebouncing(tvNeedUpdate) {
            startActivity(Intent(this, RemoteDeviceUpgradeBatchActivity::class.java))
        }

        //收藏设备
        ClickUtil.applySingleDebouncing(tbTitle?.rightView) {
            // A followed flag of exactly 1 opens the dialog in unfollow mode (1). A null result, a
            // missing flag or any other value opens it in follow mode (0).
            if (mCurrentData != null && mCurrentData?.deviceRunningData?.followed != null && (mCurrentData?.deviceRunningData?.followed == 1)) {
                showCollectDialog(mDeviceId!!.toLong(), 1)
            } else {
                showCollectDialog(mDeviceId!!.toLong(), 0)
            }
        }

        //设备信息设置
        ClickUtil.applySingleDebouncing(headerView) {
            // Sample users only get a toast. Otherwise the settings dialog needs write permission
            // and a type other than OTHER. OTHER devices ignore the tap silently, while the others
            // get the no-permission toast.
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                if (mWpermission && deviceType != DEVICE_TYPE_OTHER) {
                    showSettingDialog()
                } else if (deviceType != DEVICE_TYPE_OTHER) {
                    ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                }
            }
        }

        // Dispatches on the tapped entry's typeCode; typeCodes not listed here do nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val model = mAdapter.data[position]
            val typeCode = model.typeCode
            when (typeCode) {
                TYPE_CODE_GENERATOR -> {
                    val intent = Intent(this, ElectStatActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    startActivity(intent)
                }
                (TYPE_CODE_RUN_DATA) -> {
                    // Does nothing before the first detail result. deviceState 1 (offline) gives a
                    // toast instead of opening run data.
                    if (mCurrentData != null) {
                        if (1 == mCurrentData!!.deviceState) {
                            ToastUtils.showShort(context.getString(R.string.筛选_离线))
                        } else {
                            val intent = Intent(this, RunDataActivity::class.java)
                            intent.putExtra("runDataType", 1001)
                            intent.putExtra("deviceId", mDeviceId?.toLong())
                            startActivity(intent)
                        }
                    }
                }
                (TYPE_WORK_MODE_SERVER) -> {
                    // Work mode, self-check, anti-reverse, battery protection and generator
                    // entries all need write permission; the SOC, self-use and generation entries
                    // do not.
                    if (!mWpermission) {
                        ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        return@setOnItemClickListener
                    }
                    val intent = Intent(this, WorkModeMenuActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    startActivity(intent)
                }
                (TYPE_SELF_CHECK_SERVER) -> {
                    if (!mWpermission) {
                        ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        return@setOnItemClickListener
                    }
                    val intent = Intent(this, SelfCheckActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    // Sn and model are taken from the header text, so they match whatever the last
                    // detail result wrote there.
                    intent.putExtra("sn", tvDeviceSn.text.toString())
                    intent.putExtra("model", tvDeviceModel.text.toString())
                    intent.putExtra("type", mCurrentData?.deviceTypeName)
                    intent.putExtra("deviceType", deviceType)
                    startActivity(intent)
                }
                (TYPE_ANTI_REVERSE_SERVER) -> {
                    if (!mWpermission) {
                        ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        return@setOnItemClickListener
                    }
                    val intent = Intent(this, AntiReverseActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    intent.putExtra("titleName", model.typeName)
                    startActivity(intent)
                }
                (TYPE_BATTERY_PROTECTION_SERVER) -> {
                    if (!mWpermission) {
                        ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        return@setOnItemClickListener
                    }
                    val intent = Intent(this, BatteryProtectActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    startActivity(intent)
                }
                (TYPE_GENERATOR_SERVER) -> {
                    if (!mWpermission) {
                        ToastUtils.showShort(getString(R.string.通用_提示_无权限))
                        return@setOnItemClickListener
                    }
                    val intent = Intent(this, GeneratorActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    intent.putExtra("titleName", model.typeName)
                    startActivity(intent)
                }
                (TYPE_CODE_SOC_SERVER) -> {
                    // Opens battery info with only the device id; no permission or state check
                    // applies.
                    val intent = Intent(this, BatteryInfoActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    startActivity(intent)
                }
                (TYPE_CODE_SELF_USE_SERVER) -> {
                    val intent = Intent(this, SelfUseActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    startActivity(intent)
                }
            }
        }

        //逆变器控制
        ClickUtil.applySingleDebouncing(ivPower, block = {
            var onOff = 1
            var tips = getString(R.string.是否确认开机)
            if (mCurrentData?.deviceRunningData?.onOffStatus != null) {
                // onOffStatus "1" means on, so the dialog asks to shut down and passes onOff 0.
                // Any other non-null value asks to power on with onOff 1. A null status shows no
                // dialog at all.
                if (("1") == (mCurrentData?.deviceRunningData?.onOffStatus ?: "1")) {
                    tips = getString(R.string.是否确认关机)
                    onOff = 0
                }
                // The chosen onOff value reaches DeviceDetailActivityOnListener wrapped in an
                // IntRef, along with this activity.
                MessageDialog.Builder(this)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(tips)
                    .setListener(DeviceDetailActivityOnListener(this, kotlin.jvm.internal.Ref.IntRef().apply { element = onOff }))
                    .show()
            }
        })

        //远程控制
        ClickUtil.applySingleDebouncing(ivDeviceSetting, block = {
            if (mCurrentData != null) {
                // Remote control is blocked for deviceState 1 (offline); otherwise it opens with
                // the id and the sn, or an empty sn when it is missing.
                if (1 == mCurrentData!!.deviceState) {
                    ToastUtils.showShort(context.getString(R.string.筛选_离线))
                } else {
                    val intent = Intent(context, DeviceRemoteActivity::class.java)
                    intent.putExtra("deviceId", mDeviceId?.toLong())
                    intent.putExtra("deviceSn", mCurrentData?.sn ?: "")
                    context.startActivity(intent)
                }
            }
        })
    }

    /**
     * Requests the detail first and then attaches the observer that handles its result.
     */
    override fun initData() {

        // Closes the screen when no deviceId was passed.
        if (mDeviceId.isNullOrEmpty()) finish()
        mCurrentVM.getDeviceDetail(
            this,
            this,
            mDeviceId.toString()
        )
        initObserver()
    }

    /**
     * Sample users always see their device as state 2, which the state switch and getDeviceIcon
     * treat like running (0).
     */
    private fun dealWithExampleData(deviceDetailBean: DeviceDetailBean?) {
        deviceDetailBean?.deviceState = 2
    }

    /**
     * All results arrive as named actions on one LiveData. Only the detail-success branch rebuilds
     * the screen; the others adjust single views or trigger a reload.
     */
    private fun initObserver() {
        mCurrentVM.action.observe(this) { action ->
            when (action.action) {
                "ACTION_GET_DEVICE_DETAIL_SUCCESS" -> {
                    srlRefresh?.finishRefresh()
                    val currentDevice =
                        action.msg as? DeviceDetailBean
                    mCurrentData = currentDevice
                    // The sample-data override runs before any rendering, so the ring and icon
                    // already see the forced state.
                    if (LocalUserManager.isSimpleUser()){
                        dealWithExampleData(mCurrentData)
                    }
                    if (currentDevice?.deviceRunningData?.isDeviceUpgrade == true) {
                        tvNeedUpdate?.visibility = View.VISIBLE
                    } else {
                        tvNeedUpdate?.visibility = View.GONE
                    }

                    // The power button needs write permission and a non-null onOffStatus. Its icon
                    // shows on for "1" and off for any other status.
                    if (currentDevice?.wpermission == true) {
                        ivPower?.visibility = View.VISIBLE
                        val onOffStatus = currentDevice?.deviceRunningData?.onOffStatus
                        if (null == onOffStatus) {
                            ivPower?.visibility = View.GONE
                        } else {
//                            1开机 0 关机
                            ivPower?.visibility = View.VISIBLE
                            val onOffStatus = currentDevice.deviceRunningData?.onOffStatus ?: "1"
                            if (("1") == onOffStatus) {
                                ivPower?.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.icon_sbxqq_kaiguanji
                                    )
                                )
                            } else {
                                ivPower?.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.icon_sbxqq_guanji
                                    )
                                )
                            }
                        }
                    } else {
                        ivPower?.visibility = View.GONE
                    }

                    // mWpermission changes only when the result includes wpermission; a null keeps
                    // the previous value. The remote-control icon follows it.
                    currentDevice?.wpermission?.let {
                        mWpermission = it
                        if (currentDevice.wpermission == true) {
                            ivDeviceSetting?.visibility = View.VISIBLE
                        } else {
                            ivDeviceSetting?.visibility = View.GONE
                        }
                    }

                    // The follow icon is only set for non-customers and only when the result
                    // carries a followed flag; otherwise the icon keeps its last state.
                    if (LocalUserManager.getmRole() != LocalUserManager.ROLE.CUSTOMER) {
                        if (mCurrentData?.deviceRunningData?.followed != null) {
                            if (mCurrentData?.deviceRunningData?.followed == 1) {
                                tbTitle?.setRightIcon(R.drawable.icon_sbq_shoucang_s)
                            } else {
                                tbTitle?.setRightIcon(R.drawable.icon_sbq_shoucang)
                            }
                        }
                    }

                    tvDeviceSn?.text = currentDevice?.sn
                    tvDeviceModel?.text = currentDevice?.deviceModel

                    // An empty or null name falls back to the generic detail title instead of the
                    // intent's deviceName.
                    if (currentDevice?.deviceName != null && currentDevice.deviceName!!.isNotEmpty()) {
                        tbTitle?.setTitle(currentDevice.deviceName)
                    } else {
                        tbTitle?.setTitle(context.resources.getString(R.string.设备详情))
                    }

                    // When maxPower is present, the value and unit change only if currentPower and
                    // the unit are present, so old text can remain. Without maxPower, a present
                    // currentPower is shown with its unit or "kW". With neither, the readout is
                    // "0.0 kW". Example: currentPower "3.2" with no unit and no maxPower shows
                    // "3.2 kW".
                    if (currentDevice?.deviceRunningData?.maxPower != null) {
                        if (currentDevice.deviceRunningData?.currentPower != null) {
                            tvPower?.text =currentDevice.deviceRunningData?.currentPower?:"0.0"
                            if (currentDevice.deviceRunningData?.currentPowerUnit != null) {
                                tvUnit?.text =
                                    currentDevice.deviceRunningData?.currentPowerUnit
                            }
                        }
                    } else if (currentDevice?.deviceRunningData?.currentPower != null) {
                        NumberUtil.parseFloat(currentDevice.deviceRunningData?.currentPower)
                        tvPower?.text = currentDevice.deviceRunningData?.currentPower
                        if (currentDevice.deviceRunningData?.currentPowerUnit != null) {
                            tvUnit?.text =
                                currentDevice.deviceRunningData?.currentPowerUnit
                        } else {
                            tvUnit?.text = "kW"
                        }
                    } else {
                        tvPower?.text = "0.0"
                        tvUnit?.text = "kW"
                    }

                    // The icon is picked from the same result before the ring styling below.
                    val deviceIcon = getDeviceIcon(currentDevice)
                    // deviceState 1 (offline) gives an empty grey static ring. 0 and 2 give a full
                    // green dashed ring, 3 a full red dashed ring, and any other value an empty
                    // grey ring.
                    when (currentDevice?.deviceState) {
                        1 -> {
                            //离线
                            prPower?.setProgress(0)
                            prPower?.setRunDash(false)
                            prPower?.setRingColor(context.resources.getColor(R.color.kh_topo_color_gray_7a68ff))
                        }
                        0, 2 -> {
                            //运行中
                            prPower?.setProgress(100)
                            prPower?.setRunDash(true)
                            prPower?.setRingColor(context.resources.getColor(R.color.kh_ring_green_main_06d2a8))
                            prPower?.setCircleBgColor(context.resources.getColor(R.color.kh_ring_green_gradient_beede4))
                        }
                        3 -> {
                            //告警
                            prPower?.setProgress(100)
                            prPower?.setRunDash(true)
                            prPower?.setRingColor(context.resources.getColor(R.color.kh_ring_red_main_f46262))
                            prPower?.setCircleBgColor(context.resources.getColor(R.color.kh_ring_red_gradient_efe5e5))
                            // Only in the alarm state does tapping the device image open the
                            // real-time alarm list, carrying the station, device id and sn.
                            ClickUtil.applySingleDebouncing(ivDeviceStatue, block = {

                                val intent = Intent(this, RealTimeAlarmActivity::class.java)
                                intent.putExtra("stationId", mStationId)
                                intent.putExtra("deviceId", mDeviceId)
                                intent.putExtra("sn", currentDevice.sn)
                                intent.putExtra("fromStation", true)
                                startActivity(intent)
                            })
                        }
                        else -> {
                            //默认
                            prPower?.setProgress(0)
                            prPower?.setRingColor(context.resources.getColor(R.color.kh_topo_color_gray_7a68ff))
                        }
                    }

                    ivDeviceStatue?.visibility = View.VISIBLE
                    ivDeviceStatue?.setImageResource(deviceIcon)

                    // When generation data is present, the VM writes value and unit into the grid
                    // entry with TYPE_CODE_GENERATOR.
                    currentDevice?.deviceRunningData?.generated?.let {
                        val value = currentDevice.deviceRunningData?.generated ?: ""
                        val unit = currentDevice.deviceRunningData?.generatedUnit ?: ""
                        mCurrentVM.setControlData(
                            mAdapter,
                            TYPE_CODE_GENERATOR,
                            value,
                            unit
                        )
                    }

                    // Same for self-use: value and unit go into the TYPE_CODE_SELF_USE_SERVER
                    // entry.
                    currentDevice?.deviceRunningData?.selfUse?.let({
                        val value = currentDevice.deviceRunningData?.selfUse ?: ""
                        val unit = currentDevice.deviceRunningData?.selfUseUnit ?: ""
                        mCurrentVM.setControlData(
                            mAdapter,
                            TYPE_CODE_SELF_USE_SERVER,
                            value,
                            unit
                        )
                    })


                    // Setting entries are handled only when the result includes them. Until such a
                    // result arrives, alreadyAdd stays false and the grid keeps its defaults.
                    if (currentDevice?.deviceSettingInfos != null) {
                        //首次添加，之后只更新工作模式
                        if (!alreadyAdd) {
                            // A null or empty work-mode description becomes "".
                            val workModeValDesc =
                                if (currentDevice.deviceRunningData?.workModeValDesc != null && currentDevice.deviceRunningData?.workModeValDesc != "")
                                    currentDevice.deviceRunningData?.workModeValDesc!!
                                else ""

                            //儲能判斷是否存在SOC
                            var bean4SOC: DeviceEnterSettingBean? = null
                            // If the server settings contain no SOC entry, the default SOC entry
                            // is removed from the grid below. That way the SOC entry appears only
                            // when the server lists it.
                            currentDevice.deviceSettingInfos?.let { settingInfos ->
                                for (setting in settingInfos) {
                                    if (setting.typeCode == TYPE_CODE_SOC_SERVER) {
                                        bean4SOC = setting
                                        break
                                    }
                                }
                            }
                            var model4SOC: DeviceEnterSettingBean? = null
                            if (bean4SOC == null) {
                                //清除控制列表中soc数据
                                for (model: DeviceEnterSettingBean in mAdapter.data) {
                                    if (model.typeCode == TYPE_CODE_SOC_SERVER) {
                                        model4SOC = model
                                        break
                                    }
                                }
                                model4SOC?.let { mAdapter.remove(it) }
                            }

                            //判斷是否存在自发自用
                            var bean4SelfUse: DeviceEnterSettingBean? = null
                            // The same check is applied to self-use: without a server entry, the
                            // default self-use entry is removed.
                            currentDevice.deviceSettingInfos?.let { settingInfos ->
                                for (setting in settingInfos) {
                                    if (setting.typeCode == TYPE_CODE_SELF_USE_SERVER) {
                                        bean4SelfUse = setting
                                        break
                                    }
                                }
                            }

                            var model4SelfUse: DeviceEnterSettingBean? = null
                            if (bean4SelfUse == null) {
                                //清除控制列表中自发自用数据
                                for (model: DeviceEnterSettingBean in mAdapter.data) {
                                    if (model.typeCode == TYPE_CODE_SELF_USE_SERVER) {
                                        model4SelfUse = model
                                        break
                                    }
                                }
                                model4SelfUse?.let { mAdapter.remove(it) }
                            }
                            // The VM turns the server settings into grid entries, given the
                            // current work-mode text, and they are appended after the defaults
                            // that remain.
                            mAdapter.addData(
                                mCurrentVM.dealWithControlList(
                                    currentDevice.deviceSettingInfos!!,
                                    workModeValDesc
                                )
                            )
                            // data is the adapter's own list, so the moves below change the grid
                            // directly; they are drawn by the notifyDataSetChanged at the end of
                            // this branch.
                            val data = mAdapter.data

                            //是否包含SOC类型
                            val hasSOC = data.any { it.typeCode == TYPE_CODE_SOC_SERVER }
                            // With an SOC entry, work mode moves to index 1; without one, it moves
                            // to index 0. An index of -1 (absent) or 0 leaves it in place.
                            // Example: [SOC, RunData, WorkMode] becomes [SOC, WorkMode, RunData].
                            if (hasSOC) {
                                //包含SOC则工作模式放到第二位
                                val workModeIndex = data.indexOfFirst { it.typeCode == TYPE_WORK_MODE_SERVER }
                                if (workModeIndex > 0) {
                                    val workModeItem = data[workModeIndex]
                                    data.removeAt(workModeIndex)
                                    data.add(1, workModeItem)
                                }
                            } else {
                                //soc不在本身列表，则工作模式放在第一位
                                val workModeIndex = data.indexOfFirst { it.typeCode == TYPE_WORK_MODE_SERVER }
                                if (workModeIndex > 0) {
                                    val workModeItem = data[workModeIndex]
                                    data.removeAt(workModeIndex)
                                    data.add(0, workModeItem)
                                }
                            }
                            //逆变器运行数据放到最末端,如果该数据没有移动且只有两项则交换位置
                            val index =
                                data.indexOfFirst { it.typeCode == TYPE_CODE_RUN_DATA }
                            if (index > 0) {
                                val runDataItem = data[index]
                                data.removeAt(index)
                                data.add(runDataItem)
                            }

                            // When run data is absent or already first and the grid has exactly
                            // two entries, they are swapped. Example: [RunData, X] becomes [X,
                            // RunData].
                            if (index <= 0 && data.size == 2) {
                                val firstItem = data[0]
                                data[0] = data[1]
                                data[1] = firstItem
                            }

                            alreadyAdd = true
                        } else {
                            // On later results only the work-mode entry's value text is refreshed;
                            // the entry set and order stay as first built.
                            val workModeValDesc =
                                if (currentDevice.deviceRunningData?.workModeValDesc != null && currentDevice.deviceRunningData?.workModeValDesc != "")
                                    currentDevice.deviceRunningData?.workModeValDesc!!
                                else ""
                            for (mData in mAdapter.data) {
                                if (mData.typeCode == TYPE_WORK_MODE_SERVER)
                                    mData.value = workModeValDesc
                            }
                        }
                    }

                    //电池soc
                    currentDevice?.deviceRunningData?.soc?.let {
                        // Battery SOC goes into the SOC entry, defaulting the value to "0" and the
                        // unit to empty.
                        val value = currentDevice.deviceRunningData?.soc ?: "0"
                        val unit = currentDevice.deviceRunningData?.socUnit ?: ""
                        mCurrentVM.setControlData(
                            mAdapter,
                            TYPE_CODE_SOC_SERVER,
                            value,
                            unit
                        )
                    }
                    //电池信息逆变器特有动态设置
                    var currentModel: DeviceEnterSettingBean? = null
                    // The first SOC entry in the grid, if any, has its title switched by charge
                    // state below.
                    for (aMAdapter in mAdapter.data) {
                        if (aMAdapter.typeCode == TYPE_CODE_SOC_SERVER) {
                            currentModel = aMAdapter
                            break
                        }
                    }
                    if (currentModel != null) {
                        if (currentDevice?.deviceRunningData?.chargeDischarge != null) {
                            val chargeDischarge = currentDevice.deviceRunningData?.chargeDischarge
                            // Per the comments, 0 is charging, 1 discharging and 2 idle. Each sets
                            // the flow direction, the ring's centre animation and the SOC entry's
                            // title. Any other value changes nothing here.
                            if (chargeDischarge == 0) {
                                //充电
                                lavFlow?.visibility = View.VISIBLE
                                lavFlow?.rotationX = 0f
                                prPower?.setCenterRun(true, true)
                                currentModel.typeName =
                                    context.resources.getString(R.string.电池信息_电池概览_正在充电)
                            } else {
                                //放电
                                if (chargeDischarge == 1) {
                                    lavFlow?.visibility = View.VISIBLE
                                    lavFlow?.rotationX = 180f
                                    prPower?.setCenterRun(true, false)
                                    currentModel.typeName =
                                        context.resources.getString(R.string.电池信息_电池概览_正在放电)
                                } else {
                                    //空闲
                                    if (currentDevice.deviceRunningData?.chargeDischarge != null && chargeDischarge == 2) {
                                        lavFlow?.visibility = View.GONE
                                        lavFlow?.rotationX = 0f
                                        prPower?.setCenterRun(false, false)
                                        currentModel.typeName =
                                            context.resources.getString(R.string.逆变器详情_电池信息)
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged()
                        } else {
                            // With no chargeDischarge, the ring and flow are reset and the SOC
                            // entry gets the plain battery-info title.
                            prPower?.setCenterRun(false, false)
                            lavFlow?.visibility = View.GONE
                            currentModel.typeName =
                                context.resources.getString(R.string.逆变器详情_电池信息)
                            mAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Without an SOC entry, the charge animation is simply turned off.
                        prPower?.setCenterRun(false, false)
                        lavFlow?.visibility = View.GONE
                    }

                    lavFlow?.visibility = View.GONE
                    // One redraw covers every entry edited above, including the reorder, values
                    // and titles. Then the page scrolls back to the top.
                    mAdapter.notifyDataSetChanged()
                    svView?.scrollTo(0, 0)
                }

                "ACTION_GET_DEVICE_DETAIL_FALED" -> {
                    // On failure only the title falls back to the generic text. The rest of the
                    // screen keeps its previous content.
                    tbTitle?.setTitle(context.resources.getString(R.string.设备详情))
                    srlRefresh?.finishRefresh()
                }

                "ACTION_SAVE_ON_OFF_POINT_SUCCESS" -> {
                    //开关机成功

                }

                "ACTION_UPDATE_DEVICE_POWER_SUCCESS" -> {
                    //修改功率成功
                    val rated = action.msg as? String
                    // The new rated power is stored locally, and then the whole detail is
                    // reloaded.
                    mCurrentData?.ratedPower = rated
                    ToastUtils.showShort(getString(R.string.公共_修改成功))
                    mCurrentVM.getDeviceDetail(
                        this,
                        this,
                        mDeviceId.toString()
                    )
                }

                "ACTION_GET_DEVICE_DETAIL_FOR_CHECK_UPGRADE_SUCCESS" -> {
                    // A separate upgrade check only toggles the upgrade hint; it does not replace
                    // mCurrentData.
                    val data = action.msg as? DeviceDetailBean
                    if (data != null && data.deviceRunningData?.isDeviceUpgrade == true) {
                        tvNeedUpdate?.visibility = View.VISIBLE
                    } else {
                        tvNeedUpdate?.visibility = View.GONE
                    }
                }

                "ACTION_UPDATE_DEVICE_NAME_SUCCESS" -> {
                    //修改成功
                    ToastUtils.showShort(getString(R.string.公共_修改成功))
                    // After a rename, the title shows the name that came back in the action.
                    val name = action.msg as? String
                    tbTitle?.setTitle(name)
                }

                "showToast" -> {
                    // Any VM message sent as showToast is shown as-is.
                    ToastUtils.showShort(action.msg.toString())
                }
            }
        }
    }

    /**
     * Chooses the device image from deviceState. The parallel-machine check reads the bean's
     * deviceType, while the other checks read this activity's deviceType. States other than 0 to
     * 3, and a null result, use the same images as state 1. If nothing matches, the default image
     * set on the first line is returned. Example: a storage device in state 1 gets the storage
     * offline image.
     */
    private fun getDeviceIcon(data: DeviceDetailBean?): Int {
        var imageResource = R.drawable.icon_sbq_shebeizhczx
        when (data?.deviceState) {
            0, 2 -> {
                when {
                    data.deviceType == DEVICE_TYPE_PARALLEL_MACHINE -> {
                        //并机状态
                        imageResource = R.drawable.icon_sbq_bingjihezhc
                    }
                    deviceType == DEVICE_TYPE_STORAGE -> {
                        imageResource = R.drawable.icon_sbq_chunengerzhczx
                    }
                    deviceType == DEVICE_TYPE_CPV -> {
                        imageResource = R.drawable.icon_sbq_shebeizhczx
                    }
                    deviceType == DEVICE_TYPE_OTHER -> {
                        imageResource = R.drawable.icon_sbq_qitashebzhczx
                    }
                }

            }
            1 -> {
                when {
                    data.deviceType == DEVICE_TYPE_PARALLEL_MACHINE -> {
                        //并机状态
                        imageResource = R.drawable.icon_sbq_bingjihelx
                    }
                    deviceType == DEVICE_TYPE_STORAGE -> {
                        imageResource = R.drawable.icon_sbq_chunengerlixianzx
                    }
                    deviceType == DEVICE_TYPE_CPV -> {
                        imageResource = R.drawable.icon_sbq_shebeilixianzx
                    }
                    deviceType == DEVICE_TYPE_OTHER -> {
                        imageResource = R.drawable.icon_sbq_qitasheblixianzx
                    }
                }

            }
            // In the alarm state a parallel machine gets its own image before any type is checked.
            3 -> {
                if (data.deviceType == DEVICE_TYPE_PARALLEL_MACHINE) {
                    //并机状态
                    imageResource = R.drawable.icon_sbq_bingjiheyc
                } else {
                    when {
                        deviceType == DEVICE_TYPE_STORAGE -> {
                            imageResource = R.drawable.icon_sbq_chunengeryczx
                        }
                        deviceType == DEVICE_TYPE_CPV -> {
                            imageResource = R.drawable.icon_sbq_shebeiyczx
                        }
                        deviceType == DEVICE_TYPE_OTHER -> {
                            imageResource = R.drawable.icon_sbq_qitashebyczx
                        }
                    }
                }
            }
            else -> {
                when {
                    data?.deviceType == DEVICE_TYPE_PARALLEL_MACHINE -> {
                        //并机状态
                        imageResource = R.drawable.icon_sbq_bingjihelx
                    }
                    deviceType == DEVICE_TYPE_STORAGE -> {
                        imageResource = R.drawable.icon_sbq_chunengerlixianzx
                    }
                    deviceType == DEVICE_TYPE_CPV -> {
                        imageResource = R.drawable.icon_sbq_shebeilixianzx
                    }
                    deviceType == DEVICE_TYPE_OTHER -> {
                        imageResource = R.drawable.icon_sbq_qitasheblixianzx
                    }
                }
            }
        }
        return imageResource
    }


    /**
     * Builds a QR code from the sn, or from an empty string when there is none. The QR code is
     * generated on the IO dispatcher, and then the bitmap is set and the dialog shown on Main.
     */
    fun showQrCodeDialog() {
        val qrCodeDialog =
            BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                .setContentView(R.layout.dialog_qrcode)
                .setAnimStyle(AnimAction.ANIM_SCALE)
        val ivQrCode = qrCodeDialog.findViewById<AppCompatImageView>(R.id.iv_qrcode)

        CoroutineScope(Dispatchers.IO).launch {
            val qrCodeBitmap = QRCodeUtil.generateQRCode(mCurrentData?.sn ?: "", 400)
            withContext(Dispatchers.Main) {
                ivQrCode?.setImageBitmap(qrCodeBitmap)
                qrCodeDialog.show()
            }
        }
    }

    /**
     * Opens the device info dialog. The dialog needs a loaded result.
     */
    private fun showSettingDialog() {
        if (mCurrentData == null) {
            ToastUtils.showShort(getString(R.string.公共_数据不完整))
            return
        }

        // Edit flags captured by the click lambdas below. Each opening of the dialog starts in
        // view mode.
        var editEnable = false
        var editPower = false

        val menuDialog =
            BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                .setContentView(R.layout.dialog_device_setting)
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        // Views are looked up in the dialog's content, and every use below goes through a safe
        // call.
        val tvDeviceNameInput = menuDialog.findViewById<EditText>(R.id.tv_device_name)
        val ivEditSetting = menuDialog.findViewById<AppCompatImageView>(R.id.iv_edit_device_name)
        val tvSn = menuDialog.findViewById<AppCompatTextView>(R.id.tv_device_sn)
        val tvModel = menuDialog.findViewById<AppCompatTextView>(R.id.tv_device_model)
        val tvModelDesc = menuDialog.findViewById<AppCompatTextView>(R.id.tv_device_model_desc)
        val tvPower = menuDialog.findViewById<AppCompatTextView>(R.id.tv_device_power)
        //额定功率
        val ivPower = menuDialog.findViewById<AppCompatImageView>(R.id.iv_max_power)
        val edPowerInput = menuDialog.findViewById<EditText>(R.id.et_power)
        val tvDeviceLogger = menuDialog.findViewById<AppCompatTextView>(R.id.tv_logger)
        val tvTime = menuDialog.findViewById<AppCompatTextView>(R.id.tv_create_time)

        if (mCurrentData != null) {
            if (mCurrentData!!.createTime != null) {
                // The access time line is blank when createTime is null.
                tvTime?.text = getString(R.string.接入时间) + ": " + mCurrentData!!.createTime
            } else {
                tvTime?.text = ""
            }
            tvDeviceNameInput?.setText(mCurrentData!!.deviceName)
            tvSn?.text = mCurrentData?.sn ?: ""

            // The model row is hidden when the model is null or empty.
            if (mCurrentData?.deviceModel.isNullOrEmpty()) {
                tvModel?.visibility = View.GONE
            } else {
                tvModel?.visibility = View.VISIBLE
                tvModel?.text = mCurrentData?.deviceModel
            }

            tvModelDesc?.text = mCurrentData?.deviceTypeName ?: ""
            // This is only the label; the rated power value sits in edPowerInput.
            tvPower?.text =
                getString(R.string.逆变器详情_额定功率) + ": "

            if (mCurrentData?.ratedPower != null) {
                edPowerInput?.setText(mCurrentData?.ratedPower)
            }
            // A missing collector sn is shown as an empty value after the label.
            var collectorSn = if (mCurrentData?.collectorSn != null) mCurrentData?.collectorSn else ""
            tvDeviceLogger?.text =
                getString(R.string.采集器) + ": " + collectorSn
        }

        // The first tap enables the name field. The second tap rejects an empty name, sends the
        // update, and locks the field again without waiting for the result.
        ClickUtil.applySingleDebouncing(ivEditSetting, block = {
            if (!editEnable) {
                //进入编辑
                tvDeviceNameInput?.isEnabled = true
                editEnable = true
                tvDeviceNameInput?.forceLayout()
                tvDeviceNameInput?.setBackgroundResource(R.drawable.shape_line_stroke_corner_5)
                ivEditSetting?.setImageDrawable(context.resources.getDrawable(R.drawable.icon_bdq_dagou))
            } else {
                if (tvDeviceNameInput?.text.toString().isNotEmpty().not()) {
                    ToastUtils.showShort(getString(R.string.占位符_请输入设备名称))
                    return@applySingleDebouncing
                }
                mCurrentVM.updateDeviceName(
                    lifecycleOwner,
                    context,
                    mDeviceId!!.toLong(),
                    tvDeviceNameInput?.text.toString()
                )
                tvDeviceNameInput?.isEnabled = false
                editEnable = false
                tvDeviceNameInput?.forceLayout()
                tvDeviceNameInput?.setBackgroundResource(R.color.transparent)
                ivEditSetting?.setImageDrawable(context.resources.getDrawable(R.drawable.icon_bdq_shuru_s))
            }
        })

        // DeviceDetailPowerTextWatcher watches every edit of the rated power field.
        edPowerInput?.addTextChangedListener(DeviceDetailPowerTextWatcher())

        ClickUtil.applySingleDebouncing(ivPower, block = {
            if (!editPower) {
                //进入编辑
                edPowerInput?.isEnabled = true
                editPower = true
                edPowerInput?.forceLayout()
                edPowerInput?.setBackgroundResource(R.drawable.shape_line_stroke_corner_5)
                ivPower?.setImageDrawable(context.resources.getDrawable(R.drawable.icon_bdq_dagou))
            } else {
                // A value that starts or ends with a dot, such as ".5" or "5.", is rejected as a
                // format error. An empty value is rejected next. The power is then sent, and the
                // field locks again.
                val power = edPowerInput?.text.toString()
                if (power.startsWith(".") || power.endsWith(".")) {
                    ToastUtils.showShort(getString(R.string.公共_格式错误))
                    return@applySingleDebouncing
                }
                if (power.isNotEmpty().not()) {
                    ToastUtils.showShort(getString(R.string.请输入设备额定功率))
                    return@applySingleDebouncing
                }

                // On success the VM's update action stores the rated power and reloads the detail.
                mCurrentVM.updateDevicePower(
                    lifecycleOwner,
                    context,
                    mDeviceId!!.toLong(),
                    edPowerInput?.text.toString()
                )
                edPowerInput?.isEnabled = false
                editPower = false
                edPowerInput?.forceLayout()
                edPowerInput?.setBackgroundResource(R.color.transparent)
                ivPower?.setImageDrawable(context.resources.getDrawable(R.drawable.icon_bdq_shuru_s))
            }
        })


        // Confirm only dismisses the dialog. Any name or power edits were already sent by the edit
        // buttons.
        menuDialog.setOnClickListener(
            R.id.tv_ui_confirm,object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View) {
                    dialog?.dismiss()
                }
            })

        // Copies five "label:value" lines (SN, model, type, collector, access time), using "-" for
        // any missing value.
        menuDialog.setOnClickListener(R.id.tv_ui_copy, object : BaseDialog.OnClickListener<AppCompatTextView> {
            override fun onClick(dialog: BaseDialog?, view: AppCompatTextView) {
                val copyMsg =
                    getString(R.string.SN) + ":" + (mCurrentData?.sn
                        ?: "-") + "\n" +
                            getString(R.string.设备型号) + ":" + (mCurrentData?.deviceModel
                        ?: "-") + "\n" +
                            getString(R.string.设备类型) + ":" + (mCurrentData?.deviceTypeName
                        ?: "-") + "\n" +
                            getString(R.string.采集器) + ":" + (mCurrentData?.collectorSn
                        ?: "-") + "\n" +
                            getString(R.string.接入时间) + ":" + (mCurrentData?.createTime ?: "-")
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copied as plain text under the label "device_info".
                val clip = ClipData.newPlainText("device_info", copyMsg)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showShort(getString(R.string.复制成功))
            }
        })
        menuDialog.show()

    }

    override fun onResume() {
        super.onResume()
    }


    // collectStatue: 0 未关注，1 已关注
    private fun showCollectDialog(deviceId: Long, collectStatue: Int) {
        // collectStatue 1 opens the unfollow prompt and sends collect false; any other value
        // follows.
        var collect = true
        var title = getString(R.string.公共_温馨提示)
        var content = getString(R.string.确认关注设备)
        if (collectStatue == 1) {
            collect = false
            title = getString(R.string.公共_温馨提示)
            content = getString(R.string.取消关注设备)
        }

        MessageDialog.Builder(mContext)
            .setTitle(title)
            .setMessage(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The icon, toast and local followed flag are updated right after
                    // collectDevice is called, without waiting for its result. The next tap on the
                    // icon then opens the opposite dialog.
                    mDeviceVm?.collectDevice(lifecycleOwner, mContext, deviceId, collect)
                    if (collect) {
                        ToastUtils.showShort(getString(R.string.关注_关注成功))
                        tbTitle?.setRightIcon(R.drawable.icon_sbq_shoucang_s)
                        mCurrentData?.deviceRunningData?.followed = 1
                    } else {
                        ToastUtils.showShort(getString(R.string.关注_取消关注成功))
                        tbTitle?.setRightIcon(R.drawable.icon_sbq_shoucang)
                        mCurrentData?.deviceRunningData?.followed = 0
                    }
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }
}
