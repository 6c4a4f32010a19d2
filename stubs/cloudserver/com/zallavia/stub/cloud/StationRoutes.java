// A plain stand-in for the app's cloud server, written for this app's tests and start: stations, their
// overviews, statistics and charts, creating, editing and deleting them.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Answers the app's station requests from an in-memory Store: register binds request paths to
 * handlers, and most of them take the signed-in account from the Call, pick its stations (an
 * owner's by customerId, an agent's those in companies it sees) and build JSON with obj and arr.
 * Each listing recomputes every station's status from its devices' statusCode, so filters and
 * counts follow the current device codes. Chart and statistics figures are derived from a
 * station's dayElec rather than stored: a seasonal cosine scales it per day, hours from 6 to 18
 * follow a sine, months and years sum those days, and load and grid series are scaled by the
 * devices' consumption and feed-in shares of generation. Income multiplies energy by the feed-in
 * price of the station's saved price row (or its company's or user's row when it follows them),
 * otherwise by its revenue over its dayElec.
 */
final class StationRoutes {

    private static final String[] STATION_FIELDS = {"stationName", "stationType", "capacity", "esCapacity", "gridType",
            "timeZone", "imgUrl", "address", "areaCode", "areaName", "longitude", "latitude", "province", "city",
            "district", "township", "street", "dcAc", "applicationScenario"};

    private StationRoutes() {
    }

    /** The stations the signed-in account sees: an owner its own, an agent those of its company tree. */
    static JsonArray stations(CloudServer.Call c) {
        JsonArray all = c.isAgent() ? c.s.where("station", null, null)
                : c.s.where("station", "customerId", c.user.get("customerId").getAsLong());
        all.asList().removeIf(e -> c.isAgent() && !c.s.sees(c.user, e.getAsJsonObject().get("companyId")));
        for (JsonElement e : all) {
            status(c.s, e.getAsJsonObject());
        }
        return all;
    }

    private static final String[] STATUS_DESC = {"", "no device", "normal", "abnormal", "offline"};

    /**
     * A station's status from its devices, in the codes the app reads (StationDetailActivity): 1 no device,
     * 4 every device offline, 3 a device abnormal, else 2 normal.
     */
    private static void status(Store st, JsonObject s) {
        JsonArray devices = st.where("device", "stationId", s.get("stationId").getAsLong());
        int offline = 0;
        boolean abnormal = false;
        for (JsonElement e : devices) {
            offline += Store.is(e.getAsJsonObject(), "statusCode", 1) ? 1 : 0;
            abnormal |= Store.is(e.getAsJsonObject(), "statusCode", 3);
        }
        int code = devices.size() == 0 ? 1 : offline == devices.size() ? 4 : abnormal ? 3 : 2;
        s.addProperty("stationStatus", code);
        s.addProperty("statusCode", code);
        s.addProperty("stationStatusDesc", STATUS_DESC[code]);
    }

