// A plain stand-in for the app's cloud server, written for this app's tests and start: stations, their
// overviews, statistics and charts, creating, editing and deleting them.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StationRoutes {

    private static final String[] STATION_FIELDS = {"stationName", "stationType", "capacity", "esCapacity", "gridType",
            "timeZone", "imgUrl", "address", "areaCode", "areaName", "longitude", "latitude", "province", "city",
            "district", "township", "street", "dcAc", "applicationScenario"};

    private StationRoutes() {
    }

    /** The stations the signed-in account sees: an owner its own, an agent those of its company tree. */
    static JsonArray stations(CloudServer.Call c) {
        if (c.isAgent()) {
            return c.s.where("station", null, null);
        }
        return c.s.where("station", "customerId", c.user.get("customerId").getAsLong());
    }

    static JsonObject station(CloudServer.Call c, String param) {
        String id = c.need(param);
        for (JsonElement e : stations(c)) {
            if (Store.is(e.getAsJsonObject(), "stationId", id)) {
                return e.getAsJsonObject();
            }
        }
        throw new CloudServer.Fail(1, "station " + id + " not found");
    }

    static double sum(JsonArray rows, String field) {
        double total = 0;
        for (JsonElement e : rows) {
            JsonElement v = e.getAsJsonObject().get(field);
            total += v == null || v.isJsonNull() ? 0 : v.getAsDouble();
        }
        return total;
    }

    private static JsonArray chart(double base, int points) {
        JsonArray values = new JsonArray();
        for (int i = 0; i < points; i++) {
            values.add(obj("time", String.format("%02d:00", i % 24), "value", Math.round(base * Math.sin(Math.PI * i
                    / Math.max(points - 1, 1)) * 100) / 100.0));
        }
        return values;
    }

    private static JsonObject listData(double total, double peak) {
        return obj("total", total, "totalUnit", "kWh", "listUnit", "kW", "statisticOutputList", chart(peak, 24));
    }

    private static JsonObject statistics(JsonObject s) {
        double day = s.get("dayElec").getAsDouble();
        double p = s.get("activePower").getAsDouble();
        return obj("stationData", obj("generated", day, "generatedUnit", "kWh", "revenue", s.get("revenue"),
                "revenueUnit", s.get("currencyType"), "load", day * 0.7, "loadUnit", "kWh", "chargeDischarge",
                day * 0.3, "chargeDischargeUnit", "kWh", "dieselGeneratorPower", 0, "dieselGeneratorPowerUnit", "kWh",
                "genElectricity", 0, "genElectricityUnit", "kWh", "onGridOffGrid", day * 0.2, "onGridOffGridUnit",
                "kWh"), "estorePlantKeyDataInfo", obj("selfUseConsumeUsedLoad", day * 0.56, "generated", day, "load",
                day * 0.7, "loadSelf", day * 0.8, "supplySelf", "80%", "selfSufficiencyRate", "65%"),
                "selfUseConsumeOutput", obj("from", obj("selfGen", day * 0.8, "consume", day * 0.7, "offGrid",
                        day * 0.2, "unit", "kWh", "selfGenPercent", "80", "offGridPercent", "20"), "to", obj(
                        "selfConsume", day * 0.8, "pvElec", day, "onGrid", day * 0.2, "unit", "kWh",
                        "selfConsumePercent", "80", "onGridPercent", "20")), "listDataOutput", listData(day, p),
                "listDataOutputList", arr(obj("name", "pv", "listDataOutput", listData(day, p)), obj("name", "load",
                        "listDataOutput", listData(day * 0.7, p * 0.7))));
    }

    /** The agent's station lists read the day's energy and the power as {"val","unit"} text. */
    private static JsonObject agentRow(JsonObject s) {
        JsonObject row = s.deepCopy();
        row.addProperty("dayElec", obj("val", s.get("dayElec").getAsString(), "unit", "kWh").toString());
        row.addProperty("generatedPower", obj("val", s.get("generatedPower").getAsString(), "unit", "kW").toString());
        return row;
    }

    static void register(CloudServer r) {
        r.add("/app/station/listPowerStation", c -> {
            JsonArray out = new JsonArray();
            String name = c.str("stationName");
            for (JsonElement e : stations(c)) {
                JsonObject s = e.getAsJsonObject();
                if ((name == null || s.get("stationName").getAsString().contains(name))
                        && (c.str("companyId") == null || c.str("companyId").isEmpty()
                        || Store.is(s, "companyId", c.str("companyId")))) {
                    out.add(s);
                }
            }
            return out;
        });
        r.add("/app/Plant/listPlant", c -> {
            JsonArray out = new JsonArray();
            String key = c.str("keyword") != null ? c.str("keyword") : c.str("keyWord") != null ? c.str("keyWord")
                    : c.str("stationName");
            String type = c.str("stationType") != null ? c.str("stationType") : c.str("plantType");
            String status = c.str("stationStatus") != null ? c.str("stationStatus") : c.str("plantStatus");
            for (JsonElement e : stations(c)) {
                JsonObject s = e.getAsJsonObject();
                if ((key == null || s.get("stationName").getAsString().contains(key))
                        && (type == null || Store.is(s, "stationType", type))
                        && (status == null || Store.is(s, "stationStatus", status))) {
                    out.add(c.isAgent() ? agentRow(s) : s);
                }
            }
            return Store.page(out, c);
        });
        r.add("/app/Plant/getHomeInfo", c -> {
            JsonArray all = stations(c);
            return obj("overview", obj("title", "today", "date", Store.now().substring(0, 10), "activePower",
                    sum(all, "activePower"), "activePowerUnit", "kW", "elec", sum(all, "dayElec"), "elecUnit", "kWh",
                    "revenue", sum(all, "revenue"), "revenueUnit", "USD"), "stationInfo", obj("stationList", all,
                    "stationStatus", obj("normal", all.size(), "abnormal", 0, "offline", 0, "noDevice", 0),
                    "total", all.size()), "energy", obj("co2", sum(all, "totalElec") * 0.997, "co2Unit", "kg", "coal",
                    sum(all, "totalElec") * 0.4, "coalUnit", "kg", "tree", (int) (sum(all, "totalElec") / 100),
                    "treeUnit", ""), "total", all.size(), "increment", obj("thisMonth", 0, "lastMonth", 0, "thisYear", all.size()), "type",
                    obj("pv", all.size(), "es", 0, "em", 0, "ct", 0), "status", obj("normal", all.size() - offline(c, all), "abnormal", 0, "offline",
                    offline(c, all), "noDevice", 0, "normalDesc", "normal", "abnormalDesc", "abnormal", "offlineDesc",
                    "offline", "noDeviceDesc", "no device"));
        });
        r.add("/app/Plant/getPlantDetailInfo", c -> {
            JsonObject s = station(c, "stationId");
            JsonArray devices = c.s.where("device", "stationId", s.get("stationId").getAsLong());
            JsonArray modes = new JsonArray();
            JsonArray socs = new JsonArray();
            for (JsonElement e : devices) {
                JsonObject d = e.getAsJsonObject();
                if (Store.is(d, "kind", "storage") || Store.is(d, "kind", "inverter")) {
                    modes.add(obj("deviceId", d.get("deviceId"), "deviceName", d.get("deviceName"), "sn", d.get("sn"),
                            "workmode", d.getAsJsonObject("settings").get("workMode"), "workModeKey", "workMode"));
                }
                if (Store.is(d, "kind", "battery")) {
                    socs.add(obj("soc", d.get("soc"), "deviceModel", d.get("deviceModel"), "sn", d.get("sn")));
                }
            }
            int meter = 0;
            for (JsonElement e : devices) {
                meter = Store.is(e.getAsJsonObject(), "kind", "meter") ? 1 : meter;
            }
            JsonObject info = s.deepCopy();
            info.addProperty("capacityUnit", "kWp");
            info.addProperty("esCapacity", socs.size() * 20);
            info.addProperty("esCapacityUnit", "kWh");
            info.addProperty("collectorNum", c.s.where("collector", "stationId", s.get("stationId").getAsLong()).size());
            info.addProperty("stationTypeDesc", s.get("stationTypeName").getAsString());
            info.addProperty("wpermission", true);
            info.addProperty("createDateMillis", "1700000000000");
            double p = s.get("activePower").getAsDouble();
            return obj("stationInfo", info, "plantRealTimeData", obj("pvPower", p, "pvPowerUnit", "kW", "gridPower",
                    p * 0.2, "gridPowerUnit", "kW", "loadPower", p * 0.7, "loadPowerUnit", "kW", "batteryPower",
                    socs.size() == 0 ? 0 : p * 0.1, "batteryPowerUnit", "kW", "outputPower", p, "outputPowerUnit", "kW",
                    "soc", socs.size() == 0 ? 0 : 76, "soclist", socs, "hadPv", 1, "hadMeter", meter, "genPower", 0,
                    "genUnit", "kW", "gen", false, "genType", 0), "weathers", arr(obj("time", Store.now().substring(0,
                    10), "weatherDesc", "sunny", "temperature", "24", "imgUrl", "")), "workModes", modes,
                    "batchAllSet", false);
        });
        r.add("/app/Plant/getEmsPlantDetailInfo", c -> {
            JsonObject s = station(c, "stationId");
            double p = s.get("activePower").getAsDouble();
            JsonObject info = s.deepCopy();
            info.addProperty("wpermission", true);
            info.addProperty("createDateMillis", "1700000000000");
            return obj("stationInfo", info, "emsPlantInfoOutPut", obj("spiCount", 1, "pcsCount", 1, "dgCount", 0,
                    "bmsRunState", 1, "sysState", "1", "soc", "76", "powerFactor", "0.99", "pvActivePower", p,
                    "pvActivePowerUnit", "kW", "loadActivePower", p * 0.7, "loadActivePowerUnit", "kW",
                    "gridActivePower", p * 0.2, "gridActivePowerUnit", "kW", "storageActivePower", p * 0.1,
                    "storageActivePowerUnit", "kW", "dgActivePower", 0, "dgActivePowerUnit", "kW", "dayCharge",
                    p * 0.5, "dayChargeUnit", "kWh", "dayDischarge", p * 0.4, "dayDischargeUnit", "kWh",
                    "dayPvInput", p * 4.6, "dayPvInputUnit", "kWh"), "plantRealTimeData", obj("dcAc", 1, "soclist",
                    arr()), "weathers", arr(obj("time", Store.now().substring(0, 10), "weatherDesc", "sunny",
                    "temperature", "24")));
        });
        r.add("/app/Plant/getPlantDetailConciseInfo", c -> {
            JsonObject s = station(c, "stationId");
            return obj("stationInfo", s, "keyData", obj("activePower", s.get("activePower"), "dayElec",
                    s.get("dayElec"), "monthElec", s.get("monthElec"), "totalElec", s.get("totalElec"), "revenue",
                    s.get("revenue"), "currencyType", s.get("currencyType")), "weathers", arr(obj("time",
                    Store.now().substring(0, 10), "weatherDesc", "sunny", "temperature", "24")));
        });
        r.add("/app/Plant/getSimpleHomeStat", c -> {
            JsonArray all = stations(c);
            return obj("dayElec", sum(all, "dayElec"), "monthElec", sum(all, "monthElec"), "totalElec",
                    sum(all, "totalElec"), "dayIncome", sum(all, "revenue"), "monthIncome", sum(all, "monthElec")
                            * 0.12, "totalIncome", sum(all, "totalElec") * 0.12, "dayElecUnit", "kWh", "monthElecUnit",
                    "kWh", "totalElecUnit", "kWh", "dayIncomeUnit", "USD", "monthIncomeUnit", "USD",
                    "totalIncomeUnit", "USD");
        });
        CloudServer.Handler detail = c -> station(c, "stationId");
        r.add("/app/Plant/getPlantInfo", detail);
        r.add("/station/getStationDetail", detail);
        r.add("/app/Plant/V2/getPlantDetailData", c -> statistics(station(c, "stationId")));
        r.add("/app/Plant/getPlantDetailData", c -> statistics(station(c, "stationId")));
        r.add("/app/statistic/listPowerData", c -> {
            JsonObject s = station(c, "stationId");
            JsonArray lists = new JsonArray();
            for (String type : c.list("types").size() > 0 ? toStrings(c.list("types")) : new String[]{"pvPower"}) {
                lists.add(obj("name", type, "type", type, "unit", "kW", "listDataOutput",
                        chart(s.get("activePower").getAsDouble(), 24)));
            }
            return obj("unit", "kW", "powerStatisticOutputs", lists);
        });
        CloudServer.Handler curveTypes = c -> arr(obj("name", "PV power", "type", "pvPower", "defaultShow", 1,
                "note", ""), obj("name", "Load power", "type", "loadPower", "defaultShow", 1, "note", ""),
                obj("name", "Grid power", "type", "gridPower", "defaultShow", 0, "note", ""));
        r.add("/app/statistic/listPowerType", curveTypes);
        r.add("/app/statistic/V2/listPowerType", curveTypes);
        r.add("/app/statistic/listElectricityType", curveTypes);
        r.add("/app/statistic/V2/listElectricityType", curveTypes);
        r.add("/app/station/listStationType", c -> "[{\"val\":\"701\",\"name\":\"PV\"},{\"val\":\"702\",\"name\":"
                + "\"Storage\"},{\"val\":\"703\",\"name\":\"Micro-grid\"}]");
        r.add("/app/station/listAppStationType", c -> arr(obj("value", "1", "name", "PV"), obj("value", "2", "name",
                "Storage"), obj("value", "6", "name", "Micro-grid")));
        r.add("/neCompanyArea/listAreaAndCompany", c -> {
            JsonArray children = new JsonArray();
            for (JsonObject co : c.s.t("company")) {
                children.add(obj("companyId", co.get("companyId"), "companyName", co.get("companyName")));
            }
            return arr(obj("region", 1, "areaName", "North", "children", children));
        });
        r.add("/app/station/listGridType", c -> "[{\"val\":\"1\",\"name\":\"Full feed-in\"},"
                + "{\"val\":\"2\",\"name\":\"Self-use, surplus feed-in\"},{\"val\":\"3\",\"name\":\"Off-grid\"}]");
        r.add("/neCompanyArea/listNeCompanyArea", c -> "[{\"areaCode\":\"A1\",\"areaName\":\"North\",\"companyId\":"
                + c.s.get("company", "companyId", c.str("companyId") == null ? 100 : c.id("companyId"))
                .get("companyId") + "}]");
        r.add("/app/company/listCompanyAreaCode", c -> "[{\"areaCode\":\"A1\",\"areaName\":\"North\"}]");
        r.add("/app/Plant/existPartialOffline", c -> c.s.where("device", "stationId", station(c, "stationId")
                .get("stationId").getAsLong()).size() > 0 && offline(c) > 0);
        r.add("/app/Plant/getPartialOfflineNum", c -> offline(c));
        r.add("/station/createStation", c -> {
            c.need("stationName");
            JsonObject owner = c.user;
            if (c.isAgent() && !"true".equals(c.str("self"))) {
                owner = c.str("userId") != null ? c.s.get("account", "userId", c.need("userId"))
                        : AccountRoutes.accountByName(c, c.need("user"));
                if (owner == null || !owner.has("customerId")) {
                    throw new CloudServer.Fail(1, "no such customer " + c.str("user"));
                }
            }
            long id = c.s.newId();
            JsonObject s = obj("stationId", id, "id", id, "customerId", owner.get("customerId"), "userId",
                    owner.get("userId"), "customerName", owner.get("userName"), "companyId", c.user.get("companyId"),
                    "stationStatus", 3, "statusCode", 3, "stationStatusDesc", "no device", "activePower", 0,
                    "generatedPower", 0, "dayElec", 0, "monthElec", 0, "totalElec", 0, "revenue", 0, "dayElecUnit",
                    "kWh", "capacityUnit", "kWp", "esCapacityUnit", "kWh", "currencyType", "USD", "createTime",
                    Store.now(), "stationTypeName", "", "stationTypeDesc", "", "gridTypeDesc", "");
            copy(c, s);
            c.s.add("station", s);
            return obj("stationId", s.get("stationId"));
        });
        r.add("/station/updateStation", c -> {
            copy(c, station(c, "stationId"));
            return null;
        });
        r.add("/station/deleteStation", c -> {
            for (JsonElement id : c.list("stationIds")) {
                c.s.t("station").remove(station(withId(c, id), "stationId"));
            }
            return "";
        });
        r.add("/station/clearStationStatisticData", c -> {
            JsonObject s = station(c, "stationId");
            for (String f : new String[]{"dayElec", "monthElec", "totalElec", "revenue"}) {
                s.addProperty(f, 0);
            }
            return null;
        });
        r.add("/app/timezone/getStationTimezone", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : stations(c)) {
                JsonObject s = e.getAsJsonObject();
                list.add(obj("stationId", s.get("stationId"), "stationName", s.get("stationName"), "timeZone",
                        s.get("timeZone"), "timezone", s.get("timeZone")));
            }
            return obj("stationTimezoneOutputs", list);
        });
        r.add("/app/timezone/saveStationTimezone", c -> {
            JsonArray items = c.p.has("stationTimezoneOutputs") ? c.p.getAsJsonArray("stationTimezoneOutputs")
                    : c.p.has("body") ? c.p.getAsJsonArray("body") : arr(c.p);
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject s = station(withId(c, item.get("stationId")), "stationId");
                s.add("timeZone", item.has("timeZone") ? item.get("timeZone") : item.get("timezone"));
            }
            return null;
        });
        r.add("/app/timezone/saveUserTimezoneToStation", c -> {
            for (JsonElement e : stations(c)) {
                e.getAsJsonObject().add("timeZone", c.user.get("timeZone"));
            }
            return null;
        });
    }

    private static int offline(CloudServer.Call c, JsonArray stations) {
        int n = 0;
        for (JsonElement e : stations) {
            n += Store.is(e.getAsJsonObject(), "stationStatus", 3) ? 1 : 0;
        }
        return n;
    }

    private static int offline(CloudServer.Call c) {
        int n = 0;
        for (JsonElement e : c.s.where("device", "stationId", station(c, "stationId").get("stationId").getAsLong())) {
            n += Store.is(e.getAsJsonObject(), "statusCode", 3) ? 1 : 0;
        }
        return n;
    }

    private static void copy(CloudServer.Call c, JsonObject s) {
        for (String f : STATION_FIELDS) {
            if (c.p.has(f)) {
                s.add(f, c.p.get(f));
            }
        }
    }

    static CloudServer.Call withId(CloudServer.Call c, JsonElement id) {
        CloudServer.Call one = new CloudServer.Call(c.server, c.path, c.ex, obj("stationId", id, "deviceId", id,
                "collectorId", id, "id", id));
        one.user = c.user;
        return one;
    }

    static String[] toStrings(JsonArray a) {
        String[] out = new String[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsString();
        }
        return out;
    }
}
