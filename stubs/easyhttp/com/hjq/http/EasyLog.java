// A small replacement for the EasyHttp library (com.hjq.http), written for this app: request logging to logcat when EasyConfig enables it.
package com.hjq.http;

import android.util.Log;

import com.hjq.http.request.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EasyLog {
    private static final String TAG = "EasyHttp";

    public static void printLog(HttpRequest<?> httpRequest, String log) {
        if (EasyConfig.getInstance().isLogEnabled()) {
            Log.d(TAG, log);
        }
    }

    public static void printJson(HttpRequest<?> httpRequest, String json) {
        if (!EasyConfig.getInstance().isLogEnabled() || json == null) {
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (Exception ignored) {
        }
        Log.d(TAG, text);
    }
}