    /** The stations matching the list and statistics filters: name, type, status, capacity range, grid type, company, customer. */
    private static JsonArray filtered(CloudServer.Call c) {
        JsonArray out = new JsonArray();
        String key = c.str("keyword") != null ? c.str("keyword") : c.str("keyWord") != null ? c.str("keyWord")
                : c.str("stationName");
        String type = c.str("stationType") != null ? c.str("stationType") : c.str("plantType");
        String status = c.str("stationStatus") != null ? c.str("stationStatus") : c.str("plantStatus");
        for (JsonElement e : stations(c)) {
            JsonObject s = e.getAsJsonObject();
            if ((key == null || s.get("stationName").getAsString().contains(key))
                    && (empty(type) || Store.is(s, "stationType", type))
                    && (empty(status) || Store.is(s, "stationStatus", status))
                    && (empty(c.str("plantCapacity")) || capacityRange(s.get("capacity").getAsDouble())
                    == c.num("plantCapacity", 0))
                    && (empty(c.str("gridType")) || Store.is(s, "gridType", c.str("gridType")))
                    && (empty(c.str("companyId")) || Store.is(s, "companyId", c.str("companyId")))
                    && (empty(c.str("companyAreaId")) || Store.is(s, "areaCode", c.str("companyAreaId")))
                    && (empty(c.str("customerId")) || Store.is(s, "customerId", c.str("customerId")))) {
                out.add(s);
            }
        }
        return out;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** The station filter's capacity choices (plantCapacity 1-4): under 20 kWp, 20-100, 100-500, 500 and more. */
    private static int capacityRange(double capacity) {
        return capacity < 20 ? 1 : capacity < 100 ? 2 : capacity < 500 ? 3 : 4;
    }

    private static int count(JsonArray rows, String field, Object value) {
        int n = 0;
        for (JsonElement e : rows) {
            n += Store.is(e.getAsJsonObject(), field, value) ? 1 : 0;
        }
        return n;
    }

    /** The station types, one code set for the type lists, the seeds and AppUtils.judgeStationType. */
    private static JsonArray stationTypes() {
        JsonArray out = new JsonArray();
        for (int type = 701; type <= 703; type++) {
            out.add(obj("val", String.valueOf(type), "name", Store.stationTypeName(type)));
        }
        return out;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A share in percent as the app shows it ("80", "66.7"). */
    private static String percent(double part, double whole) {
        double v = whole <= 0 ? 0 : Math.round(part * 1000 / whole) / 10.0;
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The self-use split of a generation, a consumption and what went to the grid (SelfUseBean, StationDetailBean). */
    static JsonObject selfUse(double pv, double consume, double onGrid) {
        double self = Math.max(pv - onGrid, 0);
        double offGrid = Math.max(consume - self, 0);
        return obj("from", obj("selfGen", round(self), "consume", round(consume), "offGrid", round(offGrid), "unit",
                "kWh", "selfGenPercent", percent(self, consume), "offGridPercent", percent(offGrid, consume)), "to",
                obj("selfConsume", round(self), "pvElec", round(pv), "onGrid", round(onGrid), "unit", "kWh",
                        "selfConsumePercent", percent(self, pv), "onGridPercent", percent(onGrid, pv)));
    }

    /** A day's energy: the stored figure today, none after today, before today the same share of the season. */
    private static double dayEnergy(double today, LocalDate day) {
        LocalDate now = LocalDate.now();
        return day.isAfter(now) ? 0 : today * season(day) / season(now);
    }

    private static double season(LocalDate day) {
        return 0.8 + 0.2 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 172) / 365.0);
    }

    private static LocalDate date(String time, LocalDate otherwise) {
        return time == null || time.length() < 10 ? otherwise : LocalDate.parse(time.substring(0, 10));
    }

    /**
     * The points of a statistics period from a day's energy (today's figure): range 0 the day's 24 hourly powers,
     * 1 the days from start to end (a week), 2 the days of the month, 3 the months of the year, 4 the years since
     * the first; each {time, value}. The end date is the request's endTime / targetTime, today when absent; a month
     * runs to its last day whichever of its days the request names.
     */
    static JsonArray period(double today, int range, String startTime, String endTime, int firstYear) {
        LocalDate end = date(endTime, LocalDate.now());
        JsonArray out = new JsonArray();
        if (range == 0) {
            double e = dayEnergy(today, end);
            for (int h = 0; h < 24; h++) {
                double p = h < 6 || h > 18 ? 0 : e * Math.PI / 24 * Math.sin(Math.PI * (h - 6) / 12);
                out.add(obj("time", String.format("%02d:00", h), "value", round(p)));
            }
        } else if (range == 1 || range == 2) {
            LocalDate from = date(startTime, range == 1 ? end.minusDays(6) : end.withDayOfMonth(1));
            LocalDate to = range == 2 ? end.withDayOfMonth(end.lengthOfMonth()) : end;
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                out.add(obj("time", d.toString(), "value", round(dayEnergy(today, d))));
            }
        } else if (range == 3) {
            for (int m = 1; m <= 12; m++) {
                LocalDate first = LocalDate.of(end.getYear(), m, 1);
                out.add(obj("time", first.toString().substring(0, 7), "value", round(sum(today, first,
                        first.lengthOfMonth()))));
            }
        } else {
            for (int y = Math.min(firstYear, LocalDate.now().getYear()); y <= LocalDate.now().getYear(); y++) {
                LocalDate first = LocalDate.of(y, 1, 1);
                out.add(obj("time", String.valueOf(y), "value", round(sum(today, first, first.lengthOfYear()))));
            }
        }
        return out;
    }

