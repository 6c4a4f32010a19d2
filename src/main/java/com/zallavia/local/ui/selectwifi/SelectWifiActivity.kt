/*
 * Lets the user join a Wi-Fi network from three sources: the scanned network list, saved history
 * entries, or a scanned code. After joining, it moves on to a login screen for the device reached
 * over that network. Every onStart runs a chain of checks: location services on, Wi-Fi on,
 * location permission granted, then the full Wi-Fi permission set; cancelling any check's dialog
 * finishes the activity. Connection, password, history and device logic all live in SelectWifiVm,
 * which the activity calls directly and whose LiveData streams drive the lists, dialogs and
 * navigation. After a successful join it calls requestCollectInfo, and the collectDevice and
 * securityCheckResult streams then pick the route to open before the activity finishes.
 */
package com.zallavia.local.ui.selectwifi

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.WifiPasswordInputOnlyPasswordDialog
import com.hjq.demo.widget.anim.RotaionAnimator
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.selectwifi.adapter.HistoryWifiAdapter
import com.zallavia.local.ui.selectwifi.adapter.WifiAdapter
import com.zallavia.local.ui.selectwifi.bean.HistoryWifiConnectBean
import com.zallavia.local.ui.selectwifi.dialog.ConnectWifiInfoDialog
import com.zallavia.local.ui.selectwifi.module.SelectWifiVm
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityState
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.ClickUtil
import timber.log.Timber

/**
 * Registered under the RouteMrg.LOCAL_SELECTWIFI path, so other screens open it through ARouter by
 * that path.
 */
@Route(path = RouteMrg.LOCAL_SELECTWIFI)
class SelectWifiActivity : LocalVmActivity<SelectWifiVm>() {
    /**
     * Adapter for the scanned-network list; the wifiResult observer replaces its data each time
     * the view model publishes a new result.
     */
    var wifiAdapter: WifiAdapter? = null
    var historyAdapter: HistoryWifiAdapter? = null

    private var wifiManager: WifiManager? = null
    /**
     * Set by showWifiConnectingDialog. The wifiConnectFail observer checks whether it is showing
     * to choose between updating its title and opening the password dialog, and the collectDevice
     * observer dismisses it when no device comes back.
     */
    private var connectWifiInfoDialog: ConnectWifiInfoDialog.Builder? = null
    /**
     * Kept so a successful connection can dismiss it, and so showWifiPasswordDialog can refuse to
     * stack a second copy while one is showing.
     */
    private var wifiPasswordInputDialog: WifiPasswordInputOnlyPasswordDialog.Builder? = null
    var currentRefreshAnim: YoYo.YoYoString? = null
    /**
     * The three check dialogs are kept in fields so that a later onStart, once the condition
     * holds, can dismiss the one still on screen.
     */
    private var openGpsDialog: MessageDialog.Builder? = null
    private var openWifiDialog: MessageDialog.Builder? = null
    private var openPermissionDialog: MessageDialog.Builder? = null


    /**
     * Views are looked up on first access and cached; each may be null if the layout lacks the id,
     * so every use goes through a safe call.
     */
    private val llCurrentConnectHead: LinearLayout? by lazy { findViewById(R.id.ll_current_connect_head) }
    private val llScan: LinearLayout? by lazy {
        findViewById(R.id.ll_scan)
    }
    private val llCurrentWifiName: LinearLayout? by lazy { findViewById(R.id.ll_current_wifi_name) }
    private val tvCurrentWifiName: TextView? by lazy { findViewById(R.id.tv_current_wifi_name) }
    private val tvCurrentWifiNameEnter: TextView? by lazy { findViewById(R.id.tv_current_wifi_name_enter) }

    private val llHistoryHead: LinearLayout? by lazy { findViewById(R.id.ll_history_head) }
    private val rvHistoryConnect: RecyclerView? by lazy { findViewById(R.id.rv_history_connect) }
    private val rvDeviceConnect: RecyclerView? by lazy { findViewById(R.id.rv_device_connect) }
    private val ivDeleteHistory: ImageView? by lazy { findViewById(R.id.iv_delete_history) }
    private val ivDeviceRefresh: ImageView? by lazy {
        findViewById(R.id.iv_device_refresh)
    }

