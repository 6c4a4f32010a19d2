/*
 * Plain Java bean for an announcement: a title, content, an action string and a list of
 * TimeZoneUtil time zone values that fill the content.
 */
package com.zallavia.main.ui.home.main.bean;

import com.hjq.base.util.TimeZoneUtil;

import java.util.List;

/**
 * Announcement shown on the login and home pages; the time values fill placeholders in its content.
 */
public class HomePageAnnouncement {

    private String announcementTitle;
    private String announcementContent;
    private String action;
    /**
     * Stays null until it is set, so readers should check it before iterating.
     */
    private List<TimeZoneUtil.TimeZoneValueBean> timeZoneValueList;

    /**
     * The getters return the stored references as they are, so the list that is returned is the
     * live one.
     */
    public String getAnnouncementTitle() { return announcementTitle; }
    public void setAnnouncementTitle(String announcementTitle) { this.announcementTitle = announcementTitle; }
    public String getAnnouncementContent() { return announcementContent; }
    public void setAnnouncementContent(String announcementContent) { this.announcementContent = announcementContent; }
    public String getAction() { return action; }
    public List<TimeZoneUtil.TimeZoneValueBean> getTimeZoneValueList() { return timeZoneValueList; }
    public void setTimeZoneValueList(List<TimeZoneUtil.TimeZoneValueBean> timeZoneValueList) { this.timeZoneValueList = timeZoneValueList; }
}
