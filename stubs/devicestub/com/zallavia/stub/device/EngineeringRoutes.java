// Part of the device stand-in: the KC541 cabinet's engineering configuration (/app/*, behind the login that
// Kc541Routes checks). It models the device types the cabinet can hold (each with its most devices and one
// protocol), the devices configured of each type (Kc541Routes' device list) with the configuration the app saved
// for each, the channels, extern parameters and scenes a protocol offers, and add / modify / delete / batch add
// changing the device list. Answers take the fields the engineering screens read (base_param, devList, ...).
package com.zallavia.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.zallavia.stub.device.DeviceServer.obj;

final class EngineeringRoutes {

    /** Device types 1..3: description and the most devices of the type; protocol n serves type n. */
    private static final String[] TYPES = {"PCS", "BMS", "Meter"};
    private static final int[] MAX = {10, 10, 4};
    private static final String COMPANY = "Generic";
    /** Application scenes 1..2. */
    private static final String[] SCENES = {"Peak shaving", "Backup"};
    private final Kc541Routes kc541;
    private int nextId = 100;

    EngineeringRoutes(Kc541Routes kc541) {
        this.kc541 = kc541;
    }

    /** Answers the engineering paths; null for any other path. */
    Object route(String name, DeviceServer.Call c) {
        int type = c.num("dev_type", 0);
        switch (name) {
            case "getAllDevType":
            case "getDevTypeByCommType": {
                // the types with how many more devices each can take
                JsonArray types = new JsonArray();
                for (int t = 1; t <= TYPES.length; t++) {
                    types.add(obj("dev_type", t, "description", TYPES[t - 1], "addibleNum", MAX[t - 1] - devices(t).size()));
                }
                return types;
            }
            case "getDevList": {
                JsonArray list = new JsonArray();
                for (JsonObject d : devices(type)) {
                    list.add(obj("id", d.get("dev_id").getAsLong(), "dev_index", d.get("dev_index").getAsInt(),
                            "name", d.get("dev_name"), "enable", base(d).get("enable"), "protocol_name", d.get("protocol_name"),
                            "comm_type", d.get("comm_type"), "showDelete", true));
                }
                return obj("devList", list, "max", type < 1 || type > TYPES.length ? 0 : MAX[type - 1],
                        "name", type < 1 || type > TYPES.length ? "" : TYPES[type - 1]);
            }
            case "getDevProtocolList": {
                JsonArray protocols = new JsonArray();
                if (type >= 1 && type <= TYPES.length) {
                    protocols.add(protocol(type));
                }
                JsonArray list = new JsonArray();
                list.add(obj("productor", 1, "company", COMPANY, "protocol", protocols));
                return obj("protocol_list", list);
            }
            case "getAppSceneList": {
                JsonArray scenes = new JsonArray();
                for (int id = 1; id <= SCENES.length; id++) {
                    scenes.add(obj("id", id, "name", SCENES[id - 1]));
                }
                return scenes;
            }
            case "getSceneConfig":
                // each scene reaches its devices over the serial channel
                return obj("extra_chaninfo_conf", channels(c.num("app_scene", 0) >= 1 && c.num("app_scene", 0) <= SCENES.length ? 0 : -1));
            case "getExtraChanInfo":
                return obj("extra_chaninfo_conf", channels(c.num("protocol_id", 0) == type ? c.num("comm_type", 0) : -1));
            case "getExternParam":
                return c.num("protocol_id", 0) == type && type >= 1 && type <= TYPES.length ? extern(type) : new JsonObject();
            case "getDevConfig": {
                JsonObject d = find(type, c.num("dev_index", 0));
                return d != null ? d.get("config").getAsJsonObject().deepCopy() : defaultConfig(type);
            }
            case "addDevConfig":
                return obj("code", save(type, c.p, null), "name", "");
            case "modifyDevConfig": {
                JsonObject d = byId(c.num("dev_id", -1));
                return obj("code", d == null ? 1 : save(type, c.p, d), "name", "");
            }
            case "batchAddDev": {
                JsonArray out = new JsonArray();
                JsonElement list = c.p.get("dev_list");
                for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
                    JsonObject dev = list.getAsJsonArray().get(i).getAsJsonObject();
                    out.add(obj("code", save(dev.get("dev_type").getAsInt(), dev, null), "id", i));
                }
                return out;
            }
            case "delDev": {
                JsonElement list = c.p.get("dev_list");
                for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                    JsonObject d = find(e.getAsJsonObject().get("dev_type").getAsInt(), e.getAsJsonObject().get("dev_index").getAsInt());
                    kc541.devices().remove(d);
                }
                return obj("code", 0, "name", "success");
            }
            default:
                return null;
        }
    }

    /** A device added by the cabinet itself (the stand-in's start): its config built from its list fields. */
    void seed(JsonObject device) {
        JsonObject base = obj("name", device.get("dev_name"), "dev_index", device.get("dev_index").getAsInt(), "enable", 1,
                "productor", 1, "productor_name", COMPANY, "protocol", device.get("protocol_id").getAsInt(),
                "comm_type", device.get("comm_type"), "com_num", 1, "addr", device.get("addr"), "overtime", 3,
                "intervaltime", "1", "datasave_span", 5, "app_scene", 1);
        device.add("config", obj("base_param", base, "comParam", obj("uiCom", 1, "uartSubaddr", device.get("addr"))));
    }

    /** Adds (existing null) or modifies a device from a saved config; the code the app reads (0 saved, 2 name, 3 full, 5 index, 6 protocol). */
    private int save(int type, JsonObject request, JsonObject existing) {
        JsonObject config = request.getAsJsonObject("config");
        JsonObject base = config == null ? null : config.getAsJsonObject("base_param");
        if (base == null || type < 1 || type > TYPES.length || base.get("name").getAsString().isEmpty()) {
            return 1;
        }
        int index = base.get("dev_index").getAsInt();
        for (JsonObject d : devices(type)) {
            if (d != existing && d.get("dev_name").getAsString().equals(base.get("name").getAsString())) {
                return 2;
            }
            if (d != existing && d.get("dev_index").getAsInt() == index) {
                return 5;
            }
        }
        if (existing == null && devices(type).size() >= MAX[type - 1]) {
            return 3;
        }
        if (base.get("protocol") == null || base.get("protocol").getAsInt() != type) {
            return 6;
        }
        JsonObject d = existing != null ? existing
                : obj("dev_id", String.valueOf(nextId++), "dev_type", type, "dev_sn", "", "version", "", "state", 1);
        d.addProperty("dev_index", String.valueOf(index));
        d.add("dev_name", base.get("name"));
        d.addProperty("protocol_id", String.valueOf(type));
        d.addProperty("protocol_name", protocol(type).get("protocol_name").getAsString());
        d.add("comm_type", base.get("comm_type"));
        d.add("addr", base.get("addr"));
        d.add("config", config.deepCopy());
        if (existing == null) {
            kc541.devices().add(d);
        }
        return 0;
    }

    /** A new device's defaults: the next free index and address of its type, the type's protocol over serial. */
    private JsonObject defaultConfig(int type) {
        int index = 1;
        while (find(type, index) != null) {
            index++;
        }
        int addr = 1;
        for (JsonElement e : kc541.devices()) {
            addr = Math.max(addr, e.getAsJsonObject().get("addr").getAsInt() + 1);
        }
        return obj("base_param", obj("name", "", "changeName", false, "dev_index", index, "enable", 1, "productor", 1,
                "productor_name", COMPANY, "protocol", type, "comm_type", 0, "com_num", 1, "addr", addr, "overtime", 3,
                "intervaltime", "1", "datasave_span", 5, "app_scene", 1), "comParam", obj("uiCom", 1, "uartSubaddr", addr));
    }

    private static JsonObject protocol(int type) {
        JsonArray comm = new JsonArray();
        comm.add(0);
        comm.add(1);
        return obj("protocolId", type, "protocol_name", TYPES[type - 1] + " Modbus",
                "protocol_file_name", TYPES[type - 1].toLowerCase() + ".xml", "protocol_type", 1, "comm_type", comm);
    }

    /** The channel a communication type opens (0 serial, 1 TCP Modbus); none for another type or protocol. */
    private static JsonArray channels(int commType) {
        JsonArray list = new JsonArray();
        if (commType == 0) {
            list.add(obj("comParam", obj("uiCom", 1, "uartSubaddr", 1)));
        } else if (commType == 1) {
            list.add(obj("tcpIpParam", obj("tcpIpAddr", "192.168.1.100", "tcpPort", 502, "tcpSubaddr", 1)));
        }
        return list;
    }

    /** A protocol's extern parameters: the rated power (number) and the phases (choice). */
    private static JsonObject extern(int type) {
        JsonArray numbers = new JsonArray();
        numbers.add(obj("id", 1, "name", TYPES[type - 1] + " rated power (kW)", "type", 1, "min", "0", "max", "1000", "val", "100"));
        JsonArray phases = new JsonArray();
        phases.add(obj("text", "Single phase", "value", "1"));
        phases.add(obj("text", "Three phase", "value", "3"));
        JsonArray combos = new JsonArray();
        combos.add(obj("id", 2, "name", "Phases", "list", phases, "val", "3"));
        return obj("title", "Extern parameters", "title_cn", "扩展参数", "num_editbox", numbers, "combobox", combos);
    }

    private java.util.List<JsonObject> devices(int type) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : kc541.devices()) {
            if (e.getAsJsonObject().get("dev_type").getAsInt() == type) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject find(int type, int index) {
        for (JsonObject d : devices(type)) {
            if (d.get("dev_index").getAsInt() == index) {
                return d;
            }
        }
        return null;
    }

    private JsonObject byId(int id) {
        for (JsonElement e : kc541.devices()) {
            if (e.getAsJsonObject().get("dev_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject base(JsonObject device) {
        return device.getAsJsonObject("config").getAsJsonObject("base_param");
    }
}
