// A small stand-in for the Getui push SDK, written for this app: no push service is reached; initialisation and
// the alias bound to this client are recorded (one alias a client) and reported to the debug logger.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static boolean initialized;
    private static String alias;
    private static IUserLoggerInterface logger;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Whether initialize has run (stand-in state, for checks). */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** The alias now bound, or null (stand-in state, for checks). */
    public static synchronized String getAlias() {
        return alias;
    }

    public synchronized void initialize(Context context) {
        initialized = true;
        log("initialize");
    }

    public synchronized void setDebugLogger(Context context, IUserLoggerInterface logger) {
        PushManager.logger = logger;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized || alias == null || alias.isEmpty()) return false;
        PushManager.alias = alias;
        log("bindAlias " + alias);
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (!initialized || alias == null || !alias.equals(PushManager.alias)) return false;
        PushManager.alias = null;
        log("unBindAlias " + alias);
        return true;
    }

    private static void log(String message) {
        if (logger != null) logger.log(message);
    }
}
