/*
 * Parcelable device record. writeToParcel and readFrom must keep the same field order because
 * fields are read back by position.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * KC541 可升级设备（/app/getUpgradeDevList）；isCheck 为列表中的勾选状态
 */
class UpgradeDeviceBean : Parcelable {
    var dev_id: String? = null
    var dev_index: String? = null
    var dev_name: String? = null
    var dev_sn: String? = null
    var protocol_id: String? = null
    var protocol_name: String? = null
    var version: String? = null
    var isCheck: Boolean = false

    /**
     * Fills this fresh instance from the parcel and returns it, so the creator can build the
     * object in one expression.
     */
    private fun readFrom(parcel: Parcel): UpgradeDeviceBean {
        dev_id = parcel.readString()
        dev_index = parcel.readString()
        dev_name = parcel.readString()
        dev_sn = parcel.readString()
        protocol_id = parcel.readString()
        protocol_name = parcel.readString()
        version = parcel.readString()
        // The check flag travels as one byte, 1 when checked and 0 otherwise, so the selection is
        // kept across parceling.
        isCheck = parcel.readByte() != 0.toByte()
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dev_id)
        parcel.writeString(dev_index)
        parcel.writeString(dev_name)
        parcel.writeString(dev_sn)
        parcel.writeString(protocol_id)
        parcel.writeString(protocol_name)
        parcel.writeString(version)
        parcel.writeByte(if (isCheck) 1 else 0)
    }

    /**
     * No file descriptors are written, hence 0.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UpgradeDeviceBean> {
        override fun createFromParcel(parcel: Parcel) = UpgradeDeviceBean().readFrom(parcel)

        /**
         * A nullable array of the requested size, as Parcelable arrays require.
         */
        override fun newArray(size: Int) = arrayOfNulls<UpgradeDeviceBean>(size)
    }
}
