/*
 * Builds a list of up to 20 collector serial numbers for one station, entered by typing or by
 * scanning, and then submits the whole list at once. A typed serial is checked locally for
 * duplicates, then sent to BatchAddCollectorVm.deviceJudgeCollector, and it joins the list only
 * when the view model posts it back through bindResult. Saving sends the list through
 * addCollectDevice; the outcome returns through addResult and errorCollects. The station id read
 * in initData is needed for every request, and the observers are registered there, so nothing from
 * the view model is shown until initData has run. After a successful save, the screen moves to
 * Wi-Fi network configuration or to the result screen.
 */
package com.zallavia.main.ui.homeagent.collectmanager.addcollect

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.adapter.CollectAdapter
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.module.BatchAddCollectorVm
import com.zallavia.main.ui.homeagent.collectmanager.addcollectresult.AddCollectResultActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnectUtil
import com.zallavia.main.util.ClickUtil

class BatchAddCollectorActivity : AppVmActivity<BatchAddCollectorVm>() {
    var stationId: String? = null
    val ivScan: ImageView? by lazy {
        findViewById(
            R.id.ivScan
        )
    }
    val etDevice: EditText? by lazy {
        findViewById(
            R.id.etDevice
        )
    }
    val ivClose: ImageView? by lazy {
        findViewById(
            R.id.ivClose
        )
    }
    val ivAdd: ImageView? by lazy {
        findViewById(
            R.id.ivAdd
        )
    }
    val tvSave: RoundTextView? by lazy {
        findViewById(
            R.id.tvSave
        )
    }
    val rvCollect: RecyclerView? by lazy {
        findViewById(
            R.id.rvCollect
        )
    }

    /**
     * Only the ivDelete child view is clickable; tapping it asks for confirmation with the serial
     * shown before the row is removed.
     */
    val adapter: CollectAdapter by lazy {
        CollectAdapter().apply {
            addChildClickViewIds(R.id.ivDelete)
            setOnItemChildClickListener { adapter, _, position ->
                val sn = adapter.data[position] as String
                MessageDialog.Builder(this@BatchAddCollectorActivity.context)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setCanceledOnTouchOutside(false)
                    .setMessage("${getString(R.string.添加设备_确定删除)}:${sn}?")
                    .setConfirm(application.getString(R.string.弹窗_确定))
                    .setCancel(application.getString(R.string.弹窗_取消))
                    .setListener(object : MessageDialog.OnListener{
                        override fun onConfirm(dialog: BaseDialog?) {
                            // Called before removeAt, while position still points at the tapped
                            // item.
                            moveErrorResult(position)
                            removeAt(position)
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            dialog?.dismiss()
                        }

                    }).show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_batch_add_collectors
    }

    override fun initView() {
        etDevice?.addTextChangedListener(textWatcher)
        rvCollect?.adapter = adapter
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(ivScan) {
            // The 20-item limit is checked here and again in the ivAdd handler, because scanning
            // only fills the input field and adding happens later.
            if(adapter.itemCount >= 20) {
                toast(R.string.添加设备_最多添加20个采集器)
            }else {
                gotoScan()
            }
        }

        ClickUtil.applySingleDebouncing(ivClose) {
            etDevice?.setText("")
        }

        ClickUtil.applySingleDebouncing(ivAdd) {
            if(adapter.itemCount >= 20) {
                toast(R.string.添加设备_最多添加20个采集器)
            } else {
                val sn = etDevice?.text?.toString()
                // A null etDevice also counts as empty here, so the user sees the prompt toast
                // rather than getting a null serial sent on.
                if(TextUtils.isEmpty(etDevice?.text)) {
                    toast(R.string.添加设备_请输入采集器序列号)
                } else if(!isCanAddCollect(sn)) {
                    toast(R.string.添加设备_已添加该采集器)
                } else{
                    // Nothing is added yet; the serial reaches the list only if the view model
                    // posts it to bindResult.
                    mCurrentVM.deviceJudgeCollector(lifecycleOwner, mContext, sn, stationId)
                }
            }
        }

        ClickUtil.applySingleDebouncing(tvSave) {
            if(adapter.itemCount == 0) {
                toast(R.string.添加设备_未添加采集器)
            } else {
                // The outcome does not return here; it comes back through the addResult and
                // errorCollects observers.
                val sns = mCurrentVM.getCollectCode(adapter.data)
                mCurrentVM.addCollectDevice(lifecycleOwner, mContext, sns, stationId)
            }
        }
    }

    /**
     * Returns false only for an exact string match with an existing row; a null serial passes. For
     * example, with rows "A1" and "B2", the serial "B2" gives false and "b2" gives true.
     */
    private fun isCanAddCollect(sn: String?): Boolean {
        sn ?: return true
        repeat(adapter.itemCount) {
            if(sn == adapter.getItem(it)) {
                return false
            }
        }
        return true
    }

    /**
     * Shows the clear icon only while the input has text, so ivClose is hidden again after it
     * empties the field.
     */
    private val textWatcher = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            ivClose?.visibility = if(TextUtils.isEmpty(etDevice?.text)) {
                View.GONE
            }else {
                View.VISIBLE
            }
        }
    }

