// A plain stand-in for the app's cloud server, written for this app's tests and start: alarms (current and
// history, by level), notifications and announcements with their reading status.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AlarmRoutes {

    private static final String[] LEVELS = {"", "Major", "Minor", "Tip"};

    private AlarmRoutes() {
    }

    /** The caller's alarms, current (history 0) or past (1), filtered by station, device, level, SN and time range. */
    static JsonArray alarms(CloudServer.Call c, int history) {
        JsonArray out = new JsonArray();
        for (JsonElement s : StationRoutes.stations(c)) {
            for (JsonElement e : c.s.where("alarm", "stationId", s.getAsJsonObject().get("stationId").getAsLong())) {
                JsonObject a = e.getAsJsonObject();
                if ((history < 0 || Store.is(a, "history", history)) && match(c, a, "stationId") && match(c, a, "deviceId")
                        && match(c, a, "eventLevel") && (c.str("level") == null || c.str("level").isEmpty()
                        || Store.is(a, "eventLevel", c.str("level")))
                        && (c.str("sn") == null || a.get("sn").getAsString().contains(c.str("sn")))
                        && (c.str("startTime") == null || a.get("createTime").getAsString().compareTo(c.str("startTime")) >= 0)
                        && (c.str("endTime") == null || a.get("createTime").getAsString().compareTo(c.str("endTime")) <= 0)) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    private static boolean match(CloudServer.Call c, JsonObject row, String key) {
        String v = c.str(key);
        return v == null || v.isEmpty() || v.equals("0") || Store.is(row, key, v);
    }

    private static JsonArray levels(JsonArray alarms) {
        JsonArray out = new JsonArray();
        for (int level = 1; level <= 3; level++) {
            int n = 0;
            for (JsonElement e : alarms) {
                n += Store.is(e.getAsJsonObject(), "eventLevel", level) ? 1 : 0;
            }
            out.add(obj("eventLevelCode", level, "levelCode", level, "eventLevel", level, "eventLevelName", LEVELS[level],
                    "count", n));
        }
        return out;
    }

    private static JsonObject alarmList(CloudServer.Call c, int history) {
        JsonArray all = alarms(c, history);
        JsonObject page = Store.page(all, c);
        return obj("eventLevelList", levels(all), "offlineDevice", 0, "total", all.size(), "eventList",
                page.get("result"));
    }

    private static JsonArray notifications(CloudServer.Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject n : c.s.t("notification")) {
            if (Store.is(n, "userId", c.user.get("userId").getAsLong())
                    && (c.str("readingStatus") == null || c.str("readingStatus").isEmpty()
                    || Store.is(n, "readingStatus", c.str("readingStatus")))
                    && (c.str("notificationFlag") == null || c.str("notificationFlag").isEmpty()
                    || Store.is(n, "notificationFlag", c.str("notificationFlag")))) {
                out.add(n);
            }
        }
        if (c.str("notificationFlag") == null || !"1".equals(c.str("notificationFlag"))) {
            for (JsonObject a : c.s.t("announcement")) {
                out.add(obj("notificationId", -a.get("announcementId").getAsLong(), "announcementId",
                        a.get("announcementId"), "notificationFlag", 2, "notificationTitle", a.get("announcementTitle"),
                        "notificationContent", a.get("announcementContent"), "readingStatus", 1, "action", "",
                        "createTime", a.get("createTime")));
            }
        }
        return out;
    }

    /** An announcement read as a notification's detail. */
    private static JsonObject announcement(JsonObject a) {
        return obj("notificationId", -a.get("announcementId").getAsLong(), "notificationTitle",
                a.get("announcementTitle"), "notificationContent", a.get("announcementContent"), "createTime",
                a.get("createTime"), "readingStatus", 1, "action", "");
    }

    static void register(CloudServer r) {
        r.add("/app/event/listUserEvent", c -> alarmList(c, 0));
        r.add("/app/event/listUserHistoryEvent", c -> alarmList(c, 1));
        CloudServer.Handler detail = c -> {
            JsonObject a = c.s.get("alarm", "eventId", c.need("eventId"));
            StationRoutes.station(StationRoutes.withId(c, a.get("stationId")), "stationId");
            return a;
        };
        r.add("/agentapp/alarm/getAlarmDetail", detail);
        r.add("/agentapp/alarm/getAlarm", c -> Store.page(alarms(c, 0), c));
        r.add("/agentapp/alarm/appAgentAlarmInfo", c -> Store.page(alarms(c, c.num("history", 0)), c).get("result"));
        r.add("/app/agent/alarm/statistics", c -> levels(alarms(c, 0)));
        r.add("/app/agent/alarm/getAlarmStatistics", c -> {
            JsonArray all = alarms(c, 0);
            JsonArray levels = levels(all);
            JsonArray byCode = new JsonArray();
            for (JsonElement l : levels) {
                byCode.add(obj("code", l.getAsJsonObject().get("eventLevelCode"), "count", l.getAsJsonObject().get("count")));
            }
            return obj("total", all.size(), "increased", obj("today", 0, "that", 0, "last", 0), "levels", byCode);
        });
        r.add("/listNotification", c -> Store.page(notifications(c), c));
        r.add("/getNotification", c -> {
            // an announcement as /listNotification lists it: its id negated
            if (c.need("notificationId").startsWith("-")) {
                return announcement(c.s.get("announcement", "announcementId", c.need("notificationId").substring(1)));
            }
            JsonObject n = c.s.get("notification", "notificationId", c.need("notificationId"));
            if (!Store.is(n, "userId", c.user.get("userId").getAsLong())) {
                throw new CloudServer.Fail(1, "notification not found");
            }
            return n;
        });
        r.add("/findShowOnHomepageAnnouncement", c -> c.s.find("announcement", "showOnHomepage", true));
        r.add("/getNotificationByAnnouncementId",
                c -> announcement(c.s.get("announcement", "announcementId", c.need("announcementId"))));
        r.add("/updateReadingStatus", c -> {
            JsonArray ids = c.p.has("body") ? c.p.getAsJsonArray("body") : c.list("ids");
            for (JsonElement id : ids) {
                JsonObject n = c.s.find("notification", "notificationId", id.getAsString());
                if (n != null && Store.is(n, "userId", c.user.get("userId").getAsLong())) {
                    n.addProperty("readingStatus", 1);
                }
            }
            return null;
        });
        r.add("/existUnreadNotification", c -> {
            for (JsonElement n : notifications(c)) {
                if (Store.is(n.getAsJsonObject(), "readingStatus", 0)) {
                    return true;
                }
            }
            return false;
        });
        r.add("/findShowOnHomepageAnnouncement", c -> {
            JsonObject a = c.s.find("announcement", "showOnHomepage", true);
            return a == null ? null : obj("announcementId", a.get("announcementId"), "announcementTitle",
                    a.get("announcementTitle"), "announcementContent", a.get("announcementContent"), "createTime",
                    a.get("createTime"), "username", "admin", "showOnHomepage", true, "action", "");
        });
    }
}
