/*
 * Parcelable holder for one protocol entry: server metadata, local savePath and saveTime, a
 * message, the top flag, a status and a type. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. status and type travel as enum ordinals and isTop as 1 or
 * 0. Everything else is plain getters and setters.
 */
package com.zallavia.local.ui.selectmode.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一份本地协议（或国际化词条包）：服务器上的模板信息与下载到本机的文件
 */
public class LocalProtocol implements Parcelable {
    private String appProtocolId;
    private String deviceType;
    private String version;
    private String appVersion;
    private String cdaVersion;
    private String describe;
    private String savePath;
    private long saveTime;
    private String message;
    private boolean isTop;
    /**
     * Defaults to NONE and type to PROTOCOL, so a new entry has both values before any setter
     * runs.
     */
    private LocalProtocolStatus status = LocalProtocolStatus.NONE;
    private LocalProtocolType type = LocalProtocolType.PROTOCOL;

    public LocalProtocol() {
    }

    /**
     * Reads must match writeToParcel one for one. Adding, removing or reordering a field on only
     * one side shifts every later value.
     */
    protected LocalProtocol(Parcel in) {
        appProtocolId = in.readString();
        deviceType = in.readString();
        version = in.readString();
        appVersion = in.readString();
        cdaVersion = in.readString();
        describe = in.readString();
        savePath = in.readString();
        saveTime = in.readLong();
        message = in.readString();
        // Only 1 reads back as true, matching the 1 or 0 that writeToParcel writes.
        isTop = in.readInt() == 1;
        // Enums are restored by ordinal, so reordering or inserting constants changes what a
        // parcel decodes to. An ordinal past the end throws ArrayIndexOutOfBoundsException.
        status = LocalProtocolStatus.values()[in.readInt()];
        type = LocalProtocolType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor.
        dest.writeString(appProtocolId);
        dest.writeString(deviceType);
        dest.writeString(version);
        dest.writeString(appVersion);
        dest.writeString(cdaVersion);
        dest.writeString(describe);
        dest.writeString(savePath);
        dest.writeLong(saveTime);
        dest.writeString(message);
        // isTop is written as 1 or 0.
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(status.ordinal());
        dest.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by the Parcelable contract; the framework uses it to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<LocalProtocol> CREATOR = new Creator<LocalProtocol>() {
        @Override
        public LocalProtocol createFromParcel(Parcel in) {
            return new LocalProtocol(in);
        }

        @Override
        public LocalProtocol[] newArray(int size) {
            // Returns an array of nulls sized for the framework to fill.
            return new LocalProtocol[size];
        }
    };

    public String getAppProtocolId() { return appProtocolId; }
    public void setAppProtocolId(String appProtocolId) { this.appProtocolId = appProtocolId; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getCdaVersion() { return cdaVersion; }
    public void setCdaVersion(String cdaVersion) { this.cdaVersion = cdaVersion; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public long getSaveTime() { return saveTime; }
    public void setSaveTime(long saveTime) { this.saveTime = saveTime; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    public LocalProtocolStatus getStatus() { return status; }
    public void setStatus(LocalProtocolStatus status) { this.status = status; }
    public LocalProtocolType getType() { return type; }
    public void setType(LocalProtocolType type) { this.type = type; }
}
