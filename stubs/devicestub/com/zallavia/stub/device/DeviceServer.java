// A plain stand-in for the on-site devices, written for this app's tests and start: a small HTTP server on
// 127.0.0.1 that answers as a collector (or KC541 cabinet) would on its hotspot: /getdev.cgi, the collector's
// *.cgi and /home/homepage/* settings (stored and read back), Modbus frames through /fdbg.cgi answered from the
// register table of the inverter behind it, and the KC541 JSON API /app/* (Kc541Routes). The app reaches it
// through its own device address settings (HttpApiConfig.KEY_LOCAL_ROOT / KEY_LOCAL_ROOT_HTTPS) set to url().
package com.zallavia.stub.device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class DeviceServer {

    /** getdev.cgi "isDB": a standard collector, a European storage system, a KC541 cabinet. */
    public static final int COLLECTOR = 0;
    public static final int EUROPEAN_STORAGE = 3;
    public static final int KC541 = 5;

    /** The protocol the register table is laid out by when none is given (path from the project's root). */
    public static final String DEFAULT_PROTOCOL = "src/main/assets/agreement/20010001_1/20010001_1.xml";

    /** Path prefix that stands for the device's HTTPS root (see httpsUrl()). */
    public static final String TLS_ROOT = "/tls";

    public static final String COLLECTOR_SN = "LG0000000001";
    public static final String INVERTER_SN = "INV0000000001";
    public static final String INVERTER_MODEL = "GT-12K";
    public static final int INVERTER_ADDR = 1;
    /** The collector owner password before one is set (the app sends "00000000" then). */
    public static final String INITIAL_OWNER_PASSWORD = "00000000";

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new HashMap<>();
    /** Settings stored by the set paths and read back by the get paths, by name. */
    final Map<String, JsonObject> settings = new HashMap<>();
    final Registers registers = new Registers();
    final Modbus modbus = new Modbus(registers, INVERTER_ADDR);
    final Kc541Routes kc541;
    volatile int kind = COLLECTOR;
    volatile boolean tcp;
    volatile boolean encrypted;
    private String ownerPasswordMd5 = md5(INITIAL_OWNER_PASSWORD);
    private boolean ownerPasswordSet;
    private String boundPhone;
    /** Firmware upgrade after an upload: status 0 idle, 1/2 upgrading, 3 done; progress in tenths of a percent. */
    private int upgradeStatus;
    private int upgradeProgress;
    /** The last firmware file the app uploaded (/upload.cgi body), kept as text. */
    private volatile String uploaded;
    private HttpServer http;

    private DeviceServer() {
        cgiRoutes();
        homepageRoutes();
        kc541 = new Kc541Routes(this);
    }

    public static DeviceServer start(int port) throws Exception {
        File protocol = new File(DEFAULT_PROTOCOL);
        return start(port, protocol.exists() ? protocol : null);
    }

    /** Starts on 127.0.0.1:port (0 = a free port), the register table laid out by the given protocol XML. */
    public static DeviceServer start(int port, File protocolXml) throws Exception {
        DeviceServer server = new DeviceServer();
        if (protocolXml != null) {
            server.registers.load(protocolXml);
        }
        server.registers.setString(Registers.MODEL, 10, INVERTER_MODEL);
        server.registers.setString(Registers.SN, 10, INVERTER_SN);
        server.registers.setString(Registers.SN_2, 10, INVERTER_SN);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    /** The address to give the app's plain device root setting (HttpApiConfig.KEY_LOCAL_ROOT). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * The address to give the app's encrypted device root setting (HttpApiConfig.KEY_LOCAL_ROOT_HTTPS): the same
     * server under TLS_ROOT, plain HTTP. Like a real collector, the stand-in answers on one of the two roots only:
     * the plain one, or this one after setEncrypted(true).
     */
    public String httpsUrl() {
        return url() + TLS_ROOT;
    }

    /** Answers on the encrypted root only (the app then runs in its encryption mode), else on the plain root only. */
    public DeviceServer setEncrypted(boolean on) {
        encrypted = on;
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers as this kind of device (COLLECTOR, EUROPEAN_STORAGE, KC541). */
    public DeviceServer setKind(int isDB) {
        kind = isDB;
        return this;
    }

    /** The inverter behind the collector speaks Modbus-TCP (invinfo comm_type 1) instead of RTU. */
    public DeviceServer setTcp(boolean modbusTcp) {
        tcp = modbusTcp;
        return this;
    }

    /** Turns the inverter's info-security on (0x47 register 51206), so the app asks for a security login. */
    public DeviceServer setInfoSecurity(boolean on) {
        registers.set(Registers.SECURITY_SWITCH, on ? 1 : 0);
        return this;
    }

    /** The inverter's register table (read and set values, e.g. a measurement a test then looks for). */
    public Registers registers() {
        return registers;
    }

    /** The info-security account the inverter has signed in (0x48 login at 50600), or null. */
    public String securityUser() {
        return modbus.sessionUser();
    }

    /** The KC541 JSON API's state (language, first-login). */
    public Kc541Routes kc541() {
        return kc541;
    }

    /** Answers one Modbus frame (hex) as the inverter would, e.g. for a Bluetooth stand-in; null = no answer. */
    public String modbus(String hexFrame, boolean modbusTcp) {
        return modbus.answer(hexFrame, modbusTcp);
    }

    /** A stored setting as last written by the app (e.g. "uart", "server", "apn", "ap", "sta", "web", "option"), or null. */
    public synchronized JsonObject setting(String name) {
        return settings.get(name);
    }

    /** The last firmware file the app uploaded to /upload.cgi, or null. */
    public String uploaded() {
        return uploaded;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        DeviceServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        if (args.length > 2) {
            server.setKind(Integer.parseInt(args[2]));
        }
        System.out.println(server.url());
    }

    void add(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- collector *.cgi ----

    private void cgiRoutes() {
        add("/getdev.cgi", c -> {
            JsonObject o = obj("sn", COLLECTOR_SN, "sw", "V2.10.00", "isDB", kind, "hwType", 1,
                    "name", kind == KC541 ? "KC541" : "Collector");
            if (kind == KC541) {
                o.add("sysMode", kc541.sysMode().get("sysMode"));
            }
            return o;
        });
        add("/invinfo.cgi", c -> {
            // The app's device lists enter an inverter whose legal flag is false and only warn on true.
            JsonArray inv = new JsonArray();
            inv.add(obj("addr", String.valueOf(INVERTER_ADDR), "comm_type", tcp ? "1" : "0", "sn", INVERTER_SN,
                    "deviceType", registers.deviceType, "dev_type", registers.deviceType, "pro_type", "1",
                    "prw", registers.protocolVersion, "version", registers.protocolVersion, "legal", false, "state", 1));
            return obj("inv", inv);
        });
        add("/fdbg.cgi", c -> {
            if (upgradeStatus == 1 || upgradeStatus == 2) {
                return obj("data", "upgrading");
            }
            String reply = modbus.answer(c.str("data"), c.num("comm_type", 0) == 1);
            return obj("data", reply == null ? "error" : reply);
        });
        add("/upload.cgi", c -> {
            uploaded = c.str("content");
            upgradeStatus = 1;
            upgradeProgress = 0;
            return obj("code", 0, "status", "ok", "err_code", 0);
        });
        // a KC541 charge/discharge record export: the records /app/exportCadRecords asked for
        add("/exp/r.xlsx", c -> kc541.cadExport());
        add("/upgset.cgi", c -> {
            // {"word":"01","addr":register,"value":privilege password}
            if (c.p.has("addr") && c.p.has("value")) {
                int addr = c.num("addr", 0);
                if (registers.has(addr + 1)) {
                    registers.setLong(addr, c.num("value", 0));
                } else {
                    registers.set(addr, c.num("value", 0));
                }
            }
            return obj("status", "ok");
        });
        add("/upgrade.cgi", c -> {
            if (upgradeStatus == 1 || upgradeStatus == 2) {
                upgradeProgress = Math.min(1000, upgradeProgress + 250);
                upgradeStatus = upgradeProgress >= 1000 ? 3 : 2;
            }
            JsonObject item = obj("addr", INVERTER_ADDR, "sn", INVERTER_SN, "status", upgradeStatus,
                    "upprogress", upgradeProgress / 10, "dnprogress", upgradeProgress);
            // the devices the KC541 upgrade task names (of its type, by index), else the inverter behind the collector
            JsonObject task = setting("upgradeTask");
            JsonArray inv = new JsonArray();
            if (task == null) {
                inv.add(item);
            } else {
                for (JsonElement d : kc541.devices()) {
                    JsonObject dev = d.getAsJsonObject();
                    if (dev.get("dev_type").getAsInt() == task.get("upgrade_type").getAsInt()
                            && task.getAsJsonArray("device_id_list").contains(new JsonPrimitive(dev.get("dev_index").getAsString()))) {
                        JsonObject one = item.deepCopy();
                        one.add("addr", dev.get("addr"));
                        one.add("sn", dev.get("dev_sn"));
                        inv.add(one);
                    }
                }
            }
            JsonArray gat = new JsonArray();
            gat.add(item.deepCopy());
            JsonObject o = obj("status", upgradeStatus, "upprogress", upgradeProgress / 10, "dnprogress", upgradeProgress,
                    "interval", 10, "msg", "Success", "url", "", "running_times", 0);
            if (kind == KC541 || kind == EUROPEAN_STORAGE) {
                o.addProperty("upgradeType", "system");
            }
            o.add("inv", inv);
            o.add("gat", gat);
            if (upgradeStatus == 3) {
                upgradeStatus = 0;
                upgradeProgress = 0;
            }
            return o;
        });
        add("/stainfo.cgi", c -> merged("sta", obj("ssid", "HomeWiFi", "state", "connected", "rssi", -50, "ip", "192.168.1.20")));
        add("/wifiscan.cgi", c -> {
            JsonArray ap = new JsonArray();
            ap.add(obj("ssid", "HomeWiFi", "rssi", -50, "auth", 4));
            ap.add(obj("ssid", "Office", "rssi", -72, "auth", 4));
            return obj("ap", ap);
        });
        add("/staset.cgi", c -> {
            // {"ssid":..., "pwd":...}: the collector joins that network
            store("sta", c.p);
            store("sta", obj("state", "connected"));
            return obj("status", "ok", "err_code", 0);
        });
        add("/webget.cgi", c -> merged("web", obj("webEnable", 1)));
        add("/webset.cgi", c -> {
            store("web", c.p);
            return obj("status", "ok", "err_code", 0);
        });
        // collector owner password: values are lower-case MD5
        add("/issetpassword.cgi", c -> obj("err_code", ownerPasswordSet ? 0 : 1));
        add("/login.cgi", c -> {
            if (!md5("admin").equalsIgnoreCase(c.str("username"))) {
                return obj("err_code", 2);
            }
            if (ownerPasswordMd5.equalsIgnoreCase(String.valueOf(c.str("password")))) {
                bind(c.str("phoneid"));
                return obj("err_code", 0);
            }
            return obj("err_code", phoneMatches(c.str("phoneid")) ? 3 : 7);
        });
        add("/setpassword.cgi", c -> {
            String old = String.valueOf(c.str("password"));
            boolean ok = ownerPasswordMd5.equalsIgnoreCase(old)
                    || ((old.isEmpty() || md5("").equalsIgnoreCase(old)) && phoneMatches(c.str("phoneid")));
            if (!ok) {
                return obj("err_code", c.str("phoneid") == null || phoneMatches(c.str("phoneid")) ? 3 : 7);
            }
            ownerPasswordMd5 = c.need("newpassword").toLowerCase();
            ownerPasswordSet = true;
            bind(c.str("phoneid"));
            return obj("err_code", 0);
        });
        add("/cleanpassword.cgi", c -> {
            ownerPasswordMd5 = md5(INITIAL_OWNER_PASSWORD);
            ownerPasswordSet = false;
            return obj("err_code", 0);
        });
        add("/checkphoneid.cgi", c -> obj("err_code", phoneMatches(c.str("phoneid")) ? 0 : 7));
    }

    private void bind(String phoneid) {
        if (phoneid != null && !phoneid.isEmpty()) {
            boundPhone = phoneid;
        }
    }

    private boolean phoneMatches(String phoneid) {
        return boundPhone != null && boundPhone.equalsIgnoreCase(phoneid);
    }

    // ---- collector /home/homepage/* ----

    private void homepageRoutes() {
        JsonObject ok = obj("err_code", 0, "err_msg", "", "status", "ok");
        add("/home/homepage/set_ap_config", c -> {
            store("ap", c.p);
            return ok;
        });
        // codes as the app reads them: baud rate index of 1200..115200 (3 = 9600), data bits index of 5..8 (3 = 8)
        add("/home/homepage/get_uart_config", c -> merged("uart", obj("baudRate", 3, "dataBits", 3, "stopBits", 1, "parityBits", 0)));
        add("/home/homepage/set_uart_config", c -> {
            store("uart", c.p);
            return ok;
        });
        add("/home/homepage/get_apn_info", c -> obj("apnInfo", merged("apn", obj("apnName", "internet", "userName", "",
                "passWord", "", "authEntication", 0))));
        add("/home/homepage/set_apn_config", c -> {
            store("apn", c.p);
            return ok;
        });
        add("/home/homepage/get_server_protocl", c -> {
            JsonArray list = new JsonArray();
            list.add(obj("protoId", 1, "protoName", "MQTT", "protoType", 1, "configType", 0));
            list.add(obj("protoId", 2, "protoName", "Modbus-TCP", "protoType", 2, "configType", 1));
            return obj("proRemote", list);
        });
        add("/home/homepage/get_server_config", c -> merged("server", obj(
                "remoteServerA", obj("isEnable", 1, "netType", 0, "ip", "", "url", "data.example.net", "port", 1883,
                        "protoType", 1, "protocol", obj("protoId", 1, "protoName", "MQTT", "configType", 0)),
                "remoteServerB", obj("isEnable", 0, "netType", 1, "ip", "10.0.0.2", "url", "", "port", 502,
                        "protoType", 2, "protocol", obj("protoId", 2, "protoName", "Modbus-TCP", "configType", 1)),
                "DNSServer", obj("DNS1", "192.168.1.1", "DNS2", "192.168.1.2"))));
        add("/home/homepage/set_server_config", c -> {
            store("server", c.p);
            return ok;
        });
        add("/home/homepage/project_option_handle", c -> {
            // {"reboot":1,"reset":0} or {"reboot":0,"reset":1}: a reset drops the stored settings
            if (c.num("reset", 0) == 1) {
                settings.clear();
                ownerPasswordMd5 = md5(INITIAL_OWNER_PASSWORD);
                ownerPasswordSet = false;
            }
            store("option", c.p);
            return ok;
        });
        add("/home/homepage/get_log_list", c -> {
            JsonArray list = new JsonArray();
            list.add("system.log");
            list.add("comm.log");
            return obj("list", list);
        });
        add("/home/homepage/export_log", c -> "log " + c.str("name") + "\n2026-01-01 00:00:00 collector started\n");
        add("/home/homepage/get_real_debug_info", c -> "[" + System.currentTimeMillis() + "] poll inverter " + INVERTER_ADDR + " ok");
        add("/home/homepage/command_debug_handle", c -> {
            // a hex Modbus frame is sent to the inverter and its answer returned
            String cmd = String.valueOf(c.str("cmd"));
            String recv = modbus.answer(cmd, tcp);
            return obj("send", cmd, "recv", recv == null ? "" : recv);
        });
    }

    // ---- settings store ----

    synchronized void store(String name, JsonObject values) {
        JsonObject o = settings.computeIfAbsent(name, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
    }

    /** The defaults with what the app stored over them. */
    synchronized JsonObject merged(String name, JsonObject defaults) {
        JsonObject stored = settings.get(name);
        if (stored != null) {
            for (Map.Entry<String, JsonElement> e : stored.entrySet()) {
                defaults.add(e.getKey(), e.getValue());
            }
        }
        return defaults;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        boolean secure = path.startsWith(TLS_ROOT + "/");
        if (secure) {
            path = path.substring(TLS_ROOT.length());
        }
        int status = 200;
        Object result;
        try {
            Call call = new Call(ex, readParams(ex));
            Handler handler = routes.get(path);
            if (secure != encrypted) {
                status = 404;
                result = obj("err_code", 404, "err_msg", secure ? "no TLS on this device" : "plain HTTP closed");
            } else if (handler == null && path.startsWith("/app/")) {
                result = kc541.handle(path, call);
            } else if (handler == null) {
                status = 404;
                result = obj("err_code", 404, "err_msg", "unknown path " + path);
            } else {
                synchronized (this) {
                    result = handler.handle(call);
                }
            }
            if (call.status != 0) {
                status = call.status;
            }
        } catch (Exception e) {
            status = 400;
            result = obj("err_code", 1, "err_msg", "bad request: " + e);
        }
        byte[] bytes = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", result instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject readParams(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = read(ex.getRequestBody());
        if (body.trim().isEmpty()) {
            return p;
        }
        if (type.contains("multipart")) {
            p.addProperty("file", body.length());
            p.addProperty("content", body);
        } else if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        } else if (body.trim().startsWith("[")) {
            p.add("body", JsonParser.parseString(body));
        } else {
            form(p, body);
        }
        return p;
    }

    private static void form(JsonObject p, String text) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.addProperty(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** One request: its parameters (query, form or JSON body) and headers; status set for a refused call. */
    static final class Call {
        final HttpExchange ex;
        final JsonObject p;
        int status;

        Call(HttpExchange ex, JsonObject p) {
            this.ex = ex;
            this.p = p;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String str(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String key) {
            String v = str(key);
            if (v == null || v.isEmpty()) {
                throw new IllegalArgumentException(key + " is required");
            }
            return v;
        }

        int num(String key, int def) {
            String v = str(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
