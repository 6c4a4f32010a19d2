// Part of the device stand-in: the KC541 cabinet's "store system" web API (/app/*, behind the login cookie that
// Kc541Routes checks). It keeps the cabinet's state: SOC and power, the quick settings (on/off, active power), the
// alarms (active and recovered), each device's parameters and written commands, and the system settings; the
// charge/discharge bars are summed from the cabinet's records (Kc541Routes). A
// setting written is read back by its get path; a written command reports done to /app/getDeviceCmdStatus.
package com.zallavia.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.zallavia.stub.device.DeviceServer.obj;

public final class StoreSystemRoutes {

    /** Alarm levels: 3 important, 4 minor, 5 hint. */
    private final JsonArray alarms = new JsonArray();
    private int soc = 68;
    private boolean on = true;
    private double activePower = 50;
    /** Parameter values per device ("devType_devIndex") and of the system ("sys"), by param_id. */
    private final Map<String, Map<Integer, String>> params = new HashMap<>();
    /** Commands written per device, "devType_devIndex_cmdId". */
    private final Set<String> written = new HashSet<>();
    private final Kc541Routes kc541;

    StoreSystemRoutes(Kc541Routes kc541) {
        this.kc541 = kc541;
        long now = System.currentTimeMillis();
        alarms.add(alarm(1, "Grid overvoltage", 3, 1, 1, "PCS 1", now - 3_600_000L, 0));
        alarms.add(alarm(2, "Cell temperature high", 4, 2, 1, "BMS 1", now - 1_800_000L, 0));
        alarms.add(alarm(3, "Fan fault", 5, 1, 1, "PCS 1", now - 2 * 86_400_000L, now - 86_400_000L));
    }

    /** Adds an alarm that is active now (for a test of the alarm screens). */
    public synchronized void raiseAlarm(String name, int level, int devType, int devIndex, String devName) {
        alarms.add(alarm(alarms.size() + 1, name, level, devType, devIndex, devName, System.currentTimeMillis(), 0));
    }

    /** The quick setting and device power state: on/off and the active power (kW, positive = discharging). */
    public synchronized boolean isOn() {
        return on;
    }

    public synchronized double activePower() {
        return activePower;
    }

    /** A parameter value of a device (devType, devIndex) or, with devType 0, of the system. */
    public synchronized String param(int devType, int devIndex, int paramId) {
        return values(devType == 0 ? "sys" : devType + "_" + devIndex).get(paramId);
    }

