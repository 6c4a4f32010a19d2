// A plain stand-in for the app's cloud server, written for this app's tests and start: devices, collectors,
// run data, statistics, remote settings (YK points, time ranges), control locks, self-checks and upgrades.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static JsonObject device(CloudServer.Call c, String id) {
        JsonObject d = c.s.get("device", "deviceId", id.trim());
        if (!c.isAgent() && StationRoutes.station(StationRoutes.withId(c, d.get("stationId")), "stationId") == null) {
            throw new CloudServer.Fail(1, "device " + id + " not found");
        }
        return d;
    }

    static JsonObject device(CloudServer.Call c) {
        return device(c, c.need("deviceId"));
    }

    private static long stationId(CloudServer.Call c) {
        String id = c.str("stationId") != null ? c.str("stationId") : c.str("plantId");
        if (id == null || id.isEmpty() || id.equals("0")) {
            return 0;
        }
        return StationRoutes.station(StationRoutes.withId(c, c.p.has("stationId") ? c.p.get("stationId")
                : c.p.get("plantId")), "stationId").get("stationId").getAsLong();
    }

    /** Devices of the caller (one station when stationId/plantId is given), filtered by kinds and keyword. */
    static JsonArray devices(CloudServer.Call c, String... kinds) {
        long station = stationId(c);
        String key = c.str("keyword") != null ? c.str("keyword") : c.str("deviceSn") != null ? c.str("deviceSn")
                : c.str("sn");
        JsonArray out = new JsonArray();
        for (JsonElement s : StationRoutes.stations(c)) {
            long sid = s.getAsJsonObject().get("stationId").getAsLong();
            if (station != 0 && sid != station) {
                continue;
            }
            for (JsonElement e : c.s.where("device", "stationId", sid)) {
                JsonObject d = e.getAsJsonObject();
                boolean kindOk = kinds.length == 0;
                for (String k : kinds) {
                    kindOk |= Store.is(d, "kind", k);
                }
                if (kindOk && (key == null || key.isEmpty() || d.get("sn").getAsString().contains(key)
                        || d.get("deviceName").getAsString().contains(key))
                        && (c.str("deviceModel") == null || c.str("deviceModel").isEmpty()
                        || Store.is(d, "deviceModel", c.str("deviceModel")))
                        && status(c.str("status"), d) && status(c.str("deviceStatus"), d)
                        && matches(c, d, "collectorId", "collectorId") && matches(c, d, "collectorSn", "collectorSn")
                        && matches(c, d, "companyId", "companyId") && matches(c, d, "stationName", "stationName")
                        && matches(c, d, "deviceType", "deviceType")) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /** The device status filter: 1 offline, 2 normal, 3 abnormal, 4 online (normal or abnormal). */
    private static boolean status(String filter, JsonObject d) {
        return filter == null || filter.isEmpty() || Store.is(d, "statusCode", filter)
                || "4".equals(filter) && !Store.is(d, "statusCode", 1);
    }

    /** Counts of a device list by status: total, online, offline, normal, abnormal. */
    static JsonObject statusCounts(JsonArray devices) {
        int offline = 0;
        int abnormal = 0;
        for (JsonElement e : devices) {
            offline += Store.is(e.getAsJsonObject(), "statusCode", 1) ? 1 : 0;
            abnormal += Store.is(e.getAsJsonObject(), "statusCode", 3) ? 1 : 0;
        }
        return obj("total", devices.size(), "online", devices.size() - offline, "offline", offline, "normal",
                devices.size() - offline - abnormal, "abnormal", abnormal);
    }

    private static boolean matches(CloudServer.Call c, JsonObject row, String param, String field) {
        String v = c.str(param);
        return v == null || v.isEmpty() || Store.is(row, field, v);
    }

    private static JsonObject setting(JsonObject d, String property) {
        JsonElement v = d.getAsJsonObject("settings").get(key(d, property));
        String value = v == null ? null : v.getAsString();
        String name = value;
        for (JsonElement e : options(property)) {
            if (e.getAsJsonObject().get("code").getAsString().equals(value)) {
                name = e.getAsJsonObject().get("name").getAsString();
            }
        }
        String unit = property.matches(".*(SOC|Percent)") ? "%"
                : property.matches(".*Power(Value|Set)?|maxGridDrawn") ? "W" : "";
        return obj("name", name, "key", property, "value", value, "remark", Store.pointName(property), "range",
                range(d, property, unit), "unit", unit);
    }

    /** A point's range by its unit: SOC and percent points 0-100, power points up to the rated power in W, option
     *  points their codes. */
    private static String range(JsonObject d, String property, String unit) {
        if (unit.equals("%")) {
            return "0-100";
        }
        if (unit.equals("W")) {
            return "0-" + Math.round(d.get("ratedPower").getAsDouble() * 1000);
        }
        JsonArray choices = options(property);
        return "0-" + choices.get(choices.size() - 1).getAsJsonObject().get("code").getAsString();
    }

    /** The work mode a device is set to: its option {key, name, code}. */
    static JsonObject workMode(JsonObject d) {
        String value = d.getAsJsonObject("settings").get("workMode").getAsString();
        for (JsonElement e : options("workMode")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return obj("key", "", "name", value, "code", value);
    }

    /** The choices of an option point: the work modes under the keys and codes WorkModeActivity reads, the
     *  external control's priorities and active power modes (WorkModeOutControlActivity), or off/on. */
    private static JsonArray options(String property) {
        if ("WorkMode".equals(property) || "workMode".equals(property)) {
            return arr(obj("key", "selfuse", "name", "Self-use", "code", 0), obj("key", "backup", "name", "Backup",
                    "code", 1), obj("key", "peakcut", "name", "Peak shaving", "code", 2), obj("key", "energy", "name",
                    "Energy scheduling", "code", 3));
        }
        if ("powerControlPriority".equals(property)) {
            return arr(obj("key", "0", "name", "Battery first", "code", "0"), obj("key", "1", "name", "Grid first",
                    "code", "1"));
        }
        if ("activePowerMode".equals(property)) {
            return arr(obj("key", "0", "name", "No limit", "code", "0"), obj("key", "1", "name", "Fixed power",
                    "code", "1"), obj("key", "2", "name", "Percentage of rated power", "code", "2"));
        }
        if ("weatherMode".equals(property)) {
            return arr(obj("key", "0", "name", "Disabled", "code", "0"), obj("key", "1", "name", "Storm", "code", "1"),
                    obj("key", "2", "name", "Economy", "code", "2"));
        }
        return arr(obj("key", "0", "name", "Off", "code", "0"), obj("key", "1", "name", "On", "code", "1"));
    }

    private static void set(JsonObject d, String property, String value) {
        if (property == null || value == null) {
            throw new CloudServer.Fail(1, "property and setValue are required");
        }
        d.getAsJsonObject("settings").addProperty(key(d, property), value);
    }

    /** The stored name of a setting point; the app writes some names with another first-letter case. */
    private static String key(JsonObject d, String property) {
        for (String k : d.getAsJsonObject("settings").keySet()) {
            if (k.equalsIgnoreCase(property)) {
                return k;
            }
        }
        return property;
    }

    /** Time ranges (peak-valley, energy schedule, external control) saved per device, one per date type. */
    private static void timeRanges(CloudServer r, String kind, String get, String getBatch, String save,
                                   String saveBatch) {
        CloudServer.Handler read = c -> {
            JsonObject d = device(c, c.list("deviceId").get(0).getAsString());
            return d.has(kind) ? d.getAsJsonArray(kind) : days();
        };
        CloudServer.Handler write = c -> {
            JsonObject body = c.p.deepCopy();
            for (JsonElement id : c.list("deviceId")) {
                JsonObject d = device(c, id.getAsString());
                // Workday (dateType 0) first, then weekend: the app reads them by position.
                JsonArray next = d.has(kind) ? d.getAsJsonArray(kind) : days();
                next.set(body.has("dateType") ? body.get("dateType").getAsInt() : 0, body);
                d.add(kind, next);
            }
            return null;
        };
        r.add(get, read);
        r.add(save, write);
        if (getBatch != null) {
            r.add(getBatch, read);
            r.add(saveBatch, write);
        }
    }

    /** A device's time ranges before any were saved: a workday and a weekend set, four periods at most. */
    private static JsonArray days() {
        return arr(obj("dateType", 0, "uiMaxTimePeriod", 4), obj("dateType", 1, "uiMaxTimePeriod", 4));
    }

    static void register(CloudServer r) {
        r.add("/app/device/listDeviceWithSearchCriteria", c -> {
            // This list reads followed as 1/0 and deviceType as the detail's category (DeviceDetailVm: 1 PV
            // inverter, 2 storage), which InverterListFragment hands on to the detail.
            JsonArray out = new JsonArray();
            for (JsonElement e : devices(c, "inverter", "storage")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.addProperty("followed", d.get("followed").getAsBoolean() ? 1 : 0);
                d.addProperty("deviceType", Store.is(d, "kind", "storage") ? "2" : "1");
                out.add(d);
            }
            return Store.page(out, c);
        });
        r.add("/app/device/listDeviceModelWithKeyWord", c -> {
            JsonArray models = new JsonArray();
            for (JsonElement e : devices(c, "inverter", "storage")) {
                JsonElement m = e.getAsJsonObject().get("deviceModel");
                if (!models.contains(m)) {
                    models.add(m);
                }
            }
            return models;
        });
        r.add("/app/device/listDevice", c -> devices(c));
        r.add("/app/station/getStationDevice", c -> devices(c));
        r.add("/agentapp/device/listDeviceOfOm", c -> Store.page(devices(c, "inverter", "storage"), c));
        r.add("/app/device/listDeviceOfOm", c -> Store.page(devices(c, "inverter", "storage"), c).get("result"));
        r.add("/app/device/listDeviceForInverterManager", c -> Store.page(devices(c, "inverter", "storage"), c)
                .get("result"));
        r.add("/app/device/listInverterDeviceType", c -> types(devices(c, "inverter", "storage")));
        r.add("/app/device/getOtherDevice", c -> Store.page(devices(c, "battery", "meter"), c));
        r.add("/app/device/listStationOtherDeviceType", c -> types(devices(c, "battery", "meter")));
        r.add("/app/device/listLoggerDeviceType", c -> arr(obj("collectorTypeCode", 1, "collectorTypeName", "WiFi collector"),
                obj("collectorTypeCode", 2, "collectorTypeName", "4G collector")));
        r.add("/app/device/getDeviceDetailData", c -> {
            JsonObject d = device(c).deepCopy();
            JsonObject col = c.s.find("collector", "collectorId", d.get("collectorId").getAsLong());
            d.addProperty("collectorSn", col == null ? "" : col.get("sn").getAsString());
            // The detail's state is the device status (1 offline, 2 running, 3 abnormal); its live values and
            // control entries (typeCode) in the form the app's detail bean reads.
            d.add("deviceState", d.get("statusCode"));
            d.addProperty("createTime", Store.now());
            boolean storage = Store.is(d, "kind", "storage");
            d.add("deviceRunningData", obj("onOffStatus", d.get("onOff").getAsString(), "followed",
                    d.get("followed").getAsBoolean() ? 1 : 0, "currentPower", d.get("activePower").getAsString(),
                    "currentPowerUnit", "kW", "generated", d.get("dayElec").getAsString(), "generatedUnit", "kWh",
                    "workModeValDesc", setting(d, "workMode").get("name"), "soc", storage ? d.get("soc").getAsString() : null,
                    "socUnit", "%", "selfUse", selfUse(d).getAsJsonObject("to").get("selfConsumePercent"),
                    "selfUseUnit", "%", "isDeviceUpgrade", upgradePending(d)));
            // DeviceDetailActivity's entries: 0 work mode, 1 self-check, 2 anti-reverse, 3 battery protection,
            // 4 generator, 5 battery, 6 self-use; the battery ones for a storage inverter only.
            JsonArray entries = new JsonArray();
            String[] names = {"Work mode", "Self-check", "Anti-reverse", "Battery protection", "Generator", "Battery",
                    "Self-use"};
            for (int type = 0; type < names.length && (storage || Store.is(d, "kind", "inverter")); type++) {
                if (storage || type < 3 || type == 6) {
                    entries.add(obj("typeCode", type, "typeName", names[type]));
                }
            }
            d.add("deviceSettingInfos", entries);
            return d;
        });
        r.add("/app/device/getDeviceRunData2", c -> runData(device(c)));
        r.add("/app/device/getEmsRunData", c -> {
            JsonArray ds = c.s.where("device", "stationId", stationId(c));
            return runData(ds.size() == 0 ? obj("activePower", 0, "dayElec", 0, "totalElec", 0, "soc", 0)
                    : ds.get(0).getAsJsonObject());
        });
        r.add("/app/device/modifyDeviceName", c -> {
            device(c).addProperty("deviceName", c.need("deviceName"));
            return null;
        });
        r.add("/app/device/modifyRatedPower", c -> {
            double power = Double.parseDouble(c.need("ratedPower"));
            if (power <= 0) {
                throw new CloudServer.Fail(1, "rated power must be positive");
            }
            device(c).addProperty("ratedPower", power);
            return null;
        });
        r.add("/app/device/saveOnOffPoint", c -> {
            JsonObject d = device(c);
            int on = c.num("value", -1);
            if (on != 0 && on != 1) {
                throw new CloudServer.Fail(1, "value must be 0 or 1");
            }
            d.addProperty("onOff", on);
            d.addProperty("statusDescription", on == 1 ? "normal" : "shut down");
            d.addProperty("deviceStateDesc", on == 1 ? "normal" : "shut down");
            return null;
        });
        CloudServer.Handler settingInfo = c -> {
            JsonObject d = device(c);
            // One tab of single points, each writable (permission 2), option points (no unit) with their choices.
            JsonArray items = new JsonArray();
            for (String k : d.getAsJsonObject("settings").keySet()) {
                JsonObject v = setting(d, k);
                JsonArray choices = new JsonArray();
                if (v.get("unit").getAsString().isEmpty()) {
                    for (JsonElement e : options(k)) {
                        choices.add(obj("name", e.getAsJsonObject().get("name"), "val", e.getAsJsonObject().get("code")));
                    }
                }
                items.add(obj("itemName", Store.pointName(k), "property", k, "propertyValue", v.get("value"),
                        "permission", 2, "rangeData", v.get("range"), "statusDescriptions", choices));
            }
            return arr(obj("title", "Settings", "setData", items, "mutiYKData", arr()));
        };
        r.add("/app/device/getDeviceSettingInfo", settingInfo);
        r.add("/app/device/getDeviceSettingInfoForEmployee", settingInfo);
        r.add("/app/device/saveSingleYKConfig", c -> {
            JsonObject d = device(c);
            if (d.has("lockedBy") && !Store.is(d, "lockedBy", c.user.get("userId"))) {
                throw new CloudServer.Fail(1, "device is being set by another user");
            }
            set(d, c.str("property"), c.str("setValue"));
            return null;
        });
        CloudServer.Handler getYk = c -> setting(device(c, c.list("deviceId").get(0).getAsString()), c.need("property"));
        r.add("/app/device/getDeviceYkSettingInfo", getYk);
        r.add("/app/device/getDeviceYkSettingInfoBatch", getYk);
        CloudServer.Handler saveYk = c -> {
            for (JsonElement id : c.list("deviceId")) {
                set(device(c, id.getAsString()), c.str("property"), c.str("setValue"));
            }
            return null;
        };
        r.add("/app/device/saveDeviceYkSettingInfo", saveYk);
        r.add("/app/device/saveDeviceYkBatchSettingInfo", saveYk);
        r.add("/app/device/getDeviceYkStatusItem", c -> options(c.str("property")));
        timeRanges(r, "peakValley", "/app/device/getPeakValley", "/app/device/getPeakValleyBatch",
                "/app/device/savePeakValley", "/app/device/savePeakValleyBatch");
        timeRanges(r, "energySchedule", "/app/device/getEnergySchedule", "/app/device/getEnergyScheduleBatch",
                "/app/device/saveEnergySchedule", "/app/device/saveEnergyScheduleBatch");
        timeRanges(r, "externalControl", "/app/device/getExternalControlTimeRange", null,
                "/app/device/saveExternalControlTimeRange", null);
        CloudServer.Handler selfUse = c -> selfUse(device(c));
        r.add("/app/device/V2/selfUseConsume", selfUse);
        registerBatteries(r);
        r.add("/app/device/selfUseConsume", selfUse);
        CloudServer.Handler elec = c -> {
            // The device's energy for the period of `dimension` (0 day ... 4 total, its total energy) that holds
            // targetTime.
            JsonObject d = device(c);
            JsonObject s = c.s.get("station", "stationId", d.get("stationId").getAsLong());
            int dimension = c.num("dimension", 0);
            double today = d.get("dayElec").getAsDouble();
            // Its years are those since the one it was made in, as its seeded total.
            JsonArray points = StationRoutes.period(today, dimension, null, c.str("targetTime"),
                    Integer.parseInt(d.get("fabricationDate").getAsString().substring(0, 4)));
            double pv = dimension == 4 ? d.get("totalElec").getAsDouble()
                    : StationRoutes.total(today, dimension, c.str("targetTime"), points);
            double[] shares = StationRoutes.shares(arr(d));
            JsonObject price = StationRoutes.price(c.s, s);
            JsonArray x = new JsonArray();
            JsonArray series = new JsonArray();
            String types = c.str("chooseType") != null ? c.str("chooseType") : c.str("type") != null ? c.str("type")
                    : "pvPower";
            for (JsonElement p : points) {
                x.add(p.getAsJsonObject().get("time"));
            }
            for (String type : types.split(",")) {
                if (!type.trim().isEmpty()) {
                    JsonArray y = new JsonArray();
                    for (JsonElement p : points) {
                        y.add(String.valueOf(StationRoutes.round(p.getAsJsonObject().get("value").getAsDouble()
                                * StationRoutes.share(type.trim(), shares))));
                    }
                    series.add(obj("name", StationRoutes.typeName(type.trim()), "ydata", y));
                }
            }
            return obj("elecList", obj("x_data", x, "y_data", series), "listUnit", dimension == 0 ? "kW" : "kWh",
                    "elecStatic", pv, "elecStaticUnit", "kWh", "consume", StationRoutes.round(pv * shares[0]),
                    "consumeUnit", "kWh", "revenue", StationRoutes.round(pv * price.get("price").getAsDouble()),
                    "revenueUnit", price.get("unit"));
        };
        r.add("/app/device/V2/electricityStatistics", elec);
        r.add("/app/device/electricityStatistics", elec);
        r.add("/agentapp/device/saveDeviceAttention", c -> {
            boolean follow = !"true".equals(c.str("delete")) && !"1".equals(c.str("delete"));
            device(c).addProperty("followed", follow);
            device(c).addProperty("attention", follow);
            return null;
        });
        r.add("/agentapp/device/listDeviceAttention", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : devices(c)) {
                if (e.getAsJsonObject().get("followed").getAsBoolean()) {
                    out.add(e);
                }
            }
            return Store.page(out, c).get("result");
        });
        r.add("/logManage/checkDeviceControlling", c -> {
            // The SNs of the asked devices that another user is setting now.
            JsonArray busy = new JsonArray();
            for (JsonElement id : c.list("deviceIds")) {
                JsonObject d = device(c, id.getAsString());
                if (d.has("lockedBy") && !Store.is(d, "lockedBy", c.user.get("userId"))) {
                    busy.add(d.get("sn"));
                }
            }
            return busy;
        });
        r.add("/logManage/lockDeviceControlling", c -> {
            for (JsonElement id : c.list("deviceIds")) {
                JsonObject d = device(c, id.getAsString());
                if (d.has("lockedBy") && !Store.is(d, "lockedBy", c.user.get("userId"))) {
                    throw new CloudServer.Fail(1, "device is being set by another user");
                }
                d.add("lockedBy", c.user.get("userId"));
            }
            return null;
        });
        r.add("/logManage/unlockDeviceControlling", c -> {
            for (JsonElement id : c.list("deviceIds")) {
                device(c, id.getAsString()).remove("lockedBy");
            }
            return null;
        });
        r.add("/debug/startSelfCheck", c -> {
            // The check reads the device's points now; its report lists them (ReportBean: pointName, value, unit).
            JsonObject d = device(c);
            d.addProperty("selfCheck", Store.now());
            JsonArray groups = new JsonArray();
            for (String[] group : new String[][]{{"Grid", "activePower:Active power:kW", "dayElec:Today's energy:kWh",
                    "ratedPower:Rated power:kW"}, {"Battery", "soc:SOC:%", "soh:SOH:%"}}) {
                JsonArray rows = new JsonArray();
                for (int i = 1; i < group.length; i++) {
                    String[] point = group[i].split(":");
                    if (Store.is(d, "kind", "storage") || !group[0].equals("Battery")) {
                        rows.add(obj("pointName", point[1], "value", String.valueOf(StationRoutes.round(
                                d.get(point[0]).getAsDouble())), "unit", point[2]));
                    }
                }
                if (rows.size() > 0) {
                    groups.add(obj("groupName", group[0], "detail", rows));
                }
            }
            d.add("selfCheckReport", groups);
            return null;
        });
        r.add("/debug/getSelfCheckState", c -> {
            JsonObject d = device(c);
            return obj("selfCheckState", d.has("selfCheck") ? 2 : 0, "progress", d.has("selfCheck") ? 100 : 0);
        });
        r.add("/debug/getSelfCheckReport", c -> {
            JsonObject d = device(c);
            if (!d.has("selfCheck")) {
                throw new CloudServer.Fail(1, "no self-check has run");
            }
            return obj("sn", d.get("sn"), "stationName", d.get("stationName"), "deviceTypeName",
                    d.get("deviceTypeName"), "deviceModel", d.get("deviceModel"), "time", d.get("selfCheck"), "data",
                    d.get("selfCheckReport"));
        });
        CloudServer.Handler tasks = c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : devices(c, "inverter", "storage")) {
                JsonObject d = e.getAsJsonObject();
                if (upgradePending(d)) {
                    out.add(obj("logId", d.get("deviceId"), "detailId", d.get("deviceId"), "taskId", d.get("deviceId"),
                            "deviceId", d.get("deviceId"), "deviceSn", d.get("sn"), "upgradeDeviceType", 1,
                            "upgradeStatus", 0, "upgradeStatusDesc", "waiting for confirmation", "content",
                            "Firmware V3.0.0", "newVersion", "V3.0.0", "createTime", Store.now(), "process", 0));
                }
            }
            return out;
        };
        r.add("/device/common/upgrade/app/getUnfoldUnconfirmedUpgradeTaskList", tasks);
        r.add("/device/common/upgrade/app/getDeviceUpgradeTaskList", c -> obj("result", tasks.handle(c)));
        r.add("/device/common/upgrade/app/getCollectorUpgradeDetailList", c -> obj("result", arr()));
        CloudServer.Handler confirm = c -> {
            JsonArray ids = new JsonArray();
            for (String k : new String[]{"logIds", "logId", "detailIds", "detailId", "taskIds", "taskId", "ids"}) {
                ids.addAll(c.list(k));
            }
            for (JsonElement id : ids) {
                JsonObject d = device(c, id.getAsString());
                d.addProperty("upgradeConfirmed", true);
                d.addProperty("softVersion", "V3.0.0");
            }
            return null;
        };
        r.add("/device/common/upgrade/app/userConfirmsUpgradeDevice", confirm);
        r.add("/device/common/upgrade/app/userConfirmsUpgradeCollector", c -> null);
        r.add("/device/common/upgrade/app/getUpgradeDetailStatus", c -> arr());
        registerCollectors(r);
    }

    /** A firmware upgrade waits for the owner's confirmation on every inverter until it is confirmed. */
    private static boolean upgradePending(JsonObject d) {
        return (Store.is(d, "kind", "inverter") || Store.is(d, "kind", "storage")) && !d.has("upgradeConfirmed");
    }

    /** The self-use split of a device's day: its generation, consumption and feed-in. */
    private static JsonObject selfUse(JsonObject d) {
        return StationRoutes.selfUse(d.get("dayElec").getAsDouble(), d.get("dayConsume").getAsDouble(),
                d.get("dayOnGrid").getAsDouble());
    }

    /** The distinct device types of a device list, {deviceTypeCode, deviceTypeName}. */
    private static JsonArray types(JsonArray devices) {
        JsonArray out = new JsonArray();
        JsonArray seen = new JsonArray();
        for (JsonElement e : devices) {
            JsonObject d = e.getAsJsonObject();
            if (!seen.contains(d.get("deviceType"))) {
                seen.add(d.get("deviceType"));
                out.add(obj("deviceTypeCode", d.get("deviceType"), "deviceTypeName", d.get("deviceTypeName")));
            }
        }
        return out;
    }

    /** Battery list entry 0 is the storage device's whole battery system, then its station's battery packs. */
    private static JsonArray batteries(CloudServer.Call c, JsonObject d) {
        JsonArray out = arr(d);
        for (JsonElement e : c.s.where("device", "stationId", d.get("stationId").getAsLong())) {
            if (Store.is(e.getAsJsonObject(), "kind", "battery")) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject valueUnit(Object value, String unit) {
        return obj("value", String.valueOf(value), "unit", unit);
    }

    private static void registerBatteries(CloudServer r) {
        r.add("/app/device/getBatteryList", c -> {
            JsonArray out = new JsonArray();
            JsonArray list = batteries(c, device(c));
            for (int i = 0; i < list.size(); i++) {
                out.add(obj("code", String.valueOf(i), "name", i == 0 ? "Battery system"
                        : list.get(i).getAsJsonObject().get("sn").getAsString()));
            }
            return out;
        });
        r.add("/app/device/getBatteryInfo", c -> {
            JsonObject d = device(c);
            JsonArray list = batteries(c, d);
            int code = c.num("code", 0);
            if (code < 0 || code >= list.size()) {
                throw new CloudServer.Fail(1, "battery " + code + " not found");
            }
            JsonObject b = list.get(code).getAsJsonObject();
            // The system's health is its packs' lowest, its cycles their most.
            double soh = b.get("soh").getAsDouble();
            double cycles = b.get("cycleNum").getAsDouble();
            for (int i = 1; code == 0 && i < list.size(); i++) {
                soh = Math.min(soh, list.get(i).getAsJsonObject().get("soh").getAsDouble());
                cycles = Math.max(cycles, list.get(i).getAsJsonObject().get("cycleNum").getAsDouble());
            }
            JsonArray x = new JsonArray();
            JsonArray y = new JsonArray();
            for (int h = 0; h < 24; h++) {
                x.add(String.format("%02d:00", h));
                y.add(String.valueOf(d.get("soc").getAsInt() - 24 + h));
            }
            return obj("batterySN", b.get("sn"), "fabricationDate", b.get("fabricationDate"), "regulatoryInfo",
                    code == 0 ? "0" : "1", "keyData", obj("batteryPower", valueUnit(-d.get("activePower").getAsDouble(),
                            "kW"), "soc", valueUnit(d.get("soc"), "%"), "soh", valueUnit((long) soh, "%"), "todayCharge",
                            valueUnit(d.get("dayElec"), "kWh"), "todayDischarge", valueUnit(d.get("dayElec"), "kWh"),
                            "capacityTotal", valueUnit(b.get("ratedPower"), "kWh"), "cycleNum", valueUnit((long) cycles, "")),
                    "runData", arr(obj("name", "Voltage", "value", "51.2", "unit", "V")), "socPoint",
                    obj("xAxisData", x, "yAxisData", y));
        });
        r.add("/app/device/getSelfDischargeRate", c -> {
            // One rate a month of the year up to now, from the device's health: a tenth of the lost percent.
            JsonObject d = device(c);
            JsonArray x = new JsonArray();
            JsonArray y = new JsonArray();
            java.time.YearMonth now = java.time.YearMonth.now();
            for (int m = 1; m <= 12 && !java.time.YearMonth.of(c.num("year", now.getYear()), m).isAfter(now); m++) {
                x.add(c.need("year") + "-" + (m < 10 ? "0" + m : m));
                y.add(String.valueOf((100 - d.get("soh").getAsDouble()) / 10));
            }
            return obj("data", obj("xAxisData", x, "yAxisData", y));
        });
    }

    private static JsonObject runData(JsonObject d) {
        return obj("updateTime", Store.now(), "tableYcInfos", arr(obj("groupName", "AC", "showType", 1, "dataPoint",
                arr(point("Active power", "activePower", d.get("activePower") + " kW"),
                        point("Today's energy", "dayElec", d.get("dayElec") + " kWh"),
                        point("Total energy", "totalElec", d.get("totalElec") + " kWh"))),
                obj("groupName", "Battery", "showType", 1, "dataPoint", arr(point("SOC", "soc", d.get("soc") + " %")))),
                "statusInfos", arr(obj("groupName", "State", "showType", 1, "dataPoint", arr(point("Running state",
                        "runState", d.has("statusDescription") ? d.get("statusDescription").getAsString() : "normal")))));
    }

    private static JsonObject point(String name, String property, String value) {
        return obj("name", name, "property", property, "val", value);
    }

    private static JsonObject collector(CloudServer.Call c, String id) {
        JsonObject col = c.s.get("collector", "collectorId", id.trim());
        if (!c.isAgent()) {
            StationRoutes.station(StationRoutes.withId(c, col.get("stationId")), "stationId");
        }
        return col;
    }

    /** Why this collector cannot be added to a station, or null. */
    private static String addFault(CloudServer.Call c, String sn) {
        if (sn == null || !sn.matches("[A-Za-z0-9]{6,32}")) {
            return "invalid collector SN " + sn;
        }
        JsonObject col = c.s.find("collector", "sn", sn);
        return col != null && col.has("stationId") && !col.get("stationId").isJsonNull()
                ? "collector " + sn + " is already bound" : null;
    }

    private static JsonObject addCollector(CloudServer.Call c, String sn, JsonElement stationId) {
        String fault = addFault(c, sn);
        if (fault != null) {
            throw new CloudServer.Fail(1, fault);
        }
        JsonObject col = c.s.find("collector", "sn", sn);
        if (col == null) {
            long id = c.s.newId();
            col = c.s.add("collector", obj("collectorId", id, "id", id, "sn", sn, "collectorType", 1,
                    "collectorTypeName", "WiFi collector", "collectorStatusCode", 2, "onlineStatus", 0,
                    "activeStatus", 1, "softVersion", "V1.0.0", "companyId", c.user.get("companyId"), "wpermission",
                    true, "isWpermission", true, "createTime", Store.now()));
        }
        col.add("stationId", stationId == null ? null : StationRoutes.station(StationRoutes.withId(c, stationId),
                "stationId").get("stationId"));
        return col;
    }

    /** A collector row in the names CollectDeviceBean reads (online, active, softwareVersion). */
    private static JsonObject collectorBean(JsonObject col) {
        JsonObject row = col.deepCopy();
        row.add("softwareVersion", col.get("softVersion"));
        row.add("online", col.get("onlineStatus"));
        row.add("active", col.get("activeStatus"));
        return row;
    }

    /** The collectors the collector list shows for the request's filters; an agent's, of its own company tree. */
    static JsonArray collectors(CloudServer.Call c) {
        long station = stationId(c);
        JsonArray out = new JsonArray();
        for (JsonObject col : c.s.t("collector")) {
            JsonElement sid = col.get("stationId");
            boolean bound = sid != null && !sid.isJsonNull();
            if (!c.isAgent() && !bound || c.isAgent() && !c.s.sees(c.user, col.get("companyId"))
                    || station != 0 && !(bound && sid.getAsLong() == station)) {
                continue;
            }
            if (!c.isAgent()) {
                StationRoutes.station(StationRoutes.withId(c, sid), "stationId");
            }
            if ((c.str("sn") == null || col.get("sn").getAsString().contains(c.str("sn")))
                    && matches(c, col, "collectorStatus", "onlineStatus")
                    && matches(c, col, "collectorType", "collectorType") && matches(c, col, "onlineStatus",
                    "onlineStatus") && matches(c, col, "activeStatus", "activeStatus")
                    && matches(c, col, "companyId", "companyId") && matches(c, col, "softVersion", "softVersion")) {
                JsonObject row = collectorBean(col);
                JsonObject s = bound ? c.s.find("station", "stationId", sid.getAsLong()) : null;
                row.add("stationName", s == null ? null : s.get("stationName"));
                out.add(row);
            }
        }
        return out;
    }

    private static void registerCollectors(CloudServer r) {
        r.add("/app/device/getAllCollector", c -> {
            JsonArray out = collectors(c);
            // The station's logger list sends plantId and reads a page; the agent's collector list reads a list.
            return c.p.has("plantId") ? Store.page(out, c) : Store.page(out, c).get("result");
        });
        r.add("/app/device/addCollector", c -> {
            addCollector(c, c.need("sn"), c.p.get("stationId"));
            return null;
        });
        // The serials that cannot be added, as the text of a JSON array (BatchAddCollectorVm parses data so); none
        // is added while one fails, so the list saved again without them goes through.
        r.add("/app/device/batchAddCollector", c -> {
            JsonArray failed = new JsonArray();
            for (JsonElement sn : c.list("snList")) {
                if (addFault(c, sn.getAsString()) != null) {
                    failed.add(sn);
                }
            }
            if (failed.isEmpty()) {
                for (JsonElement sn : c.list("snList")) {
                    addCollector(c, sn.getAsString(), c.p.get("stationId"));
                }
            }
            return failed.toString();
        });
        r.add("/app/device/deviceJudgeCollector", c -> {
            JsonObject col = c.s.find("collector", "sn", c.need("sn"));
            if (col != null && col.has("stationId") && !col.get("stationId").isJsonNull()) {
                throw new CloudServer.Fail(1, "collector " + c.str("sn") + " is already bound");
            }
            return c.str("sn");
        });
        r.add("/app/collector/listNoBindCollector", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject col : c.s.t("collector")) {
                if (!col.has("stationId") || col.get("stationId").isJsonNull()) {
                    out.add(col);
                }
            }
            return out;
        });
        r.add("/app/device/unBindingCollectorInApp", c -> {
            JsonObject col = collector(c, c.need("collectorId"));
            col.add("stationId", null);
            return null;
        });
        r.add("/app/device/unBindingCollector", c -> {
            collector(c, c.need("collectorId")).add("stationId", null);
            return null;
        });
        r.add("/app/collector/deleteCollector", c -> {
            for (JsonElement id : c.list("ids")) {
                c.s.t("collector").remove(collector(c, id.getAsString()));
            }
            return null;
        });
        r.add("/agentapp/collector/getCollectorDetail", c -> {
            JsonObject col = collectorBean(collector(c, c.need("collectorId")));
            col.add("devices", c.s.where("device", "collectorId", col.get("collectorId").getAsLong()));
            return col;
        });
        r.add("/app/agent/collector/statistics", c -> {
            // The collectors the list's filters select; online / offline count the active ones only.
            int online = 0;
            int active = 0;
            JsonArray all = collectors(c);
            int total = all.size();
            for (JsonElement e : all) {
                JsonObject col = e.getAsJsonObject();
                if (Store.is(col, "activeStatus", 1)) {
                    active++;
                    online += Store.is(col, "onlineStatus", 1) ? 1 : 0;
                }
            }
            return obj("total", total, "onlineActive", online, "offlineActive", active - online, "activeNum", active,
                    "notActiveNum", total - active);
        });
        r.add("/bsDataDictionary/listBsDataDictionary", c -> arr(obj("dictionaryType", c.str("dictionaryType"),
                "dictionaryCode", "1", "dictionaryName", "WiFi collector"), obj("dictionaryType", c.str("dictionaryType"),
                "dictionaryCode", "2", "dictionaryName", "4G collector")));
    }
}
