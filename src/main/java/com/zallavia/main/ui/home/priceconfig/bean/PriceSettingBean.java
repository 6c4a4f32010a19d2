/*
 * Carries one electricity price configuration between the app and the server as plain getters and
 * setters, with no logic of its own. The top level holds the owner ids for user, station and
 * company, the two flags for user or company configuration, the currency unit, the feed-in and
 * subsidy prices, and two period lists: tp for time-of-use and lp for steps, with an int lpType
 * kept beside lp. Each list element is a Data node that can hold its own Data children, so a
 * period can nest inner periods or steps.
 */
package com.zallavia.main.ui.home.priceconfig.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An electricity price configuration as the server keeps it for a user, station or company:
 * base prices, time-of-use periods (tp) and tiered steps (lp).
 */
public class PriceSettingBean {

    /**
     * Owner ids; as primitives they read 0 until set.
     */
    private long userId;
    private long stationId;
    private long companyId;
    /**
     * Price-record ids per level; the user and station ones are primitives that read 0 when unset.
     */
    private long userElecPriceId;
    private long stationElecPriceId;
    /**
     * Boxed, unlike the other ids, so it can be null; callers unboxing getCompanyElecPriceId into
     * a long must check for null first.
     */
    private Long companyElecPriceId;
    /**
     * Both flags default to false; their accessors drop the is prefix
     * (isUseUserConf/setUseUserConf), so bean tools see the properties as useUserConf and
     * useCompanyConf.
     */
    private boolean isUseUserConf;
    private boolean isUseCompanyConf;
    /** Currency unit. */
    private String unit;
    /** Feed-in (on-grid) price. */
    private String op;
    /** Subsidy price. */
    private String gp;
    /**
     * Plain int kept beside lp; 0 until set, and nothing in this class checks its range.
     */
    private int lpType;
    /**
     * Starts as an empty list, so getTp returns non-null unless setTp is given null.
     */
    private List<Data> tp = new ArrayList<>();
    /**
     * Same empty-list default as tp; setLp replaces the list rather than copying into it.
     */
    private List<Data> lp = new ArrayList<>();

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getStationId() { return stationId; }
    public void setStationId(long stationId) { this.stationId = stationId; }
    public long getCompanyId() { return companyId; }
    public void setCompanyId(long companyId) { this.companyId = companyId; }
    public long getUserElecPriceId() { return userElecPriceId; }
    public void setUserElecPriceId(long userElecPriceId) { this.userElecPriceId = userElecPriceId; }
    public long getStationElecPriceId() { return stationElecPriceId; }
    public void setStationElecPriceId(long stationElecPriceId) { this.stationElecPriceId = stationElecPriceId; }
    public Long getCompanyElecPriceId() { return companyElecPriceId; }
    public void setCompanyElecPriceId(Long companyElecPriceId) { this.companyElecPriceId = companyElecPriceId; }
    public boolean isUseUserConf() { return isUseUserConf; }
    public void setUseUserConf(boolean useUserConf) { isUseUserConf = useUserConf; }
    public boolean isUseCompanyConf() { return isUseCompanyConf; }
    public void setUseCompanyConf(boolean useCompanyConf) { isUseCompanyConf = useCompanyConf; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getOp() { return op; }
    public void setOp(String op) { this.op = op; }
    public String getGp() { return gp; }
    public void setGp(String gp) { this.gp = gp; }
    public int getLpType() { return lpType; }
    public void setLpType(int lpType) { this.lpType = lpType; }
    public List<Data> getTp() { return tp; }
    public void setTp(List<Data> tp) { this.tp = tp; }
    public List<Data> getLp() { return lp; }
    public void setLp(List<Data> lp) { this.lp = lp; }

    /** A period (start/end as MMdd or HHmm) with its price or its inner periods / steps. */
    public static class Data {
        /**
         * Bounds kept as text; nothing in this class parses or checks them.
         */
        private String start;
        private String end;
        /**
         * Price kept as text; no number conversion happens here.
         */
        private String price;
        /**
         * A second pair of bounds beside start and end, stored exactly as given.
         */
        private String innerStart;
        private String innerEnd;
        /**
         * The accessors are isHigher/setHigher, so bean tools name this property higher.
         */
        private boolean isHigher;
        /**
         * Children of the same type, so nesting can go any depth; unlike tp and lp this starts
         * null, not empty.
         */
        private List<Data> data;

        public String getStart() { return start; }
        public void setStart(String start) { this.start = start; }
        public String getEnd() { return end; }
        public void setEnd(String end) { this.end = end; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public String getInnerStart() { return innerStart; }
        public void setInnerStart(String innerStart) { this.innerStart = innerStart; }
        public String getInnerEnd() { return innerEnd; }
        public void setInnerEnd(String innerEnd) { this.innerEnd = innerEnd; }
        public boolean isHigher() { return isHigher; }
        public void setHigher(boolean higher) { isHigher = higher; }
        public List<Data> getData() { return data; }
        public void setData(List<Data> data) { this.data = data; }
    }
}
