/*
 * Unbound background service that owns the Wi-Fi and Bluetooth device links. onCreate hands both
 * utilities one shared device listener, gives Bluetooth the upgrade listener, subscribes to
 * EventBus and promotes the service to the foreground; onDestroy releases the same pieces.
 * Incoming ServiceEventBean commands are routed by type on the main thread, while upgrade
 * callbacks go back out as LocalEventBean posts.
 */
package com.zallavia.local.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.StringUtils
import com.clj.fastble.BleManager
import com.hjq.demo.R
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgrade.util.upgrade.listener.UpgradeListener
import com.zallavia.local.util.MediaUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.bluetooth.BluetoothUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.listener.DeviceListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class LocalService : Service() {

    val TAG = "LocalService"

    //设备监听
    val deviceListener: DeviceListener = LocalServiceDeviceListener()

    //升级监听
    val upgrateListener: UpgradeListener = object : UpgradeListener {
        // Each upgrade callback becomes an UpgradeBean of the matching UpgradeType sent through
        // sendUpdateInfo; only the success text comes from string resources, the others forward
        // the caller's text.
        override fun upgradeSuccess() {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_SUCCESS, this@LocalService.getString(R.string.设备升级成功)))
        }

        override fun upgradeFail(reason: String) {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_FAIL, reason))
        }

        // The boolean travels as text, "1" for true and "0" for false, like the string payloads of
        // the other callbacks.
        override fun sendBroadcastFrame(result: Boolean) {
            if (result){
                sendUpdateInfo(UpgradeBean(UpgradeType.BROADCAST_FRAME, "1"))
            }else{
                sendUpdateInfo(UpgradeBean(UpgradeType.BROADCAST_FRAME, "0"))
            }
        }

        override fun fileProgress(progress: String) {
            sendUpdateInfo(UpgradeBean(UpgradeType.FILE_PROGRESS, progress))
        }

        override fun collectProgress(progress: String) {
            sendUpdateInfo(UpgradeBean(UpgradeType.COLLECT_PROGRESS, progress))
        }

        override fun upgradeInfo(info: String) {
            sendUpdateInfo(UpgradeBean(UpgradeType.UPGRADE_INFO, info))
        }
    }

    /**
     * Wraps the bean twice: an inner LocalEventBean typed "update_info" carries it as data, and an
     * outer one keyed by ModelUtil's current model holds it in the key-event array that
     * dealLocalInfo handlers iterate.
     */
    private fun sendUpdateInfo(bean: UpgradeBean) {
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), arrayOf(LocalEventBean("update_info", null, bean)), null))
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Both transports report to the same deviceListener, so device changes from either reach
        // one handler.
        WifiUtil.intiWifi(this,deviceListener)
        BluetoothUtil.initBluetooth(this, deviceListener, upgrateListener)
        EventBus.getDefault().register(this)
        //保活
        silentForegroundNotification()
        MediaUtil.init()

    }

    /**
     * Delivered on the main thread whatever thread posted; "bluetooth_model" events go to
     * BluetoothUtil and every other type, unknown ones included, falls through to WifiUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ServiceEventBean) {
        Timber.tag(TAG).d("收到key：" + event)
        if(event.type == "bluetooth_model"){
            BluetoothUtil.dealEventData(event)
        }else{
            WifiUtil.dealEventData(event)
        }
    }

    /**
     * Builds a default-priority notification and calls startForeground with id 1. From Android O a
     * channel must exist first, so one is created whose id and name are both the app name, and the
     * builder uses that id. From UPSIDE_DOWN_CAKE the connected-device service type is passed. Any
     * exception is only logged, and the service keeps running without foreground status.
     */
    private fun silentForegroundNotification() {
        try {
            val channelName = StringUtils.getString(R.string.app_name)

            val contentText = StringUtils.getString(R.string.获取中)

            //这是Android8.0 也就是Android O以上需要注意的一页呢
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(
                    channelName,
                    channelName, importance
                )
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }
            val notification =
                NotificationCompat.Builder(this, channelName)
                    .setContentTitle(channelName)
                    .setContentText(contentText)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
            } else {
                startForeground(1, notification)
            }
        } catch (e: Exception) {
            Timber.tag("Test").e(e,"silentForegroundNotification：")
        }
    }

    override fun onDestroy() {
        WifiUtil.clearInfo(this)
        BluetoothUtil.onDestroy()
        EventBus.getDefault().unregister(this)
        BleManager.getInstance().destroy() // 关闭蓝牙功能，断开全部连接，清除任务。
        MediaUtil.onDestroy()
        super.onDestroy()
        // STOP_FOREGROUND_REMOVE needs API 24; below that this call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }
}