    private static JsonObject alarm(int id, String name, int level, int devType, int devIndex, String devName, long start, long end) {
        return obj("id", id, "name", name, "level", level, "dev_type", devType, "dev_index", devIndex, "sub_index", 0,
                "dev_name", devName, "start_time", time(start), "end_time", end == 0 ? "" : time(end));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private Map<Integer, String> values(String key) {
        return params.computeIfAbsent(key, k -> {
            Map<Integer, String> v = new HashMap<>();
            v.put(1, "1");
            v.put(2, "100");
            v.put(3, "192.168.1.10");
            return v;
        });
    }

    /** Answers the store-system paths; null for any other path. */
    synchronized Object route(String name, DeviceServer.Call c) {
        switch (name) {
            case "getCabinetInfo":
                return obj("sys_soc", String.valueOf(soc), "sys_active_power", String.valueOf(on ? activePower : 0),
                        "sys_run_status", on ? 1 : 0, "cabinet_num", 1, "main_control_cabinet_is_exist", 0);
            case "getHomePageInfo": {
                JsonArray list = new JsonArray();
                list.add(obj("name", "SOC", "value", String.valueOf(soc), "unit", "%"));
                list.add(obj("name", "Active power", "value", String.valueOf(on ? activePower : 0), "unit", "kW"));
                list.add(obj("name", "Active alarms", "value", String.valueOf(activeAlarms().size()), "unit", ""));
                return obj("list", list);
            }
            case "getAlarmCount":
                return obj("alarm", activeAlarms().size());
            case "getShortSettingList": {
                JsonArray list = new JsonArray();
                list.add(obj("settings_obj", 1, "settings_val", on ? "1" : "0"));
                list.add(obj("settings_obj", 2, "settings_val", String.valueOf(activePower)));
                return obj("settings_list", list);
            }
            case "shortSetting":
                for (JsonElement e : array(c.p.get("settings_list"))) {
                    JsonObject s = e.getAsJsonObject();
                    String v = s.get("settings_val").getAsString();
                    if (s.get("settings_obj").getAsInt() == 1) {
                        on = "1".equals(v);
                    } else if (s.get("settings_obj").getAsInt() == 2) {
                        activePower = Double.parseDouble(v);
                    }
                }
                return obj("code", 0, "name", "success");
            case "getDailyPowerCurveData": {
                JsonArray result = new JsonArray();
                for (int h = 0; h < 24; h++) {
                    double p = on ? activePower * Math.sin(Math.PI * h / 24) : 0;
                    result.add(obj("id", h + 1, "time_f", String.format(Locale.ENGLISH, "%s %02d:00", time(System.currentTimeMillis()).substring(0, 10), h),
                            "values", obj("2", single(String.valueOf(p)), "3", single(String.valueOf(p / 2))).toString()));
                }
                return obj("result", result);
            }
            case "getChargeAndDischargeData":
                return bars(c.num("type", 1));
            case "getSystemRunInfo":
                return runInfo();
            case "getEventRealtime":
                return obj("data", page(filter(activeAlarms(), c, null, null), c));
            case "getEventDetailList":
                return obj("data", page(filter(alarms, c, c.str("start"), c.str("end")), c));
            case "getAlarmLevelConfList":
                return obj("3", obj("level", 3, "name", "Important"), "4", obj("level", 4, "name", "Minor"),
                        "5", obj("level", 5, "name", "Hint"));
            case "getDeviceTypeList": {
                JsonArray types = new JsonArray();
                types.add(obj("dev_type", 1, "name", "PCS"));
                types.add(obj("dev_type", 2, "name", "BMS"));
                return types;
            }
            case "getDeviceList": {
                // the devices of one type (0 = all), each also under "name" and "id" for the alarm filter
                int type = c.num("dev_type", 0);
                JsonArray out = new JsonArray();
                for (JsonElement e : kc541.devices()) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    if (type == 0 || d.get("dev_type").getAsInt() == type) {
                        d.add("name", d.get("dev_name"));
                        d.add("id", d.get("dev_id"));
                        out.add(d);
                    }
                }
                return out;
            }
            case "getBaseMenuList":
                return baseMenu();
            case "getDeviceModuleInfo": {
                JsonArray modules = new JsonArray();
                modules.add(obj("module_id", 1, "module_type", 1, "module_name", "Run data"));
                modules.add(obj("module_id", 2, "module_type", 0, "module_name", "Settings"));
                if (c.num("dev_type", 0) == 2) {
                    modules.add(obj("module_id", 3, "module_type", 0, "module_name", "BMS data"));
                }
                return obj("module_list", modules);
            }
            case "getDeviceRunData":
                return c.num("module_id", 1) == 3 ? bmsData() : runData(c.num("dev_type", 0), c.num("dev_index", 0));
            case "getDeviceControlData": {
                Map<Integer, String> v = values(c.num("dev_type", 0) + "_" + c.num("dev_index", 0));
                JsonArray cmds = new JsonArray();
                cmds.add(cmd(101, "Power on/off", point(1, "Power on/off", v, 3, 0)));
                cmds.add(cmd(102, "Power limits", point(2, "Active power limit", v, 1, 0), point(3, "Gateway IP", v, 5, 0)));
                JsonArray tables = new JsonArray();
                tables.add(obj("table_name", "Parameters", "table_list", cmds));
                return obj("table_list", tables);
            }
            case "setDeviceData": {
                String dev = c.num("dev_type", 0) + "_" + c.num("dev_index", 0);
                for (JsonElement e : array(c.p.get("set_param"))) {
                    JsonObject cmd = e.getAsJsonObject();
                    int id = cmd.get("cmd_id").getAsInt();
                    if (id != 101 && id != 102) {
                        return obj("code", 1, "msg", "Unknown command " + id);
                    }
                    write(values(dev), cmd);
                    written.add(dev + "_" + cmd.get("cmd_id").getAsInt());
                }
                return obj("code", 0, "msg", "success");
            }
            case "getDeviceCmdStatus": {
                // a command written to this device is done (cmdstatus 1, code 0); any other is still pending
                String dev = c.num("dev_type", 0) + "_" + c.num("dev_index", 0);
                JsonArray out = new JsonArray();
                for (JsonElement e : array(c.p.get("list"))) {
                    int id = e.getAsJsonObject().get("cmd_id").getAsInt();
                    boolean done = written.contains(dev + "_" + id);
                    out.add(obj("cmd_id", id, "cmdstatus", done ? 1 : 0, "code", 0, "name", done ? "success" : "pending"));
                }
                return out;
            }
            case "getSystemControlList": {
                JsonArray tables = new JsonArray();
                tables.add(obj("table_id", 1, "table_name", "System", "table_list", systemCmds()));
                return obj("table_list", tables);
            }
            case "getMoreSystemConfSetList":
                return obj("cmd_list", systemCmds());
            case "setSystemCtrlData":
                for (JsonElement e : array(c.p.get("set_param"))) {
                    write(values("sys"), e.getAsJsonObject());
                }
                return obj("code", 0, "name", "success");
            default:
                return null;
        }
    }

