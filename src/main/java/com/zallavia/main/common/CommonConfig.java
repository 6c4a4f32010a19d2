/*
 * Builds the server, quick-start, agreement and connectivity-check addresses the app requests, and
 * holds shared constants for routes, request codes, event keys and input-validation patterns. The
 * service address methods read the HttpApiConfig singleton on every call. The agreement and guide
 * methods first settle a language code from the saved "language_key" preference, then choose a
 * host from the AppConfig build flags. Two public static booleans are mutable and shared; the
 * other fields are constants.
 */
package com.zallavia.main.common;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.demo.other.AppConfig;
import com.zallavia.main.util.LanUtils;

/**
 * 常量信息
 */
public class CommonConfig {

     public static final int REFRESH_DELAY = 1000;

     public static final int INVERTER = 1;
     public static final int LOGGER = 0;

     public static final String TENCENT_MAP = "/energy_tencent/business/tencent_map";
     public static final String GOOGLE_MAP = "/energy_google/business/google_map";

     public static final String GOOGLE_STORE = "com.android.vending";
     public static final String TECENT_STORE = "com.tencent.android.qqdownloader";
     public static final String HUAWEI_STORE = "com.huawei.appmarket";


     public static final int GOOGLE_MAP_CODE = 333;
     public static final int TENCENT_MAP_CODE = 334;
     public static final String versionName =  "3.6.5";
     /**
      * These two flags are not final, so any caller can change them and every later reader in the
      * process sees the new value; nothing in this class sets them.
      */
     public static boolean FRIENDLY_EXIT_APP = false;
     public static boolean checkUpdateVersion = false;

    public static final String LOGIN_INTERNAL_TEST_PASSWORD = "YOUR_TEST_PASSWORD";

    public static final String CHINESE_REG = "[^[\u4E00-\u9FA5]]";

    public static final String KEY_IGNORE_VERSION = "ignore_version";//忽略检测升级的版本

    //分页获取-全部的状态码是-1
    public static final int ALL_CODE = -1;
    public static final String KEY_LOG_SCREEN = "log_screen";

    /**
     * 全局控制
     */
    public static String serviceAddress() {
        // None of the address methods stores the head; each asks HttpApiConfig on every call, so a
        // head changed at runtime shows up on the next call. With a head of H they give H/app/,
        // H/agentapp/, H/platform/ and H/.
        return HttpApiConfig.getInstance().getServiceHead() + "/app/";
    }

    public static String serviceAgentAddress() {
        return HttpApiConfig.getInstance().getServiceHead() + "/agentapp/";
    }
    public static String servicePlatformAddress() {
        return HttpApiConfig.getInstance().getServiceHead() + "/platform/";
    }

    public static String serviceDefaultAddress() {
        return HttpApiConfig.getInstance().getServiceHead() + "/";
    }

    public static String serviceHostAddress() {
        return HttpApiConfig.getInstance().getServiceRoot();
    }

    public static String getTestHost() {
        return "https://test.app-a.example/necp";
    }

    public static String serviceStatusAddress() {
        return HttpApiConfig.getInstance().getServiceStatusAddress();
    }

