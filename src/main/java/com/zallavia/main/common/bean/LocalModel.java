/*
 * Persists the signed-in user and session values between launches. The LoginUser object goes to
 * the default MMKV store as a Parcelable, and every other value goes to the default SPUtils
 * preferences under a fixed key. Each getter returns the stored value, or a fixed default when
 * nothing was saved, and LocalUserManager keeps its in-memory copies on top of these methods.
 */
package com.zallavia.main.common.bean;

import com.blankj.utilcode.util.SPUtils;
import com.zallavia.main.ui.login.bean.LoginUser;
import com.tencent.mmkv.MMKV;

public class LocalModel {

    public static LoginUser getUserInfo() {
        return MMKV.defaultMMKV().decodeParcelable("userInfo", LoginUser.class);
    }

    public static void saveUserInfo(LoginUser loginUser) {
        MMKV mmkv = MMKV.defaultMMKV();
        // A null user deletes the key instead of encoding anything, so a later getUserInfo finds
        // no entry.
        if (loginUser == null) {
            mmkv.remove("userInfo");
        } else {
            mmkv.encode("userInfo", loginUser);
        }

    }

    /**
     * Stored as an int flag that reads 0 when unset; LocalUserManager treats only 1 as true.
     */
    public static int getProcy() {
        return SPUtils.getInstance().getInt("userprocy", 0);
    }

    public static void saveProcy(int procyState) {
        SPUtils.getInstance().put("userprocy", procyState);
    }

    public static String getAccount() {
        return SPUtils.getInstance().getString("account", "");
    }

    public static void saveAccount(String account) {
        SPUtils.getInstance().put("account", account);
    }

    public static void saveUserType(String type) {
        SPUtils.getInstance().put("USERTYPE", type);
    }

    public static void savePriviege(String priviege) {
        SPUtils.getInstance().put("PRIVIEGE", priviege);
    }

    public static String getPriviege() {
        return SPUtils.getInstance().getString("PRIVIEGE", "");
    }

    public static String getUserType() {
        return SPUtils.getInstance().getString("USERTYPE", "");
    }

    public static String getVersion() {
        return SPUtils.getInstance().getString("version", "");
    }

    public static void saveVersion(String version) {
        SPUtils.getInstance().put("version", version);
    }

    public static String getAuthorization() {
        return SPUtils.getInstance().getString("authorization", "");
    }

    public static void saveAuthorization(String authorization) {
        SPUtils.getInstance().put("authorization", authorization);
    }

    public static String getRefreshToken() {
        return SPUtils.getInstance().getString("refresh_token", "");
    }

    public static void saveRefreshToken(String refreshToken) {
        SPUtils.getInstance().put("refresh_token", refreshToken);
    }

    public static String getUserId() {
        return SPUtils.getInstance().getString("userId", "");
    }

    public static void saveUserId(String userId) {
        // The extra true makes SPUtils commit synchronously instead of applying in the background,
        // so the user id, company type and initial-password flag are written before the call
        // returns.
        SPUtils.getInstance().put("userId", userId, true);
    }

    public static int getCompanyType() {
        // An unset company type reads as 1, not 0.
        return SPUtils.getInstance().getInt("companyType", 1);
    }

    public static void saveCompanyType(int companyType) {
        SPUtils.getInstance().put("companyType", companyType, true);
    }

    public static void saveInitPassword(boolean initPassword) {
        SPUtils.getInstance().put("initPassword", initPassword, true);
    }

    public static boolean getInitPassword() {

        return SPUtils.getInstance().getBoolean("initPassword", false);
    }
}