    private static double sum(double today, LocalDate from, int days) {
        double total = 0;
        for (int i = 0; i < days; i++) {
            total += dayEnergy(today, from.plusDays(i));
        }
        return total;
    }

    /** The energy of a period: a day's own figure for range 0, else the sum of its points. */
    static double total(double today, int range, String endTime, JsonArray points) {
        return range == 0 ? round(dayEnergy(today, date(endTime, LocalDate.now()))) : round(sum(points, "value"));
    }

    /** The energy of a range's current period (2 this month, 4 the years from the first to this one): the sum of the points it charts. */
    static double energy(double today, int range, int firstYear) {
        return total(today, range, null, period(today, range, null, null, firstYear));
    }

    /** The chart types listPowerType offers: the name a user reads, the key a request sends, shown first. */
    private static JsonArray curveTypes() {
        return arr(obj("name", "PV power", "type", "pvPower", "defaultShow", 1, "note", ""), obj("name", "Load power",
                "type", "loadPower", "defaultShow", 1, "note", ""), obj("name", "Grid power", "type", "gridPower",
                "defaultShow", 0, "note", ""));
    }

    /** The name listPowerType gives a chart type's key; the key of a type it does not offer. */
    static String typeName(String type) {
        for (JsonElement e : curveTypes()) {
            if (Store.is(e.getAsJsonObject(), "type", type)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return type;
    }

    /** A station's or device's consumption and feed-in as shares of its generation (its devices' day figures). */
    static double[] shares(JsonArray devices) {
        double pv = sum(devices, "dayElec");
        return pv <= 0 ? new double[]{0, 0} : new double[]{sum(devices, "dayConsume") / pv, sum(devices, "dayOnGrid") / pv};
    }

    /** One chart series of a curve or bar type: PV as generated, load and grid at their shares. */
    static double share(String type, double[] shares) {
        return type.startsWith("load") ? shares[0] : type.startsWith("grid") ? shares[1] : 1;
    }

    private static JsonArray scaled(JsonArray points, double factor) {
        JsonArray out = new JsonArray();
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("time", p.get("time"), "value", round(p.get("value").getAsDouble() * factor)));
        }
        return out;
    }

    /** The year a station's energy runs from: the one its first device was made in (theirs run from it), else its own. */
    static int year(Store st, JsonObject s) {
        JsonElement t = s.get("createTime");
        int year = t == null || t.isJsonNull() ? LocalDate.now().getYear() : Integer.parseInt(t.getAsString().substring(0, 4));
        for (JsonElement d : st.where("device", "stationId", s.get("stationId").getAsLong())) {
            year = Math.min(year, Integer.parseInt(d.getAsJsonObject().get("fabricationDate").getAsString().substring(0, 4)));
        }
        return year;
    }

