/*
 * Shows the self-check report for one device. initView reads the device id, serial, type name,
 * model and device type from the launching intent, fills the header with those values and
 * placeholders, and wires the list adapter and title bar. initData then asks SelfCheckVm for the
 * report and observes its action LiveData: a success action overwrites every header line and
 * replaces the list rows, and a showToast action surfaces as a toast. The right title-bar button,
 * after confirmation, relaunches SelfCheckActivity with the same intent values and closes this
 * screen.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.bar.OnTitleBarListener
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_CPV
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_OTHER
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_STORAGE

class SelfCheckReportActivity :
    AppVmActivity<SelfCheckVm>() {
    /**
     * Stays 0 if the intent carries no "deviceId"; the id is passed as-is to both the report
     * request and the restart.
     */
    var mDeviceId = 0L
    val tvSn by lazy { findViewById<AppCompatTextView>(R.id.tv_report_sn) }
    val ivIcon by lazy { findViewById<AppCompatImageView>(R.id.iv_report_icon) }
    val tvStation by lazy { findViewById<AppCompatTextView>(R.id.tv_report_station) }
    val tvType by lazy { findViewById<AppCompatTextView>(R.id.tv_report_type) }
    val tvModel by lazy { findViewById<AppCompatTextView>(R.id.tv_report_model) }
    val tvTime by lazy { findViewById<AppCompatTextView>(R.id.tv_report_time) }
    val rvList by lazy { findViewById<RecyclerView>(R.id.rv_report) }
    val mAdapter by lazy { SelfCheckReportAdapter() }
    val tbSelfCheck by lazy { findViewById<MyTitleBar>(R.id.tb_self_check) }

    /**
     * These intent values are kept after initView so the restart in initListener can hand the same
     * serial, type name and model to SelfCheckActivity; missing extras become empty strings.
     */
    var mSn = ""
    var mDeviceType = ""
    var mDeviceModel = ""
    /**
     * Device type constant read from the intent, defaulting to DEVICE_TYPE_CPV; it selects the
     * header icon and is passed back when restarting.
     */
    var deviceType = DEVICE_TYPE_CPV

    override fun getLayoutId(): Int {
        return R.layout.activity_self_check_report
    }

    override fun initView() {
        mDeviceId = intent.getLongExtra("deviceId",0)
        mSn = intent.getStringExtra("sn") ?: ""
        mDeviceType = intent.getStringExtra("type") ?: ""
        mDeviceModel = intent.getStringExtra("model") ?: ""
        deviceType = intent.getIntExtra("deviceType", DEVICE_TYPE_CPV)
        tvSn?.text = "${getString(R.string.设备自检_逆变器)} : $mSn"
        // The station name only comes with the report, so a dash stands in until the success
        // action rewrites this line.
        tvStation?.text = "${getString(R.string.设备自检_电站)} : -"
        tvType?.text = "${getString(R.string.设备类型)} : $mDeviceType"
        // Shown without a label at first; the success handler rewrites it with the model label
        // prefix.
        tvModel?.text = mDeviceModel
        tvTime?.text = "${getString(R.string.设备自检_报告时间)} : "
        ivIcon?.setImageResource(getDeviceIcon())
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(this)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        tbSelfCheck?.setOnTitleBarListener(object : OnTitleBarListener{
            override fun onLeftClick(view: View?) {
                finish()
            }

            override fun onTitleClick(view: View?) {
            }

            override fun onRightClick(view: View?) {
                MessageDialog.Builder(mContext)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.设备自检_确认重新开始自检))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // Restart the self check for the same device
                            SelfCheckActivity.start(this@SelfCheckReportActivity, deviceType, mDeviceType, mSn, mDeviceModel, mDeviceId, true)
                            // Closes the report so that returning from the new self-check does not
                            // land on this outdated report.
                            finish()
                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }
                    })
                    .show()
            }

        })
    }

    override fun initData() {
        // The request is sent before the observer is attached, and its result arrives through the
        // view model's action LiveData rather than as a return value.
        mCurrentVM?.getSelfCheckReport(this,this,mDeviceId)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this) {
            when(it.action) {
                "showToast" -> {
                    ToastUtils.showShort(it.msg.toString())
                }
                "get_self_check_report_success" -> {
                    // The cast relies on SelfCheckVm pairing this action name with a ReportBean
                    // payload; null fields fall back to empty strings, so each label still shows
                    // with a blank value.
                    val result = it.msg as ReportBean
                    val sn = result.sn ?: ""
                    val stationName = result.stationName ?: ""
                    val type = result.deviceTypeName ?: ""
                    val deviceModel = result.deviceModel ?: ""
                    val time = result.time ?: ""
                    tvSn?.text = "${getString(R.string.设备自检_逆变器)} : $sn"
                    tvStation?.text = "${getString(R.string.设备自检_电站)} : $stationName"
                    tvType?.text = "${getString(R.string.设备类型)} : $type"
                    tvModel?.text = "${getString(R.string.设备型号)} : $deviceModel"
                    tvTime?.text = "${getString(R.string.设备自检_报告时间)} : $time"
                    // Replaces all rows with the report's groups, each rendered by
                    // SelfCheckReportAdapter.
                    mAdapter.setNewInstance(result.data)
                }
                else -> {}
            }
        }
    }

    /**
     * Starts from the app-dependent default icon, then overrides it for the three known device
     * types. For example, DEVICE_TYPE_STORAGE yields the storage icon whichever app build runs,
     * and only a value matching none of the constants keeps the default.
     */
    private fun getDeviceIcon():Int{
        var deviceIcon = R.drawable.icon_sbq_shebeizhc
        if (AppConfig.isZhongXingApp()){
            deviceIcon = R.drawable.icon_sbq_shebeizhczx
        }
        when (deviceType) {
            DEVICE_TYPE_STORAGE-> {
                deviceIcon = R.drawable.icon_bdq_shebei_chn_zijian
            }
            DEVICE_TYPE_CPV-> {
                deviceIcon = R.drawable.icon_bdq_shebei_zijian
            }
            DEVICE_TYPE_OTHER-> {
                deviceIcon = R.drawable.icon_bdq_shebei_ty_zijian
            }
        }
        return deviceIcon
    }
}
