/*
 * Screen of engineering options for a collector, where rows are shown by encryption mode and user
 * role. Each row's click is debounced and opens a confirmation dialog or routes to another screen.
 * Confirming a dialog calls a view-model request. View-model LiveData then drives the web-status
 * switch, toasts, the waiting dialog, and the exit after a reboot. initData registers the
 * observers before issuing the first web-status request. Device-offline key events can also close
 * the waiting dialog.
 */
package com.zallavia.local.ui.engineeringoption

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.engineeringoption.module.EngineeringOptionVm
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.main.util.ClickUtil.applySingleDebouncing

/**
 * @Description : 工程选项
 */
@Route(path = RouteMrg.LOCAL_ENGINEERING_OPTION)
class EngineeringOptionActivity : LocalVmActivity<EngineeringOptionVm>() {
    val vWebStatus by lazy { findViewById<View>(R.id.vWebStatus) }
    val swbWebStatus by lazy { findViewById<SwitchButton>(R.id.swbWebStatus) }
    val llWebStatus by lazy { findViewById<LinearLayout>(R.id.llWebStatus) }

    val vCollectorRestart by lazy { findViewById<View>(R.id.vCollectorRestart) }
    val llCollectorRestart by lazy { findViewById<LinearLayout>(R.id.llCollectorRestart) }

    val vFactoryDataReset by lazy { findViewById<View>(R.id.vFactoryDataReset) }
    val llFactoryDataReset by lazy { findViewById<LinearLayout>(R.id.llFactoryDataReset) }

    val vExportingSystemLog by lazy { findViewById<View>(R.id.vExportingSystemLog) }
    val llExportingSystemLog by lazy { findViewById<LinearLayout>(R.id.llExportingSystemLog) }

    val llRealTimeDebug by lazy { findViewById<LinearLayout>(R.id.llRealTimeDebug) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_engineering_option
    }

    override fun initView() {
        // Outside encryption mode nothing here changes visibility, so every row keeps its layout
        // default.
        if (ModelUtil.encryptionMode) {
            // Only manufacturers get the web-status, system-log export and real-time debug rows;
            // restart and factory reset below are shown for any role.
            if (RoleUtil.isManufacturer()) {
                vWebStatus?.visibility = View.VISIBLE
                llWebStatus?.visibility = View.VISIBLE

                vExportingSystemLog?.visibility = View.VISIBLE
                llExportingSystemLog?.visibility = View.VISIBLE

                llRealTimeDebug?.visibility = View.VISIBLE
            }
            vCollectorRestart?.visibility = View.VISIBLE
            llCollectorRestart?.visibility = View.VISIBLE

            vFactoryDataReset?.visibility = View.VISIBLE
            llFactoryDataReset?.visibility = View.VISIBLE

            // Runs after the role branch. For a non-manufacturer, the export row keeps its layout
            // visibility, so if that is GONE the divider above factory reset is hidden as well.
            if (llExportingSystemLog?.visibility == View.GONE) {
                vFactoryDataReset?.visibility = View.GONE
            }

        }
        // Listeners are attached whether or not the rows are visible, so hidden rows simply never
        // receive clicks.
        initListener()
    }

    private fun initListener() {
        llWebStatus.applySingleDebouncing {
            // 电管家管理模式 弹窗
            showCollectorStatusDialog()
        }

        llCollectorRestart.applySingleDebouncing {
            // 采集器重启 弹窗
            showCollectorRestartDialog()
        }

        llFactoryDataReset.applySingleDebouncing {
            // 恢复出厂设置 弹窗
            showCollectorResetDialog()
        }

        llExportingSystemLog.applySingleDebouncing {
            RouteMrg.toExportingSystemLog()
        }

        llRealTimeDebug.applySingleDebouncing {
            RouteMrg.toRealTimeDebug()
        }
    }

    override fun initData() {
        // Observers are registered before the first request so the web-status reply updates the
        // switch and any action messages are handled.
        initObserver()

        mCurrentVM.requestGetWebStatus()
    }

    private fun initObserver() {
        // Action names are matched as plain strings; unknown actions and non-String messages are
        // ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showToast" -> (it.message as? String)?.let { msg -> ToastUtils.showShort(msg) }
                "showWaitingDialog" -> showDialog(it.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }
        // 电管家状态
        mCurrentVM.webStatus.observe(this) {
            // The switch is only set from the view-model value, not by the user's tap, so it
            // reflects the last state reported by the device.
            swbWebStatus?.isChecked = it
        }

        // 重启指令发送成功
        mCurrentVM.rebootResult.observe(this) {
            // After a reboot command succeeds, the session is ended and every activity above
            // SelectModelActivity is finished while that screen is kept.
            exitLogin(true)
            ActivityUtils.finishToActivity(
                SelectModelActivity::class.java,
                false
            )
        }
    }


    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        event.keyEvent?.forEach {
            // Only device_offline events whose data is a DeviceOfflineBean with type 1 close the
            // waiting dialog; other types leave it open.
            if (it.type == "device_offline") {
                if (it.data is DeviceOfflineBean
                    && it.data.type == 1
                ) {
                    hideDialog()
                }
            }
        }

    }

    /**
     * 采集器重启
     */
    private fun showCollectorRestartDialog() {
        // Restart and factory reset show identical title and message text and differ only in the
        // view-model request made on confirm.
        MessageDialog.Builder(this)
            // 点击空白不取消
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.设置成功系统重启提示) + "?")
            .setConfirm(application.getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.requestCollectorRestart()
                }
            })
            .show()
    }

    /**
     * 恢复出厂设置
     */
    private fun showCollectorResetDialog() {
        MessageDialog.Builder(this)
            // 点击空白不取消
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.设置成功系统重启提示) + "?")
            .setConfirm(application.getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.requestCollectorReset()

                }
            })
            .show()
    }

    /**
     * 电管家管理模式
     */
    private fun showCollectorStatusDialog() {
        MessageDialog.Builder(this)
            // 点击空白不取消
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.保存成功服务重启提示) + "?")
            .setConfirm(application.getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Sends the opposite of the switch's current state, for example checked true
                    // sends false; a null switch counts as unchecked, so true is sent.
                    mCurrentVM.requestSetWebStatus(!(swbWebStatus?.isChecked ?: false))
                }
            })
            .show()
    }
}
