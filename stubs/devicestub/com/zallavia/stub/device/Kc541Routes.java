// A plain stand-in for the on-site devices, written for this app's tests and start: the KC541 cabinet's JSON API
// (/app/*), also served to a European storage system. /app/getStatusInfo and /app/userLogin (auth = Base64
// "user:MD5(password):gm_time") are open; on a KC541 the login sets a session cookie that every other path needs.
// Settings written by a set/save/add/modify path are stored and read back by the matching get path; lists (MQTT
// servers and uploaded certificate / key files, peak-cut periods, devices, slave cabinets) are kept as lists. It
// also models the devices on the cabinet's RS485 bus and LAN that an address search finds, each device's part
// versions, and the charge/discharge records of the cabinet's devices (exported, and summed into the store
// system's bars).
package com.zallavia.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.zallavia.stub.device.DeviceServer.obj;

public final class Kc541Routes {

    /** The cabinet's user account (auth_index 1); it holds no manufacturer account. */
    public static final String USER = "user";
    public static final String USER_PASSWORD = "user1234";
    public static final String COOKIE_NAME = "sessionid";
    /** An installer account (auth_index 2: the app's engineer role). */
    public static final String ENGINEER = "engineer";
    public static final String ENGINEER_PASSWORD = "engineer1234";

    /** /app/getStatusInfo "language": 0 Chinese, 1 English, 2 Polish. */
    volatile int language = 1;
    /** The next login answers "change the initial password first" (code 2) until /app/updateUserPwd. */
    volatile boolean firstLogin;
    private String passwordMd5 = DeviceServer.md5(USER_PASSWORD);
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonArray> lists = new HashMap<>();
    private int nextId = 1;
    private final DeviceServer server;
    private final StoreSystemRoutes storeSystem = new StoreSystemRoutes(this);
    private final EngineeringRoutes engineering = new EngineeringRoutes(this);
    /** Certificate and key files by MQTT file type (1 server certificate, 2 client certificate, 3 client key): name -> content. */
    private final Map<Integer, Map<String, String>> mqttFiles = new HashMap<>();
    /** Devices an address search finds: by search type (2 RS485 bus, 1 LAN), as the result rows read them. */
    private final Map<Integer, JsonArray> bus = new HashMap<>();
    /** Charge/discharge records: {dev_type, dev_index, "yyyy-MM-dd HH:mm:ss", charge kWh, discharge kWh}. */
    private final List<Object[]> cadRecords = new java.util.concurrent.CopyOnWriteArrayList<>();

