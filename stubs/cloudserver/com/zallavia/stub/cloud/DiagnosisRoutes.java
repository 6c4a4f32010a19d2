// A plain stand-in for the app's cloud server, written for this app's tests and start: electricity price
// configurations and the health diagnosis (inefficiency, string dispersion and I-V scan tasks).
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Locale;

final class DiagnosisRoutes {

    private DiagnosisRoutes() {
    }

    private static String priceKey(CloudServer.Call c, String kind) {
        switch (kind) {
            case "station":
                return "station:" + StationRoutes.station(c, "stationId").get("stationId").getAsLong();
            case "company":
                if (!c.isAgent()) {
                    throw new CloudServer.Fail(1, "no permission");
                }
                return "company:" + (c.str("companyId") != null ? c.id("companyId") : c.user.get("companyId").getAsLong());
            default:
                return "user:" + c.user.get("userId").getAsLong();
        }
    }

    private static void prices(CloudServer r, String kind, String get, String save) {
        r.add(get, c -> {
            JsonObject row = c.s.find("price", "key", priceKey(c, kind));
            return row == null ? null : row.get("value").getAsString();
        });
        r.add(save, c -> {
            if (c.p.size() == 0) {
                throw new CloudServer.Fail(1, "price configuration is required");
            }
            String key = priceKey(c, kind);
            c.s.t("price").removeIf(o -> Store.is(o, "key", key));
            JsonObject value = c.p.deepCopy();
            if (!kind.equals("station")) {
                // Only a station's configuration may point at the user's or the company's; theirs are read as they are.
                value.addProperty("isUseUserConf", false);
                value.addProperty("isUseCompanyConf", false);
            }
            c.s.add("price", obj("key", key, "value", value.toString()));
            return null;
        });
    }