    /** The weather at a station, from the share of its capacity it is producing and its latitude. */
    static JsonObject weather(JsonObject s) {
        double cap = s.get("capacity").getAsDouble();
        double ratio = cap <= 0 ? 0 : s.get("activePower").getAsDouble() / cap;
        return obj("time", Store.now().substring(0, 10), "weatherDesc", ratio >= 0.5 ? "sunny" : ratio >= 0.2
                ? "cloudy" : "overcast", "temperature", String.valueOf(Math.round(30 - Math.abs(
                s.get("latitude").getAsDouble()) * 0.4)), "imgUrl", "");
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

    /** The price row saved under a key ("station:1"), as the app sent it; null when none is. */
    private static JsonObject priceRow(Store st, String key) {
        JsonObject row = st.find("price", "key", key);
        return row == null ? null : JsonParser.parseString(row.get("value").getAsString()).getAsJsonObject();
    }

    /**
     * What a kWh of a station earns (income = generation x price) and in which currency, {"price", "unit"}: the
     * feed-in price (op) and unit of the price row the station uses, its own or, when it follows theirs
     * (isUseCompanyConf, isUseUserConf, as ElectricityPriceConfigVm reads them), its company's or its user's. A
     * station with no such row (or one with no feed-in price) earns what its seeded figures imply: its day's revenue
     * over its day's energy, in its currencyType.
     */
    static JsonObject price(Store st, JsonObject s) {
        JsonObject row = priceRow(st, "station:" + s.get("stationId").getAsLong());
        if (row != null && Store.is(row, "isUseCompanyConf", true)) {
            row = priceRow(st, "company:" + s.get("companyId").getAsLong());
        } else if (row != null && Store.is(row, "isUseUserConf", true)) {
            row = priceRow(st, "user:" + s.get("userId").getAsLong());
        }
        double op = -1;
        try {
            op = row == null || !row.has("op") || row.get("op").isJsonNull() ? -1 : row.get("op").getAsDouble();
        } catch (NumberFormatException e) {
            // an empty or unreadable feed-in price: no price to work from
        }
        if (op < 0) {
            double day = s.get("dayElec").getAsDouble();
            return obj("price", day <= 0 ? 0 : s.get("revenue").getAsDouble() / day, "unit", s.get("currencyType"));
        }
        JsonElement unit = row.get("unit");
        return obj("price", op, "unit", unit == null || unit.isJsonNull() || unit.getAsString().isEmpty()
                ? s.get("currencyType") : unit);
    }

    /**
     * What the stations earn, each at its own price: {"dayElec", "monthElec", "totalElec"} (each field's energy times
     * the price) and "unit", the currency of their prices ("EUR/USD" when they differ, USD with no station).
     */
    private static JsonObject incomes(Store st, JsonArray stations) {
        String[] fields = {"dayElec", "monthElec", "totalElec"};
        double[] totals = new double[fields.length];
        Set<String> units = new LinkedHashSet<>();
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            JsonObject price = price(st, s);
            for (int i = 0; i < fields.length; i++) {
                totals[i] += s.get(fields[i]).getAsDouble() * price.get("price").getAsDouble();
            }
            units.add(price.get("unit").getAsString());
        }
        JsonObject out = obj("unit", units.isEmpty() ? "USD" : String.join("/", units));
        for (int i = 0; i < fields.length; i++) {
            out.addProperty(fields[i], round(totals[i]));
        }
        return out;
    }

    private static JsonObject listData(double total, JsonArray points, int range) {
        return obj("total", round(total), "totalUnit", "kWh", "listUnit", range == 0 ? "kW" : "kWh",
                "statisticOutputList", points);
    }