    Kc541Routes(DeviceServer server) {
        this.server = server;
        JsonArray mqtt = new JsonArray();
        mqtt.add(obj("id", nextId++, "Enable", 1, "ClientId", DeviceServer.COLLECTOR_SN, "UserName", "cabinet",
                "PassWord", Base64.getEncoder().encodeToString("cabinet".getBytes(StandardCharsets.UTF_8)),
                "AddressMethod", 1, "Address", "mqtt.example.net", "Port", 8883, "ProtocolFile", "protocol.json",
                "Encryption", 0, "ServerCertificate", "", "ClientCertificate", "", "ClientKeyFile", ""));
        lists.put("MqttServer", mqtt);
        JsonArray devices = new JsonArray();
        devices.add(obj("dev_id", "1", "dev_index", "1", "dev_type", 1, "dev_name", "PCS 1", "dev_sn", DeviceServer.INVERTER_SN,
                "protocol_id", "1", "protocol_name", "PCS Modbus", "version", "V1.00.00", "comm_type", 0, "addr", 1, "state", 1,
                "parts", obj("ARM", "V1.00.00", "DSP", "V1.00.02")));
        devices.add(obj("dev_id", "2", "dev_index", "1", "dev_type", 2, "dev_name", "BMS 1", "dev_sn", "BMS0000000001",
                "protocol_id", "2", "protocol_name", "BMS Modbus", "version", "V2.00.00", "comm_type", 0, "addr", 2, "state", 1,
                "parts", obj("BMU", "V2.00.00")));
        for (JsonElement d : devices) {
            engineering.seed(d.getAsJsonObject());
        }
        lists.put("Dev", devices);
        String[] seeded = {"ca.crt", "client.crt", "client.key"};
        for (int type = 1; type <= 3; type++) {
            mqttFiles.put(type, new LinkedHashMap<>());
            mqttFiles.get(type).put(seeded[type - 1], "");
        }
        bus.put(2, new JsonArray());
        bus.put(1, new JsonArray());
        addBusDevice("PCS0000000002", 3);
        addLanDevice("192.168.1.20", "02:00:00:00:00:20");
        // a month of daily records of the BMS up to today
        long day = 86_400_000L;
        for (int i = 30; i >= 0; i--) {
            addCadRecord(2, 1, new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - i * day)),
                    20 + i % 7, 16 + i % 5);
        }
        lists.put("PeakCut", new JsonArray());
        lists.put("Slave", new JsonArray());
    }

    /** Sets the cabinet's language (0 Chinese, 1 English, 2 Polish); the app asks to switch when its own differs. */
    public void setLanguage(int kc541Language) {
        language = kc541Language;
    }

    /** The cabinet's store-system state (quick settings, alarms, device and system parameters). */
    public StoreSystemRoutes storeSystem() {
        return storeSystem;
    }

    JsonArray devices() {
        return lists.get("Dev");
    }

    JsonObject sysMode() {
        return server.merged("SysCsworkModeParam", obj("sysMode", 0, "masterParam", obj("port", 502),
                "slaveParam", obj("slaveID", 1, "masterIP", "192.168.1.10", "masterPort", 502)));
    }

    /** Sets the cabinet's system mode: 0 single, 1 multi (this cabinet the master), 2 independent. */
    public void setSystemMode(int sysMode) {
        server.store("SysCsworkModeParam", obj("sysMode", sysMode));
    }

    /** A slave cabinet the master sees (linkStatus 0 not connected, 1 connected, 2 connection failed). */
    public synchronized void addSlave(String sn, String ip, int linkStatus) {
        lists.get("Slave").add(obj("slaveSN", sn, "slaveIP", ip, "linkStatus", linkStatus));
    }

    /** A peak-cut period of a day type (0 work day, 1 rest day), times "HH:mm". */
    public synchronized void addPeakCut(int dateType, String startTime, String endTime) {
        put("PeakCut", "timeId", obj("date_type", dateType, "timeName", startTime, "startTime", startTime, "endTime", endTime,
                "activePower", 10, "reactivePower", 0));
    }

    /** A device on the cabinet's RS485 bus at a Modbus address (found by a serial search). */
    public synchronized void addBusDevice(String sn, int address) {
        bus.get(2).add(obj("address", String.valueOf(address), "serialNo", sn, "devindex", String.valueOf(bus.get(2).size() + 1)));
    }

    /** A device on the cabinet's LAN (found by a network search). */
    public synchronized void addLanDevice(String ip, String mac) {
        bus.get(1).add(obj("iP", ip, "netmask_f", "255.255.255.0", "gateway_f", "192.168.1.1", "mAC", mac, "portNum", 502,
                "devindex", String.valueOf(bus.get(1).size() + 1)));
    }

    /** A charge/discharge record of a device at a time "yyyy-MM-dd HH:mm:ss" (kWh). */
    public void addCadRecord(int devType, int devIndex, String time, double charge, double discharge) {
        cadRecords.add(new Object[]{devType, devIndex, time, charge, discharge});
    }

    /** The charge/discharge records from..to (dates "yyyy-MM-dd", inclusive; empty = open), of one device or, with devType 0, all. */
    List<Object[]> cadRecords(int devType, int devIndex, String from, String to) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : cadRecords) {
            String date = ((String) r[2]).substring(0, 10);
            if ((devType == 0 || (int) r[0] == devType && (int) r[1] == devIndex)
                    && (from == null || from.isEmpty() || date.compareTo(from) >= 0) && (to == null || to.isEmpty() || date.compareTo(to) <= 0)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The file /app/exportCadRecords made last: the chosen device's records in the chosen range, one line each (no lock of this object: the file server holds its own). */
    String cadExport() {
        JsonObject q = server.setting("cadExport");
        StringBuilder sb = new StringBuilder("time,charge(kWh),discharge(kWh)\n");
        if (q != null) {
            for (Object[] r : cadRecords(q.get("dev_type").getAsInt(), q.get("dev_index").getAsInt(), text(q, "stime_f"), text(q, "etime_f"))) {
                sb.append(r[2]).append(',').append(r[3]).append(',').append(r[4]).append('\n');
            }
        }
        return sb.toString();
    }

    /** The account must change its initial password at the next login. */
    public void setFirstLogin(boolean first) {
        firstLogin = first;
    }

    synchronized Object handle(String path, DeviceServer.Call c) {
        String name = path.substring("/app/".length());
        switch (name) {
            case "getStatusInfo":
                return obj("language", language, "upgrade_status", 0, "gm_time", System.currentTimeMillis() / 1000);
            case "userLogin":
                return login(c);
            case "updateUserPwd":
                if (!passwordMd5.equalsIgnoreCase(String.valueOf(c.str("cur_pwd")))) {
                    return obj("code", 1, "name", "The current password is wrong");
                }
                passwordMd5 = c.need("new_pwd").toLowerCase();
                firstLogin = false;
                return obj("code", 0, "name", "Password changed, please log in again");
            default:
                break;
        }
        // the cabinet wants its session cookie; a European storage system (logged in on the collector) sends none
        if (server.kind == DeviceServer.KC541 && !sessions.containsKey(cookie(c.header("Cookie")))) {
            c.status = 401;
            return obj("code", 401, "name", "Please log in");
        }
        synchronized (server) {
            return route(name, c);
        }
    }

    private Object login(DeviceServer.Call c) {
        String[] auth;
        try {
            auth = new String(Base64.getDecoder().decode(c.need("auth")), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            return obj("code", 1, "name", "Incorrect user name or password");
        }
        boolean engineer = auth.length > 1 && ENGINEER.equals(auth[0])
                && DeviceServer.md5(ENGINEER_PASSWORD).equalsIgnoreCase(auth[1]);
        if (!engineer && (auth.length < 2 || !USER.equals(auth[0]) || !passwordMd5.equalsIgnoreCase(auth[1]))) {
            return obj("code", 1, "name", "Incorrect user name or password");
        }
        if (firstLogin) {
            return obj("code", 2, "name", "Please change the initial password", "auth_id", 1, "auth_index", 1);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, auth[0]);
        c.ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session + "; Path=/");
        return obj("code", 0, "name", "success", "auth_id", engineer ? 2 : 1, "auth_index", engineer ? 2 : 1);
    }

    private static String cookie(String header) {
        if (header == null) {
            return "";
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE_NAME + "=")) {
                return p.substring(COOKIE_NAME.length() + 1);
            }
        }
        return "";
    }

    private Object route(String name, DeviceServer.Call c) {
        Object answer = storeSystem.route(name, c);
        answer = answer != null ? answer : engineering.route(name, c);
        if (answer != null) {
            return answer;
        }
        JsonObject ok = obj("code", 0, "name", "success");
        switch (name) {
            case "rebootSys":
            case "groupCtrl":
            case "setDeviceData":
            case "setSystemCtrlData":
            case "shortSetting":
                server.store(name, c.p);
                return ok;
            case "clearSlaveInfo": {
                // drops the slaves that are not connected
                JsonArray slaves = lists.get("Slave");
                for (int i = slaves.size() - 1; i >= 0; i--) {
                    if (slaves.get(i).getAsJsonObject().get("linkStatus").getAsInt() != 1) {
                        slaves.remove(i);
                    }
                }
                return ok;
            }
            case "getHostCommInfo": {
                int code = Integer.parseInt(server.registers.deviceType);
                return obj("comm_type", server.tcp ? "1" : "0", "addr", String.valueOf(DeviceServer.INVERTER_ADDR),
                        "dev_type", code / 10000, "pro_type", code % 10000, "pro_ver", server.registers.protocolVersion);
            }
            case "getSysCsworkModeParam":
                return sysMode();
            case "getSysCsworkList":
                return obj("masterInfo", obj("sn", DeviceServer.COLLECTOR_SN, "linkStatus", 1), "slaveList", lists.get("Slave"));
            case "getNetworkParam": {
                JsonArray network = new JsonArray();
                network.add(obj("id", 0, "name", "eth0", "mac_f", "02:00:00:00:00:01", "ip_f", "192.168.1.10",
                        "netmask_f", "255.255.255.0", "gateway_f", "192.168.1.1", "dns", "192.168.1.1", "sub_dns", "192.168.1.2",
                        "type_f", 0, "dns_type_f", 0, "is_show", 3));
                return server.merged("NetworkParam", obj("network", network));
            }
            case "getAllUpgradeType": {
                JsonArray types = new JsonArray();
                types.add(obj("upgrade_type", 1, "description", "PCS"));
                types.add(obj("upgrade_type", 2, "description", "BMS"));
                return types;
            }
            case "getUpgradeDevList": {
                // the devices of the upgrade type (its number is the device type)
                JsonArray list = new JsonArray();
                for (JsonElement d : lists.get("Dev")) {
                    if (d.getAsJsonObject().get("dev_type").getAsInt() == c.num("upgrade_type", 0)) {
                        list.add(d);
                    }
                }
                return list;
            }
            case "getDevSubVersionInfo": {
                // the versions of the chosen device's parts
                JsonArray list = new JsonArray();
                for (JsonElement d : lists.get("Dev")) {
                    JsonObject dev = d.getAsJsonObject();
                    if (dev.get("dev_id").getAsInt() == c.num("dev_id", -1) && dev.has("parts")) {
                        for (Map.Entry<String, JsonElement> part : dev.getAsJsonObject("parts").entrySet()) {
                            list.add(obj("name", part.getKey(), "version", part.getValue()));
                        }
                    }
                }
                return obj("list", list);
            }
            case "upgradeTaskAdd":
                server.store("upgradeTask", c.p);
                return ok;
            case "uploadMqttFile": {
                // kept under the next name of its type; code 1 when the same file is there, 2 when empty or over 1 MB
                Map<String, String> files = mqttFiles.get(c.num("fileType", 0));
                String content = String.valueOf(c.str("content"));
                if (files == null || c.str("content") == null || content.length() > 1 << 20) {
                    return obj("code", 2, "name", "file too large");
                }
                if (files.containsValue(content)) {
                    return obj("code", 1, "name", "file exists");
                }
                int type = c.num("fileType", 0);
                files.put((type == 1 ? "ca_" : "client_") + (files.size() + 1) + (type == 3 ? ".key" : ".crt"), content);
                return ok;
            }
            case "getPlatformConfig": {
                // what setPlatformConfig stored over the defaults; addressMethod 1 = URL, 2 = IP
                JsonArray methods = new JsonArray();
                methods.add(obj("methodVal", 1, "description", "URL"));
                methods.add(obj("methodVal", 2, "description", "IP"));
                return server.merged("PlatformConfig", obj("enable", 2, "protocolType", 1, "addressMethod", 1,
                        "addressMethodList", methods, "IPAddr", "", "IPAddrBak", "", "URLAddr", "data.example.net",
                        "URLAddrBak", "", "port", 1883));
            }
            case "getMqttServerList":
                return obj("list", lists.get("MqttServer"), "maxNum", 5);
            case "getMqttProtocolFileList":
                return obj("ProtocolFileList", single(new JsonPrimitive("protocol.json")));
            case "getMqttServerCertificateList":
                return obj("ServerCertificateList", fileNames(1));
            case "getMqttClientCertificateList":
                return obj("ClientCertificateList", fileNames(2));
            case "getMqttClientKeyFileList":
                return obj("ClientKeyFileList", fileNames(3));
            case "getCadDevList": {
                // the devices that keep charge/discharge records (BMS, dev_type 2)
                JsonArray cad = new JsonArray();
                for (JsonElement e : lists.get("Dev")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("dev_type").getAsInt() == 2) {
                        cad.add(obj("id", d.get("dev_id").getAsInt(), "name", d.get("dev_name"), "dev_type", 2,
                                "dev_index", d.get("dev_index").getAsInt()));
                    }
                }
                return cad;
            }
            case "exportCadRecords":
                // the export of the device and range asked for is made at exp/r.xlsx (cadExport)
                server.store("cadExport", c.p);
                return obj("code", 0, "export_path", "exp/r.xlsx");
            case "delMqttServerConfig":
                remove("MqttServer", "id", c.p.get("id"));
                return ok;
            case "deletePeakCut":
                remove("PeakCut", "timeId", c.p.get("timeId"));
                return ok;
            case "addMqttServerConfig":
            case "modifyMqttServerConfig":
                put("MqttServer", "id", c.p);
                return ok;
            case "savePeakCutTimeRange":
                put("PeakCut", "timeId", c.p);
                return ok;
            case "getDeviceCmdStatus": {
                // each command asked about has been carried out
                JsonArray out = new JsonArray();
                JsonElement list = c.p.get("list");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement cmd : list.getAsJsonArray()) {
                        JsonObject done = cmd.isJsonObject() ? cmd.getAsJsonObject().deepCopy() : new JsonObject();
                        done.addProperty("status", 1);
                        out.add(done);
                    }
                }
                return out;
            }
            case "getPeakCutList": {
                // the periods of the day type asked for, at most 8
                JsonArray list = new JsonArray();
                for (JsonElement e : lists.get("PeakCut")) {
                    if (String.valueOf(c.p.get("date_type")).equals(String.valueOf(e.getAsJsonObject().get("date_type")))) {
                        list.add(e);
                    }
                }
                return obj("list", list, "max", 8);
            }
            case "getAutoAddressType": {
                JsonArray types = new JsonArray();
                types.add(obj("key", 2, "value", "RS485"));
                types.add(obj("key", 1, "value", "LAN"));
                return types;
            }
            case "startAutoAddress":
                server.store("AutoAddress", c.p);
                return ok;
            case "stopAutoAddress":
                return ok;
            case "getAutoAddressStatus":
                // 3: the search started has found devices, 2: it found none; 1: none started
                return obj("code", server.setting("AutoAddress") == null ? 1 : found().size() > 0 ? 3 : 2, "name", "");
            case "getAutoAddressResult":
                return obj("list", found());
            case "setAutoAddressDevInfo": {
                // a found device takes its new address (bus) or IP (LAN)
                JsonObject old = c.p.getAsJsonObject("old");
                JsonObject now = c.p.getAsJsonObject("new");
                for (JsonElement e : bus.getOrDefault(c.num("type", 0), new JsonArray())) {
                    JsonObject d = e.getAsJsonObject();
                    if (old != null && now != null && d.get("devindex").equals(old.get("devindex"))) {
                        for (String key : new String[]{"address", "iP", "netmask_f", "gateway_f"}) {
                            if (now.has(key) && d.has(key)) {
                                d.add(key, now.get(key));
                            }
                        }
                    }
                }
                server.store("SetAutoAddressDevInfoStatus", obj("code", 0));
                return ok;
            }
            case "get_ammeter_data": {
                // the power-control settings as set over the cabinet's own; list = the meters to refer to
                JsonArray meters = new JsonArray();
                meters.add(obj("dev_id", "3", "dev_name", "Meter 1"));
                return server.merged("ammeter_data", obj("code", 0, "list", meters, "meterID", "3", "sysmeterID", "3",
                        "control_step", "50", "over_time", "10", "timeout_wait_time", "60", "dst_val", "0",
                        "reverse_flow_max_power_active", "50", "over_demand_max_power_active", "40"));
            }
            default:
                return stored(name, c, ok);
        }
    }

    /** Any other path: a set/save/add/modify stores its body under the name without that verb; a get reads it back. */
    private Object stored(String name, DeviceServer.Call c, JsonObject ok) {
        for (String verb : new String[]{"get_", "set_", "get", "set", "save", "add", "modify"}) {
            if (name.startsWith(verb) && name.length() > verb.length()) {
                String key = name.substring(verb.length());
                if (verb.startsWith("get")) {
                    return server.merged(key, obj("code", 0, "name", "success"));
                }
                server.store(key, c.p);
                return ok;
            }
        }
        c.status = 404;
        return obj("code", 404, "name", "unknown path /app/" + name);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The names of the MQTT files of a type. */
    private JsonArray fileNames(int type) {
        JsonArray a = new JsonArray();
        for (String name : mqttFiles.get(type).keySet()) {
            a.add(name);
        }
        return a;
    }

    /** The devices the search started finds: those of its type (2 bus, 1 LAN), at most the number it asked for. */
    private JsonArray found() {
        JsonObject search = server.setting("AutoAddress");
        JsonArray found = new JsonArray();
        int type = search == null ? 0 : search.get("type").getAsInt(), num = search == null ? 0 : search.get("num").getAsInt();
        for (JsonElement d : bus.getOrDefault(type, new JsonArray())) {
            if (num <= 0 || found.size() < num) {
                found.add(d);
            }
        }
        return found;
    }

    /** Adds an item to a list, or replaces the item with the same key; a new item gets the next id. */
    private void put(String list, String key, JsonObject item) {
        JsonArray items = lists.get(list);
        JsonObject copy = item.deepCopy();
        if (!copy.has(key) || copy.get(key).isJsonNull() || copy.get(key).getAsString().isEmpty()) {
            copy.addProperty(key, nextId++);
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get(key).getAsString().equals(copy.get(key).getAsString())) {
                items.set(i, copy);
                return;
            }
        }
        items.add(copy);
    }

    /** Removes the items whose key is one of the given values (a value, an array of values or of objects). */
    private void remove(String list, String key, JsonElement which) {
        if (which == null) {
            return;
        }
        Map<String, Boolean> ids = new LinkedHashMap<>();
        for (JsonElement e : which.isJsonArray() ? which.getAsJsonArray() : single(which)) {
            ids.put(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString(), true);
        }
        JsonArray items = lists.get(list);
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonElement id = items.get(i).getAsJsonObject().get(key);
            if (id != null && ids.containsKey(id.getAsString())) {
                items.remove(i);
            }
        }
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
