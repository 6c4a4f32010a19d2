/*
 * Plain Java bean holding five boxed Integer counts, each paired with a String description, read
 * and written only through its getters and setters. No method checks, converts or derives a value,
 * so whatever is set is returned unchanged.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean;

import java.io.Serializable;

/**
 * Device counts by deviation level (优秀, 良好, 一般, 差, 待整改) and each level's share in percent.
 */
public class DeviationStatistic implements Serializable {

    /**
     * These are boxed Integer, so each count is null until set, not 0.
     */
    private Integer excellent;
    private Integer good;
    private Integer ordinary;
    private Integer poor;
    private Integer rectified;
    /**
     * Each *Desc String pairs with the count of the same name, for example goodDesc with good.
     * Nothing in this class keeps a count and its description consistent.
     */
    private String excellentDesc;
    private String goodDesc;
    private String ordinaryDesc;
    private String poorDesc;
    private String rectifiedDesc;

    /**
     * Returns null when the count was never set; assigning that result to a Java int unboxes it
     * and throws NullPointerException.
     */
    public Integer getExcellent() {
        return excellent;
    }

    public void setExcellent(Integer excellent) {
        this.excellent = excellent;
    }

    public Integer getGood() {
        return good;
    }

    public void setGood(Integer good) {
        this.good = good;
    }

    public Integer getOrdinary() {
        return ordinary;
    }

    public void setOrdinary(Integer ordinary) {
        this.ordinary = ordinary;
    }

    public Integer getPoor() {
        return poor;
    }

    public void setPoor(Integer poor) {
        this.poor = poor;
    }

    public Integer getRectified() {
        return rectified;
    }

    public void setRectified(Integer rectified) {
        this.rectified = rectified;
    }

    public String getExcellentDesc() {
        return excellentDesc;
    }

    public void setExcellentDesc(String excellentDesc) {
        this.excellentDesc = excellentDesc;
    }

    public String getGoodDesc() {
        return goodDesc;
    }

    public void setGoodDesc(String goodDesc) {
        this.goodDesc = goodDesc;
    }

    public String getOrdinaryDesc() {
        return ordinaryDesc;
    }

    public void setOrdinaryDesc(String ordinaryDesc) {
        this.ordinaryDesc = ordinaryDesc;
    }

    public String getPoorDesc() {
        return poorDesc;
    }

    public void setPoorDesc(String poorDesc) {
        this.poorDesc = poorDesc;
    }

    public String getRectifiedDesc() {
        return rectifiedDesc;
    }

    public void setRectifiedDesc(String rectifiedDesc) {
        this.rectifiedDesc = rectifiedDesc;
    }
}
