package com.zallavia.main.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.demo.other.AppConfig;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Server addresses: the cloud server in use (the saved server setting), the built-in one, and the
 * list of custom servers kept for the internal test screen (each a JSON text with name and url).
 */
public class HttpApiConfig {

    private static final String KEY_CUSTOM_URLS = "custom_urls";
    private static final String KEY_USE_SYSTEM_MODEL = "use_system_model";
    private static final String KEY_CUSTOM_MODEL_URL = "custom_model_url";

    private static final HttpApiConfig INSTANCE = new HttpApiConfig();

    public static HttpApiConfig getInstance() {
        return INSTANCE;
    }

    /** The server requests go to: the saved server setting, else the built-in server. */
    public String getServiceRoot() {
        return SPUtils.getInstance().getString(AppConfig.HTTP_MODEL_URL_NEW, AppConfig.SYSTEM_SERVER);
    }

    public String getServiceHead() {
        return getServiceRoot();
    }

    /** Setting keys for the on-site device address (e.g. "http://host:port"); when unset, the WiFi gateway (the collector hotspot). */
    public static final String KEY_LOCAL_ROOT = "local_device_root";
    public static final String KEY_LOCAL_ROOT_HTTPS = "local_device_root_https";
    /** Asset holding the device certificate (PEM/DER) that HTTPS to the device is pinned to. */
    public static final String DEVICE_CERT_ASSET = "device_cert.crt";

    private X509Certificate cert;
    private boolean certLoaded;

    public String getLocalRoot() {
        return SPUtils.getInstance().getString(KEY_LOCAL_ROOT, "http://" + gatewayHost());
    }

    public String getLocalRootHttps() {
        return SPUtils.getInstance().getString(KEY_LOCAL_ROOT_HTTPS, "https://" + gatewayHost());
    }

    private static String gatewayHost() {
        WifiManager wifi = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getDhcpInfo() == null ? 0 : wifi.getDhcpInfo().gateway;
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /** The device certificate, or null when the app carries none. */
    public synchronized X509Certificate getCert() {
        if (!certLoaded) {
            certLoaded = true;
            try (InputStream in = Utils.getApp().getAssets().open(DEVICE_CERT_ASSET)) {
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            } catch (Exception e) {
                cert = null;
            }
        }
        return cert;
    }

    /** The built-in server, used where no server was saved yet. */
    public String getServiceStatusAddress() {
        return AppConfig.SYSTEM_SERVER;
    }

    public boolean isUseSystemModel() {
        return SPUtils.getInstance().getBoolean(KEY_USE_SYSTEM_MODEL, true);
    }

    public void useSystomModel() {
        SPUtils.getInstance().put(KEY_USE_SYSTEM_MODEL, true);
    }

    public void useCusromModel(String url) {
        SPUtils.getInstance().put(KEY_USE_SYSTEM_MODEL, false);
        SPUtils.getInstance().put(KEY_CUSTOM_MODEL_URL, url);
    }

    public String getCustomModelUrl() {
        return SPUtils.getInstance().getString(KEY_CUSTOM_MODEL_URL, AppConfig.SYSTEM_SERVER);
    }

    /**
     * The servers of the internal test screen: the three built-in ones it keeps fixed (the system
     * server first), then those added there.
     */
    public ArrayList<String> getCusromUrls() {
        String saved = SPUtils.getInstance().getString(KEY_CUSTOM_URLS, "");
        if (saved.isEmpty()) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(item("System", AppConfig.SYSTEM_SERVER));
            urls.add(item("Oversea", AppConfig.INSTANCE.getOverSeaUrl()));
            urls.add(item("Test", CommonConfig.getTestHost()));
            return urls;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (Object item : JSON.parseArray(saved)) {
            urls.add(String.valueOf(item));
        }
        return urls;
    }

    public String addCusutomUrl(String name, String url) {
        ArrayList<String> urls = getCusromUrls();
        if (urls == null) {
            urls = new ArrayList<>();
        }
        String item = item(name, url);
        urls.add(item);
        save(urls);
        return item;
    }

    /** Replaces the server at position; returns its new JSON text, or "" when there is none. */
    public String editCusutomUrl(int position, String name, String url) {
        ArrayList<String> urls = getCusromUrls();
        if (urls == null || position < 0 || position >= urls.size()) {
            return "";
        }
        String item = item(name, url);
        urls.set(position, item);
        save(urls);
        return item;
    }

    public void deleteCusutomUrl(String url) {
        ArrayList<String> urls = getCusromUrls();
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            if (url != null && url.equals(JSON.parseObject(urls.get(i)).getString("url"))) {
                urls.remove(i);
                break;
            }
        }
        save(urls);
    }

    private static String item(String name, String url) {
        JSONObject item = new JSONObject();
        item.put("name", name);
        item.put("url", url);
        return item.toJSONString();
    }

    private static void save(ArrayList<String> urls) {
        SPUtils.getInstance().put(KEY_CUSTOM_URLS, new JSONArray(new ArrayList<>(urls)).toJSONString());
    }
}