    /**
     * Both permissions must be granted; if only some are granted, the scanner is not opened.
     */
    private fun gotoScan() {
        XXPermissions.with(this)
            .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (!all) return
                    startActivityForResult(
                        Intent(mContext, ScannerActivity::class.java),
                        object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                // Put the scanned serial number into the input field
                                val sn = data?.getStringExtra("result")
                                // The scanned value only fills the input field; the user still
                                // taps ivAdd to validate and add it.
                                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(sn)) {
                                    etDevice?.setText(sn)
                                }
                            }
                        }
                    )
                }
            })
    }

    override fun initData() {
        // The station id may arrive as a String or a Long extra. A Long extra such as 123 makes
        // getStringExtra return null, so the Long branch turns it into "123".
        if(intent.hasExtra("stationId")) {
            stationId = intent.getStringExtra("stationId")
            if(TextUtils.isEmpty(stationId)) {
                stationId = intent.getLongExtra("stationId", 0).toString()
            }
        }

        // Without a station id the screen closes before any observer is registered or any request
        // is made.
        if(TextUtils.isEmpty(stationId)) {
            finish()
            return
        }
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver<DeviceAction>{
            // Actions are matched by string; any other action value is ignored.
            when(it.action) {
                "startWaiting" -> {
                    val waitingText = it.msg as? String
                    showDialog(waitingText)
                }
                "showToast" -> {
                    val toastText = it.msg as? String
                    toast(toastText)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        })

        mCurrentVM.bindResult.observe(this, DataObserver{
            // A confirmed serial goes to index 0 and the list scrolls to the top, so the newest
            // entry stays visible; the input is cleared for the next serial.
            if(!TextUtils.isEmpty(it)) {
                etDevice?.setText("")
                rvCollect?.smoothScrollToPosition(0)
                adapter.addData(0, it)
            }
        })

        mCurrentVM.addResult.observe(this, DataObserver{
            // Only a true result is handled. RESULT_OK is set before navigating away so that the
            // calling screen learns devices were added.
            if(it) {
                setResult(Activity.RESULT_OK)
                toast(R.string.公共_创建成功)
                if(mCurrentVM.hasWifiDevice(adapter.data)) {
                    showNetwordConfigDialog()
                } else{
                    enterCollectResult()
                }
            }
        })

        mCurrentVM.errorCollects.observe(this, DataObserver{
            // An empty list means every collector was accepted, so no dialog is shown.
            if(it.isNotEmpty()) {
                showErrorCollectDialog(it)
            }
        })

        mCurrentVM.noBindCollect.observe(this, DataObserver{
            if(!TextUtils.isEmpty(it)) {
                showNoBindCollectDialog(device = it)
            }
        })
        // Asks for an unbound collector only after all observers are in place; any answer arrives
        // through noBindCollect.
        mCurrentVM.getNoBindCollector(this, mContext)
    }

    private fun showNoBindCollectDialog(device: String) {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage("${getString(R.string.添加设备_您有一台空闲的采集器)} $device ,${getString(R.string.添加设备_是否添加到电站)}?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                // Inserts the offered device directly at the top of the list, without the
                // deviceJudgeCollector round trip or the duplicate check.
                override fun onConfirm(dialog: BaseDialog?) {
                    etDevice?.setText("")
                    rvCollect?.smoothScrollToPosition(0)
                    adapter.addData(0, device)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    /**
     * Shown only when the saved list contains a Wi-Fi collector. Either button leaves this screen,
     * through network configuration or through the result screen.
     */
    private fun showNetwordConfigDialog() {
        MessageDialog.Builder(this)
            .setTitle("${getString(R.string.公共_创建成功)}!")
            .setMessage("${getString(R.string.添加设备_是否对WiFi采集器进行网络配置)}?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    jumpNetworkConfiguration()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    enterCollectResult()
                }
            })
            .show()
    }

    /**
     * Passes the station id on and finishes, so going back does not return to an already submitted
     * list.
     */
    private fun enterCollectResult() {
        val intent = Intent(this, AddCollectResultActivity::class.java)
        intent.putExtra("stationId", stationId)
        startActivity(intent)
        finish()
    }

    /**
     * Sends only the serials that WifiConnectUtil.isWifiDevice accepts, under the "device" extra,
     * and finishes this screen. For example, a list of three with one Wi-Fi serial passes a
     * one-element list.
     */
    private fun jumpNetworkConfiguration() {
        val data = ArrayList<String>()
        repeat(adapter.data.size){
            val sn = adapter.getItem(it)
            if(WifiConnectUtil.isWifiDevice(sn)) {
                data.add(sn)
            }
        }

        val intent = Intent(this, NetworkConfigurationSelectDevcieActivity::class.java)
        intent.putStringArrayListExtra("device", data)
        startActivity(intent)
        finish()
    }

    val REQUEST_ELECTRICITY_PRICE_CONFIG = 20
    /**
     * On confirm the failed serials are handed to the adapter's errorResult; cancel leaves the
     * list as it is.
     */
    private fun showErrorCollectDialog(errorResults: List<String>) {
        MessageDialog.Builder(this)
            .setMessage(getString(R.string.添加设备_部分采集器无法添加))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    adapter.errorResult = errorResults
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    /**
     * Back never closes the screen directly, because super is not called; only confirming the exit
     * dialog finishes it.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * The toolbar's left button follows the same confirmation path as the back key.
     */
    override fun onLeftClick(view: View) {
        showExitDialog()
    }

    private fun showExitDialog() {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.添加设备_是否取消添加设备))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    override fun onDestroy() {
        // Detaches the watcher registered in initView before the view is torn down.
        etDevice?.removeTextChangedListener(textWatcher)
        super.onDestroy()
    }
}
