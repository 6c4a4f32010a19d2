/*
 * Holds the device list parsed from the collector reply, where each LocalDeviceItem can also
 * travel in an Android Parcel. The outer bean is only Serializable, while each item is both
 * Serializable and Parcelable. The Parcel constructor and writeToParcel walk the fields in one
 * fixed order, ten strings and then two boxed values, so the two must stay in step.
 */
package com.zallavia.local.ui.devicelist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 采集器下挂的设备（/invinfo.cgi 的 inv 列表）
 */
public class LocalDeviceBean implements Serializable {
    /**
     * Null when the reply had no inv list; getInv returns it as stored.
     */
    private List<LocalDeviceItem> inv;

    public List<LocalDeviceItem> getInv() { return inv; }

    public void setInv(List<LocalDeviceItem> inv) { this.inv = inv; }

    /** 一台设备：Modbus 地址、通讯方式（comm_type 1 为 Modbus-TCP）、类型编码与协议版本 */
    public static class LocalDeviceItem implements Serializable, Parcelable {
        private String addr;
        private String dev_name;
        private String comm_type;
        private String sn;
        private String deviceType;
        private String deviceTypeDesc;
        private String dev_type;
        private String pro_type;
        private String prw;
        private String version;
        /**
         * Boxed so a missing value stays null; it is written with writeValue so null survives the
         * parcel.
         */
        private Boolean legal;
        private Integer state;

        public String getAddr() { return addr; }
        public void setAddr(String addr) { this.addr = addr; }
        public String getComm_type() { return comm_type; }
        public void setComm_type(String comm_type) { this.comm_type = comm_type; }
        public String getSn() { return sn; }
        public void setSn(String sn) { this.sn = sn; }
        public String getDeviceType() { return deviceType; }
        public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
        public String getDeviceTypeDesc() { return deviceTypeDesc; }
        public void setDeviceTypeDesc(String deviceTypeDesc) { this.deviceTypeDesc = deviceTypeDesc; }
        public String getDev_type() { return dev_type; }
        public void setDev_type(String dev_type) { this.dev_type = dev_type; }
        public String getPro_type() { return pro_type; }
        public void setPro_type(String pro_type) { this.pro_type = pro_type; }
        public String getPrw() { return prw; }
        public void setPrw(String prw) { this.prw = prw; }
        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public Boolean getLegal() { return legal; }
        public void setLegal(Boolean legal) { this.legal = legal; }
        public Integer getState() { return state; }
        public void setState(Integer state) { this.state = state; }

        /**
         * True only when comm_type is exactly the string "1"; null, "0" or "01" all give false.
         */
        public boolean isTCP() { return "1".equals(comm_type); }

        public String getDev_name() { return dev_name; }
        public void setDev_name(String dev_name) { this.dev_name = dev_name; }

        public LocalDeviceItem() {
        }

        /**
         * Reads in the exact order writeToParcel writes, so a new field must go in at the same
         * position in both methods, or every later field reads the wrong value.
         */
        protected LocalDeviceItem(Parcel in) {
            addr = in.readString();
            dev_name = in.readString();
            comm_type = in.readString();
            sn = in.readString();
            deviceType = in.readString();
            deviceTypeDesc = in.readString();
            dev_type = in.readString();
            pro_type = in.readString();
            prw = in.readString();
            version = in.readString();
            // readValue returns null when null was written, so legal and state round-trip as null.
            legal = (Boolean) in.readValue(Boolean.class.getClassLoader());
            state = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(addr);
            dest.writeString(dev_name);
            dest.writeString(comm_type);
            dest.writeString(sn);
            dest.writeString(deviceType);
            dest.writeString(deviceTypeDesc);
            dest.writeString(dev_type);
            dest.writeString(pro_type);
            dest.writeString(prw);
            dest.writeString(version);
            dest.writeValue(legal);
            dest.writeValue(state);
        }

        @Override
        public int describeContents() {
            // Zero because no file descriptors are written into the parcel.
            return 0;
        }

        /**
         * Android looks up this static field by name to rebuild items from a Parcel, for example
         * from an Intent or Bundle.
         */
        public static final Creator<LocalDeviceItem> CREATOR = new Creator<LocalDeviceItem>() {
            @Override
            public LocalDeviceItem createFromParcel(Parcel in) {
                return new LocalDeviceItem(in);
            }

            @Override
            public LocalDeviceItem[] newArray(int size) {
                // Returns an array of nulls of the requested size.
                return new LocalDeviceItem[size];
            }
        };
    }
}
