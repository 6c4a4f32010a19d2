/*
 * Sends device requests one at a time over a single Bluetooth link. addRequestData turns a URL and
 * JSON body into a frame plus reply handler, and add queues it. next writes the head of the queue
 * when nothing is in flight and starts a 3-second timer. finish runs on a reply, a write failure
 * or the timer, delivers the result and posts the next send. startListening attaches a device, and
 * clear fails everything pending with null. dealEventData routes key events and passes unknown
 * ones to WifiUtil.
 */
package com.zallavia.local.util.bluetooth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.listener.UpgradeListener
import com.zallavia.local.ui.upgradebluetooth.util.BluetoothUpgradeUtil
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.Crc16Utils
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.bluetooth.BluetoothCommunicationDevice
import com.zallavia.local.util.analysis.bluetooth.listener.BluetoothCommunicationListener
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.listener.DeviceListener
import timber.log.Timber
import java.util.LinkedList

/**
 * 蓝牙模式引擎：ZallaviaHttp 的请求改走蓝牙。/fdbg.cgi 的 data 帧直接下发，应答帧原样返回；
 * /upgrade.cgi 以 13590 寄存器的升级状态回答。一次只有一个请求在途，3 秒无应答算失败。
 */
object BluetoothUtil {
    const val TAG = "BluetoothUtil"
    private const val TIMEOUT = 3000L

    private class Request(val frame: String, val reply: (String?) -> Unit)

    /**
     * next and the timeout run on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val queue = LinkedList<Request>()
    private var current: Request? = null
    private var device: BluetoothCommunicationDevice? = null
    private var deviceListener: DeviceListener? = null
    private var upgradeListener: UpgradeListener? = null
    /**
     * Firing means no reply came within TIMEOUT, and finish(null) reports failure and moves on.
     */
    private val timeout = Runnable { finish(null) }

    fun initBluetooth(context: Context, deviceListener: DeviceListener, upgradeListener: UpgradeListener) {
        this.deviceListener = deviceListener
        this.upgradeListener = upgradeListener
    }

    fun dealEventData(event: ServiceEventBean) {
        event.keyEvent?.forEach { bean ->
            when (bean?.type) {
                null -> Unit
                "bluetooth_start_listening" -> DeviceUtil.deviceBean?.bleDevice?.let { startListening(it) }
                "login_exit" -> {
                    // The event goes to WifiUtil before the link is dropped and pending requests
                    // fail.
                    WifiUtil.dealEventData(ServiceEventBean(event.type, bean))
                    DeviceUtil.deviceBean?.bleDevice?.let { BleManager.getInstance().disconnect(it) }
                    clear()
                }
                ServiceEventBean.update_info -> BluetoothDeviceUtil.requestDeviceUpdate(deviceListener)
                ServiceEventBean.start_upgrade -> BluetoothUpgradeUtil.startUpgrade(bean.filePath, upgradeListener)
                else -> WifiUtil.dealEventData(ServiceEventBean(event.type, bean))
            }
        }
    }

    private fun startListening(bleDevice: BleDevice) {
        // Requests left over from a previous link are failed before the new device takes over.
        clear()
        device = BluetoothCommunicationDevice(bleDevice).also {
            it.requestDeviceInfo(object : BluetoothCommunicationListener {
                override fun receivedData(device: BleDevice, receivedData: String) = finish(receivedData)
                // Once notifications are on, next starts anything queued in the meantime.
                override fun notifySuccess(device: BleDevice) = next()
                override fun notifyFail(device: BleDevice) = Timber.tag(TAG).d("开启通知失败").let { }
                // Write failure and link failure both end the current request. Because a write
                // failure raises both, the second call finds nothing in flight and does nothing.
                override fun writeDataFail(device: BleDevice, writeData: String, description: String) = finish(null)
                override fun writeDataSuccess(device: BleDevice, writeData: String) {}
                override fun communicationFailure(device: BleDevice) = finish(null)
                override fun illegalDevice(device: BleDevice) = Timber.tag(TAG).d("不合法设备").let { }
            })
        }
    }

    /** 以蓝牙代替 HTTP 发送一个设备请求 */
    @Suppress("UNCHECKED_CAST")
    fun <T> addRequestData(url: String, json: String, callback: SimpleCallback<T>?) {
        // onStart comes first, and onfinish always follows either onSuccess or onFail.
        callback?.onStart()
        val done: (String?) -> Unit = { result ->
            if (result == null) callback?.onFail("bluetooth no reply", null) else callback?.onSuccess(result as T)
            callback?.onfinish()
        }
        when {
            // fdbg.cgi sends the body's data hex unchanged, and a missing field sends an empty
            // frame. URLs other than fdbg.cgi and upgrade.cgi fail at once without touching the
            // queue.
            url.endsWith("fdbg.cgi") -> add(Request(JSON.parseObject(json).getString("data") ?: "", done))
            url.endsWith("upgrade.cgi") -> add(Request(Instruct.newReadCmd(DeviceUtil.getAddress(), 3, 13590, 1, false)) { reply ->
                val ok = reply != null && Crc16Utils.checkCrc16(reply) && ByteUtils.hexStringToBytes(reply).size >= 7
                // The register at bytes 3–4 becomes the status in {"inv":[{"status":N}]}. A failed
                // check gives null, which becomes onFail.
                done(if (ok) "{\"inv\":[{\"status\":${ByteUtils.bytes2Int(ByteUtils.subArray(ByteUtils.hexStringToBytes(reply), 3, 2))}}]}" else null)
            })
            else -> done(null)
        }
    }

    @Synchronized
    private fun add(request: Request) {
        queue.add(request)
        // Only an idle link posts next here. When busy, finish posts it after the current reply.
        if (current == null) handler.post { next() }
    }

    @Synchronized
    private fun next() {
        // Without a device the queue waits. notifySuccess, or a later add once a device exists,
        // restarts it.
        if (current != null || device == null) return
        val request = queue.poll() ?: return
        current = request
        // The timer starts before the write, so a write that never calls back still ends in
        // failure.
        handler.postDelayed(timeout, TIMEOUT)
        device?.writeDeviceData(request.frame)
    }

    private fun finish(reply: String?) {
        // Taking and clearing current under the lock makes finish act once per request. A
        // duplicate or stray call finds null and returns.
        val request = synchronized(this) { current.also { current = null } } ?: return
        handler.removeCallbacks(timeout)
        request.reply(reply)
        // The next send is posted rather than called, so it runs after the reply handler has
        // returned.
        handler.post { next() }
    }

    private fun clear() {
        handler.removeCallbacks(timeout)
        // The in-flight request and the queue are captured together under the lock. Their null
        // replies are delivered after the lock is released.
        val pending = synchronized(this) { (listOfNotNull(current) + queue).also { queue.clear(); current = null } }
        // With no device, later requests stay queued until startListening, whose own clear then
        // fails them.
        device = null
        pending.forEach { it.reply(null) }
    }

    fun onDestroy() {
        clear()
        deviceListener = null
        upgradeListener = null
    }
}
