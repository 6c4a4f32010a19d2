/*
 * Serves as the base for device-side screens. On create it asks RouteMrg to start the local
 * service and registers with EventBus; on resume it registers itself as the loop-data listener; on
 * destroy it closes its dialog and unregisters. Device events arrive on the main thread in
 * onLocalEvent, which handles the offline countdown and heartbeat failure before passing the whole
 * event to dealLocalInfo. Subclasses can turn off either handling through isIgnoreNetworkChange
 * and isIgnoreKC541Heartbeat.
 */
package com.zallavia.local.base

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.base.util.loopdata.LoopDataListener
import com.hjq.base.util.loopdata.TemporaryLoopDataUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.keyevent.LocalListener
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.dialog.NetwordChangeDialog
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.SoftReference

/**
 * 本地（设备）界面的基类：启动 LocalService，接收设备事件交给 dealLocalInfo；
 * 采集器离线倒计时弹窗、离线后退出会话，KC541 心跳失败时退出登录。
 */
abstract class LocalVmActivity<VM : BaseVM> : AppVmActivity<VM>(), LocalListener, LoopDataListener {

    /**
     * One builder is reused across countdown ticks; it is null while no offline dialog is up.
     */
    private var networkDialog: NetwordChangeDialog.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RouteMrg.toLocalService()
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The activity registers again on each resume, so the visible screen gets the
        // notifications. It is held only by a SoftReference.
        TemporaryLoopDataUtil.setLoopDataListener(SoftReference(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: LocalEventBean) {
        // A null keyEvent skips this loop, and keys other than these two are ignored here.
        event.keyEvent?.forEach {
            when (it.type) {
                "device_offline" -> if (!isIgnoreNetworkChange()) dealDeviceOffline(it.data as? DeviceOfflineBean)
                "kc541_heartbeat_fail" -> if (!isIgnoreKC541Heartbeat()) {
                    // Heartbeat failure ends the session without force, so the login state is
                    // kept.
                    exitLogin()
                    backToSelectMode()
                }
            }
        }
        // Runs for every event, including those already handled above.
        dealLocalInfo(event)
    }

    /** 倒计时中显示剩余秒数；倒计时结束（type 2）退出会话回到模式选择 */
    private fun dealDeviceOffline(bean: DeviceOfflineBean?) {
        // Any other type, or a null bean, does nothing.
        when (bean?.type) {
            1 -> {
                // The first tick builds a non-cancelable dialog and keeps it; later ticks reuse
                // it.
                val dialog = networkDialog ?: NetwordChangeDialog.Builder(this).also {
                    it.setTitle(getString(R.string.网络异常))
                    it.setCancelable(false)
                    networkDialog = it
                }
                dialog.setWifiName(bean.wifiName)
                // For example, second 15 shows "15s"; show is called only when the dialog is not
                // already showing.
                dialog.setSecond("${bean.second}s")
                if (!dialog.isShowing) dialog.show()
            }
            2 -> {
                dismissNetworkChangeDialog()
                exitLogin()
                backToSelectMode()
            }
        }
    }

    /** 关闭模式选择页之上的全部页面（基类不直接引用模式选择页：它本身继承此基类） */
    private fun backToSelectMode() {
        // If no such activity is alive, nothing is finished; false keeps the select-mode page
        // itself open.
        ActivityUtils.getActivityList().firstOrNull { it.javaClass.name == SELECT_MODE_ACTIVITY }
            ?.let { ActivityUtils.finishToActivity(it, false) }
    }

    fun dismissNetworkChangeDialog() {
        networkDialog?.dismiss()
        // Cleared so that the next countdown builds a fresh dialog.
        networkDialog = null
    }

    override fun dealLocalInfo(event: LocalEventBean) {}

    override fun isIgnoreNetworkChange(): Boolean = false

    override fun isIgnoreKC541Heartbeat(): Boolean = false

    override fun loopDataNotify() {}

    /** 结束设备会话（服务停止采集并断开）；force 同时清除登录状态 */
    fun exitLogin(force: Boolean = false) {
        // force also clears the login through LoginUtil before the service command is posted.
        if (force) LoginUtil.loginExit()
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("login_exit")))
    }

    /** 清除当前设备与采集队列 */
    fun exitNetwork() {
        WifiUtil.clearNetWordInfo()
    }

    fun showTipDialog(message: String?, confirm: String? = getString(R.string.弹窗_确定)) =
        MessageDialog.Builder(this).setMessage(message).setConfirm(confirm).setCancel(null).show()

    fun showTipDialog(message: String?, confirm: String?, cancel: String?, listener: MessageDialog.OnListener?) =
        MessageDialog.Builder(this).setMessage(message).setConfirm(confirm).setCancel(cancel).setListener(listener).show()

    override fun onDestroy() {
        dismissNetworkChangeDialog()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Must match the select-mode class's full name; after a rename, backToSelectMode does
         * nothing.
         */
        private const val SELECT_MODE_ACTIVITY = "com.zallavia.local.ui.selectmode.SelectModelActivity"
    }
}
