/*
 * Holds one row of a device's settings list so it can be moved between screens as a Serializable
 * object. Nearly every member is a plain getter and setter pair. The one derived value is
 * getRangeData, which puts a default span in place of a null range. The current value and the
 * edited value are kept in separate fields.
 */
package com.zallavia.main.ui.device.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @desc : 电站设备具体列表的item实体类
 */
public class DeviceSettingItemData implements Serializable {


    /**
     * Separates the lower and upper bound inside a range string. getRangeData also uses it to
     * build its default.
     */
    public static final String RANGE_SPIL_STR = "-";


    private String itemName;
    private int pos;

    public static String getRangeSpilStr() {
        return RANGE_SPIL_STR;
    }

    private int permission;

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }


    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    /**
     * Package-private rather than private, so classes in the same package can read or write it
     * without going through the accessors.
     */
    long listId;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    private String property;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    private String propertyValue;

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * A Byte wrapper, so it stays null until it is set. Unboxing it to a byte while it is null
     * throws a NullPointerException.
     */
    private Byte oneRegFlag;

    public Byte getOneRegFlag() {
        return oneRegFlag;
    }

    public void setOneRegFlag(Byte oneRegFlag) {
        this.oneRegFlag = oneRegFlag;
    }

    private Byte statusFlag;

    public Byte getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(Byte statusFlag) {
        this.statusFlag = statusFlag;
    }

    private String rangeData; // 数据范围 NULL表示没有数据范围

    public String getRangeData() {
        // With no range set this returns "-999" + "-" + "999", that is "-999-999". The leading
        // minus sign is the same character as the separator, so code that splits this string on
        // RANGE_SPIL_STR must handle the empty first part it gets.
        return rangeData == null ? "-999" + RANGE_SPIL_STR + "999" : rangeData;
    }

    public void setRangeData(String rangeData) {
        this.rangeData = rangeData;
    }

    /**
     * Stays null until it is set. Callers should check for null before they iterate it.
     */
    private List<DeviceSettingItemEnumData> statusDescriptions;

    public List<DeviceSettingItemEnumData> getStatusDescriptions() {
        return statusDescriptions;
    }

    public void setStatusDescriptions(List<DeviceSettingItemEnumData> statusDescriptions) {
        this.statusDescriptions = statusDescriptions;
    }

    private int accuracy;

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    // 数据是否有符号标记
    private boolean isSigned;

    public boolean isSigned() {
        return isSigned;
    }

    public void setSigned(boolean isSigned) {
        this.isSigned = isSigned;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    private int valueType;

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }


    /**
     * Held apart from propertyValue. Nothing in this class copies one into the other.
     */
    private String propertyEditValue;
    private boolean isShutdown;

    public String getPropertyEditValue() {
        return propertyEditValue;
    }

    public void setPropertyEditValue(String propertyEditValue) {
        this.propertyEditValue = propertyEditValue;
    }

    public boolean isShutdown() {
        return isShutdown;
    }

    public void setShutdown(boolean shutdown) {
        isShutdown = shutdown;
    }


    /***
     * 提示信息
     */
    private String tipMsg;

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }
}
