/*
 * Mutable holder for one connected device. It has the BleDevice fixed at construction, its GATT
 * read and write characteristics, device type, type description, serial, version and update flag.
 * Each is read and set through its accessor pair.
 */
package com.zallavia.local.util.analysis.bluetooth.bean;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.data.BleDevice;

/**
 * 已连接的蓝牙设备及读到的类型、版本、串号
 */
public class BleConnectDevice {
    /**
     * Every field except this one starts null (update starts false) until its setter is called.
     */
    private final BleDevice bleDevice;
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String devType;
    private String deviceTypeDesc;
    private String sn;
    private String version;
    private boolean update;

    /**
     * No argument check is made, so the device is stored as given.
     */
    public BleConnectDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BleDevice getBleDevice() { return bleDevice; }

    public BluetoothGattCharacteristic getReadCharacteristic() { return readCharacteristic; }

    public void setReadCharacteristic(BluetoothGattCharacteristic c) { readCharacteristic = c; }

    public BluetoothGattCharacteristic getWriteCharacteristic() { return writeCharacteristic; }

    public void setWriteCharacteristic(BluetoothGattCharacteristic c) { writeCharacteristic = c; }

    public String getDevType() { return devType; }

    public void setDevType(String devType) { this.devType = devType; }

    public String getDeviceTypeDesc() { return deviceTypeDesc; }

    public void setDeviceTypeDesc(String desc) { deviceTypeDesc = desc; }

    public String getSn() { return sn; }

    public void setSn(String sn) { this.sn = sn; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public boolean isUpdate() { return update; }

    public void setUpdate(boolean update) { this.update = update; }
}
