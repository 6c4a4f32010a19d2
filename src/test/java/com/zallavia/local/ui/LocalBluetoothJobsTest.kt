/*
 * Every test starts from bluetoothModel: Bluetooth and location are turned on and their
 * permissions granted, the app's model is set to Bluetooth, LocalService is created, and the
 * module is put into the scanner's results. When the app opens a GATT connection to the module,
 * link gives that connection the expected service and characteristics and wraps the app's
 * callback. The bytes the app writes are collected into one Modbus RTU request, answered by
 * device.modbus, and sent back as notifications. Every reply reaches the app through the main
 * looper, so the tests wait with waitFor or await, both of which turn it.
 */
package com.zallavia.local.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.hjq.demo.R
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.bluetoothlist.BlueToothListActivity
import com.zallavia.local.ui.bluetoothmain.BlueToothMainActivity
import com.zallavia.local.ui.bluetoothmain.module.BluetoothMainVm
import com.zallavia.local.ui.loginbluetooth.LocalLoginBluetoothActivity
import com.zallavia.local.ui.upgradebluetooth.BluetoothDeviceUpgradeActivity
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice
import com.zallavia.local.util.bluetooth.BluetoothConfig
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Registers
import java.io.File
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * On-site Bluetooth jobs from their screens. The inverter's BLE module is presented through Robolectric's
 * Bluetooth shadows: it is seen by scans with the app's service, connects, and answers each Modbus request the
 * app writes to it with the device stand-in's registers, notified back in 20-byte packets.
 */
@RunWith(RobolectricTestRunner::class)
class LocalBluetoothJobsTest : DeviceStandIn() {

    /**
     * The Robolectric application that the tests use for system services, permissions and started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * Replies are posted here, so the app sees them on later turns of the main looper rather than
     * inside its own call.
     */
    private val main = Handler(Looper.getMainLooper())
    private lateinit var module: BluetoothDevice
    /**
     * Kept so that reset can destroy the service that bluetoothModel created.
     */
    private lateinit var service: ServiceController<LocalService>