    private val tvTip: TextView? by lazy {
        findViewById(R.id.tv_tip)
    }
    /**
     * Request codes handed to the GPS settings, Wi-Fi settings and app-details settings launchers
     * respectively.
     */
    val GPS_REQUEST_CODE = 16
    val WIFI_REQUEST_CODE = 17
    val DETAIL_REQUEST_CODE = 18
    override fun getLayoutId(): Int {
        return R.layout.activity_select_wifi
    }

    override fun initView() {
        // Each click handler goes through ClickUtil.applySingleDebouncing, so rapid repeat taps on
        // the same view are collapsed.
        ClickUtil.applySingleDebouncing(llScan) { view ->
            toScan()
        }
        ClickUtil.applySingleDebouncing(ivDeleteHistory) { view ->
            showAllDeleteHistoryDialog()
        }
        // Only asks the system to rescan and plays the spin animation; the list itself is refilled
        // by the wifiResult observer.
        ClickUtil.applySingleDebouncing(ivDeviceRefresh) { view ->
            wifiManager?.startScan()
            playRefreshAnim()
        }
        // Same step the success observer runs after a join: show the wait dialog, then ask the
        // view model for device info, whose answer arrives on collectDevice.
        ClickUtil.applySingleDebouncing(llCurrentWifiName) { view ->
            showDialog()
            mCurrentVM.requestCollectInfo()
        }
        wifiAdapter = WifiAdapter(this)
        wifiAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                val item = wifiAdapter!!.getItem(position)
                // A hidden network can have an empty SSID, so the BSSID is used as the name in
                // that case; the stored password is looked up by that same name.
                val name = if (!TextUtils.isEmpty(item.SSID)) {
                    item.SSID
                } else {
                    item.BSSID
                }
                val wifiPassword = mCurrentVM.getWifiPassword(name)
                mCurrentVM.connectWifi(mContext, name!!, wifiPassword)
            }
        })
        rvDeviceConnect?.adapter = wifiAdapter
        historyAdapter = HistoryWifiAdapter(mContext)
        historyAdapter?.setOnChildClickListener(R.id.iv_delete, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(recyclerView: RecyclerView, childView: View, position: Int) {
                val item = historyAdapter!!.getItem(position)
                showDeleteHistoryDialog(item)
            }
        })
        historyAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                //历史连接直接连接
                val historyWifiConnectBean = historyAdapter!!.getItem(position)
                val wifiName = historyWifiConnectBean.wifiName
                val wifiPassword = historyWifiConnectBean.wifiPassword
                // History entries connect directly only when both name and password are present;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(wifiName) && !TextUtils.isEmpty(wifiPassword)) {
                    mCurrentVM.connectWifi(mContext, wifiName!!, wifiPassword!!)
                }
            }
        })
        rvHistoryConnect?.adapter = historyAdapter
        initConnectErrorTip()
    }

    /**
     * Builds the hint line: string1 is followed by string2 wrapped in double quotes, and only the
     * quoted part is clickable. For example, if string1 is 10 characters and string2 with its
     * quotes is 8, both spans cover indexes 10 to 18.
     */
    private fun initConnectErrorTip() {
        val style = SpannableStringBuilder()

        //设置文字
        val string1 = context.resources.getString(R.string.若连接Wifi失败请尝试使用)
        val string2 = "\"" + context.resources.getString(R.string.系统Wifi连接) + "\""
        style.append(string1 + string2)
        //设置部分文字点击事件
        var clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), WIFI_REQUEST_CODE)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                ds.isUnderlineText = false
            }
        }
        style.setSpan(clickable, string1.length, string1.length + string2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(
            UnderlineSpan(),
            string1.length,
            string1.length + string2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //配置给TextView
        tvTip?.text = style
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        tvTip?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Rotates the refresh icon for 1000 ms per run with repeat(5); the returned animation handle
     * is not kept.
     */
    private fun playRefreshAnim() {
        YoYo.with(
            RotaionAnimator(
                resources.getDimension(R.dimen.dp_45)
            )
        ).duration(1000).repeat(5)
            .playOn(ivDeviceRefresh)
    }

    override fun initData() {
        // Until this runs, wifiManager is null, and checkWifi then treats Wi-Fi as off because of
        // the == true test.
        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

        mCurrentVM.action.observe(this, Observer {
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as String)
                }
                "startWaiting" -> {
                    // The wait dialog is shown only when ActivityManager reports this activity as
                    // the resumed one, so a request made while another screen is on top shows
                    // nothing.
                    if (mContext != ActivityManager.getInstance().resumedActivity) {
                        return@Observer
                    }
                    showDialog(it.msg)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        })
        mCurrentVM.wifiResult.observe(this, Observer {
            // A null result becomes null adapter data rather than an empty list.
            wifiAdapter?.setData(it?.toMutableList())
        })
        // On success, history is refreshed at once so the new entry appears, the password dialog
        // is closed, and 400 ms later the wait dialog opens while device info is requested.
        mCurrentVM.wifiConnectSuccess.observe(this, Observer {
            refreshHistoryData()
            wifiPasswordInputDialog?.dismiss()
            ThreadUtils.runOnUiThreadDelayed({
                showDialog()
                mCurrentVM.requestCollectInfo()
            }, 400L)
        })
        mCurrentVM.collectDevice.observe(this, Observer {
            // A null device means no device info came back; the connecting dialog is closed after
            // 200 ms and nothing else happens.
            if (it == null) {
                ThreadUtils.runOnUiThreadDelayed({
                    connectWifiInfoDialog?.dismiss()
                }, 200L)
                return@Observer
            }
            // Devices matching DeviceUtil.isKC541Device go to their own login route and this
            // screen closes; other devices stay here until securityCheckResult arrives.
            if (DeviceUtil.isKC541Device(it)) {
                //跳转模组页面
                RouteMrg.toLocalLoginKC541()
                finish()
            }

        })

        // ENABLED opens the security login only when securityDeviceItem is set, otherwise the
        // normal login; the three listed other states always open the normal login. In each listed
        // case the activity then finishes.
        mCurrentVM.securityCheckResult.observe(this, Observer { result ->
            when (result.state) {
                SecurityState.ENABLED -> {
                    Timber.tag("SecurityVersion").d("信息安全功能已开启(V${result.versionMajor}.${result.versionMinor})，跳转信息安全登录页")
                    val deviceItem = mCurrentVM.securityDeviceItem
                    if (deviceItem != null) {
                        RouteMrg.toLocalSecurityLogin(deviceItem)
                    } else {
                        Timber.tag("SecurityVersion").w("设备信息为空，跳转普通登录页")
                        RouteMrg.toLocalLogin()
                    }
                }
                SecurityState.NOT_SUPPORTED,
                SecurityState.SWITCH_OFF,
                SecurityState.APP_VERSION_LOWER -> {
                    Timber.tag("SecurityVersion").d("信息安全未启用(state=${result.state})，跳转普通登录页")
                    RouteMrg.toLocalLogin()
                }
            }
            finish()
        })

        mCurrentVM.wifiConnectFail.observe(this, Observer {
            it?.apply {
                //连接失败弹框
                if (connectWifiInfoDialog != null && connectWifiInfoDialog!!.isShowing) {
                    connectWifiInfoDialog?.setTitle(it.tip)
                    //暂停动画
                    connectWifiInfoDialog?.pauseAnimation()
                } else {
                    //弹框输入密码框
                    showWifiPasswordDialog(it)
                }
            }

        })

        mCurrentVM.currentWifiName.observe(this, Observer {
            try {
                if (!TextUtils.isEmpty(it)) {
                    // Skips the update when the same name is already shown and the header is not
                    // GONE, so repeated identical values do not redo the view work.
                    if (tvCurrentWifiName?.text == it && llCurrentConnectHead?.visibility != View.GONE) {
                        return@Observer
                    }
                    llCurrentConnectHead?.visibility = View.VISIBLE
                    tvCurrentWifiName?.text = it
                    // The current-network row is tappable, with the clickable colour, only when
                    // WifiDeviceUtil.checkWIfiName accepts the name; any other name shows the
                    // header but leaves the row disabled.
                    if (WifiDeviceUtil.checkWIfiName(it)) {
                        llCurrentWifiName?.isEnabled = true
                        tvCurrentWifiNameEnter?.setTextColor(ContextCompat.getColor(mContext, R.color.text_clickable))

                    } else {
                        llCurrentWifiName?.isEnabled = false
                        tvCurrentWifiNameEnter?.setTextColor(ContextCompat.getColor(mContext, R.color.text_assist))
                    }

                } else {
                    // An empty or null name hides the header and disables the row. Any exception
                    // thrown in this observer is caught and dropped, leaving the views as they
                    // were.
                    llCurrentConnectHead?.visibility = View.GONE
                    llCurrentWifiName?.isEnabled = false
                    tvCurrentWifiNameEnter?.setTextColor(ContextCompat.getColor(mContext, R.color.text_assist))
                }
            } catch (exception: Exception) {
            }
        })

        // All observers are attached before the view model's initData runs, so every stream has a
        // listener from its first value.
        mCurrentVM.initData()
    }

    private fun showWifiPasswordDialog(wifiConnectBean: HistoryWifiConnectBean) {
        // Returns early if the dialog is already showing, so repeated failures keep the first
        // dialog rather than stacking new ones.
        if (wifiPasswordInputDialog?.isShowing == true) {
            return
        }
        // No cancel button and auto-dismiss off, so the dialog closes only through confirm, which
        // dismisses it itself before opening the Wi-Fi settings.
        wifiPasswordInputDialog = WifiPasswordInputOnlyPasswordDialog.Builder(mContext)
            .setName(wifiConnectBean.wifiName)
            .setContent(wifiConnectBean.wifiPassword)
            .setExtra(getString(R.string.设备连接失败请根据以下连接信息使用手机的WIFI功能进行连接))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(null)
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : WifiPasswordInputOnlyPasswordDialog.OnListener {
                // The entered content is ignored; confirm only closes the dialog and sends the
                // user to the system Wi-Fi settings.
                override fun onConfirm(dialog: BaseDialog, content: String) {
                    wifiPasswordInputDialog?.dismiss()
                    LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), WIFI_REQUEST_CODE)
                }
            })
        wifiPasswordInputDialog?.show()
    }

    /**
     * Confirm clears every history record through the view model, shows the success toast, then
     * calls refreshHistoryData, which hides the now-empty section.
     */
    private fun showAllDeleteHistoryDialog() {
        MessageDialog.Builder(mContext).setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.是否清空历史连接记录) + "?")
            .setConfirm(R.string.弹窗_确定)
            .setCancel(R.string.弹窗_取消)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.deleteHistoryRecordAll()
                    toast(R.string.创建电站_删除成功)
                    refreshHistoryData()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .show()
    }

    private fun showDeleteHistoryDialog(historyWifiConnectBean: HistoryWifiConnectBean) {
        MessageDialog.Builder(mContext).setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.是否删除) + historyWifiConnectBean.wifiName + getString(R.string.连接记录) + "?")
            .setConfirm(R.string.弹窗_确定)
            .setCancel(R.string.弹窗_取消)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.deleteHistoryRecord(historyWifiConnectBean)
                    toast(R.string.创建电站_删除成功)
                    refreshHistoryData()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .show()
    }


    /**
     * Runs on every return to the screen, including coming back from the settings pages, so the
     * history list and the whole check chain are re-evaluated each time.
     */
    override fun onStart() {
        super.onStart()
        refreshHistoryData()
        initWifi()
    }

    private fun initWifi() {
        checkGps()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Checks run in a fixed order, and each step runs the next only after its own condition holds.
     * When GPS is on, any GPS dialog left from an earlier onStart is dismissed before moving on.
     */
    private fun checkGps() {
        if (LocationUtils.isGpsEnabled(this)) {
            openGpsDialog?.dismiss()
            checkWifi()
        } else {
            showOpenGpsDialog()
        }
    }

    private fun checkWifi() {
        // Reached only with GPS on; when Wi-Fi is on, any earlier Wi-Fi dialog is dismissed and
        // the permission step follows.
        if (wifiManager?.isWifiEnabled == true) {
            openWifiDialog?.dismiss()
            dealWifiPermission()
        } else {
            showOpenWifiDialog()
        }
    }


    /**
     * If both location permissions are already granted, the full request runs directly; otherwise
     * an explanation dialog comes first, and only its confirm leads to the request.
     */
    private fun dealWifiPermission() {
        val permissions = ArrayList<String>()
        permissions.add(Permission.ACCESS_FINE_LOCATION)
        permissions.add(Permission.ACCESS_COARSE_LOCATION)
        if (XXPermissions.isGranted(mContext, permissions)) {
            requestWifiPermission()
        } else {
            showLocationPermissionTipDialog()
        }
    }


    private fun showLocationPermissionTipDialog() {
        MessageDialog.Builder(this).setTitle(getString(R.string.定位附近设备权限使用说明)).setMessage(getString(R.string.用于连接蓝牙连接wifi创建电站等场景)).setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消)).setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                requestWifiPermission()
            }
        }).show()
    }

    /**
     * Requests the network-state, Wi-Fi-state, change-network and both location permissions
     * together; only onGranted is overridden here.
     */
    private fun requestWifiPermission() {
        XXPermissions.with(this).permission(
            arrayOf(
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
            )
        ).request(object : PermissionCallback() {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Only when every requested permission is granted is the receiver registered and
                // any earlier permission dialog dismissed.
                if (all) {
                    openPermissionDialog?.dismiss()
                    registerWifiInfo()
                } else {
                    // On a partial grant, permissions that are still denied and for which no
                    // rationale should be shown are logged, then the settings dialog is shown.
                    for (item in permissions) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, item)) {
                            if (ContextCompat.checkSelfPermission(mContext, item) != PackageManager.PERMISSION_GRANTED) {
                                Timber.tag("Test").d("永久禁止: ")
                            }
                        }
                    }
                    showOpenPermissionDialog()
                }
            }
        })
    }


    /**
     * Final step of the onStart chain; registering the view model's receiver happens only here,
     * and onDestroy unregisters it.
     */
    private fun registerWifiInfo() {
        mCurrentVM.registerReceiver()
        playRefreshAnim()
    }

    private fun refreshHistoryData() {
        // The history header and list are shown or hidden together, and the adapter data is set
        // only when the view model reports history.
        if (mCurrentVM.hasHistoryConnect()) {
            llHistoryHead?.visibility = View.VISIBLE
            rvHistoryConnect?.visibility = View.VISIBLE
            historyAdapter?.setData(mCurrentVM.getHistoryConnect()?.toMutableList())
        } else {
            llHistoryHead?.visibility = View.GONE
            rvHistoryConnect?.visibility = View.GONE
        }
    }

    private fun showOpenPermissionDialog() {
        // Confirm opens this app's details settings with DETAIL_REQUEST_CODE; cancel finishes the
        // activity. The next onStart re-checks the permissions.
        openPermissionDialog = MessageDialog.Builder(mContext).setMessage(getString(R.string.配置网络_获取wifi信号列表需要这些权限)).setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消)).setCancelable(false).setCanceledOnTouchOutside(false).setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                AppUtils.launchAppDetailsSettings(mContext, DETAIL_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openPermissionDialog?.show()
    }


    private fun showOpenGpsDialog() {
        // Not cancelable by back or outside touch, so the user must either open the location
        // settings or leave the screen.
        openGpsDialog = MessageDialog.Builder(mContext).setMessage(getString(R.string.配置网络_获取wifi信号列表需要打开定位权限)).setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消)).setCancelable(false).setCanceledOnTouchOutside(false).setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                LocationUtils.openGpsSettings(mContext, GPS_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openGpsDialog?.show()
    }

    private fun showOpenWifiDialog() {
        // Same pattern for Wi-Fi: confirm opens the Wi-Fi settings with WIFI_REQUEST_CODE, and
        // cancel finishes the activity.
        openWifiDialog = MessageDialog.Builder(mContext).setMessage(getString(R.string.配置网络_是否打开wifi)).setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消)).setCancelable(false).setCanceledOnTouchOutside(false).setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                LocationUtils.openWifiSettings(mContext, WIFI_REQUEST_CODE)
            }

            override fun onCancel(dialog: BaseDialog?) {
                finish()
            }
        })
        openWifiDialog?.show()
    }

    private fun toScan() {
        // Scanning needs both the storage and camera permissions; if either is missing, an
        // explanation dialog is shown first.
        if (XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
            applyScanPermission()
        } else {
            showCameraPermissionTipDialog()
        }

    }

    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext).setTitle(getString(R.string.存储权限使用说明)).setMessage(getString(R.string.用于选择头像选择文件等场景)).setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消)).setListener(object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                applyScanPermission()
            }
        }).show()
    }

    private fun applyScanPermission() {
        // The scanner opens only when both permissions are granted, and the scanned string it
        // returns is passed to dealCreateWifiInfo.
        XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA).request(object : PermissionCallback() {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                if (all) {
                    startActivityForResult(Intent(mContext, ScannerActivity::class.java), OnScanResultCallback { code ->
                        dealCreateWifiInfo(code)
                    })
                }
            }
        })
    }

    /**
     * Turns a scanned code into a connection attempt. A non-empty error tip from the view model is
     * shown as a toast and stops here; a null or empty name list also stops silently.
     */
    internal fun dealCreateWifiInfo(code: String) {
        val wifiNameErrorTip = mCurrentVM.getWifiNameErrorTip(code)
        if (!TextUtils.isEmpty(wifiNameErrorTip)) {
            toast(wifiNameErrorTip)
            return
        }
        val wifiNames = mCurrentVM.getWifiName(code)
        if (wifiNames == null || wifiNames.isEmpty()) {
            return
        }
        // With a single name, it connects without checking whether that network is currently in
        // range.
        if (wifiNames.size == 1) {
            val wifiName = wifiNames[0]
            val wifiPassword = mCurrentVM.getWifiPassword(wifiName)
            showWifiConnectingDialog(wifiName, wifiPassword)
            mCurrentVM.connectWifi(mContext, wifiName, wifiPassword)
            return
        } else {
            // With several names, it connects to the first one checkExistWifiName accepts. For
            // example, with names A and B where only B is found, it connects to B; the password is
            // looked up for every name tried.
            for (wifiName in wifiNames) {
                val wifiPassword = mCurrentVM.getWifiPassword(wifiName)
                if (mCurrentVM.checkExistWifiName(wifiName)) {
                    showWifiConnectingDialog(wifiName, wifiPassword)
                    mCurrentVM.connectWifi(mContext, wifiName, wifiPassword)
                    return
                }
            }
            // Reached only when none of the names is found, so no connection attempt is made.
            toast(R.string.采集器Wifi信号不存在)
            return
        }
    }

    /**
     * The connecting dialog shows the name and password being used and has only a confirm button.
     * The wifiConnectFail and collectDevice observers later update or close it through the stored
     * builder.
     */
    private fun showWifiConnectingDialog(wifiName: String, wifiPassword: String) {
        connectWifiInfoDialog =
            ConnectWifiInfoDialog.Builder(mContext).setWifiName(wifiName).setWifiPassword(wifiPassword)
                .setCancelable(false)
                .setCancel(null)
                .setConfirm(R.string.我知道了)
                .setTitle(R.string.配置网络_连接中)
        connectWifiInfoDialog?.show()
    }


    /**
     * The animation is stopped and the view model's receiver unregistered before the base class
     * tears down.
     */
    override fun onDestroy() {
        currentRefreshAnim?.stop()
        mCurrentVM.unregisterReceiver(mContext)
        super.onDestroy()
    }

    /**
     * Returns true to the base class's network-change hook for this screen.
     */
    override fun isIgnoreNetworkChange(): Boolean {
        return true
    }
}