    /** A station's figures for the requested range (0 day ... 4 total), startTime / endTime and chart types. */
    private static JsonObject statistics(CloudServer.Call c, JsonObject s) {
        int range = c.num("range", 0);
        double today = s.get("dayElec").getAsDouble();
        JsonArray points = period(today, range, c.str("startTime"), c.str("endTime"), year(c.s, s));
        double pv = total(today, range, c.str("endTime"), points);
        double[] shares = shares(c.s.where("device", "stationId", s.get("stationId").getAsLong()));
        double load = pv * shares[0];
        double onGrid = pv * shares[1];
        JsonObject split = selfUse(pv, load, onGrid);
        double self = split.getAsJsonObject("to").get("selfConsume").getAsDouble();
        JsonObject price = price(c.s, s);
        double perKWh = price.get("price").getAsDouble();
        JsonArray lists = new JsonArray();
        String types = c.str("chooseType") != null ? c.str("chooseType") : "pvPower";
        for (String type : types.split(",")) {
            if (!type.trim().isEmpty()) {
                double f = share(type.trim(), shares);
                lists.add(obj("name", typeName(type.trim()), "listDataOutput", listData(pv * f, scaled(points, f), range)));
            }
        }
        return obj("stationData", obj("generated", pv, "generatedUnit", "kWh", "revenue", round(pv * perKWh),
                "revenueUnit", price.get("unit"), "load", round(load), "loadUnit", "kWh", "chargeDischarge",
                round(Math.max(load - self - split.getAsJsonObject("from").get("offGrid").getAsDouble(), 0)),
                "chargeDischargeUnit", "kWh", "dieselGeneratorPower", 0, "dieselGeneratorPowerUnit", "kWh",
                "genElectricity", 0, "genElectricityUnit", "kWh", "onGridOffGrid", round(onGrid), "onGridOffGridUnit",
                "kWh"), "estorePlantKeyDataInfo", obj("selfUseConsumeUsedLoad", round(self), "generated", pv, "load",
                round(load), "loadSelf", round(self), "supplySelf", percent(self, pv) + "%", "selfSufficiencyRate",
                percent(self, load) + "%"), "selfUseConsumeOutput", split, "listDataOutput", listData(pv, points,
                range), "listDataOutputList", lists);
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
            for (JsonElement e : filtered(c)) {
                out.add(c.isAgent() ? agentRow(e.getAsJsonObject()) : e);
            }
            return Store.page(out, c);
        });
        r.add("/app/Plant/getHomeInfo", c -> {
            JsonArray all = filtered(c);
            double day = sum(all, "dayElec");
            JsonObject income = incomes(c.s, all);
            JsonElement unit = income.get("unit");
            String date = Store.now().substring(0, 10);
            // Each status's count and its share in percent (the agent's dashboard shows "<desc>%").
            JsonObject status = new JsonObject();
            String[] names = {"", "noDevice", "normal", "abnormal", "offline"};
            for (int code = 1; code <= 4; code++) {
                status.addProperty(names[code], count(all, "stationStatus", code));
                status.addProperty(names[code] + "Desc", percent(count(all, "stationStatus", code), all.size()));
            }
            int thisMonth = 0;
            int lastMonth = 0;
            int thisYear = 0;
            String last = LocalDate.now().minusMonths(1).toString().substring(0, 7);
            for (JsonElement e : all) {
                String created = e.getAsJsonObject().get("createTime").getAsString();
                thisMonth += created.startsWith(date.substring(0, 7)) ? 1 : 0;
                lastMonth += created.startsWith(last) ? 1 : 0;
                thisYear += created.startsWith(date.substring(0, 4)) ? 1 : 0;
            }
            int pv = count(all, "stationType", 701);
            int es = count(all, "stationType", 702);
            int em = count(all, "stationType", 703);
            // The owner's home pages: today, this month, in total (HomeInfoBean.overview).
            return obj("overview", arr(obj("title", "today", "date", date, "activePower", round(sum(all,
                    "activePower")), "activePowerUnit", "kW", "elec", round(day), "elecUnit", "kWh", "revenue",
                    income.get("dayElec"), "revenueUnit", unit), obj("title", "month", "date",
                    date.substring(0, 7), "activePower", round(sum(all, "activePower")), "activePowerUnit", "kW", "elec",
                    round(sum(all, "monthElec")), "elecUnit", "kWh", "revenue", income.get("monthElec"),
                    "revenueUnit", unit), obj("title", "total", "date", "", "activePower", round(sum(all,
                    "activePower")), "activePowerUnit", "kW", "elec", round(sum(all, "totalElec")), "elecUnit", "kWh",
                    "revenue", income.get("totalElec"), "revenueUnit", unit)), "stationInfo",
                    obj("stationList", all, "stationStatus", status, "total", all.size()), "energy", obj("co2",
                    round(sum(all, "totalElec") * 0.997), "co2Unit", "kg", "coal", round(sum(all, "totalElec") * 0.4),
                    "coalUnit",
                    "kg", "tree", (int) (sum(all, "totalElec") / 100), "treeUnit", ""), "total", all.size(),
                    "increment", obj("thisMonth", thisMonth, "lastMonth", lastMonth, "thisYear", thisYear), "type",
                    obj("pv", pv, "es", es, "em", em, "ct", all.size() - pv - es - em), "status", status);
        });
        r.add("/app/Plant/getPlantDetailInfo", c -> {
            JsonObject s = station(c, "stationId");
            JsonArray devices = c.s.where("device", "stationId", s.get("stationId").getAsLong());
            JsonArray modes = new JsonArray();
            JsonArray socs = new JsonArray();
            for (JsonElement e : devices) {
                JsonObject d = e.getAsJsonObject();
                if (Store.is(d, "kind", "storage") || Store.is(d, "kind", "inverter")) {
                    JsonObject mode = DeviceRoutes.workMode(d);
                    modes.add(obj("deviceId", d.get("deviceId"), "deviceName", d.get("deviceName"), "sn", d.get("sn"),
                            "workmode", mode.get("name"), "workModeKey", mode.get("key"), "workvalue", mode.get("code")));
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
                    round(p * 0.2), "gridPowerUnit", "kW", "loadPower", round(p * 0.7), "loadPowerUnit", "kW",
                    "batteryPower", socs.size() == 0 ? 0 : round(p * 0.1), "batteryPowerUnit", "kW", "outputPower", p, "outputPowerUnit", "kW",
                    "soc", socs.size() == 0 ? 0 : 76, "soclist", socs, "hadPv", 1, "hadMeter", meter, "genPower", 0,
                    "genUnit", "kW", "gen", false, "genType", 0), "weathers", arr(weather(s)), "workModes", modes,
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
                    "pvActivePowerUnit", "kW", "loadActivePower", round(p * 0.7), "loadActivePowerUnit", "kW",
                    "gridActivePower", round(p * 0.2), "gridActivePowerUnit", "kW", "storageActivePower",
                    round(p * 0.1), "storageActivePowerUnit", "kW", "dgActivePower", 0, "dgActivePowerUnit", "kW",
                    "dayCharge", round(p * 0.5), "dayChargeUnit", "kWh", "dayDischarge", round(p * 0.4),
                    "dayDischargeUnit", "kWh", "dayPvInput", round(p * 4.6), "dayPvInputUnit", "kWh"), "plantRealTimeData", obj("dcAc", 1, "soclist",
                    arr()), "weathers", arr(weather(s)));
        });
        r.add("/app/Plant/getPlantDetailConciseInfo", c -> {
            // SimpleStationBean.KeyData: the day's and total revenue, generation, consumption and the batteries' SOC.
            JsonObject s = station(c, "stationId");
            JsonArray devices = c.s.where("device", "stationId", s.get("stationId").getAsLong());
            double day = s.get("dayElec").getAsDouble();
            JsonObject price = price(c.s, s);
            double perKWh = price.get("price").getAsDouble();
            JsonArray batteries = new JsonArray();
            for (JsonElement e : devices) {
                if (Store.is(e.getAsJsonObject(), "kind", "battery")) {
                    batteries.add(e);
                }
            }
            return obj("stationInfo", s, "keyData", obj("todayRevenue", round(day * perKWh),
                    "todayRevenueUnit", price.get("unit"), "dayElec", round(day), "dayElecUnit", "kWh", "totalElec",
                    round(s.get("totalElec").getAsDouble()), "totalElecUnit", "kWh", "totalRevenue", round(s.get("totalElec").getAsDouble()
                            * perKWh), "totalRevenueUnit", price.get("unit"), "dayConsum", round(day * shares(devices)[0]),
                    "dayConsumUnit", "kWh", "soc", batteries.size() == 0 ? null : String.valueOf(Math.round(
                            sum(batteries, "soc") / batteries.size()))), "weathers", arr(weather(s)));
        });
        r.add("/app/Plant/getSimpleHomeStat", c -> {
            JsonArray all = stations(c);
            JsonObject income = incomes(c.s, all);
            JsonElement unit = income.get("unit");
            return obj("dayElec", round(sum(all, "dayElec")), "monthElec", round(sum(all, "monthElec")), "totalElec",
                    round(sum(all, "totalElec")), "dayIncome", income.get("dayElec"), "monthIncome",
                    income.get("monthElec"), "totalIncome", income.get("totalElec"),
                    "dayElecUnit", "kWh", "monthElecUnit",
                    "kWh", "totalElecUnit", "kWh", "dayIncomeUnit", unit, "monthIncomeUnit", unit,
                    "totalIncomeUnit", unit);
        });
        CloudServer.Handler detail = c -> station(c, "stationId");
        r.add("/app/Plant/getPlantInfo", detail);
        r.add("/station/getStationDetail", detail);
        r.add("/app/Plant/V2/getPlantDetailData", c -> statistics(c, station(c, "stationId")));
        r.add("/app/Plant/getPlantDetailData", c -> statistics(c, station(c, "stationId")));
        r.add("/app/statistic/listPowerData", c -> {
            JsonObject s = station(c, "stationId");
            double[] shares = shares(c.s.where("device", "stationId", s.get("stationId").getAsLong()));
            JsonArray day = period(s.get("dayElec").getAsDouble(), 0, null, c.str("endTime"), year(c.s, s));
            JsonArray lists = new JsonArray();
            for (String type : c.list("types").size() > 0 ? toStrings(c.list("types")) : new String[]{"pvPower"}) {
                lists.add(obj("name", typeName(type), "type", type, "unit", "kW", "statisticOutputList",
                        scaled(day, share(type, shares))));
            }
            return obj("unit", "kW", "powerStatisticOutputs", lists);
        });
        CloudServer.Handler curveTypes = c -> curveTypes();
        r.add("/app/statistic/listPowerType", curveTypes);
        r.add("/app/statistic/V2/listPowerType", curveTypes);
        r.add("/app/statistic/listElectricityType", curveTypes);
        r.add("/app/statistic/V2/listElectricityType", curveTypes);
        r.add("/app/station/listStationType", c -> stationTypes());
        r.add("/app/station/listAppStationType", c -> stationTypes());
        r.add("/neCompanyArea/listAreaAndCompany", c -> {
            JsonArray children = new JsonArray();
            for (JsonObject co : c.s.t("company")) {
                if (c.s.sees(c.user, co.get("companyId"))) {
                    children.add(obj("companyId", co.get("companyId"), "companyName", co.get("companyName")));
                }
            }
            return arr(obj("region", 1, "areaName", "North", "children", children));
        });
        r.add("/app/station/listGridType", c -> "[{\"val\":\"1\",\"name\":\"Full feed-in\"},"
                + "{\"val\":\"2\",\"name\":\"Self-use, surplus feed-in\"},{\"val\":\"3\",\"name\":\"Off-grid\"}]");
        r.add("/neCompanyArea/listNeCompanyArea", c -> c.s.where("area", "companyId",
                c.str("companyId") == null ? c.user.get("companyId") : c.str("companyId")));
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
                    "stationStatus", 1, "statusCode", 1, "stationStatusDesc", "no device", "activePower", 0,
                    "generatedPower", 0, "dayElec", 0, "monthElec", 0, "totalElec", 0, "revenue", 0, "dayElecUnit",
                    "kWh", "capacityUnit", "kWp", "esCapacityUnit", "kWh", "currencyType", "USD", "createTime",
                    Store.now(), "stationTypeName", "", "stationTypeDesc", "", "gridTypeDesc", "");
            copy(c, s);
            String type = Store.stationTypeName(s.has("stationType") ? s.get("stationType").getAsInt() : 701);
            s.addProperty("stationTypeName", type);
            s.addProperty("stationTypeDesc", type);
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
            // StationTimeZoneBean: one group (tab) per offset, titled by it, with its stations.
            JsonObject groups = new JsonObject();
            for (JsonElement e : stations(c)) {
                JsonObject s = e.getAsJsonObject();
                if (empty(c.str("customerId")) || Store.is(s, "customerId", c.str("customerId"))) {
                    String title = offset(s.get("timeZone"));
                    if (!groups.has(title)) {
                        groups.add(title, new JsonArray());
                    }
                    groups.getAsJsonArray(title).add(obj("stationId", s.get("stationId"), "stationName",
                            s.get("stationName"), "timeZone", s.get("timeZone")));
                }
            }
            JsonArray out = new JsonArray();
            for (String title : groups.keySet()) {
                out.add(obj("title", title, "stationGroupOffsetList", groups.get(title)));
            }
            return obj("stationTimezoneOutputs", out);
        });
        r.add("/app/timezone/saveStationTimezone", c -> {
            for (JsonElement g : c.list("stationTimezoneOutputs")) {
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("stationGroupOffsetList")) {
                    JsonObject item = e.getAsJsonObject();
                    station(withId(c, item.get("stationId")), "stationId").add("timeZone", item.get("timeZone"));
                }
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

    /** The offset of a time zone id (a TimeZoneUtil id), "GMT+08:00"; "" when none is set. */
    private static String offset(JsonElement zone) {
        if (zone == null || zone.isJsonNull() || zone.getAsString().isEmpty()) {
            return "";
        }
        int m = TimeZone.getTimeZone(zone.getAsString()).getRawOffset() / 60000;
        return String.format("GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
    }

    private static int offline(CloudServer.Call c) {
        return count(c.s.where("device", "stationId", station(c, "stationId").get("stationId").getAsLong()),
                "statusCode", 1);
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
