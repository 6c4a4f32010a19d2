// A plain stand-in for the app's cloud server, written for this app's tests and start: a small HTTP server on
// 127.0.0.1 that answers the app's request paths in the app's envelope from an in-memory Store.
package com.zallavia.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class CloudServer {

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A failed call: answered with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer with its own code, attributes or response headers. */
    static final class Reply {
        int code;
        String message = "success";
        Object data;
        String attributes;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    static final Gson GSON = new Gson();
    static final int TOKEN_EXPIRED = 901;
    private static volatile boolean trial;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Set<String> operation = new HashSet<>();
    final Store store = new Store();
    private HttpServer http;

    private CloudServer() {
        AccountRoutes.register(this);
        StationRoutes.register(this);
        DeviceRoutes.register(this);
        AlarmRoutes.register(this);
        AgentRoutes.register(this);
        DiagnosisRoutes.register(this);
    }

    /** Makes `/login/getVersionMatch` answer that this is (true) or is not (false, the default) a trial build. */
    public static void setTrial(boolean isTrial) {
        trial = isTrial;
    }

    static boolean isTrial() {
        return trial;
    }

    /** The verification code last sent to this phone number or e-mail address, as the SMS or e-mail would bring it. */
    public String sentCode(String target) {
        synchronized (store) {
            JsonObject sent = store.find("code", "target", target);
            return sent == null ? null : sent.get("code").getAsString();
        }
    }

    /** Access tokens issued from now on expire after this many milliseconds (tests of the 901 refresh path). */
    public void setAccessTokenLifetime(long millis) {
        store.accessLifetime = millis;
    }

    /** Makes `/app-version/findCurrentReleaseVersion` offer this release. */
    public void offerRelease(String version, String updateDetail, boolean forceUpdate) {
        store.release = Store.obj("version", version, "updateDetail", updateDetail, "forceUpdate", forceUpdate);
    }

    /** Puts the device with this SN offline (statusCode 1), or back to normal (2). */
    public void setDeviceOffline(String sn, boolean offline) {
        Store.setStatus(store.get("device", "sn", sn), offline ? 1 : 2);
    }

    void add(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A path answered without a session. */
    void addOpen(String path, Handler handler) {
        add(path, handler);
        open.add(path);
    }

    /** A path of the operation service: its envelope carries the code as text. */
    void addOperation(String path, Handler handler) {
        add(path, handler);
        operation.add(path);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    /** The address to give the app's server setting (AppApplication.resetAppServer). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String route = path;
        while (!routes.containsKey(route) && route.indexOf('/', 1) > 0) {
            route = route.substring(route.indexOf('/', 1));
        }
        JsonObject out = new JsonObject();
        Reply reply = null;
        try {
            Handler handler = routes.get(route);
            if (handler == null) {
                throw new Fail(404, "unknown path " + path);
            }
            Call call = new Call(this, route, ex, readParams(ex));
            if (!open.contains(route)) {
                call.user = store.session(ex.getRequestHeaders().getFirst("authorization"));
                if (call.user == null) {
                    throw new Fail(TOKEN_EXPIRED, "token expired");
                }
            }
            Object result;
            synchronized (store) {
                result = handler.handle(call);
            }
            if (result instanceof Reply) {
                reply = (Reply) result;
            } else {
                reply = new Reply();
                reply.data = result;
            }
        } catch (Fail f) {
            reply = new Reply();
            reply.code = f.code;
            reply.message = f.getMessage();
        } catch (Exception e) {
            reply = new Reply();
            reply.code = 1;
            reply.message = "bad request: " + e;
        }
        if (reply.data instanceof byte[]) {
            // A file (e.g. a zipped protocol template): sent as it is, outside the envelope.
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, ((byte[]) reply.data).length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write((byte[]) reply.data);
            }
            return;
        }
        if (operation.contains(route)) {
            out.addProperty("code", String.valueOf(reply.code));
        } else {
            out.addProperty("code", reply.code);
        }
        out.addProperty("message", reply.message);
        out.add("data", reply.data instanceof JsonElement ? (JsonElement) reply.data : GSON.toJsonTree(reply.data));
        if (reply.attributes != null) {
            out.addProperty("attributes", reply.attributes);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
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
        if (type.contains("json") || body.trim().startsWith("{") || body.trim().startsWith("[")) {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
            } else {
                p.add("body", json);
            }
        } else if (type.contains("multipart")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int name = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (name >= 0 && start > 0) {
                    String key = part.substring(name + 6, part.indexOf('"', name + 6));
                    int file = part.indexOf("filename=\"");
                    p.addProperty(key, file >= 0 ? part.substring(file + 10, part.indexOf('"', file + 10))
                            : part.substring(start + 4).trim());
                }
            }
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
                p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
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

    /** One request: its parameters (query, form or JSON body), headers and the signed-in account. */
    static final class Call {
        final CloudServer server;
        final Store s;
        final String path;
        final HttpExchange ex;
        final JsonObject p;
        JsonObject user;

        Call(CloudServer server, String path, HttpExchange ex, JsonObject p) {
            this.server = server;
            this.s = server.store;
            this.path = path;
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
                throw new Fail(1, key + " is required");
            }
            return v;
        }

        long id(String key) {
            try {
                return Long.parseLong(need(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, key + " is not a number");
            }
        }

        int num(String key, int def) {
            String v = str(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(1, key + " is not a number");
            }
        }

        /** A list parameter: a JSON array, or text "1,2,3" / "[1,2]". */
        JsonArray list(String key) {
            JsonElement e = p.get(key);
            if (e != null && e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            JsonArray out = new JsonArray();
            String v = str(key);
            if (v != null) {
                for (String part : v.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(part.trim());
                    }
                }
            }
            return out;
        }

        boolean isAgent() {
            return user.has("employeeId");
        }
    }
}
