/*
 * Plain data holder for one station in simple mode, with three nested parts: StationInfo for
 * descriptive fields, KeyData for the day's and lifetime figures plus SOC, and a list of Weather
 * entries. Every field is a String, figures included, and most figures have a separate unit field,
 * so values stay as received and nothing is computed here. Getters and setters are plain, and any
 * field is null until set.
 */
package com.zallavia.simple.station;

import java.util.List;

/**
 * A station in simple mode: its info, key figures of the day and the weather.
 */
public class SimpleStationBean {

    /**
     * Null until set; the getter returns it unchanged, so a caller must check it before reading
     * its fields.
     */
    private StationInfo stationInfo;
    private KeyData keyData;
    /**
     * A list of weather entries, null until set and possibly empty.
     */
    private List<Weather> weathers;

    public StationInfo getStationInfo() { return stationInfo; }
    public void setStationInfo(StationInfo stationInfo) { this.stationInfo = stationInfo; }
    public KeyData getKeyData() { return keyData; }
    public void setKeyData(KeyData keyData) { this.keyData = keyData; }
    public List<Weather> getWeathers() { return weathers; }
    public void setWeathers(List<Weather> weathers) { this.weathers = weathers; }

    /**
     * Static nested, so it is created and filled on its own, without an enclosing
     * SimpleStationBean instance.
     */
    public static class StationInfo {
        private String stationName;
        /**
         * The number and its unit come as separate strings, the same pairing the KeyData figures
         * other than soc follow.
         */
        private String capacity;
        private String capacityUnit;
        private String address;
        private String stationTypeDesc;
        /** "1" normal; other values as the station list. */
        private String stationStatus;

        public String getStationName() { return stationName; }
        public void setStationName(String stationName) { this.stationName = stationName; }
        public String getCapacity() { return capacity; }
        public void setCapacity(String capacity) { this.capacity = capacity; }
        public String getCapacityUnit() { return capacityUnit; }
        public void setCapacityUnit(String capacityUnit) { this.capacityUnit = capacityUnit; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getStationTypeDesc() { return stationTypeDesc; }
        public void setStationTypeDesc(String stationTypeDesc) { this.stationTypeDesc = stationTypeDesc; }
        /**
         * Returns the raw string, so a check for the normal state must compare with "1" as text,
         * not as a number.
         */
        public String getStationStatus() { return stationStatus; }
        public void setStationStatus(String stationStatus) { this.stationStatus = stationStatus; }
    }

    /**
     * Today's and lifetime figures, each a string paired with its own unit string, so nothing here
     * parses or converts them.
     */
    public static class KeyData {
        private String todayRevenue;
        private String todayRevenueUnit;
        private String dayElec;
        private String dayElecUnit;
        private String totalElec;
        private String totalElecUnit;
        private String totalRevenue;
        private String totalRevenueUnit;
        /**
         * Consumption of the day, with its unit in dayConsumUnit.
         */
        private String dayConsum;
        private String dayConsumUnit;
        /**
         * The only KeyData figure with no unit field beside it.
         */
        private String soc;

        public String getTodayRevenue() { return todayRevenue; }
        public void setTodayRevenue(String todayRevenue) { this.todayRevenue = todayRevenue; }
        public String getTodayRevenueUnit() { return todayRevenueUnit; }
        public void setTodayRevenueUnit(String todayRevenueUnit) { this.todayRevenueUnit = todayRevenueUnit; }
        public String getDayElec() { return dayElec; }
        public void setDayElec(String dayElec) { this.dayElec = dayElec; }
        public String getDayElecUnit() { return dayElecUnit; }
        public void setDayElecUnit(String dayElecUnit) { this.dayElecUnit = dayElecUnit; }
        public String getTotalElec() { return totalElec; }
        public void setTotalElec(String totalElec) { this.totalElec = totalElec; }
        public String getTotalElecUnit() { return totalElecUnit; }
        public void setTotalElecUnit(String totalElecUnit) { this.totalElecUnit = totalElecUnit; }
        public String getTotalRevenue() { return totalRevenue; }
        public void setTotalRevenue(String totalRevenue) { this.totalRevenue = totalRevenue; }
        public String getTotalRevenueUnit() { return totalRevenueUnit; }
        public void setTotalRevenueUnit(String totalRevenueUnit) { this.totalRevenueUnit = totalRevenueUnit; }
        public String getDayConsum() { return dayConsum; }
        public void setDayConsum(String dayConsum) { this.dayConsum = dayConsum; }
        public String getDayConsumUnit() { return dayConsumUnit; }
        public void setDayConsumUnit(String dayConsumUnit) { this.dayConsumUnit = dayConsumUnit; }
        public String getSoc() { return soc; }
        public void setSoc(String soc) { this.soc = soc; }
    }

    /**
     * One weather entry; all three fields are strings, the temperature included.
     */
    public static class Weather {
        private String weatherDesc;
        private String temperature;
        /**
         * An image address kept as a plain string.
         */
        private String imgUrl;

        public String getWeatherDesc() { return weatherDesc; }
        public void setWeatherDesc(String weatherDesc) { this.weatherDesc = weatherDesc; }
        public String getTemperature() { return temperature; }
        public void setTemperature(String temperature) { this.temperature = temperature; }
        public String getImgUrl() { return imgUrl; }
        public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    }
}