    @Before
    fun bluetoothModel() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(adapter).setEnabled(true)
        ModelUtil.setModel("bluetooth_model")
        service = Robolectric.buildService(LocalService::class.java).create()
        // Advertises last, once permissions, location, adapter and model are all set, so the
        // module is there for the first scan.
        module = advertise()
    }

    @After
    fun reset() {
        service.destroy()
        ModelUtil.setModel("")
        DeviceUtil.deviceBean = null
        DeviceUtil.inverterDevice = null
    }

    /** The module: advertises the app's service (16-bit UUID FFE0) and links each new GATT connection to the stand-in. */
    private fun advertise(): BluetoothDevice {
        val ble = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(ble).setName("INV-BLE")
        // The interceptor runs for each GATT connection opened to this device, and hands the
        // connection to link.
        shadowOf(ble).setGattConnectionInterceptor { link(it) }
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, byteArrayOf(3, 3, 0xE0.toByte(), 0xFF.toByte())) as ScanRecord
        // The module shows up in scans at -50 dBm; connectModule uses the same value.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(ble, record, -50, 0L))
        return ble
    }

    private fun link(gatt: BluetoothGatt) {
        val service = BluetoothGattService(UUID.fromString(BluetoothConfig.BLE_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(UUID.fromString(BluetoothConfig.BLE_READ_CHARACTER_UUID),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        // The standard client characteristic configuration descriptor, which the app writes to
        // turn notifications on.
        notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        service.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString(BluetoothConfig.BLE_WRITE_CHARACTER_UUID),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        // The app's own callback is taken before it is replaced; the wrapper below passes the
        // events on to it.
        val appSide = shadow.gattCallback
        // Holds the bytes of a request that arrives over several writes, until requestLength says
        // it is complete.
        var request = ByteArray(0)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = appSide.onConnectionStateChange(g, status, state)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = appSide.onServicesDiscovered(g, status)
            // the module confirms each write a moment later, as over the air
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                main.post { appSide.onDescriptorWrite(g, d, status) }
            }

            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // Appends this write's bytes; a request can come in pieces, and only the full
                // frame is answered.
                request += c.value
                main.post { appSide.onCharacteristicWrite(g, c, status) }
                if (request.size >= requestLength(request)) {
                    device.modbus(ByteUtils.bytesToHexString(request), false)?.let { answer ->
                        ByteUtils.hexStringToBytes(answer).toList().chunked(20).forEach { packet ->
                            main.post { appSide.onCharacteristicChanged(g, notify, packet.toByteArray()) }
                        }
                    }
                    // Clears the buffer so the next write starts a new request.
                    request = ByteArray(0)
                }
            }
        })
        // Posted so that the connected state reaches the app on a later looper turn, after its
        // connect call has returned.
        main.post { shadow.notifyConnection(module.address) }
    }

    /** An RTU request's length: reads and single writes 8 bytes, multiple writes 9 + their byte count. */
    private fun requestLength(b: ByteArray) = when {
        // With under 7 bytes, the byte count at index 6 is not there yet, so the request counts as
        // incomplete. For 0x10 and the other codes listed, the length is 7 header bytes, the byte
        // count and 2 CRC bytes: writing 2 registers sends a count of 4, so 13 bytes in all.
        b.size < 7 -> Int.MAX_VALUE
        (b[1].toInt() and 0xFF) in setOf(0x0F, 0x10, 0x48, 0xE0) -> 9 + (b[6].toInt() and 0xFF)
        else -> 8
    }

    /** The module, connected through the Bluetooth library as the list screen connects it. */
    private fun connectModule(): BleDevice {
        var connected = false
        val ble = BleDevice(module, -50)
        // Connects through the same library the app uses, so the app finds the module among the
        // connected devices.
        BleManager.getInstance().connect(ble, object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) { connected = true }
            override fun onDisConnected(active: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
        })
        // Returns once the connection succeeds, or after waitFor's limit if it never does; a
        // failure is not reported here.
        waitFor { connected }
        return ble
    }

    /** The list screen finds and connects the module; the Bluetooth main screen reads who it is and opens its login. */
    @Test
    fun scanConnectAndIdentify() {
        val home = screen(BlueToothMainActivity::class.java)
        home.findViewById<View>(R.id.tv_connect).performClick()
        // Connect starts the list screen for a result; its intent is used to open that list here.
        val ask = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(BlueToothListActivity::class.java.name, ask.component?.className)
        val list = screen(BlueToothListActivity::class.java, ask)
        waitFor { list.rvConnected!!.childCount > 0 }
        assertEquals("INV-BLE", list.adapter.getItem(0).name)
        list.rvConnected!!.getChildAt(0).performClick()
        waitFor { list.isFinishing }
        // The chosen module is the only connected device after the list screen finishes.
        assertEquals(listOf(module.address), BleManager.getInstance().allConnectedDevice.map { it.mac })

        val again = screen(BlueToothMainActivity::class.java)
        waitFor { again.rvConnected!!.childCount > 0 }
        val found = again.adapter.getItem(0)
        assertEquals(listOf(DeviceServer.INVERTER_SN, "V1.00.00"), listOf(found.sn, found.version))
        again.rvConnected!!.getChildAt(0).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LocalLoginBluetoothActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // Choosing the module makes it the inverter device before the login screen opens.
        assertEquals(DeviceServer.INVERTER_SN, DeviceUtil.inverterDevice?.sn)
    }

    /** A connected module whose version does not begin with V is passed over, and the main screen still finishes reading. */
    @Test
    fun versionWithoutVIsPassedOver() {
        device.registers().setString(Registers.VERSION, 5, "1.00.00")
        connectModule()

        // the looper's clock stands still here, so only the app's own steps can end the reading
        val home = screen(BlueToothMainActivity::class.java)
        assertEquals(true, await { home.mCurrentVM.completeAnalysis.value })
        // The module with that version is left off the list, so the list is empty.
        assertEquals(0, home.adapter.data.size)
    }

    /** A firmware file goes to the inverter page by page over Bluetooth; the screen follows the upgrade to its end. */
    @Test
    fun firmwareUpgradeOverBluetooth() {
        val ble = connectModule()
        // the device chosen on the Bluetooth main screen
        BluetoothMainVm().connectDevice(BleConnectDevice(ble).apply { sn = DeviceServer.INVERTER_SN; devType = "20010001"; version = "V1.00.00" })

        val screen = screen(BluetoothDeviceUpgradeActivity::class.java)
        waitFor { screen.mCurrentVM.deviceBean.value != null }
        // 300 bytes that count up from 0, wrapping after 255, so the transfer has to span more
        // than one page.
        val firmware = File(app.cacheDir, "inverter.bin").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        screen.llSelectFile!!.performClick()
        // Hands back the file's Uri as the result of the file picker that the tap started.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(firmware)))
        assertEquals("inverter.bin", screen.tvSelectFileName!!.text.toString())
        screen.tvStartUpgrade!!.performClick()
        // Allows 30 s because every page goes out as writes and answers over the looper, which
        // moves on 200 ms per turn.
        waitFor(30_000) { screen.tvUpgradeResult!!.text.isNotEmpty() }
        assertEquals(app.getString(R.string.升级_设备升级成功), screen.tvUpgradeResult!!.text.toString())
        assertEquals("100%", screen.tvFileProgress!!.text.toString())
        assertEquals(3, device.registers().get(Registers.FIRMWARE_STATE))
    }
}