    /**
     * The cabinet's charge/discharge records summed per bar: type 1 the days of this month ("MM-dd"), 2 the months of
     * this year ("yyyy-MM"), 3 each year that has records ("yyyy").
     */
    private JsonArray bars(int type) {
        String now = time(System.currentTimeMillis());
        Map<String, double[]> sums = new java.util.TreeMap<>();
        if (type == 1) {
            java.time.YearMonth month = java.time.YearMonth.parse(now.substring(0, 7));
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                sums.put(String.format(Locale.ENGLISH, "%s-%02d", now.substring(5, 7), d), new double[2]);
            }
        } else if (type == 2) {
            for (int m = 1; m <= 12; m++) {
                sums.put(String.format(Locale.ENGLISH, "%s-%02d", now.substring(0, 4), m), new double[2]);
            }
        }
        for (Object[] r : kc541.cadRecords(0, 0, null, null)) {
            String t = (String) r[2];
            String key = type == 1 ? t.substring(5, 10) : type == 2 ? t.substring(0, 7) : t.substring(0, 4);
            double[] sum = sums.get(key);
            if (type == 3 && sum == null) {
                sums.put(key, sum = new double[2]);
            }
            if (sum != null && (type != 1 || t.startsWith(now.substring(0, 7)))) {
                sum[0] += (double) r[3];
                sum[1] += (double) r[4];
            }
        }
        JsonArray bars = new JsonArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            bars.add(obj("time", e.getKey(), "charge", String.valueOf(e.getValue()[0]), "discharge", String.valueOf(e.getValue()[1])));
        }
        return bars;
    }

    private JsonArray systemCmds() {
        Map<Integer, String> v = values("sys");
        JsonArray cmds = new JsonArray();
        JsonObject onOff = cmd(201, "System on/off", point(1, "System on/off", v, 3, 0));
        JsonObject limit = cmd(202, "Grid limits", point(2, "Export limit", v, 1, 0), point(3, "Gateway IP", v, 5, 0));
        for (JsonObject cmd : new JsonObject[]{onOff, limit}) {
            cmd.addProperty("dev_type", 0);
            cmd.addProperty("dev_index", 0);
            cmd.addProperty("extra_effective_action", 0);
            cmds.add(cmd);
        }
        return cmds;
    }

    private static void write(Map<Integer, String> values, JsonObject cmd) {
        for (JsonElement p : array(cmd.get("param_info"))) {
            JsonObject param = p.getAsJsonObject();
            JsonElement value = param.get("param_value");
            values.put(param.get("param_id").getAsInt(), value == null || value.isJsonNull() ? "" : value.getAsString());
        }
    }

    private static JsonObject cmd(int id, String name, JsonObject... points) {
        JsonArray list = new JsonArray();
        for (JsonObject p : points) {
            list.add(p);
        }
        return obj("cmd_id", id, "cmd_name", name, "point_list", list);
    }

    /** edit_type 1 number (range 0..500), 3 select (off/on), 5 IP; edit_attr 0 editable. */
    private static JsonObject point(int paramId, String name, Map<Integer, String> values, int editType, int editAttr) {
        JsonObject p = obj("point_name", name, "field_id", paramId, "param_id", paramId, "val", values.get(paramId),
                "edit_type", editType, "edit_attr", editAttr, "radio", 0, "time_type", 0, "max_len", 20);
        if (editType == 1) {
            p.addProperty("range", "0,500");
        }
        if (editType == 3) {
            JsonArray options = new JsonArray();
            options.add(obj("text", "Off", "value", "0"));
            options.add(obj("text", "On", "value", "1"));
            p.add("select_text", options);
        }
        return p;
    }

    private JsonArray activeAlarms() {
        JsonArray out = new JsonArray();
        for (JsonElement a : alarms) {
            if (a.getAsJsonObject().get("end_time").getAsString().isEmpty()) {
                out.add(a);
            }
        }
        return out;
    }

    /** By level list, device type (0 = all), device index (0 = all) and, for history, the start time's day range. */
    private static JsonArray filter(JsonArray from, DeviceServer.Call c, String start, String end) {
        Set<Integer> levels = new HashSet<>();
        for (JsonElement l : array(c.p.get("level"))) {
            levels.add(l.getAsInt());
        }
        int type = c.num("dev_type", 0);
        int index = c.num("dev_index", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            JsonObject a = e.getAsJsonObject();
            String t = a.get("start_time").getAsString();
            if ((levels.isEmpty() || levels.contains(a.get("level").getAsInt()))
                    && (type == 0 || a.get("dev_type").getAsInt() == type)
                    && (index == 0 || a.get("dev_index").getAsInt() == index)
                    && (start == null || t.compareTo(start) >= 0) && (end == null || t.compareTo(end) <= 0)) {
                out.add(a);
            }
        }
        return out;
    }

    /** Entries from..to (exclusive), newest first. */
    private static JsonArray page(JsonArray list, DeviceServer.Call c) {
        int from = c.num("from", 0);
        int to = c.num("to", from + 20);
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1 - from; i >= 0 && i > list.size() - 1 - to; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    private int alarmCount(int devType, int devIndex) {
        int n = 0;
        for (JsonElement e : activeAlarms()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("dev_type").getAsInt() == devType && a.get("dev_index").getAsInt() == devIndex) {
                n++;
            }
        }
        return n;
    }

    private JsonObject baseMenu() {
        Map<Integer, JsonObject> groups = new HashMap<>();
        JsonArray list = new JsonArray();
        for (JsonElement e : kc541.devices()) {
            JsonObject d = e.getAsJsonObject();
            int type = d.get("dev_type").getAsInt();
            JsonObject group = groups.get(type);
            if (group == null) {
                group = obj("name", type == 1 ? "PCS" : type == 2 ? "BMS" : "Other", "children", new JsonArray());
                groups.put(type, group);
                list.add(group);
            }
            int index = d.get("dev_index").getAsInt();
            JsonObject child = obj("dev_id", d.get("dev_id").getAsInt(), "dev_type", type, "dev_index", index,
                    "protocol", d.get("protocol_id").getAsInt(), "name", d.get("dev_name").getAsString(),
                    "device_sn", d.get("dev_sn").getAsString(), "device_ver", d.get("version").getAsString(),
                    "dev_type_name", group.get("name").getAsString(), "alarm", alarmCount(type, index));
            if (type == 1) {
                child.addProperty("pcs_on_off_grid_state", on ? "On-grid" : "Off");
            }
            group.getAsJsonArray("children").add(child);
        }
        return obj("list", list);
    }

    private JsonObject runData(int devType, int devIndex) {
        JsonArray points = new JsonArray();
        points.add(obj("point_name", "Active power", "val", String.valueOf(on ? activePower : 0)));
        points.add(obj("point_name", "SOC", "val", String.valueOf(soc)));
        points.add(obj("point_name", "Active alarms", "val", String.valueOf(alarmCount(devType, devIndex))));
        return obj("point_list", points);
    }

    private JsonObject bmsData() {
        JsonArray rows = new JsonArray();
        for (int i = 1; i <= 4; i++) {
            JsonArray row = new JsonArray();
            row.add(String.valueOf(i));
            row.add(String.format(Locale.ENGLISH, "%.3f", 3.2 + i / 1000.0));
            rows.add(row);
        }
        JsonArray titles = new JsonArray();
        titles.add("No.");
        titles.add("Voltage (V)");
        JsonArray packs = new JsonArray();
        packs.add(obj("title_name", "Pack 1", "data_title", titles, "data", rows));
        JsonArray tables = new JsonArray();
        tables.add(obj("table_name", "Cell voltage", "pack_data", packs));
        return obj("data_list", tables);
    }

    /** One cabinet answers a list of groups; a multi-cabinet system an object with its cabinets. */
    private Object runInfo() {
        JsonArray data = new JsonArray();
        data.add(obj("index", 1, "name", "SOC", "value", soc + "%"));
        data.add(obj("index", 2, "name", "Active power", "value", (on ? activePower : 0) + " kW"));
        JsonArray groups = new JsonArray();
        groups.add(obj("title", "System", "data", data));
        JsonObject mode = kc541.sysMode();
        if (mode.get("sysMode").getAsInt() == 0) {
            return groups;
        }
        JsonArray cabinets = new JsonArray();
        cabinets.add(obj("cabinetName", "Cabinet 1", "cabinetInfo", groups));
        return obj("generalInfo", groups, "deviceInfo", cabinets);
    }

    private static JsonArray single(String v) {
        JsonArray a = new JsonArray();
        a.add(v);
        return a;
    }

    private static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
