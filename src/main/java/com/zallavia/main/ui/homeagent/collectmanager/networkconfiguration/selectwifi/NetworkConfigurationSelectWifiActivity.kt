/*
 * Lets the user pick a Wi-Fi network from a scanned list, enter its password and connect the phone
 * to it, then passes the device list, network name and password on to the next configuration
 * screen. Each onStart runs the checks in a fixed chain: GPS enabled, then Wi-Fi enabled, then
 * permissions granted, and only then is the view model's receiver registered and a scan started.
 * When a step fails it shows a dialog, and cancelling that dialog finishes the activity. Scan
 * results travel from the view model's action events through filterWifiResult into wifiResult,
 * which the adapter diffs into the list. The adapter's selectName links the tapped row to the
 * start button, and the WifiConnect instance reports its progress back through a listener.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.WifiPasswordInputDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.demo.widget.anim.RotaionAnimator
import com.hjq.permissions.XXPermissions
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.CollectNetworkConfigurationActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.adapter.WifiAdapter
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.module.SelectWifiVM
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnect
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiConnectListener
import com.zallavia.main.util.ClickUtil

class NetworkConfigurationSelectWifiActivity:AppVmActivity<SelectWifiVM>() {
    /**
     * Replaced on every connection attempt. startConnectNetwork unregisters the previous
     * instance's receiver first, and onDestroy unregisters the last one.
     */
    private var wifiConnect : WifiConnect? = null

    val llContent by lazy { findViewById<LinearLayout>(R.id.ll_content) }
    val rvDevice by lazy { findViewById<RecyclerView>(R.id.rv_device) }
    val ivRefresh by lazy{findViewById<ImageView>(R.id.iv_refresh)}
    val tvStartConfig by lazy{findViewById<TextView>(R.id.tv_start_config)}
    val tbTitle by lazy {findViewById<MyTitleBar>(R.id.title_bar)}

    /**
     * Assigned in initData. checkWifi, the scan handler and getWifiName all read it, so initData
     * must run before any of them.
     */
    private lateinit var wifiManager:WifiManager

    /**
     * Device list received under the "device" extra and forwarded unchanged to the next screen.
     */
    private var selectDevices:ArrayList<String>? = null
    private var selectWifiDevice:ScanResult ? = null

    /**
     * Lets registerWifiInfo spin the refresh icon only on the first successful pass. Later passes
     * from the refresh button already start their own spin before calling checkWifi.
     */
    private var firstLoad = false

    /**
     * Request codes passed when the system settings screens are launched. Returning from settings
     * triggers onStart, which reruns the whole check chain.
     */
    val GPS_REQUEST_CODE = 0x10
    val WIFI_REQUEST_CODE = 0x11
    val DETAIL_REQUEST_CODE = 0x12

    /**
     * The builders are kept so a later successful check can dismiss a dialog that is still on
     * screen.
     */
    private var openGpsDialog : MessageDialog.Builder ? = null
    private var openWifiDialog : MessageDialog.Builder ? = null
    private var openPermissionDialog : MessageDialog.Builder ? = null
    private var wifiPassowrdDialog : WifiPasswordInputDialog.Builder ? = null

    val adapter: WifiAdapter by lazy {
        WifiAdapter().apply {
            // Rows are matched by BSSID. A rescan that only changes a network's level or SSID
            // rebinds that row instead of removing and reinserting it.
            setDiffCallback(object : DiffUtil.ItemCallback<ScanResult>() {
                override fun areItemsTheSame(oldItem: ScanResult, newItem: ScanResult): Boolean {
                    return oldItem.BSSID == newItem.BSSID
                }

                override fun areContentsTheSame(oldItem: ScanResult, newItem: ScanResult): Boolean {
                    return oldItem.SSID == newItem.SSID && oldItem.level == newItem.level
                }
            })
            // The selection is stored as the SSID, or as the BSSID when the SSID is null. The
            // whole list is then redrawn so every row rebinds against the new selectName.
            setOnItemClickListener { _, _, position ->
                // 记录选中的wifi名称
                val item = getItem(position)
                selectName = item.SSID ?: item.BSSID
                notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_configuration_select_wifi
    }

    override fun initView() {
        // The "(2 / 2)" suffix marks this screen as the second step of network configuration.
        tbTitle?.setTitle(getString(R.string.配置网络_配置网络) + "(2 / 2)")
        rvDevice?.adapter = adapter
        initListener()
    }

    private fun initListener(){
        // Spins the refresh icon, then reruns checkWifi. That ends in a new scan only if Wi-Fi is
        // on and all permissions are granted.
        ClickUtil.applySingleDebouncing(ivRefresh){
            // 开启动画
            if (ivRefresh != null) {
                YoYo.with(RotaionAnimator(ivRefresh.resources.getDimension(R.dimen.dp_50)))
                    .duration(2000)
                    .repeat(5)
                    .playOn(ivRefresh)
            }

            checkWifi()
        }

        ClickUtil.applySingleDebouncing(tvStartConfig){
            if(TextUtils.isEmpty(adapter.selectName)){
                toast(R.string.配置网络_未选择设备)
                return@applySingleDebouncing
            }

            // Several access points can share one SSID, and the last match is used. For example,
            // if two rows both read "Home", the later one in the adapter's data is the one
            // connected.
            val selectWifi = adapter.data.lastOrNull { it ->
                val name = it.SSID ?: it.BSSID
                adapter.selectName == name
            }

            if(selectWifi == null){
                toast(R.string.配置网络_未选择设备)
                return@applySingleDebouncing
            }

            showWifiPasswordDialog(selectWifi)
        }
    }

    override fun initData() {
        // A missing or empty list ends the screen before wifiManager is set and before any
        // observer is attached.
        selectDevices = intent.getStringArrayListExtra("device")
        if(selectDevices.isNullOrEmpty()){
            finish()
            return
        }

        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

        mCurrentVM.initData()
        // Wi-Fi being switched on or off reruns the check chain. A scan-update event pulls fresh
        // results from WifiManager and hands them to the view model to filter, and wifiResult then
        // drives the list.
        mCurrentVM.action.observe(this){
            when(it.action){
                "ACTION_WIFI_OPEN","ACTION_WIFI_CLOSE" -> {
                    checkWifi()
                }

                "ACTION_UPDATE_WIFI_INFO" -> {
                    mCurrentVM.filterWifiResult(wifiManager.scanResults)
                }
            }
        }

        mCurrentVM.wifiResult.observe(this){
            adapter.setDiffNewData(it?.toMutableList())
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen returns to the foreground, including after a settings screen,
        // so every check is re-evaluated against the current state.
        initWifi()
    }

    // 初始化wifi 在onstart的时候调用
    // 判断是否打开了gps
    // 是否打开wifi
    private fun initWifi(){
        checkGps()
    }

    /**
     * 检查GPS是否开启
     */
    private fun checkGps(){
        // The location check comes first because the GPS dialog tells the user that listing Wi-Fi
        // networks needs location turned on.
        if (LocationUtils.isGpsEnabled(this)) {
            //弹框隐藏
            openGpsDialog?.dismiss()
            //检测wifi权限开闭
            checkWifi()
        } else {
            //弹框显示
            showOpenGpsDialog()
        }
    }

    /**
     * 检查wifi是否开启
     */
    private fun checkWifi(){
        // When Wi-Fi is already on, any stale prompt is dismissed and the chain moves on to
        // permissions. Otherwise the chain stops at the Wi-Fi dialog until the next onStart or
        // Wi-Fi event.
        if (wifiManager.isWifiEnabled) {
            openWifiDialog?.dismiss()
            requestWifiPermission()
        } else {
            showOpenWifiDialog()
        }
    }

    /**
     * 申请WiFi相关权限
     */
    private fun requestWifiPermission(){
        XXPermissions.with(this)
            .permission(arrayOf(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
            .request(object: PermissionCallback(){
                // Scanning starts only when all is true. A partial result never registers the
                // receiver, so the list stays empty.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if(all){
                        openPermissionDialog?.dismiss()
                        registerWifiInfo()
                    }else{
                        // Checks each permission in the list it receives. A permission that is not
                        // granted and has no rationale to show ends the handler with only a log
                        // entry and no dialog. If no such permission is found, the settings prompt
                        // opens.
                        for (permission in permissions) {
                            //是否是总是拒绝还是永久拒绝
                            val sign = ActivityCompat.shouldShowRequestPermissionRationale(mContext as Activity, permission)
                            if(!sign && ContextCompat.checkSelfPermission((mContext as Activity), permission) != PackageManager.PERMISSION_GRANTED){
                                // 在此用户选择了永久禁止申请权限弹框
                                Log.d("anality", "永久禁止: ")
                                return
                            }
                        }
                        // 正常拒绝
                        showOpenPermissionDialog()
                    }
                }
            })
    }

    /**
     * 注册wifi列表信息
     */
    private fun registerWifiInfo(){
        // The receiver is registered before startScan so the scan-finished broadcast reaching the
        // view model can be turned into an ACTION_UPDATE_WIFI_INFO event.
        mCurrentVM.registerReceiver(mContext)
        wifiManager.startScan()
        if(llContent != null){
            // The content fades in only while it is still GONE. Later calls find it VISIBLE and
            // skip the animation.
            if(llContent.visibility == View.GONE){
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(llContent)
                llContent.visibility = View.VISIBLE
            }
        }

        if(!firstLoad){
            firstLoad = true
            // 开启动画
            if (ivRefresh != null) {
                YoYo.with(RotaionAnimator(ivRefresh.resources.getDimension(R.dimen.dp_50)))
                    .duration(2000)
                    .repeat(5)
                    .playOn(ivRefresh)
            }
        }
    }

    private fun showWifiPasswordDialog(selectWifi:ScanResult?){
        // The name falls back from SSID to BSSID, and to an empty string only when no network was
        // passed.
        val wifiName = selectWifi?.SSID ?: selectWifi?.BSSID ?: ""
        selectWifiDevice = selectWifi
        wifiPassowrdDialog = WifiPasswordInputDialog.Builder(mContext)
            .setTitle(getString(R.string.配置网络_Wifi密码))
            .setName(wifiName)
            .setHint(getString(R.string.网络配置_请输入密码))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object :WifiPasswordInputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog, content: String) {
                    // A password shorter than eight characters is rejected before any connection
                    // starts. For example, "1234567" has seven characters and only produces a
                    // toast.
                    if(content.length <8){
                        toast(R.string.配置网络_wifi密码不小于8)
                        return
                    }
                    startConnectNetwork(wifiName,content,selectWifi!!)
                }

                override fun onCancel(dialog: BaseDialog) {
                    dialog.dismiss()
                }
            })
        wifiPassowrdDialog?.show()
    }

    // 连接网络
    private fun startConnectNetwork(wifiName:String,password:String,selectWifi:ScanResult){
        wifiConnect?.unregisterReceiver(mContext)
        wifiConnect = WifiConnect().apply {
            setWifiConnectListener(object :WifiConnectListener{
                override fun connecting() {
                    showDialog(getString(R.string.配置网络_连接中),true)
                }

                override fun connectSuccess() {
                    hideDialog()
                    toast(R.string.连接成功)
                    // 需要判断当前连接是否到当前想要连接的wifi（取消连接和连接期间）的时候
                    val currentWifi = getWifiName()
                    if(wifiName != currentWifi){
                        // 连接的wifi和想要连接的wifi名显示不一致
                        Log.d("Test", "当前连接wifi不一致: $wifiName;$currentWifi")
                    }else{
                        wifiPassowrdDialog?.dismiss()
                        wifiConnect?.unregisterReceiver(mContext)
                        // Only this branch leaves the screen. It unregisters the connection
                        // receiver first so no further callbacks arrive.
                        jumpCollectNetwordConfiguration(wifiName,password)
                    }
                }

                override fun connectFailed(errorTip: String?) {
                    hideDialog()
                    val error = errorTip ?: getString(R.string.配置网络_连接失败)
                    toast(error)
                }

                // A cancelled connection is reported to the user the same way as a failure, using
                // the generic failure message.
                override fun cancelConnect() {
                    hideDialog()
                    toast(getString(R.string.配置网络_连接失败))
                }
            })
        }
        wifiConnect?.startConnectNetwork(wifiManager,mContext,wifiName,password)
    }

    private fun jumpCollectNetwordConfiguration(wifiName:String,password:String){
        val intent = Intent(this, CollectNetworkConfigurationActivity::class.java)
        intent.putStringArrayListExtra("device",selectDevices)
        intent.putExtra("wifiName",wifiName)
        intent.putExtra("wifiPassword",password)
        startActivity(intent)
    }

    /**
     * 获取当前的wifi
     */
    private fun getWifiName():String{
        // WifiInfo.ssid is usually wrapped in double quotes, so every quote is removed to make it
        // comparable with ScanResult.SSID. For example, "\"Home\"" becomes "Home". A null info or
        // an empty ssid returns an empty string.
        val info = wifiManager.connectionInfo
        val wifiName = if(info == null || TextUtils.isEmpty(info.ssid)) ""
                             else info.ssid.replace("\"","")
        Log.d("anality", "当前wifi: $wifiName")
        return wifiName
    }


    /**
     * 显示wifi权限跳转弹窗
     */
    private fun showOpenPermissionDialog(){
        openPermissionDialog = MessageDialog.Builder(mContext)
            .setMessage(getString(R.string.配置网络_获取wifi信号列表需要这些权限))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    // Opens this app's details page in system settings. Coming back triggers
                    // onStart, which repeats the permission request.
                    AppUtils.launchAppDetailsSettings(mContext as Activity,DETAIL_REQUEST_CODE)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    finish()
                }
            })
        openPermissionDialog?.show()
    }

    /**
     * 显示gps跳转弹窗
     */
    private fun showOpenGpsDialog(){
        openGpsDialog = MessageDialog.Builder(mContext)
            .setMessage(getString(R.string.配置网络_获取wifi信号列表需要打开定位权限))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.openSettingGps(GPS_REQUEST_CODE)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    // Cancelling any of the three prompts closes the screen, since no list can be
                    // shown without that step.
                    finish()
                }
            })
        openGpsDialog?.show()
    }

    /**
     * 显示wifi跳转弹窗
     */
    private fun showOpenWifiDialog(){
        openWifiDialog = MessageDialog.Builder(mContext)
            .setMessage(getString(R.string.配置网络_是否打开wifi))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.openSettingWifi(WIFI_REQUEST_CODE)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    finish()
                }
            })
        openWifiDialog?.show()
    }

    override fun onDestroy() {
        // Closes the password dialog and unregisters both the scan receiver and the connection
        // receiver before the activity goes away.
        wifiPassowrdDialog?.dismiss()
        mCurrentVM.unregisterReceiver(mContext)
        wifiConnect?.unregisterReceiver(mContext)
        super.onDestroy()
    }
}