    private static JsonObject deviation(CloudServer.Call c, JsonObject station) {
        JsonArray devices = new JsonArray();
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.s.where("device", "stationId", station.get("stationId").getAsLong())) {
            JsonObject d = e.getAsJsonObject();
            if (Store.is(d, "kind", "inverter") || Store.is(d, "kind", "storage")) {
                rows.add(row(station, d));
                devices.add(obj("deviceId", d.get("deviceId"), "deviceSn", d.get("sn"), "deviceName",
                        d.get("deviceName"), "model", d.get("deviceModel"), "ratedPower", d.get("ratedPower"),
                        "dailyElectric", d.get("dayElec"), "fullLoadHour", 4.6, "deviation", -3.5, "deviationSign",
                        "-", "level", "good"));
            }
        }
        // each level's device count, and its share in percent as the detail screen shows it
        JsonObject statistics = new JsonObject();
        for (String level : new String[] {"excellent", "good", "ordinary", "poor", "rectified"}) {
            long n = 0;
            for (JsonElement d : devices) {
                n += Store.is(d.getAsJsonObject(), "level", level) ? 1 : 0;
            }
            statistics.addProperty(level, n);
            statistics.addProperty(level + "Desc", String.format(Locale.US, "%.1f", devices.size() == 0 ? 0.0
                    : n * 100.0 / devices.size()));
        }
        return obj("stationId", station.get("stationId"), "stationName", station.get("stationName"),
                "deviationStatistics", statistics,
                "appDeviceDeviationRateAnalysisResultOutput", obj("appStationOutput", row(station, null),
                        "dayDeviation", arr(obj("deviation", "-3.5", "deviationSign", "1")),
                        "historyDeviation", arr(obj("deviation", "-2.1", "deviationSign", "1"))),
                "appListDeviationRateAnalysisOutputs", rows, "devices", devices);
    }

    private static JsonObject row(JsonObject station, JsonObject device) {
        return obj("stationName", station.get("stationName"), "deviceName", device == null ? null : device.get("deviceName"),
                "deviceSn", device == null ? null : device.get("sn"), "date", Store.now().substring(0, 10), "dayFullHour", "4.6",
                "allAvgFullHour", "4.8", "dayDeviation", "-3.5");
    }

    static void register(CloudServer r) {
        prices(r, "user", "/elecPrice/getUserElecPrice", "/elecPrice/saveUserElecPrice");
        prices(r, "station", "/elecPrice/getStationElecPrice", "/elecPrice/saveStationElecPrice");
        prices(r, "company", "/elecPrice/getCompanyElecPrice", "/elecPrice/saveCompanyElecPrice");
        r.add("/app/devicehealthdiagnosis/getDeviationRateAnalysis", c -> deviation(c,
                StationRoutes.station(c, "stationId")));
        CloudServer.Handler listStations = c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : StationRoutes.stations(c)) {
                out.add(obj("stationId", e.getAsJsonObject().get("stationId"), "stationName",
                        e.getAsJsonObject().get("stationName")));
            }
            return out;
        };
        r.add("/app/devicehealthdiagnosis/listStation", listStations);
        r.add("/app/analysis/discrete/listStation", listStations);
        CloudServer.Handler listDevices = c -> deviation(c, StationRoutes.station(c, "stationId"))
                .get("devices");
        r.add("/app/devicehealthdiagnosis/listDevice", listDevices);
        r.add("/app/analysis/discrete/listDevice", listDevices);
        CloudServer.Handler create = c -> {
            JsonObject s = StationRoutes.station(c, "stationId");
            String date = c.str("targetTime") != null ? c.str("targetTime")
                    : c.str("startDate") != null ? c.str("startDate") : c.need("date");
            long id = c.s.newId();
            c.s.add("analysis", obj("id", id, "kind", c.path.contains("discrete") ? "discrete" : "inefficiency",
                    "stationId", s.get("stationId"), "stationName", s.get("stationName"), "targetTime", date,
                    "status", 1, "read", false, "nonDeviceIds", c.list("nonDeviceIds")));
            return String.valueOf(id);
        };
        r.add("/app/devicehealthdiagnosis/createAnalysis", create);
        r.add("/app/analysis/discrete/createAnalysis", create);
        r.add("/app/devicehealthdiagnosis/createDiscreteRateAnalysis", create);
        r.add("/app/devicehealthdiagnosis/getAnalysis", c -> {
            JsonArray dates = new JsonArray();
            JsonArray devices = new JsonArray();
            for (JsonObject a : c.s.t("analysis")) {
                if (Store.is(a, "kind", "inefficiency")) {
                    JsonObject s = c.s.find("station", "stationId", a.get("stationId").getAsLong());
                    if (s != null) {
                        dates.add(obj("date", a.get("targetTime"), "averageElectric", s.get("dayElec"),
                                "averageFullLoadHour", 4.6, "abnormalCount", 0, "status", a.get("status")));
                        devices.addAll(deviation(c, s).getAsJsonArray("devices"));
                    }
                }
            }
            // 0 计算中 1 已完成 2 失败: nothing analysed yet counts as failed
            return obj("dateAnalysisSituation", dates, "deviceAnalysisSituation", devices, "status",
                    dates.size() == 0 ? 2 : 1);
        });
        r.add("/app/devicehealthdiagnosis/readErrorResult", c -> {
            for (JsonObject a : c.s.t("analysis")) {
                a.addProperty("read", true);
            }
            return null;
        });
        r.add("/app/analysis/discrete/getPVConfig", c -> {
            JsonObject d = DeviceRoutes.device(c);
            JsonObject saved = c.s.find("pvConfig", "deviceId", d.get("deviceId").getAsString());
            JsonArray pvs = new JsonArray();
            for (int i = 1; i <= 4; i++) {
                pvs.add(obj("pvIndex", i, "enable", false, "startTime", null, "endTime", null));
            }
            return obj("deviceId", d.get("deviceId"), "effectiveTimePeriodList",
                    saved != null ? saved.get("effectiveTimePeriodList") : pvs);
        });
        // the block setting screen's JSON: id, sn, date, effectiveTimePeriodList
        r.add("/app/analysis/discrete/savePVConfig", c -> {
            JsonObject d = DeviceRoutes.device(c, c.need("id"));
            String id = d.get("deviceId").getAsString();
            c.s.t("pvConfig").removeIf(o -> Store.is(o, "deviceId", id));
            c.s.add("pvConfig", obj("deviceId", id, "effectiveTimePeriodList", c.list("effectiveTimePeriodList")));
            return null;
        });
        // the latest string dispersion analysis: 1 done, 3 none started
        r.add("/app/analysis/discrete/getAnalysis", c -> {
            JsonObject last = null;
            for (JsonObject a : c.s.t("analysis")) {
                if (Store.is(a, "kind", "discrete")) {
                    last = a;
                }
            }
            if (last == null) {
                return obj("status", 3);
            }
            JsonArray devices = new JsonArray();
            for (JsonElement e : c.s.where("device", "stationId", last.get("stationId").getAsLong())) {
                JsonObject d = e.getAsJsonObject();
                if ((Store.is(d, "kind", "inverter") || Store.is(d, "kind", "storage"))
                        && !last.getAsJsonArray("nonDeviceIds").toString().contains("\"" + d.get("deviceId").getAsString() + "\"")) {
                    devices.add(obj("deviceId", d.get("deviceId"), "deviceSn", d.get("sn"), "deviceName",
                            d.get("deviceName"), "discreteRate", 0.031));
                }
            }
            return obj("status", last.get("status"), "stationId", last.get("stationId"), "stationName",
                    last.get("stationName"), "date", last.get("targetTime"), "pvConfigSign", "default",
                    "deviceAnalysisSituation", devices);
        });
        CloudServer.Handler dispersion = c -> {
            JsonArray pvs = new JsonArray();
            for (int i = 1; i <= 4; i++) {
                pvs.add(obj("pvName", "PV" + i, "current", (96 + i) / 10.0, "dispersionRate", 12 * i / 10.0, "level",
                        i < 4 ? "normal" : "attention"));
            }
            return obj("dispersionRate", 3.1, "level", "normal", "pvList", pvs, "list", pvs);
        };
        r.add("/app/analysis/discrete/getDeviceAnalysis", c -> {
            JsonObject d = DeviceRoutes.device(c);
            JsonArray times = new JsonArray();
            for (int h = 8; h <= 16; h += 4) {
                JsonArray pvs = new JsonArray();
                for (int i = 1; i <= 4; i++) {
                    pvs.add(obj("pvName", "PV" + i, "current", (96 + i) / 10.0, "deviation", (2 * i - 5) / 20.0));
                }
                times.add(obj("time", String.format("%02d:00", h), "averageCurrent", 9.85, "discreteRate", 12 * h / 4 / 1000.0,
                        "detail", pvs));
            }
            return obj("deviceId", d.get("deviceId"), "detail", times);
        });
        r.add("/app/devicehealthdiagnosis/getDiscreteRateAnalysisDetail", dispersion);
        r.add("/app/devicehealthdiagnosis/getAppPVDiscreteRateAnalysisDetail", dispersion);
        r.add("/app/devicehealthdiagnosis/listScanTask", c -> {
            JsonObject page = Store.page(c.s.where("scanTask", null, null), c);
            page.add("list", page.get("result"));
            return page;
        });
        r.add("/app/devicehealthdiagnosis/getIvDevice", c -> {
            // the search word ("device") matches the SN or the name; a page of pageNumber
            String word = c.str("device") == null ? "" : c.str("device");
            JsonArray out = new JsonArray();
            for (JsonObject d : c.s.t("device")) {
                if ((Store.is(d, "kind", "inverter") || Store.is(d, "kind", "storage"))
                        && (d.get("sn").getAsString().contains(word) || d.get("deviceName").getAsString().contains(word))) {
                    out.add(obj("deviceId", d.get("deviceId"), "deviceSn", d.get("sn"), "sn", d.get("sn"),
                            "deviceName", d.get("deviceName"), "stationName", d.get("stationName"), "supportIv", true));
                }
            }
            return Store.page(out, c).get("result");
        });
        r.add("/app/devicehealthdiagnosis/addScanTask", c -> {
            JsonArray ids = c.list(c.p.has("deviceIds") ? "deviceIds" : "deviceId");
            if (ids.size() == 0) {
                throw new CloudServer.Fail(1, "deviceIds is required");
            }
            long id = 0;
            for (JsonElement e : ids) {
                JsonObject d = DeviceRoutes.device(c, e.getAsString());
                id = c.s.newId();
                c.s.add("scanTask", obj("taskId", id, "id", id, "taskName", "IV scan " + d.get("sn").getAsString(),
                        "deviceId", d.get("deviceId"), "deviceSn", d.get("sn"), "stationId", d.get("stationId"),
                        "stationName", d.get("stationName"), "status", 2, "statusDesc", "finished", "createTime",
                        Store.now(), "normal", 4, "abnormal", 0, "branches", arr(Store.branch(c.s.newId(), "PV1", 0),
                                Store.branch(c.s.newId(), "PV2", 0), Store.branch(c.s.newId(), "PV3", 0),
                                Store.branch(c.s.newId(), "PV4", 0))));
            }
            return String.valueOf(id);
        });
        r.add("/app/devicehealthdiagnosis/getIvScanTaskInfo", c -> c.s.get("scanTask", "taskId", c.need("taskId")));
        r.add("/app/devicehealthdiagnosis/getPvInfo", c -> {
            String pv = c.need("pvId");
            for (JsonObject t : c.s.t("scanTask")) {
                for (JsonElement b : t.getAsJsonArray("branches")) {
                    if (Store.is(b.getAsJsonObject(), "pvId", pv)) {
                        JsonObject out = b.getAsJsonObject().deepCopy();
                        JsonArray i = new JsonArray();
                        JsonArray p = new JsonArray();
                        JsonArray v = new JsonArray();
                        for (int k = 0; k <= 20; k++) {
                            double volt = 21.0 * k;
                            double amp = 10.2 * (1 - Math.pow(k / 20.0, 8));
                            v.add(volt);
                            i.add(amp);
                            p.add(volt * amp);
                        }
                        // the branch detail's BranchDeviceBean: its I-V curve and the faults found
                        out.add("lines", obj("i_data", i, "p_data", p, "v_data", v));
                        out.add("fault", Store.is(out, "status", 0) ? arr()
                                : arr(obj("faultName", out.get("faultName"), "suggestion", out.get("suggestion"))));
                        return out;
                    }
                }
            }
            throw new CloudServer.Fail(1, "pv " + pv + " not found");
        });
    }
}