    public static String quickGuideUrl(boolean isNoLogin) {
        String language;
        final int changeSystem = -1;
        // A stored value of -1 (nothing saved) or 0 means follow the system language, and any
        // other value means the language the app applied. Either way the Locale language code goes
        // through LanUtils.updateLanguageLocal, and both agreement methods below repeat this same
        // choice.
        int mCurrentLanguageType = SPUtils.getInstance().getInt("language_key", changeSystem);
        if (mCurrentLanguageType == changeSystem || mCurrentLanguageType == 0) {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getSystemLanguage().getLanguage());
        } else {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getAppliedLanguage().getLanguage());
        }

        // String.replace removes every occurrence of "/necp" from the service root before the
        // quick-start path is appended.
        String address = serviceHostAddress().replace("/necp", "") + "/neqt/quickStart?";
        if (isNoLogin) {
            address += "isDownLoad=1";
        } else {
            address += "isDownLoad=0";
        }
        // Example: a caller that is not logged in, a mapped language of en and a release build
        // without the isGaodeApp flag give ...quickStart?isDownLoad=1&lang=en&appType=national. A
        // debug build always gets appType=local.
        address += "&lang=" + language;
        if (AppConfig.INSTANCE.isDebug() || AppConfig.INSTANCE.isGaodeApp()) {
            address += "&appType=local";
        } else {
            address += "&appType=national";
        }
        return address;
    }

    public static String getUserAgreementUrl() {
        String language;
        final int changeSystem = -1;
        int mCurrentLanguageType = SPUtils.getInstance().getInt("language_key", changeSystem);
        if (mCurrentLanguageType == changeSystem || mCurrentLanguageType == 0) {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getSystemLanguage().getLanguage());
        } else {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getAppliedLanguage().getLanguage());
        }
        // The isSiriuspv flag is checked before the others and returns one of two fixed pages, the
        // Chinese one only for an exact "zh-CN".
        if (AppConfig.INSTANCE.isSiriuspv()) {
            return TextUtils.equals(language, "zh-CN") ? "https://app-a.example/userAgreement_zh-CN" : "https://app-a.example/userAgreement_en";
        } else {
            String baseUrl;
            if (!AppConfig.INSTANCE.isGaodeApp()) {
                baseUrl = "https://app-b.example/necp";
            } else {
                baseUrl = "https://app-a.example/necp";
            }
            // The debug check runs after the isGaodeApp choice, so in a debug build the custom
            // model URL replaces either base.
            if (AppConfig.INSTANCE.isDebug()) {
                baseUrl = HttpApiConfig.getInstance().getCustomModelUrl();
            }
            String address;
            String enLocal = "en";
            // The English path is built first and is only overwritten for exactly "zh-CN", so any
            // other returned code gets the en page.
            address = baseUrl + "/userAgreement/static/serviceAgreement/" + enLocal;
            if (TextUtils.equals(language, "zh-CN")) {
                String chineseLocal = "zh-CN";
                address = baseUrl + "/userAgreement/static/serviceAgreement/" + chineseLocal;
            }
            Log.d("Test", "用户协议地址: " + address);
            return address;
        }
    }


    /**
     * Same language and host selection as getUserAgreementUrl; only the fixed pages and the
     * privacyAgreement path segment differ.
     */
    public static String getPrivacyAgreementUrl() {
        String language;
        final int changeSystem = -1;
        int mCurrentLanguageType = SPUtils.getInstance().getInt("language_key", changeSystem);
        if (mCurrentLanguageType == changeSystem || mCurrentLanguageType == 0) {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getSystemLanguage().getLanguage());
        } else {
            language = LanUtils.updateLanguageLocal(LanguageUtils.getAppliedLanguage().getLanguage());
        }

        if (AppConfig.INSTANCE.isSiriuspv()) {
            return TextUtils.equals(language, "zh-CN") ? "https://app-a.example/privacyAgreement_zh-CN" : "https://app-a.example/privacyAgreement_en";
        } else {
            String baseUrl;
            if (!AppConfig.INSTANCE.isGaodeApp()) {
                baseUrl = "https://app-b.example/necp";
            } else {
                baseUrl = "https://app-a.example/necp";
            }
            if (AppConfig.INSTANCE.isDebug()) {
                baseUrl = HttpApiConfig.getInstance().getCustomModelUrl();
            }
            String address;
            String enLocal = "en";
            address = baseUrl + "/userAgreement/static/privacyAgreement/" + enLocal;
            if (TextUtils.equals(language, "zh-CN")) {
                String chineseLocal = "zh-CN";
                address = baseUrl + "/userAgreement/static/privacyAgreement/" + chineseLocal;
            }
            Log.d("Test", "隐私协议地址: " + address);
            return address;
        }
    }

    public static String getCheckNetUrl() {
        String netAddress = "http://www.google.com";
        // Only the isGaodeApp flag picks which of the two plain HTTP hosts is returned; the debug
        // flag plays no part.
        if (AppConfig.INSTANCE.isGaodeApp()) {
            netAddress = "http://www.baidu.com";
        }
        return netAddress;
    }

    public static final String EVENT_CODE_TOKEN_FAIL = "event_code_token_fail";
    public static final String EVENT_CODE_TOKEN_NULL = "event_code_token_null";
    public static final String EVENT_CODE_TOKEN_REPLACE = "event_code_token_replace";

    public static final int SN_LENGHT = 20;

    /**
     * Requires exactly 11 digits: a three-digit prefix from 13x, 14x, 17x, 15x with x not 4, or 18
     * followed by 0 or 5 to 9, then eight more digits. So 13812345678 matches and 15412345678 does
     * not.
     */
    public static final String REGEX_MOBILE = "^((17[0-9])|(14[0-9])|(13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

    public static final String REGEX_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * The star also admits the empty string, so an empty input passes.
     */
    public static final String REGEX_NUMBER = "^([0-9]*)$";

    /**
     * Takes one or more digits, then optionally one to five characters from the class [.|0-9]. So
     * 12.50 matches, while .5 and 12.345678 do not.
     */
    public static final String REGEX_PRICE = "^([0-9]+)([.|0-9]{1,5})?$";

    /**
     * Allows an optional leading minus on integers and decimals such as -12, 3.5 or 7., plus a
     * bare 0. A digit is required before the dot, so .5 fails.
     */
    public static final String REGEX_FLOAT = "^([-]?+(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*)|([0-9]+\\.[0-9]*))|[0])$";

    public static final int PASSWORD_LENGTH_MIN = 8;
    public static final int PASSWORD_LENGTH_MAX = 20;

    /**
     * 照片摄像
     */
    public final static int PhotoCamareRequestCode = 10000;
    /**
     * 照片相册
     */
    public final static int PhotoAblumRequestCode = 10001;


    /**
     * 二维码扫描
     * 请求码，接收码
     */
    public final static int REQUEST_CODE_FOR_SCAN = 10010, RESULT_CODE_FOR_SCAN = 10011;
    public final static int SCAN_CANCEL = 10012;//取消扫码
    /***接收二维码扫描结果的key***/
    public static final String SCAN_RESULT_KEY = "scan_result_key";
    /***扫码结果通过eventbus传递***/
    public static final String EVENT_CODE_SCAN_RESULT = "event_code_scan_result";


    //发送命令区分本地和远程
    public static final String LOCAL_LOGGER = "/local_mode/logger";
    public static final String LOCAL_SCAN = "/local_mode/login/scan";
    public static final String LOCAL_ENTER_CMD_TYPE = "/local_mode/entercmdtype";
}
