// A small replacement for the GsonFactory library (com.hjq.gson.factory), written for this app: one shared Gson.
package com.hjq.gson.factory;

import com.google.gson.Gson;

public final class GsonFactory {
    private static volatile Gson sGson;

    public static Gson getSingletonGson() {
        if (sGson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) {
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }
}
