// A plain stand-in for the app's cloud server, written for this app's tests and start: the in-memory store its
// handlers read and change, seeded with one owner, one agent and their stations, devices, alarms and orders.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.StationRoutes.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    public static final String OWNER = "owner01";
    public static final String OWNER_PASSWORD = "Owner@123";
    public static final String AGENT = "agent01";
    public static final String AGENT_PASSWORD = "Agent@123";
    /** The sample-station account the login screen's menu signs in with (LoginActivity.dealSampleStation). */
    public static final String DEMO = "demo@sample.example";
    public static final String DEMO_PASSWORD = "<sample-station-password>";
    /** An employee of a company of type 2, whose agent companies sit under it (AddUserFragment lets it pick one). */
    public static final String DISTRIBUTOR = "dist01";
    public static final String DISTRIBUTOR_PASSWORD = "Dist@123";

    long accessLifetime = 2 * 3600_000L;
    /** The release `/app-version/findCurrentReleaseVersion` offers: by default older than the app. */
    JsonObject release = obj("version", "1.0.0", "updateDetail", "", "forceUpdate", false, "needUpdate", false);
    private long nextId = 1000;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, Object[]> refreshTokens = new HashMap<>();

    Store() {
        String now = now();
        add("company", obj("companyId", 100, "companyName", "Sunrise Solar Services", "telephone", "555-0100",
                "email", "service@sunrise.example", "address", "1 Harbour Road", "open", true, "isOpen", 1, "currencyType", "USD",
                "countryCode", "1", "timeZone", "UTC+08:00", "adminMobile", "5550100", "parentId", 0, "currencyTypeDesc", "USD",
                "avgPrice", 0.12));
        add("company", obj("companyId", 101, "companyName", "Eastside Installers", "telephone", "555-0101",
                "email", "east@sunrise.example", "address", "7 Mill Lane", "open", true, "currencyType", "USD",
                "countryCode", "1", "timeZone", "UTC+08:00", "adminMobile", "5550101", "parentId", 100, "currencyTypeDesc", "USD",
                "avgPrice", 0.12, "admin", obj("userName", "east-admin", "email", "admin@east.example", "mobile", "5550101",
                        "countryCode", "1", "currencyType", "USD", "currencyTypeDesc", "USD", "avgPrice", 0.12)));
        add("account", obj("userId", 1, "userName", OWNER, "password", OWNER_PASSWORD, "customerId", 11,
                "companyId", 100, "companyType", 0, "businessScope", "", "currencyType", "USD", "mobile", "5550111",
                "countryCode", "1", "email", "owner01@mail.example", "birthday", "1980-01-01", "sex", 1,
                "sexRemark", "male", "timeZone", "Asia/Shanghai", "headerImgUrl", "", "status", 1, "authScope", 1,
                "agreed", true, "createTime", now, "pushConfig", obj("used", 1, "pushSTime", "07:00:00",
                        "pushETime", "22:00:59", "eventLevel", arr("1", "2"))));
        add("account", obj("userId", 2, "userName", AGENT, "password", AGENT_PASSWORD, "employeeId", 21,
                "companyId", 100, "companyType", 1, "businessScope", "1,2,3", "currencyType", "USD",
                "mobile", "5550121", "countryCode", "1", "email", "agent01@mail.example", "birthday", "1985-05-05",
                "sex", 2, "sexRemark", "female", "timeZone", "UTC+08:00", "headerImgUrl", "", "status", 1,
                "agreed", true, "createTime", now));
        add("account", obj("userId", 3, "userName", "agent02", "password", "Agent@456", "employeeId", 22,
                "companyId", 100, "companyType", 1, "businessScope", "1,2,3", "currencyType", "USD",
                "mobile", "5550122", "countryCode", "1", "email", "agent02@mail.example", "sex", 1, "status", 1,
                "agreed", true, "createTime", now));
        // Signs in by its e-mail; its user name is the one LocalUserManager.isSimpleUser knows.
        add("account", obj("userId", 4, "userName", "demo@app-a.example", "password", DEMO_PASSWORD, "customerId", 12,
                "companyId", 100, "companyType", 0, "businessScope", "", "currencyType", "USD", "email", DEMO,
                "sex", 0, "timeZone", "UTC+08:00", "status", 1, "authScope", 0, "agreed", true, "createTime",
                java.time.LocalDateTime.now().minusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        add("company", obj("companyId", 200, "companyName", "Northwind Distribution", "telephone", "555-0200",
                "email", "office@northwind.example", "address", "3 Quay Street", "open", true, "currencyType", "USD",
                "countryCode", "1", "timeZone", "UTC+08:00", "adminMobile", "5550131", "parentId", 0, "currencyTypeDesc", "USD",
                "avgPrice", 0.12));
        add("company", obj("companyId", 201, "companyName", "Harbour Agents", "telephone", "555-0201",
                "email", "harbour@northwind.example", "address", "9 Dock Road", "open", true, "currencyType", "USD",
                "countryCode", "1", "timeZone", "UTC+08:00", "adminMobile", "5550201", "parentId", 200, "currencyTypeDesc", "USD",
                "avgPrice", 0.12));
        add("company", obj("companyId", 202, "companyName", "Valley Agents", "telephone", "555-0202",
                "email", "valley@northwind.example", "address", "4 Orchard Way", "open", true, "currencyType", "USD",
                "countryCode", "1", "timeZone", "UTC+08:00", "adminMobile", "5550202", "parentId", 200, "currencyTypeDesc", "USD",
                "avgPrice", 0.12));
        add("account", obj("userId", 5, "userName", DISTRIBUTOR, "password", DISTRIBUTOR_PASSWORD, "employeeId", 23,
                "companyId", 200, "companyType", 2, "businessScope", "1,2,3", "currencyType", "USD",
                "mobile", "5550131", "countryCode", "1", "email", "dist01@mail.example", "sex", 1, "timeZone", "UTC+08:00",
                "headerImgUrl", "", "status", 1, "agreed", true, "createTime", now));
        // Each company's own areas (listNeCompanyArea); a station's areaCode is one of its company's.
        add("area", obj("companyId", 100, "areaCode", "A1", "areaName", "Harbour"));
        add("area", obj("companyId", 101, "areaCode", "A1", "areaName", "Lakeside"));
        add("area", obj("companyId", 101, "areaCode", "A2", "areaName", "Mill Lane"));
        station(1, "Hillside PV", 701, 12.5, 100);
        station(2, "Lakeside Storage", 702, 10, 101);
        station(3, "Farm Micro-grid", 703, 50, 100);
        collector(1, "LG0000000001", 1);
        collector(2, "LG0000000002", 2);
        collector(3, "LG0000000003", 3);
        // Device types are the 8-digit codes DeviceVm knows (grid inverter, household storage, three-phase PCS);
        // the battery (BMS) and meter codes are of the "other" kind. Status: 1 offline, 2 normal, 3 abnormal.
        device(1, "INV0000000001", "inverter", "00010001", "Grid-tied inverter", "GT-12K", 1, 1, 12, 2);
        device(2, "INV0000000002", "storage", "00490001", "Hybrid storage inverter", "HY-10K", 2, 2, 10, 3);
        device(3, "BAT0000000002", "battery", "90050001", "Battery", "BP-20", 2, 2, 20, 2);
        device(4, "INV0000000003", "inverter", "00200001", "Micro-grid PCS", "MG-50K", 3, 3, 50, 2);
        device(5, "MTR0000000003", "meter", "90020001", "Meter", "EM-3P", 3, 3, 0, 2);
        // A station's energy runs from the year its first device was made: its total is its total tab's points' sum,
        // its month's the sum of its month tab's days.
        for (JsonObject s : t("station")) {
            double day = s.get("dayElec").getAsDouble();
            s.addProperty("totalElec", StationRoutes.energy(day, 4, StationRoutes.year(this, s)));
            s.addProperty("monthElec", StationRoutes.energy(day, 2, 0));
        }
        alarm(1, 1, "Grid over-voltage", "E101", 2, 0);
        alarm(2, 2, "Battery low temperature", "B205", 3, 0);
        alarm(3, 4, "Isolation fault", "E033", 1, 1);
        add("notification", obj("notificationId", 1, "userId", 1, "notificationFlag", 1, "notificationTitle",
                "Daily report ready", "notificationContent", "Hillside PV produced 58 kWh today.", "action", "",
                "readingStatus", 0, "createTime", now));
        add("notification", obj("notificationId", 2, "userId", 2, "notificationFlag", 1, "notificationTitle",
                "New work order", "notificationContent", "A repair order for Hillside PV waits for you.",
                "action", "", "readingStatus", 0, "createTime", now));
        add("announcement", obj("announcementId", 1, "announcementTitle", "Planned maintenance",
                "announcementContent", "The service is updated on Sunday 02:00-03:00.", "showOnLoginPage", true,
                "showOnHomepage", true, "createTime", now));
        add("order", obj("id", 1, "processInstanceId", "1", "taskId", "T-1", "orderNo", "WO202601010001",
                "orderType", 0, "type", 0, "level", "0", "orderTypeName", "repair", "title", "Inverter offline", "describe",
                "The inverter shows no data since yesterday.", "stationId", 1, "stationName", "Hillside PV",
                "deviceId", 1, "deviceSn", "INV0000000001", "status", 1, "statusDesc", "waiting", "creatorId", 1,
                "createUserName", OWNER, "companyId", 100, "assignId", null, "createTime", now, "chats", arr()));
        add("order", obj("id", 2, "processInstanceId", "2", "taskId", "T-2", "orderNo", "WO202601010002",
                "orderType", 0, "type", 0, "level", "1", "describe", "Meter reads zero", "stationId", 2,
                "stationName", "Lakeside Storage", "status", 2, "statusDesc", "waiting for confirmation",
                "creatorId", 2, "createUserName", AGENT, "companyId", 100, "createTime", now, "chats",
                arr(obj("message", obj("type", "CHAT", "userName", "agent02", "message", "Meter replaced"),
                        "date", System.currentTimeMillis()))));
        add("price", obj("key", "user:1", "value", price("userId", 1, "userElecPriceId", 1)));
        add("price", obj("key", "station:1", "value", price("stationId", 1, "stationElecPriceId", 1)));
        add("price", obj("key", "company:100", "value", price("companyId", 100, "companyElecPriceId", 1)));
        add("scanTask", obj("taskId", 1, "id", 1, "taskName", "IV scan INV0000000001", "deviceId", 1,
                "deviceSn", "INV0000000001", "stationId", 1, "stationName", "Hillside PV", "status", 2,
                "statusDesc", "finished", "createTime", now, "normal", 3, "abnormal", 1,
                "branches", arr(branch(1, "PV1", 0), branch(2, "PV2", 0), branch(3, "PV3", 0), branch(4, "PV4", 1))));
        add("analysis", obj("id", 1, "kind", "inefficiency", "stationId", 1, "stationName", "Hillside PV",
                "targetTime", "2026-12-01", "status", 2, "read", false));
        add("gateway", obj("id", 1, "gatewayId", 1, "sn", "LG0000000009", "factoryType", "WIFI", "erpOrderNo",
                "ERP-001", "agentId", 101, "agentName", "Eastside Installers", "regionId", 1, "createTime", now));
    }

    /** The station type codes (AppUtils.judgeStationType, listStationType) and their names. */
    static String stationTypeName(int type) {
        return type == 701 ? "PV" : type == 702 ? "Storage" : "Micro-grid";
    }

    private void station(long id, String name, int type, double capacity, long companyId) {
        add("station", obj("stationId", id, "id", id, "stationName", name, "stationType", type, "stationTypeName",
                stationTypeName(type), "customerId", 11, "userId", 1,
                "companyId", companyId, "capacity", capacity, "installedCapacity", capacity, "stationStatus", 1,
                "statusCode", 1, "address", "Example Road " + id, "longitude", round(113.9 + id / 100.0),
                "latitude", round(22.5 + id / 100.0), "imgUrl", "", "timeZone", "Asia/Shanghai", "gridType", 1, "createTime", now(),
                "activePower", round(capacity * 0.6), "dayElec", round(capacity * 4.6), "dayElecUnit", "kWh",
                "revenue",
                round(capacity * 0.55), "currencyType", "USD",
                "stationTypeDesc", stationTypeName(type), "gridTypeDesc",
                "Full feed-in", "stationStatusDesc", "normal", "customerName", OWNER, "generatedPower", round(capacity * 0.6),
                "capacityUnit", "kWp", "esCapacity", type == 701 ? 0 : 20, "esCapacityUnit", "kWh", "areaCode", "A1"));
    }

    private void collector(long id, String sn, long stationId) {
        add("collector", obj("collectorId", id, "id", id, "sn", sn, "stationId", stationId, "collectorType", 1,
                "collectorTypeName", "WiFi collector", "collectorStatusCode", 1, "onlineStatus", 1, "activeStatus", 1,
                "softVersion", "V1.0." + id, "companyId", 100, "wpermission", true, "isWpermission", true,
                "createTime", now()));
    }

    private void device(long id, String sn, String kind, String type, String typeName, String model, long stationId,
                        long collectorId, double ratedPower, int status) {
        JsonObject s = get("station", "stationId", stationId);
        JsonObject settings = new JsonObject();
        for (String[] p : POINTS) {
            settings.addProperty(p[0], p[2]);
        }
        setStatus(add("device", obj("deviceId", id, "id", id, "sn", sn, "deviceName", typeName + " " + id, "kind", kind,
                "deviceType", type,
                "deviceTypeName", typeName, "deviceTypeDesc", typeName, "deviceModel", model, "stationId", stationId,
                "stationName", s.get("stationName").getAsString(), "collectorId", collectorId, "followed", false,
                "attention", false, "collectorSn", get("collector", "collectorId", collectorId).get("sn"), "wpermission", true,
                "isWpermission", true, "ratedPower", ratedPower, "activePower", round(ratedPower * 0.6), "dayElec",
                round(ratedPower * 4.6), "totalElec", StationRoutes.energy(round(ratedPower * 4.6), 4, 2025),
                "soc", kind.equals("meter") ? 0 : 76,
                "onOff", 1, "dayConsume", round(ratedPower * 5.52), "dayOnGrid", round(ratedPower * 0.92), "soh",
                100 - id, "cycleNum", 40 * id, "fabricationDate", "2025-0" + id + "-15",
                "companyId", 100, "softVersion", "V2.1." + id, "settings", settings)), status);
    }

    /** The setting points seeded on every device: its key, the name a user reads for it and its value. */
    private static final String[][] POINTS = {{"workMode", "Work mode", "0"},
            {"maxGridDrawn", "Maximum power drawn from the grid", "5000"}, {"gridExtraction", "Grid draw limit", "0"},
            {"antiReverse", "Anti-reverse flow", "0"}, {"chargingCutOffSOC", "Charging cut-off SOC", "95"},
            {"dischargingCutOffSOC", "Discharging cut-off SOC", "10"}, {"weatherMode", "Weather mode", "0"},
            {"genFun", "Generator function", "0"}, {"genMeter", "Generator meter", "0"},
            {"genMaxPower", "Generator maximum power", "5000"}, {"externalControl", "External control", "0"},
            {"powerControlPriority", "Power control priority", "1"}, {"activePowerMode", "Active power mode", "0"},
            {"activePowerValue", "Active power", "5000"}, {"activePowerPercent", "Active power percentage", "100"},
            {"batteryPowerSet", "Battery power", "3000"}, {"antiReversePower", "Anti-reverse power", "0"},
            {"peakMaxPowerEnable", "Peak power limit", "0"}};

    /** The name of a setting point (its key in any first-letter case); an unseeded point's key. */
    static String pointName(String key) {
        for (String[] p : POINTS) {
            if (p[0].equalsIgnoreCase(key)) {
                return p[1];
            }
        }
        return key;
    }

    private void alarm(long id, long deviceId, String name, String code, int level, int history) {
        JsonObject d = get("device", "deviceId", deviceId);
        add("alarm", obj("eventId", id, "id", id, "eventName", name, "eventCode", code, "eventLevel", level,
                "stationId", d.get("stationId"), "stationName", d.get("stationName"), "deviceId", deviceId,
                "sn", d.get("sn"), "deviceTypeName", d.get("deviceTypeName"), "deviceTypeDesc", d.get("deviceTypeName"),
                "createTime", now(), "creatTime", now(), "timeZone", "UTC+08:00", "history", history,
                "companyId", 100, "suggestion", "Check the device and its wiring.", "advices",
                arr("Check the device and its wiring.")));
    }

    private static String price(String idKey, long id, String priceKey, long priceId) {
        return obj(idKey, id, priceKey, priceId, "unit", "USD", "op", 0.12, "gp", 0.08, "lpType", 1, "isUseCompanyConf",
                false, "isUseUserConf", false, "tp", arr(obj("start", "0101", "end", "1231", "data",
                        arr(obj("start", "0000", "end", "2400", "price", 0.15)))), "lp", arr(obj("start", "0101", "end",
                        "1231", "data", arr(obj("start", "0", "end", "", "price", 0.5))))).toString();
    }

    /** A scanned PV branch; diagnosticResult as the task detail reads it: "6" normal, "5" abnormal. */
    static JsonObject branch(long id, String name, int status) {
        return obj("pvId", id, "id", id, "pvName", name, "status", status, "statusDesc", status == 0 ? "normal"
                : "abnormal", "diagnosticResult", status == 0 ? "6" : "5", "voc", 420.5, "isc", 10.2, "pmax", 3200,
                "faultName", status == 0 ? "" : "Soiled modules", "suggestion", status == 0 ? "" : "Clean the modules.");
    }

    /** A device's state in each field the app reads it from: 1 offline, 2 normal, else abnormal. */
    static void setStatus(JsonObject d, int status) {
        String desc = status == 1 ? "offline" : status == 2 ? "normal" : "abnormal";
        for (String code : new String[] {"statusCode", "status", "deviceState"}) {
            d.addProperty(code, status);
        }
        d.addProperty("statusDescription", desc);
        d.addProperty("deviceStateDesc", desc);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1]
                    : CloudServer.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(item instanceof JsonElement ? (JsonElement) item : CloudServer.GSON.toJsonTree(item));
        }
        return a;
    }

    long newId() {
        return nextId++;
    }

    List<JsonObject> t(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    JsonObject add(String table, JsonObject row) {
        t(table).add(row);
        return row;
    }

    static boolean is(JsonObject row, String key, Object value) {
        JsonElement e = row.get(key);
        return e != null && !e.isJsonNull() && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonObject row : t(table)) {
            if (is(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    JsonObject get(String table, String key, Object value) {
        JsonObject row = find(table, key, value);
        if (row == null) {
            throw new CloudServer.Fail(1, table + " " + value + " not found");
        }
        return row;
    }

    /** Whether a company is the account's own or one under it (by parentId): the companies an agent account sees. */
    boolean sees(JsonObject account, JsonElement companyId) {
        JsonObject co = companyId == null || companyId.isJsonNull() ? null : find("company", "companyId", companyId.getAsString());
        while (co != null && !is(co, "companyId", account.get("companyId").getAsString())) {
            co = find("company", "companyId", co.get("parentId").getAsString());
        }
        return co != null;
    }

    JsonArray where(String table, String key, Object value) {
        JsonArray out = new JsonArray();
        for (JsonObject row : t(table)) {
            if (key == null || is(row, key, value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** New access and refresh tokens for an account, also put in the reply's response headers. */
    void issueTokens(JsonObject account, CloudServer.Reply reply) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long userId = account.get("userId").getAsLong();
        accessTokens.put(access, new Object[]{userId, System.currentTimeMillis() + accessLifetime});
        refreshTokens.put(refresh, new Object[]{userId, System.currentTimeMillis() + 30L * 86400_000L});
        reply.headers.put("authorization", access);
        reply.headers.put("refresh-token", refresh);
    }

    JsonObject session(String token) {
        return account(token == null ? null : accessTokens.get(token));
    }

    /** The account of a refresh token, which is used up; null when unknown or expired. */
    JsonObject useRefreshToken(String token) {
        return account(token == null ? null : refreshTokens.remove(token));
    }

    void dropTokens(long userId) {
        accessTokens.values().removeIf(v -> (Long) v[0] == userId);
        refreshTokens.values().removeIf(v -> (Long) v[0] == userId);
    }

    private JsonObject account(Object[] entry) {
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            return null;
        }
        return find("account", "userId", entry[0]);
    }

    /** A page of rows, {result, total, pageNumber, pageSize}, from pageNumber/pageSize or start/limit. */
    static JsonObject page(JsonArray rows, CloudServer.Call c) {
        int size = c.num("pageSize", 0) > 0 ? c.num("pageSize", 0) : c.num("limit", 0) > 0 ? c.num("limit", 0) : 20;
        int from = c.p.has("start") ? c.num("start", 0) : (Math.max(c.num("pageNumber", c.num("pageNum", c.num("pageIndex", 1))), 1) - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < Math.max(from, 0) + size; i++) {
            result.add(rows.get(i));
        }
        return obj("result", result, "total", rows.size(), "pageNumber", c.num("pageNumber", 1), "pageSize", size);
    }
}
