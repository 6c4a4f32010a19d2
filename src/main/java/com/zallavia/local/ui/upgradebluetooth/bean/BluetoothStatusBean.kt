package com.zallavia.local.ui.upgradebluetooth.bean

/**
 * 蓝牙升级状态：状态寄存器及其后的包编号
 */
class BluetoothStatusBean(val status: Int, val packageNumbers: IntArray)
