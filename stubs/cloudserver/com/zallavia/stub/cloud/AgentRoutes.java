// A plain stand-in for the app's cloud server, written for this app's tests and start: the agent side -
// dashboard figures, companies, customers, employees, work orders and collector (gateway) authorization.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AgentRoutes {

    private AgentRoutes() {
    }

    private static void agentOnly(CloudServer.Call c) {
        if (!c.isAgent()) {
            throw new CloudServer.Fail(1, "no permission");
        }
    }

    private static JsonObject customerBean(CloudServer.Call c, JsonObject a) {
        JsonObject company = c.s.find("company", "companyId", a.get("companyId").getAsLong());
        return obj("customerId", a.get("customerId"), "userId", a.get("userId"), "customerName", a.get("userName"),
                "userName", a.get("userName"), "email", a.get("email"), "mobile", a.get("mobile"), "timeZone",
                a.get("timeZone"), "companyName", company == null ? "" : company.get("companyName"), "sex",
                a.get("sex"), "birthday", a.get("birthday"), "createTime", a.get("createTime"), "currencyTypeDesc",
                a.get("currencyType"), "headerImgUrl", a.get("headerImgUrl"), "headPortraitUrl", a.get("headerImgUrl"),
                "used", Store.is(a, "status", 1) ? "1" : "0", "status", a.get("status"), "wpermission", true, "userAccount",
                a.get("userName"));
    }

    private static JsonObject employeeBean(JsonObject a) {
        return obj("employeeId", a.get("employeeId"), "userId", a.get("userId"), "employeeName",
                a.has("employeeName") ? a.get("employeeName") : a.get("userName"), "userName", a.get("userName"),
                "email", a.get("email"), "telephone", a.get("mobile"), "mobile", a.get("mobile"), "positionName", "Engineer", "headPortraitUrl", a.get("headerImgUrl"), "status",
                a.get("status"), "companyId", a.get("companyId"), "sex", a.get("sex"), "birthday", a.get("birthday"),
                "countryCode", a.get("countryCode"), "headerImgUrl", a.get("headerImgUrl"), "isAdmin",
                Store.is(a, "userId", 2));
    }

    private static JsonObject companyBean(CloudServer.Call c, JsonObject co) {
        // The company's administrator: kept on the company once edited, else its first employee.
        JsonObject admin = co.has("admin") ? co.getAsJsonObject("admin") : null;
        for (JsonObject a : c.s.t("account")) {
            if (admin == null && a.has("employeeId") && Store.is(a, "companyId", co.get("companyId").getAsLong())) {
                admin = obj("userName", a.get("userName"), "email", a.get("email"), "mobile", a.get("mobile"),
                        "countryCode", a.get("countryCode"), "currencyType", co.get("currencyType"), "currencyTypeDesc",
                        co.get("currencyType"), "avgPrice", co.get("avgPrice"));
            }
        }
        JsonObject out = co.deepCopy();
        out.add("companyTelephone", co.get("telephone"));
        out.add("companyEmail", co.get("email"));
        out.add("companyAddress", co.get("address"));
        out.addProperty("logo", "");
        out.addProperty("logoUrl", "");
        out.add("employeeName", admin == null ? null : admin.get("userName"));
        out.add("admin", admin);
        out.add("companyAdmin", admin == null ? null : obj("employeeName", admin.get("userName"), "email",
                admin.get("email"), "telephone", admin.get("mobile"), "countryCode", admin.get("countryCode")));
        return out;
    }

    private static JsonArray accounts(CloudServer.Call c, String idField) {
        String key = c.str("keyword") != null ? c.str("keyword") : c.str("customerName");
        JsonArray out = new JsonArray();
        for (JsonObject a : c.s.t("account")) {
            if (a.has(idField) && c.s.sees(c.user, a.get("companyId"))
                    && (key == null || key.isEmpty() || a.get("userName").getAsString().contains(key))) {
                out.add(idField.equals("customerId") ? customerBean(c, a) : employeeBean(a));
            }
        }
        return out;
    }

    /** Runs an action on every account named by the "ids" list of customer or employee ids. */
    private static void eachAccount(CloudServer r, String path, String idField, java.util.function.Consumer<JsonObject> action) {
        r.add(path, c -> {
            agentOnly(c);
            JsonArray ids = c.list("ids");
            if (ids.size() == 0) {
                throw new CloudServer.Fail(1, "ids is required");
            }
            for (JsonElement id : ids) {
                action.accept(c.s.get("account", idField, id.getAsString()));
            }
            return "";
        });
    }

    private static JsonObject order(CloudServer.Call c, String key, String value) {
        JsonObject o = c.s.get("order", key, value);
        if (!c.isAgent() && !Store.is(o, "creatorId", c.user.get("userId").getAsLong())) {
            throw new CloudServer.Fail(1, "order not found");
        }
        return o;
    }

    /** A new order at the station, or (a consult order, with no station) in the creator's company. */
    private static JsonObject newOrder(CloudServer.Call c, JsonObject station, String describe, int type) {
        if (station == null) {
            station = obj("companyId", c.user.get("companyId"));
        }
        long id = c.s.newId();
        JsonObject o = obj("id", id, "processInstanceId", String.valueOf(id), "taskId", "T-" + id, "orderNo", "WO" + id,
                "orderType", type, "type", type, "title", describe, "describe", describe, "stationId",
                station.get("stationId"), "stationName", station.get("stationName"), "address", station.get("address"),
                "status", 1, "statusDesc", "waiting", "creatorId", c.user.get("userId"), "createUserName",
                c.user.get("userName"), "mobile", c.user.get("mobile"), "email", c.user.get("email"), "companyId",
                station.get("companyId"), "createTime", Store.now(), "chats", arr());
        return c.s.add("order", o);
    }

    private static JsonObject orderDetail(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.add("chat", o.get("chats"));
        d.addProperty("stationTimeZone", "UTC+08:00");
        d.addProperty("creatorTimeZone", "UTC+08:00");
        d.add("advices", arr(obj("cause", "Loose DC connector", "advice", "Re-seat the connector.")));
        if (!d.has("urls")) {
            d.add("urls", arr());
        }
        return d;
    }

    private static CloudServer.Handler orders(boolean mine) {
        return c -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : c.s.t("order")) {
                boolean own = Store.is(o, "creatorId", c.user.get("userId").getAsLong());
                boolean open = Store.is(o, "status", 1); // to be handled; 2 waits for its creator
                if ((mine ? own : c.isAgent() && open && (!o.has("assignId") || o.get("assignId").isJsonNull()
                        || Store.is(o, "assignId", c.user.get("employeeId").getAsLong())))
                        && (c.str("type") == null || Store.is(o, "orderType", c.str("type")))
                        && (c.str("level") == null || Store.is(o, "level", c.str("level")))) {
                    out.add(o);
                }
            }
            return Store.page(out, c);
        };
    }

    static void register(CloudServer r) {
        r.add("/app/agent/getDeviceStatistics", c -> {
            // The inverters under the request's filters, counted by status (1 offline, 2 normal, 3 abnormal).
            JsonArray devices = DeviceRoutes.devices(c, "inverter", "storage");
            return obj("total", devices.size(), "install", obj("thisMonth", devices.size(), "lastMonth", 0), "status",
                    DeviceRoutes.statusCounts(devices));
        });
        r.add("/app/agent/getCollectorStatistics", c -> {
            int online = 0;
            int active = 0;
            JsonArray all = DeviceRoutes.collectors(c);
            for (JsonElement e : all) {
                JsonObject col = e.getAsJsonObject();
                online += Store.is(col, "onlineStatus", 1) ? 1 : 0;
                active += col.has("stationId") && !col.get("stationId").isJsonNull() ? 1 : 0;
            }
            int total = all.size();
            return obj("total", total, "install", obj("thisMonth", total, "lastMonth", 0), "status", obj("online",
                    online, "offline", total - online, "active", active, "inStock", total - active));
        });
        r.add("/app/agent/getCustomerStatistics", c -> {
            // adds by the month of each customer's createTime ("yyyy-MM-dd HH:mm:ss")
            java.time.YearMonth month = java.time.YearMonth.now();
            int that = 0;
            int last = 0;
            JsonArray all = accounts(c, "customerId");
            for (JsonElement a : all) {
                String created = a.getAsJsonObject().get("createTime").getAsString().substring(0, 7);
                that += created.equals(month.toString()) ? 1 : 0;
                last += created.equals(month.minusMonths(1).toString()) ? 1 : 0;
            }
            return obj("total", all.size(), "that", that, "last", last);
        });
        r.add("/neCustomer/getCustomerDetail", c -> {
            agentOnly(c);
            return customerBean(c, c.str("customerId") != null ? c.s.get("account", "customerId", c.need("customerId"))
                    : c.s.get("account", "userId", c.need("userId")));
        });
        r.add("/bsDataDictionary/listCountryCode", c -> "[{\"tel\":\"1\",\"en\":\"United States\",\"zh-CN\":\"\"},"
                + "{\"tel\":\"44\",\"en\":\"United Kingdom\",\"zh-CN\":\"\"},{\"tel\":\"86\",\"en\":\"China\","
                + "\"zh-CN\":\"\"}]");
        CloudServer.Handler company = c -> companyBean(c, c.s.get("company", "companyId",
                c.str("companyId") != null ? c.need("companyId") : c.user.get("companyId").getAsString()));
        r.add("/app/company/getCompany", company);
        r.add("/neCompany/getAgentCompany", company);
        r.add("/agentapp/company/getCompanyDetail", company);
        r.add("/employee/getAgentUser", c -> {
            JsonObject e = employeeBean(c.user);
            e.add("timeZone", c.user.get("timeZone"));
            return e;
        });
        r.add("/neCompany/listNeCompany", c -> {
            agentOnly(c);
            JsonArray out = new JsonArray();
            String key = c.str("keyword");
            for (JsonObject co : c.s.t("company")) {
                if ((Store.is(co, "parentId", c.user.get("companyId").getAsLong()) || "1".equals(c.str("includeMine"))
                        && Store.is(co, "companyId", c.user.get("companyId").getAsLong()))
                        && (key == null || co.get("companyName").getAsString().contains(key))) {
                    out.add(companyBean(c, co));
                }
            }
            return out;
        });
        r.add("/neCompany/deleteNeCompany", c -> {
            agentOnly(c);
            JsonObject co = c.s.get("company", "companyId", c.need("companyId"));
            if (!Store.is(co, "parentId", c.user.get("companyId").getAsLong())) {
                throw new CloudServer.Fail(1, "only sub-agents can be deleted");
            }
            c.s.t("company").remove(co);
            return "";
        });
        r.add("/neCompany/updateBsCompany", c -> {
            agentOnly(c);
            JsonObject co = c.s.get("company", "companyId", c.str("companyId") != null ? c.need("companyId")
                    : c.user.get("companyId").getAsString());
            String[][] names = {{"companyName", "companyName"}, {"companyTelephone", "telephone"}, {"telephone",
                    "telephone"}, {"companyEmail", "email"}, {"email", "email"}, {"companyAddress", "address"},
                    {"address", "address"}, {"currencyType", "currencyType"}, {"companyCountryCode", "countryCode"},
                    {"timeZone", "timeZone"}, {"adminMobile", "adminMobile"}};
            for (String[] n : names) {
                if (c.p.has(n[0])) {
                    co.add(n[1], c.p.get(n[0]));
                }
            }
            if (c.p.has("adminName") || c.p.has("adminEmail") || c.p.has("adminTelephone")) {
                co.add("admin", obj("userName", c.p.get("adminName"), "email", c.p.get("adminEmail"), "mobile",
                        c.p.get("adminTelephone"), "countryCode", c.p.get("countryCode"), "currencyType",
                        c.p.get("currencyType"), "currencyTypeDesc", c.p.get("currencyType"), "avgPrice", c.p.get("avgPrice")));
            }
            return "";
        });
        r.add("/neCustomer/listNeCustomer", c -> {
            agentOnly(c);
            return Store.page(accounts(c, "customerId"), c).get("result");
        });
        r.add("/neCustomer/listCompanyCustomer", c -> {
            agentOnly(c);
            return accounts(c, "customerId");
        });
        r.add("/neCustomer/customerRegisterDelegate", c -> {
            agentOnly(c);
            String mobile = c.str("mobile");
            String name = mobile != null && !mobile.isEmpty() ? mobile : c.need("email");
            if (AccountRoutes.accountByName(c, name) != null) {
                throw new CloudServer.Fail(1, "account already exists");
            }
            JsonObject a = c.s.add("account", obj("userId", c.s.newId(), "userName", c.str("userName") != null
                    ? c.str("userName") : name, "password", "00000000", "customerId", c.s.newId(), "companyId",
                    c.str("companyId") != null ? c.id("companyId") : c.user.get("companyId").getAsLong(),
                    "companyType", 0, "businessScope", "", "currencyType", "USD", "mobile", mobile, "email",
                    c.str("email"), "countryCode", c.str("countryCode"), "timeZone", "UTC+08:00", "status", 1,
                    "agreed", false, "createTime", Store.now()));
            return customerBean(c, a);
        });
        eachAccount(r, "/neCustomer/activateCustomer", "customerId", a -> a.addProperty("status", 1));
        eachAccount(r, "/neCustomer/inActivateCustomer", "customerId", a -> a.addProperty("status", 0));
        eachAccount(r, "/neCustomer/resetCustomerPassword", "customerId", a -> a.addProperty("password", "00000000"));
        r.add("/neCustomer/deleteCustomer", c -> {
            agentOnly(c);
            for (JsonElement id : c.list("ids")) {
                c.s.t("account").remove(c.s.get("account", "customerId", id.getAsString()));
            }
            return "";
        });
        r.add("/neOrg/listNeOrgPage", c -> {
            agentOnly(c);
            return obj("result", Store.page(accounts(c, "employeeId"), c).get("result"));
        });
        r.add("/select/employeeOfOperators", c -> {
            agentOnly(c);
            return accounts(c, "employeeId");
        });
        eachAccount(r, "/employee/activateEmployee", "employeeId", a -> a.addProperty("status", 1));
        eachAccount(r, "/employee/inActivateEmployee", "employeeId", a -> a.addProperty("status", 0));
        eachAccount(r, "/employee/resetUserPassword", "employeeId", a -> a.addProperty("password", "00000000"));
        r.add("/employee/deleteEmployee", c -> {
            agentOnly(c);
            for (JsonElement id : c.list("ids")) {
                if (Store.is(c.user, "employeeId", id.getAsString())) {
                    throw new CloudServer.Fail(1, "cannot delete yourself");
                }
                c.s.t("account").remove(c.s.get("account", "employeeId", id.getAsString()));
            }
            return "";
        });
        r.add("/workorder/need", orders(false));
        r.add("/workorder/my", orders(true));
        r.add("/workorder/create", c -> {
            // An order raised from an alarm names only the device, or (from the agent's alarm lists) only the
            // alarm's code; its station is the device's or the alarm's.
            JsonObject from = c.str("stationId") != null ? null : c.str("deviceId") != null
                    ? c.s.get("device", "deviceId", c.str("deviceId"))
                    : c.str("eventCode") != null ? c.s.get("alarm", "eventCode", c.str("eventCode")) : null;
            // A consult order (type 1) is a description alone: it names no station.
            int type = c.num("type", 1);
            JsonObject s = type == 1 && from == null && c.str("stationId") == null ? null
                    : StationRoutes.station(from != null ? StationRoutes.withId(c, from.get("stationId")) : c, "stationId");
            JsonObject o = newOrder(c, s, c.need("describe"), type);
            for (String f : new String[]{"deviceId", "eventCode", "urls"}) {
                if (c.p.has(f)) {
                    o.add(f, c.p.get(f));
                }
            }
            // the form sends 1 (normal) / 2 (urgent); lists, details and filters read 0 / 1
            o.addProperty("level", String.valueOf(c.num("level", 0) - 1));
            JsonObject alarm = c.str("eventCode") == null ? null : c.s.find("alarm", "eventCode", c.str("eventCode"));
            if (alarm != null) {
                o.add("eventName", alarm.get("eventName"));
                // the alarm's time only with its alarm: the form sends "0" when none is picked
                o.add("eventCreateTime", c.p.get("eventCreateTime"));
            }
            // the order's device, or (raised from an alarm, which sends no deviceId) the alarm's
            String deviceId = c.str("deviceId") != null && !c.str("deviceId").isEmpty() ? c.str("deviceId")
                    : alarm != null ? alarm.get("deviceId").getAsString() : null;
            if (deviceId != null) {
                JsonObject d = c.s.find("device", "deviceId", deviceId);
                if (d != null) {
                    o.add("sn", d.get("sn"));
                    o.add("deviceTypeName", d.get("deviceTypeName"));
                    o.add("deviceModel", d.get("deviceModel"));
                }
            }
            return o.get("orderNo").getAsString();
        });
        r.add("/workorder/stationRepair", c -> {
            newOrder(c, StationRoutes.station(c, "stationId"), c.need("describe"), 1);
            return null;
        });
        r.add("/workorder/detail", c -> orderDetail(order(c, "processInstanceId", c.need("processInstanceId"))));
        r.add("/workorder/assign", c -> {
            agentOnly(c);
            JsonObject o = order(c, "taskId", c.need("taskId"));
            JsonObject to = c.s.get("account", "employeeId", c.need("assignId"));
            o.add("assignId", to.get("employeeId"));
            o.add("assigneeName", to.get("userName"));
            // still to be handled (1) by its assignee; 2 is "waiting for confirmation", 3 closed
            o.addProperty("status", 1);
            o.addProperty("statusDesc", "assigned");
            return "";
        });
        r.add("/workorder/chat", c -> {
            JsonObject o = order(c, "processInstanceId", c.need("processInstanceId"));
            o.getAsJsonArray("chats").add(obj("message", obj("type", "CHAT", "userName", c.user.get("userName"),
                    "message", c.need("message")), "date", System.currentTimeMillis()));
            return null;
        });
        r.add("/workorder/report", c -> {
            agentOnly(c);
            JsonObject o = order(c, "taskId", c.need("taskId"));
            o.addProperty("status", 2);
            o.addProperty("statusDesc", "fixed, waiting for confirmation");
            return null;
        });
        r.add("/workorder/confirm", c -> {
            JsonObject o = order(c, "taskId", c.need("taskId"));
            // "0" closes, "1" is "not fixed"; a handler's closing note (not the creator) awaits the creator's confirmation.
            boolean creator = Store.is(o, "creatorId", c.user.get("userId").getAsLong());
            boolean done = "0".equals(c.str("confirmed"));
            o.addProperty("status", !done ? 1 : creator ? 3 : 2);
            o.addProperty("statusDesc", !done ? "not fixed" : creator ? "closed" : "waiting for confirmation");
            // the order's history, read as OrderDetailBean.comment: [{message: {type, userName, message}, date}]
            JsonArray history = o.has("comment") ? o.getAsJsonArray("comment") : arr();
            history.add(obj("message", obj("type", done ? "CLOSE" : "NOT_FIXED", "userName", c.user.get("userName"),
                    "message", c.str("msg") == null ? "" : c.str("msg")), "date", System.currentTimeMillis()));
            o.add("comment", history);
            return null;
        });
        registerGateways(r);
    }

    private static void registerGateways(CloudServer r) {
        r.addOperation("/server-operation/gateway/listGateway", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : c.s.t("gateway")) {
                if ((c.str("sn") == null || g.get("sn").getAsString().contains(c.str("sn")))
                        && (c.str("agentId") == null || Store.is(g, "agentId", c.str("agentId")))) {
                    out.add(g);
                }
            }
            return Store.page(out, c);
        });
        r.addOperation("/server-operation/gateway/createGateway", c -> {
            String sn = c.need("sn");
            if (c.s.find("gateway", "sn", sn) != null) {
                throw new CloudServer.Fail(1, "gateway " + sn + " exists");
            }
            long id = c.s.newId();
            c.s.add("gateway", obj("id", id, "gatewayId", id, "sn", sn, "factoryType", c.need("factoryType"),
                    "erpOrderNo", c.str("erpOrderNo"), "createTime", Store.now()));
            CloudServer.Reply reply = new CloudServer.Reply();
            reply.message = "created";
            return reply;
        });
        r.addOperation("/server-operation/gateway/deleteGateway", c -> {
            for (JsonElement id : c.list("ids")) {
                c.s.t("gateway").remove(c.s.get("gateway", "gatewayId", id.getAsString()));
            }
            CloudServer.Reply reply = new CloudServer.Reply();
            reply.message = "deleted";
            return reply;
        });
        r.addOperation("/server-operation/gateway/bindGatewayToAgent", c -> {
            JsonObject g = c.s.get("gateway", "gatewayId", c.need("gatewayId"));
            JsonObject co = c.s.get("company", "companyId", c.need("agentId"));
            g.add("agentId", co.get("companyId"));
            g.add("agentName", co.get("companyName"));
            return null;
        });
        r.addOperation("/server-system/collector/getFactoryType", c -> arr(obj("factoryCode", "WIFI", "factoryName",
                "WiFi collector"), obj("factoryCode", "4G", "factoryName", "4G collector")));
        r.addOperation("/server-operation/divisionOrder/listDivisionLikeOrderNo", c -> obj("result",
                arr(obj("id", 1, "erpOrderNo", "ERP-001", "crmOrderNo", "CRM-001")), "total", 1));
        CloudServer.Handler agents = c -> {
            JsonArray out = new JsonArray();
            for (JsonObject co : c.s.t("company")) {
                if (c.s.sees(c.user, co.get("companyId"))
                        && (c.str("agentName") == null || co.get("companyName").getAsString().contains(c.str("agentName")))) {
                    out.add(obj("agentId", co.get("companyId"), "agentName", co.get("companyName"),
                            "agentAbbreviation", co.get("companyName")));
                }
            }
            return out;
        };
        r.addOperation("/server-operation/directAgent/listDirectAgentLimit10", agents);
        r.addOperation("/server-operation/directAgent/listDirectAgentPage", c -> Store.page((JsonArray) agents.handle(c), c));
        r.addOperation("/server-operation/region/listRegionPage", c -> Store.page(arr(obj("regionId", 1, "name",
                "North"), obj("regionId", 2, "name", "South")), c));
    }
}
