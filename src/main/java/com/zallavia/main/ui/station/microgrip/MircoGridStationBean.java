/*
 * Holds a micro-grid station's detail as nested mutable types: station information, EMS figures,
 * real-time data and weather. The station information, per-device soc entries and weather types
 * subclass the overview's types without adding fields. The EMS figures are mostly Strings paired
 * with unit Strings, plus a few boxed counts and states. Every field is null until its setter
 * stores a value, and nothing here validates or converts.
 */
package com.zallavia.main.ui.station.microgrip;

import com.zallavia.main.ui.station.StationOverviewBean;

/**
 * A micro-grid (EMS) station's detail (/app/Plant/getEmsPlantDetailInfo): station information, EMS
 * powers and energies, real-time data and the weather. Station information, state of charge and weather
 * are read as in the station overview.
 */
public class MircoGridStationBean {
    /**
     * A MircoGridStationBean.StationInfoBean, which can be passed wherever a
     * StationOverviewBean.StationInfoBean is expected.
     */
    private StationInfoBean stationInfo;
    /**
     * Null when never set, so read its figures only after a null check on this object.
     */
    private EmsPlantInfoOutPutBean emsPlantInfoOutPut;
    /**
     * Holds the PlantRealTimeDataBean declared below, not the overview's type of the same name.
     * The two are not interchangeable.
     */
    private PlantRealTimeDataBean plantRealTimeData;
    /**
     * Its elements are WeatherBean, a subclass of WeathersBean, yet a List<WeatherBean> is not a
     * List<WeathersBean> in Java generics. Code written for the overview's list needs a List<?
     * extends WeathersBean> parameter to accept this one.
     */
    private java.util.List<WeatherBean> weathers;
    public StationInfoBean getStationInfo() { return stationInfo; }
    public void setStationInfo(StationInfoBean stationInfo) { this.stationInfo = stationInfo; }
    public EmsPlantInfoOutPutBean getEmsPlantInfoOutPut() { return emsPlantInfoOutPut; }
    public void setEmsPlantInfoOutPut(EmsPlantInfoOutPutBean emsPlantInfoOutPut) { this.emsPlantInfoOutPut = emsPlantInfoOutPut; }
    public PlantRealTimeDataBean getPlantRealTimeData() { return plantRealTimeData; }
    public void setPlantRealTimeData(PlantRealTimeDataBean plantRealTimeData) { this.plantRealTimeData = plantRealTimeData; }
    public java.util.List<WeatherBean> getWeathers() { return weathers; }
    public void setWeathers(java.util.List<WeatherBean> weathers) { this.weathers = weathers; }
    /**
     * Unlike the nested types below, this one does not extend the overview's
     * PlantRealTimeDataBean. It carries only dcAc and soclist, so the overview's power fields are
     * not available here.
     */
    public static class PlantRealTimeDataBean {
        /**
         * Boxed, so null when absent. Compare it with equals, or unbox it after a null check.
         */
        private Integer dcAc;
        /**
         * Each element is also a StationOverviewBean SocBean, but the list as a whole is not a
         * List of the overview's SocBean.
         */
        private java.util.List<SocBean> soclist;
        public Integer getDcAc() { return dcAc; }
        public void setDcAc(Integer dcAc) { this.dcAc = dcAc; }
        public java.util.List<SocBean> getSoclist() { return soclist; }
        public void setSoclist(java.util.List<SocBean> soclist) { this.soclist = soclist; }
        /**
         * Adds nothing to the overview's SocBean, so each entry has the same soc, deviceModel and
         * sn fields.
         */
        public static class SocBean extends StationOverviewBean.PlantRealTimeDataBean.SocBean {
        }
    }
    /**
     * All of its fields and accessors come from StationOverviewBean.StationInfoBean.
     */
    public static class StationInfoBean extends StationOverviewBean.StationInfoBean {
    }
    /**
     * Each power or energy String here has a matching unit field, apart from soc, powerFactor and
     * sysState.
     */
    public static class EmsPlantInfoOutPutBean {
        /**
         * spiCount, pcsCount and dgCount are boxed Integers, null when absent rather than zero.
         */
        private Integer spiCount;
        private Integer pcsCount;
        private Integer dgCount;
        /**
         * bmsRunState is an Integer while sysState is a String. Nothing here maps either one to
         * display text.
         */
        private Integer bmsRunState;
        private String sysState;
        /**
         * soc and powerFactor have no unit field, unlike the powers and energies below.
         */
        private String soc;
        private String powerFactor;
        /**
         * Each active or reactive power is a String beside a unit String. A caller that needs a
         * number must parse the value, and parsing fails on null or non-numeric text.
         */
        private String gridActivePower;
        private String gridActivePowerUnit;
        private String gridReactivePower;
        private String gridReactivePowerUnit;
        /**
         * The grid and load totals use the name Electricity, while the storage and PV energies
         * below use Charge, Discharge and PvInput.
         */
        private String totalGridElectricity;
        private String totalGridElectricityUnit;
        private String loadActivePower;
        private String loadActivePowerUnit;
        private String totalLoadElectricity;
        private String totalLoadElectricityUnit;
        /**
         * pvActivePower, dgActivePower and storageActivePower follow the same value-plus-unit
         * layout as the grid and load powers. Only storage also has a reactive power.
         */
        private String pvActivePower;
        private String pvActivePowerUnit;
        private String dgActivePower;
        private String dgActivePowerUnit;
        private String storageActivePower;
        private String storageActivePowerUnit;
        private String storageReactivePower;
        private String storageReactivePowerUnit;
        /**
         * Each day figure pairs with a total of the same kind, for example dayCharge and
         * totalCharge. Each keeps its own unit field, so the two can carry different units.
         */
        private String dayCharge;
        private String dayChargeUnit;
        private String dayDischarge;
        private String dayDischargeUnit;
        private String dayPvInput;
        private String dayPvInputUnit;
        private String totalCharge;
        private String totalChargeUnit;
        private String totalDischarge;
        private String totalDischargeUnit;
        private String totalPvInput;
        private String totalPvInputUnit;
        public Integer getSpiCount() { return spiCount; }
        public void setSpiCount(Integer spiCount) { this.spiCount = spiCount; }
        public Integer getPcsCount() { return pcsCount; }
        public void setPcsCount(Integer pcsCount) { this.pcsCount = pcsCount; }
        public Integer getDgCount() { return dgCount; }
        public void setDgCount(Integer dgCount) { this.dgCount = dgCount; }
        public Integer getBmsRunState() { return bmsRunState; }
        public void setBmsRunState(Integer bmsRunState) { this.bmsRunState = bmsRunState; }
        public String getSysState() { return sysState; }
        public void setSysState(String sysState) { this.sysState = sysState; }
        public String getSoc() { return soc; }
        public void setSoc(String soc) { this.soc = soc; }
        public String getPowerFactor() { return powerFactor; }
        public void setPowerFactor(String powerFactor) { this.powerFactor = powerFactor; }
        public String getGridActivePower() { return gridActivePower; }
        public void setGridActivePower(String gridActivePower) { this.gridActivePower = gridActivePower; }
        public String getGridActivePowerUnit() { return gridActivePowerUnit; }
        public void setGridActivePowerUnit(String gridActivePowerUnit) { this.gridActivePowerUnit = gridActivePowerUnit; }
        public String getGridReactivePower() { return gridReactivePower; }
        public void setGridReactivePower(String gridReactivePower) { this.gridReactivePower = gridReactivePower; }
        public String getGridReactivePowerUnit() { return gridReactivePowerUnit; }
        public void setGridReactivePowerUnit(String gridReactivePowerUnit) { this.gridReactivePowerUnit = gridReactivePowerUnit; }
        public String getTotalGridElectricity() { return totalGridElectricity; }
        public void setTotalGridElectricity(String totalGridElectricity) { this.totalGridElectricity = totalGridElectricity; }
        public String getTotalGridElectricityUnit() { return totalGridElectricityUnit; }
        public void setTotalGridElectricityUnit(String totalGridElectricityUnit) { this.totalGridElectricityUnit = totalGridElectricityUnit; }
        public String getLoadActivePower() { return loadActivePower; }
        public void setLoadActivePower(String loadActivePower) { this.loadActivePower = loadActivePower; }
        public String getLoadActivePowerUnit() { return loadActivePowerUnit; }
        public void setLoadActivePowerUnit(String loadActivePowerUnit) { this.loadActivePowerUnit = loadActivePowerUnit; }
        public String getTotalLoadElectricity() { return totalLoadElectricity; }
        public void setTotalLoadElectricity(String totalLoadElectricity) { this.totalLoadElectricity = totalLoadElectricity; }
        public String getTotalLoadElectricityUnit() { return totalLoadElectricityUnit; }
        public void setTotalLoadElectricityUnit(String totalLoadElectricityUnit) { this.totalLoadElectricityUnit = totalLoadElectricityUnit; }
        public String getPvActivePower() { return pvActivePower; }
        public void setPvActivePower(String pvActivePower) { this.pvActivePower = pvActivePower; }
        public String getPvActivePowerUnit() { return pvActivePowerUnit; }
        public void setPvActivePowerUnit(String pvActivePowerUnit) { this.pvActivePowerUnit = pvActivePowerUnit; }
        public String getDgActivePower() { return dgActivePower; }
        public void setDgActivePower(String dgActivePower) { this.dgActivePower = dgActivePower; }
        public String getDgActivePowerUnit() { return dgActivePowerUnit; }
        public void setDgActivePowerUnit(String dgActivePowerUnit) { this.dgActivePowerUnit = dgActivePowerUnit; }
        public String getStorageActivePower() { return storageActivePower; }
        public void setStorageActivePower(String storageActivePower) { this.storageActivePower = storageActivePower; }
        public String getStorageActivePowerUnit() { return storageActivePowerUnit; }
        public void setStorageActivePowerUnit(String storageActivePowerUnit) { this.storageActivePowerUnit = storageActivePowerUnit; }
        public String getStorageReactivePower() { return storageReactivePower; }
        public void setStorageReactivePower(String storageReactivePower) { this.storageReactivePower = storageReactivePower; }
        public String getStorageReactivePowerUnit() { return storageReactivePowerUnit; }
        public void setStorageReactivePowerUnit(String storageReactivePowerUnit) { this.storageReactivePowerUnit = storageReactivePowerUnit; }
        public String getDayCharge() { return dayCharge; }
        public void setDayCharge(String dayCharge) { this.dayCharge = dayCharge; }
        public String getDayChargeUnit() { return dayChargeUnit; }
        public void setDayChargeUnit(String dayChargeUnit) { this.dayChargeUnit = dayChargeUnit; }
        public String getDayDischarge() { return dayDischarge; }
        public void setDayDischarge(String dayDischarge) { this.dayDischarge = dayDischarge; }
        public String getDayDischargeUnit() { return dayDischargeUnit; }
        public void setDayDischargeUnit(String dayDischargeUnit) { this.dayDischargeUnit = dayDischargeUnit; }
        public String getDayPvInput() { return dayPvInput; }
        public void setDayPvInput(String dayPvInput) { this.dayPvInput = dayPvInput; }
        public String getDayPvInputUnit() { return dayPvInputUnit; }
        public void setDayPvInputUnit(String dayPvInputUnit) { this.dayPvInputUnit = dayPvInputUnit; }
        public String getTotalCharge() { return totalCharge; }
        public void setTotalCharge(String totalCharge) { this.totalCharge = totalCharge; }
        public String getTotalChargeUnit() { return totalChargeUnit; }
        public void setTotalChargeUnit(String totalChargeUnit) { this.totalChargeUnit = totalChargeUnit; }
        public String getTotalDischarge() { return totalDischarge; }
        public void setTotalDischarge(String totalDischarge) { this.totalDischarge = totalDischarge; }
        public String getTotalDischargeUnit() { return totalDischargeUnit; }
        public void setTotalDischargeUnit(String totalDischargeUnit) { this.totalDischargeUnit = totalDischargeUnit; }
        public String getTotalPvInput() { return totalPvInput; }
        public void setTotalPvInput(String totalPvInput) { this.totalPvInput = totalPvInput; }
        public String getTotalPvInputUnit() { return totalPvInputUnit; }
        public void setTotalPvInputUnit(String totalPvInputUnit) { this.totalPvInputUnit = totalPvInputUnit; }
    }
    /**
     * All of its fields and accessors come from StationOverviewBean.WeathersBean.
     */
    public static class WeatherBean extends StationOverviewBean.WeathersBean {
    }
}
