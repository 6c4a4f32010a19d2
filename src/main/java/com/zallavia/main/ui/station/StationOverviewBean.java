/*
 * Holds a station's overview as plain mutable fields grouped into nested types: real-time powers,
 * station information, per-device work modes and weather entries. Every field is a boxed type or a
 * reference, so each stays null until its setter stores a value. No setter checks or converts what
 * it gets. Most figures are Strings paired with a separate unit String, so a screen shows value
 * and unit side by side and must parse the value itself for any arithmetic. MircoGridStationBean
 * subclasses the SocBean, StationInfoBean and WeathersBean declared here, so field changes to
 * those three reach it too.
 */
package com.zallavia.main.ui.station;

/**
 * A station's overview (/app/Plant/getPlantDetailInfo): real-time powers, station information, work modes
 * of its devices and the weather.
 */
public class StationOverviewBean {
    private PlantRealTimeDataBean plantRealTimeData;
    private StationInfoBean stationInfo;
    /**
     * One entry per device. The getter hands back the stored list itself, so changing that list
     * changes this bean. The list is null rather than empty when it was never set.
     */
    private java.util.List<WorkModesBean> workModes;
    /**
     * Boxed, so it has three states: null, true and false. Unboxing it while null, as in a plain
     * if test, throws NullPointerException.
     */
    private Boolean batchAllSet;
    /**
     * Null until set. An empty list and a missing one are distinct cases for any caller that reads
     * it.
     */
    private java.util.List<WeathersBean> weathers;
    public PlantRealTimeDataBean getPlantRealTimeData() { return plantRealTimeData; }
    public void setPlantRealTimeData(PlantRealTimeDataBean plantRealTimeData) { this.plantRealTimeData = plantRealTimeData; }
    public StationInfoBean getStationInfo() { return stationInfo; }
    public void setStationInfo(StationInfoBean stationInfo) { this.stationInfo = stationInfo; }
    public java.util.List<WorkModesBean> getWorkModes() { return workModes; }
    public void setWorkModes(java.util.List<WorkModesBean> workModes) { this.workModes = workModes; }
    public Boolean getBatchAllSet() { return batchAllSet; }
    public void setBatchAllSet(Boolean batchAllSet) { this.batchAllSet = batchAllSet; }
    public java.util.List<WeathersBean> getWeathers() { return weathers; }
    public void setWeathers(java.util.List<WeathersBean> weathers) { this.weathers = weathers; }
    /**
     * The station's current figures: each power is a String with its own unit field, plus the
     * station's soc and a per-device soclist.
     */
    public static class PlantRealTimeDataBean {
        private String pvPower;
        private String pvPowerUnit;
        private String gridPower;
        private String gridPowerUnit;
        private String loadPower;
        private String loadPowerUnit;
        private String batteryPower;
        private String batteryPowerUnit;
        private String outputPower;
        private String outputPowerUnit;
        /**
         * Unlike the other pairs, the unit beside genPower is held in genUnit, not in a field
         * named genPowerUnit.
         */
        private String genPower;
        private String genUnit;
        /**
         * gen and genType are Strings with no unit field of their own.
         */
        private String gen;
        private String genType;
        /**
         * soc is a single value, while soclist holds one value per device.
         */
        private String soc;
        /**
         * hadPv, hadMeter and dcAc are boxed Integers, so each is null when absent. Compare them
         * with equals, or unbox them after a null check, because == on two Integer objects
         * compares references outside the small cached range.
         */
        private Integer hadPv;
        private Integer hadMeter;
        private Integer dcAc;
        private java.util.List<SocBean> soclist;
        public String getPvPower() { return pvPower; }
        public void setPvPower(String pvPower) { this.pvPower = pvPower; }
        public String getPvPowerUnit() { return pvPowerUnit; }
        public void setPvPowerUnit(String pvPowerUnit) { this.pvPowerUnit = pvPowerUnit; }
        public String getGridPower() { return gridPower; }
        public void setGridPower(String gridPower) { this.gridPower = gridPower; }
        public String getGridPowerUnit() { return gridPowerUnit; }
        public void setGridPowerUnit(String gridPowerUnit) { this.gridPowerUnit = gridPowerUnit; }
        public String getLoadPower() { return loadPower; }
        public void setLoadPower(String loadPower) { this.loadPower = loadPower; }
        public String getLoadPowerUnit() { return loadPowerUnit; }
        public void setLoadPowerUnit(String loadPowerUnit) { this.loadPowerUnit = loadPowerUnit; }
        public String getBatteryPower() { return batteryPower; }
        public void setBatteryPower(String batteryPower) { this.batteryPower = batteryPower; }
        public String getBatteryPowerUnit() { return batteryPowerUnit; }
        public void setBatteryPowerUnit(String batteryPowerUnit) { this.batteryPowerUnit = batteryPowerUnit; }
        public String getOutputPower() { return outputPower; }
        public void setOutputPower(String outputPower) { this.outputPower = outputPower; }
        public String getOutputPowerUnit() { return outputPowerUnit; }
        public void setOutputPowerUnit(String outputPowerUnit) { this.outputPowerUnit = outputPowerUnit; }
        public String getGenPower() { return genPower; }
        public void setGenPower(String genPower) { this.genPower = genPower; }
        public String getGenUnit() { return genUnit; }
        public void setGenUnit(String genUnit) { this.genUnit = genUnit; }
        public String getGen() { return gen; }
        public void setGen(String gen) { this.gen = gen; }
        public String getGenType() { return genType; }
        public void setGenType(String genType) { this.genType = genType; }
        public String getSoc() { return soc; }
        public void setSoc(String soc) { this.soc = soc; }
        public Integer getHadPv() { return hadPv; }
        public void setHadPv(Integer hadPv) { this.hadPv = hadPv; }
        public Integer getHadMeter() { return hadMeter; }
        public void setHadMeter(Integer hadMeter) { this.hadMeter = hadMeter; }
        public Integer getDcAc() { return dcAc; }
        public void setDcAc(Integer dcAc) { this.dcAc = dcAc; }
        public java.util.List<SocBean> getSoclist() { return soclist; }
        public void setSoclist(java.util.List<SocBean> soclist) { this.soclist = soclist; }
        /**
         * One device's soc, keyed by its sn and deviceModel.
         * MircoGridStationBean.PlantRealTimeDataBean.SocBean extends this class and adds no
         * fields.
         */
        public static class SocBean {
            private String soc;
            private String deviceModel;
            private String sn;
            public String getSoc() { return soc; }
            public void setSoc(String soc) { this.soc = soc; }
            public String getDeviceModel() { return deviceModel; }
            public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
            public String getSn() { return sn; }
            public void setSn(String sn) { this.sn = sn; }
        }
    }
    /**
     * Station details for the overview. MircoGridStationBean.StationInfoBean extends it without
     * adding fields, so a field added or renamed here changes both beans.
     */
    public static class StationInfoBean {
        private String stationName;
        private String stationStatus;
        private String stationTypeDesc;
        private String address;
        /**
         * capacity and esCapacity each carry their own unit field, like the powers above.
         */
        private String capacity;
        private String capacityUnit;
        private String esCapacity;
        private String esCapacityUnit;
        /**
         * Boxed count that is null when absent, so unbox it only after a null check.
         */
        private Integer collectorNum;
        private Boolean wpermission;
        /**
         * Both creation fields are Strings. createDateMillis must be parsed, for example with
         * Long.parseLong, which throws NumberFormatException on null or non-numeric text.
         */
        private String createTime;
        private String createDateMillis;
        public String getStationName() { return stationName; }
        public void setStationName(String stationName) { this.stationName = stationName; }
        public String getStationStatus() { return stationStatus; }
        public void setStationStatus(String stationStatus) { this.stationStatus = stationStatus; }
        public String getStationTypeDesc() { return stationTypeDesc; }
        public void setStationTypeDesc(String stationTypeDesc) { this.stationTypeDesc = stationTypeDesc; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getCapacity() { return capacity; }
        public void setCapacity(String capacity) { this.capacity = capacity; }
        public String getCapacityUnit() { return capacityUnit; }
        public void setCapacityUnit(String capacityUnit) { this.capacityUnit = capacityUnit; }
        public String getEsCapacity() { return esCapacity; }
        public void setEsCapacity(String esCapacity) { this.esCapacity = esCapacity; }
        public String getEsCapacityUnit() { return esCapacityUnit; }
        public void setEsCapacityUnit(String esCapacityUnit) { this.esCapacityUnit = esCapacityUnit; }
        public Integer getCollectorNum() { return collectorNum; }
        public void setCollectorNum(Integer collectorNum) { this.collectorNum = collectorNum; }
        public Boolean getWpermission() { return wpermission; }
        public void setWpermission(Boolean wpermission) { this.wpermission = wpermission; }
        public String getCreateTime() { return createTime; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public String getCreateDateMillis() { return createDateMillis; }
        public void setCreateDateMillis(String createDateMillis) { this.createDateMillis = createDateMillis; }
    }
    /**
     * One weather entry. MircoGridStationBean.WeatherBean extends it with no fields of its own.
     */
    public static class WeathersBean {
        private String time;
        private String imgUrl;
        /**
         * temperature is kept as text, with no separate unit field.
         */
        private String temperature;
        private String weatherDesc;
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getImgUrl() { return imgUrl; }
        public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
        public String getTemperature() { return temperature; }
        public void setTemperature(String temperature) { this.temperature = temperature; }
        public String getWeatherDesc() { return weatherDesc; }
        public void setWeatherDesc(String weatherDesc) { this.weatherDesc = weatherDesc; }
    }
    /**
     * One device's work mode, identified by deviceId, deviceName and sn.
     */
    public static class WorkModesBean {
        /**
         * Long, not long, so a device without an id keeps null here.
         */
        private Long deviceId;
        private String deviceName;
        private String sn;
        /**
         * workmode and workModeKey are both Strings, while workvalue is a boxed Integer. The three
         * are stored independently, and nothing here keeps them in step.
         */
        private String workmode;
        private String workModeKey;
        private Integer workvalue;
        public Long getDeviceId() { return deviceId; }
        public void setDeviceId(Long deviceId) { this.deviceId = deviceId; }
        public String getDeviceName() { return deviceName; }
        public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
        public String getSn() { return sn; }
        public void setSn(String sn) { this.sn = sn; }
        public String getWorkmode() { return workmode; }
        public void setWorkmode(String workmode) { this.workmode = workmode; }
        public String getWorkModeKey() { return workModeKey; }
        public void setWorkModeKey(String workModeKey) { this.workModeKey = workModeKey; }
        public Integer getWorkvalue() { return workvalue; }
        public void setWorkvalue(Integer workvalue) { this.workvalue = workvalue; }
    }
}
