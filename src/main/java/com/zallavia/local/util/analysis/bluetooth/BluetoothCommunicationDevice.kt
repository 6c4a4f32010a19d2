/*
 * Manages one BLE link. requestDeviceInfo picks the read and write characteristics and enables
 * notifications on the read one. writeDeviceData sends a hex frame. receive gathers notified
 * packets in buffer until frameLength shows a whole reply, then hands it on as hex. The listener
 * given to requestDeviceInfo receives every later callback, and writes do nothing until that call
 * has found a write characteristic.
 */
package com.zallavia.local.util.analysis.bluetooth

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.bluetooth.listener.BluetoothCommunicationListener
import com.zallavia.local.util.bluetooth.BluetoothConfig

/**
 * 与一个蓝牙设备收发 Modbus RTU 帧：开启读特征通知，分包到达的应答拼成整帧后交给 receivedData
 */
class BluetoothCommunicationDevice(val device: BleDevice) {
    private var listener: BluetoothCommunicationListener? = null
    private var readUuid: String? = null
    private var writeUuid: String? = null
    /**
     * Bytes of the reply received so far; it is reset before each write and after each complete
     * frame.
     */
    private var buffer = ByteArray(0)

    fun requestDeviceInfo(listener: BluetoothCommunicationListener) {
        this.listener = listener
        val service = BleManager.getInstance().getBluetoothGatt(device)?.services
            ?.firstOrNull { it.uuid.toString() == BluetoothConfig.BLE_SERVICE }
        // With no GATT or no matching service the list is empty, so both lookups below yield null.
        val uuids = service?.characteristics?.map { it.uuid.toString() } ?: emptyList()
        // Read and write are chosen independently. The unsuffixed UUID wins when both are present.
        readUuid = listOf(BluetoothConfig.BLE_READ_CHARACTER_UUID, BluetoothConfig.BLE_READ_CHARACTER_UUID_1).firstOrNull { it in uuids }
        writeUuid = listOf(BluetoothConfig.BLE_WRITE_CHARACTER_UUID, BluetoothConfig.BLE_WRITE_CHARACTER_UUID_1).firstOrNull { it in uuids }
        val read = readUuid
        // If either characteristic is missing, the device is reported through illegalDevice and
        // notifications are never enabled.
        if (read == null || writeUuid == null) return listener.illegalDevice(device)
        BleManager.getInstance().notify(device, BluetoothConfig.BLE_SERVICE, read, object : BleNotifyCallback() {
            override fun onNotifySuccess() = listener.notifySuccess(device)
            override fun onNotifyFailure(exception: BleException) = listener.notifyFail(device)
            override fun onCharacteristicChanged(data: ByteArray) = receive(data)
        })
    }

    fun writeDeviceData(hex: String?) {
        // Without a write characteristic the call returns silently, with no listener callback.
        val write = writeUuid ?: return
        // Clearing here stops leftovers of an earlier, incomplete reply from prefixing the new
        // one.
        buffer = ByteArray(0)
        val data = hex ?: ""
        BleManager.getInstance().write(device, BluetoothConfig.BLE_SERVICE, write, ByteUtils.hexStringToBytes(data), object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                // The write may go out in several packets. Success is reported once, when the last
                // packet (current == total) is written.
                if (current == total) listener?.writeDataSuccess(device, data)
            }

            override fun onWriteFailure(exception: BleException) {
                // A failure raises two callbacks in turn: writeDataFail, then
                // communicationFailure.
                listener?.writeDataFail(device, data, exception.description ?: "")
                listener?.communicationFailure(device)
            }
        })
    }

    private fun receive(data: ByteArray) {
        buffer += data
        val need = frameLength(buffer)
        // A need of 0 means there are too few bytes to know the length. Otherwise the code waits
        // until the buffer holds need bytes; for example, a read reply with byte count 4 needs 9.
        // Any bytes past need in the same buffer are discarded.
        if (need in 1..buffer.size) {
            val frame = ByteUtils.subArray(buffer, 0, need)
            buffer = ByteArray(0)
            listener?.receivedData(device, ByteUtils.bytesToHexString(frame))
        }
    }

    companion object {
        /** RTU 应答帧总长：读应答 3+字节数+2，写应答 8，异常 5；不足以判断时为 0 */
        fun frameLength(bytes: ByteArray): Int {
            if (bytes.size < 3) return 0
            val fc = bytes[1].toInt() and 0xFF
            // Example: 01 03 10 … gives 5 + 16 = 21 bytes, made of address, function, count, 16
            // data bytes and a 2-byte CRC.
            return when {
                fc >= 0x80 -> 5
                fc == 0x05 || fc == 0x06 || fc == 0x0F || fc == 0x10 || fc == 0x48 || fc == 0xE0 -> 8
                else -> 5 + (bytes[2].toInt() and 0xFF)
            }
        }
    }
}
