// A plain stand-in for the app's cloud server, written for this app's tests and start: sign-in, tokens,
// registration, passwords, profile and app-level settings.
package com.zallavia.stub.cloud;

import static com.zallavia.stub.cloud.Store.arr;
import static com.zallavia.stub.cloud.Store.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AccountRoutes {

    /** The key the app encrypts passwords and signs with (its AESUtil); -Dcloud.aesKey=... overrides it. */
    static final String KEY = System.getProperty("cloud.aesKey", "YOUR_AES_KEY_16B");
    /** The captcha scene of the app's code requests (its AppConfig.CAPTCHA_SCENE_ID); -Dcloud.captchaScene=... overrides it. */
    static final String CAPTCHA_SCENE = System.getProperty("cloud.captchaScene", "app_send_code");
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
    private static final String[] LOGIN_FIELDS = {"userId", "userName", "customerId", "employeeId", "companyId",
            "companyType", "businessScope", "currencyType"};

    private AccountRoutes() {
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain password of what the app sent: AES text as its AESUtil makes it, else the text itself. */
    static String plain(String sent) {
        String p = sent == null ? null : decrypt(sent);
        return p != null ? p : sent;
    }

    static JsonObject accountByName(CloudServer.Call c, String name) {
        for (JsonObject a : c.s.t("account")) {
            if (Store.is(a, "userName", name) || Store.is(a, "mobile", name) || Store.is(a, "email", name)) {
                return a;
            }
        }
        return null;
    }

    private static void checkCode(CloudServer.Call c, String target, String code) {
        JsonObject sent = c.s.find("code", "target", target);
        if (sent == null || !Store.is(sent, "code", code)) {
            throw new CloudServer.Fail(1, "wrong verification code");
        }
        c.s.t("code").remove(sent);
    }

    /** The sign header, when sent, must decrypt to "k=v,..." pairs that all match the sent fields. */
    private static void checkSign(CloudServer.Call c) {
        String sign = c.header("sign");
        if (sign == null) {
            return;
        }
        String text = decrypt(sign);
        if (text == null) {
            throw new CloudServer.Fail(1, "bad sign");
        }
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || !String.valueOf(c.str(pair.substring(0, eq))).equals(pair.substring(eq + 1))) {
                throw new CloudServer.Fail(1, "bad sign");
            }
        }
    }

    static void register(CloudServer r) {
        r.addOpen("/v2/login/appLogin2", c -> {
            checkSign(c);
            JsonObject a = accountByName(c, c.need("username"));
            if (a == null || !Store.is(a, "password", plain(c.need("password")))) {
                CloudServer.Reply reply = new CloudServer.Reply();
                reply.code = 1;
                reply.message = "wrong account or password";
                reply.attributes = "{\"needCheck\":false}";
                return reply;
            }
            if (!Store.is(a, "status", 1)) {
                throw new CloudServer.Fail(1, "account is deactivated");
            }
            CloudServer.Reply reply = new CloudServer.Reply();
            JsonObject user = new JsonObject();
            for (String f : LOGIN_FIELDS) {
                if (a.has(f)) {
                    user.add(f, a.get(f));
                }
            }
            reply.data = user;
            c.s.issueTokens(a, reply);
            return reply;
        });
        r.addOpen("/server-user/auth/app/refreshToken", c -> {
            JsonObject a = c.s.useRefreshToken(c.header("refresh-token"));
            if (a == null) {
                throw new CloudServer.Fail(902, "refresh token invalid");
            }
            CloudServer.Reply reply = new CloudServer.Reply();
            c.s.issueTokens(a, reply);
            return reply;
        });
        r.add("/server-user/auth/app/logout", c -> {
            c.s.dropTokens(c.user.get("userId").getAsLong());
            return null;
        });
        r.addOpen("/app-version/findCurrentReleaseVersion", c -> c.s.release);
        r.addOpen("/login/getVersionMatch", c -> CloudServer.isTrial());
        r.addOpen("/login/isUnderMaintenance", c -> null);
        r.addOpen("/server-system/findShowOnLoginPageAnnouncement", c -> {
            JsonObject a = c.s.find("announcement", "showOnLoginPage", true);
            return a == null ? null : obj("announcementTitle", a.get("announcementTitle"), "announcementContent",
                    a.get("announcementContent"), "timeZoneValueList", arr());
        });
        r.addOpen("/login/getValidateCode", c -> Base64.getEncoder().encodeToString(("captcha:" + c.str("codeRandom"))
                .getBytes(StandardCharsets.UTF_8)));
        // The scene the captcha page opens with: "sceneId&epochSeconds&3600", encrypted, for a known scene only.
        r.addOpen("/captcha/encryptSceneId", c -> {
            if (!CAPTCHA_SCENE.equals(c.need("sceneId"))) {
                throw new CloudServer.Fail(1, "unknown captcha scene " + c.str("sceneId"));
            }
            String text = CAPTCHA_SCENE + "&" + System.currentTimeMillis() / 1000 + "&3600";
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        });
        r.addOpen("/v2/app/account/sendSingleSms", c -> {
            String target = c.str("mobile") != null && !c.str("mobile").isEmpty() ? c.str("mobile") : c.need("email");
            c.s.t("code").removeIf(o -> Store.is(o, "target", target));
            // Four digits, as the app's code fields take (sms_code_length); nothing is delivered (CloudServer.sentCode).
            c.s.add("code", obj("target", target, "code", String.format("%04d", RANDOM.nextInt(10000)), "randomNumber",
                    c.str("randomNumber")));
            return null;
        });
        r.addOpen("/app/account/register", c -> {
            String mobile = c.str("mobile");
            String target = mobile != null && !mobile.isEmpty() ? mobile : c.need("email");
            if (accountByName(c, target) != null) {
                throw new CloudServer.Fail(1, "account already exists");
            }
            checkCode(c, target, c.need("code"));
            long id = c.s.newId();
            c.s.add("account", obj("userId", id, "userName", target, "password", plain(c.need("password")),
                    "customerId", c.s.newId(), "companyId", 100, "companyType", 0, "businessScope", "",
                    "currencyType", "USD", "mobile", mobile, "countryCode", c.str("countryCode"), "email",
                    c.str("email"), "sex", 0, "timeZone", "UTC+08:00", "status", 1, "authScope", 0, "agreed", false,
                    "sn", c.str("sn"), "createTime", Store.now()));
            return null;
        });
        r.addOpen("/app/account/forget/checkValuidCode", c -> {
            checkCode(c, c.need("mobile"), c.need("valuidCode"));
            return resetSign(c, c.str("mobile"));
        });
        r.addOpen("/app/account/forget/checkEmailValidate", c -> {
            checkCode(c, c.need("email"), c.need("validateCode"));
            return resetSign(c, c.str("email"));
        });
        CloudServer.Handler reset = c -> {
            String mobile = c.str("mobile");
            String target = mobile != null && !mobile.isEmpty() ? mobile : c.need("email");
            JsonObject a = accountByName(c, target);
            if (a == null) {
                throw new CloudServer.Fail(1, "no such account");
            }
            checkCode(c, target, c.need("valuidSign"));
            a.addProperty("password", plain(c.need(c.p.has("newPassword") ? "newPassword" : "password")));
            return null;
        };
        r.addOpen("/app/account/forget/updatePassword", reset);
        r.addOpen("/v2/app/account/verifyBeforeSendCode", c -> {
            String mobile = c.str("mobile");
            String target = mobile != null && !mobile.isEmpty() ? mobile : c.need("email");
            if (accountByName(c, target) != null && Store.is(c.p, "type", 1)) {
                throw new CloudServer.Fail(1, "account already exists");
            }
            return "";
        });
        r.add("/bsChangePassword/changePasswordDao", c -> {
            if (!Store.is(c.user, "password", plain(c.need("oldPassword")))) {
                throw new CloudServer.Fail(1, "old password is wrong");
            }
            c.user.addProperty("password", plain(c.need("newPassword")));
            return null;
        });
        r.add("/v2/account/unregister", c -> {
            if (!Store.is(c.user, "password", plain(c.need("password")))) {
                throw new CloudServer.Fail(1, "password is wrong");
            }
            c.s.dropTokens(c.user.get("userId").getAsLong());
            c.s.t("account").remove(c.user);
            return null;
        });
        profile(r, "/app/customer/updateCustomerBirthday", "birthday", "birthday");
        profile(r, "/app/customer/updateCustomerEmail", "email", "email");
        profile(r, "/app/customer/updateCustomerHeaderImgUrl", "headerImgUrl", "headerImgUrl");
        profile(r, "/app/customer/updateCustomerMobile", "mobile", "mobile");
        profile(r, "/app/customer/updateCustomerSex", "sex", "sex");
        profile(r, "/app/customer/updateCustomerUserName", "userName", "userName");
        profile(r, "/app/customer/updateTimeZone", "timeZone", "timeZone");
        profile(r, "/neCustomer/updateNeCurencyType", "neCurencyType", "currencyType");
        CloudServer.Handler user = c -> userInfo(c.user);
        r.add("/app/customer/getCustomerInfo", user);
        r.add("/employee/getEmployeeInfo", user);
        r.add("/employee/updateEmployee", c -> {
            for (String f : new String[]{"userName", "employeeName", "headerImgUrl", "sex", "birthday", "mobile",
                    "email", "countryCode"}) {
                if (c.p.has(f)) {
                    c.user.add(f, c.p.get(f));
                }
            }
            // The agent's profile screen sends the names it reads back from /employee/getAgentUser.
            if (c.p.has("telephone")) c.user.add("mobile", c.p.get("telephone"));
            if (c.p.has("headPortraitUrl")) c.user.add("headerImgUrl", c.p.get("headPortraitUrl"));
            return null;
        });
        r.add("/app/customer/alarm/getAlarmPushConfig", c -> c.user.get("pushConfig"));
        r.add("/app/customer/alarm/setAlarmPushConfig", c -> {
            JsonObject config = c.user.has("pushConfig") ? c.user.getAsJsonObject("pushConfig") : new JsonObject();
            for (String k : c.p.keySet()) {
                config.add(k, c.p.get(k));
            }
            c.user.add("pushConfig", config);
            return null;
        });
        r.add("/station/getStationAuthScope", c -> c.user.has("authScope") ? c.user.get("authScope").getAsInt() : 0);
        r.add("/station/modifyStationAuthScope", c -> {
            c.user.addProperty("authScope", c.num("authScope", 0));
            return null;
        });
        r.add("/authUser/listEmployeePrivilegeForApp", c -> {
            JsonArray out = new JsonArray();
            if (c.isAgent()) {
                for (String p : new String[]{"MC_ME", "DO_INVERTER", "DO_COLLECTOR", "DO_STATION", "DO_AGENT", "DO_WORKORDER",
                        "DO_CUSTOMER", "OG_EMPLOYEE", "MC_MONITOR", "MC_EVENT", "DATA_DEVIATION", "DATA_DISPERSION", "DATA_UICURVE", "ML_GATEWAY"}) {
                    out.add(obj("privilegeCode", p));
                }
            }
            return out;
        });
        // The reply maps each uploaded file's name to its URL, as JSON text.
        r.add("/oss/batchUpload", c -> obj(c.need("file"), c.server.url() + "/oss/" + c.s.newId() + ".jpg").toString());
        r.add("/app/userAgreement/check", c -> c.user.has("agreed") && c.user.get("agreed").getAsBoolean());
        r.add("/app/userAgreement/agree", c -> {
            c.user.addProperty("agreed", true);
            return null;
        });
        r.add("/app/userAgreement/cancel", c -> {
            c.user.addProperty("agreed", false);
            c.s.dropTokens(c.user.get("userId").getAsLong());
            return null;
        });
        r.add("/app/user/getUserConfig", c -> obj("currencyType", c.user.get("currencyType"), "timeZone",
                c.user.get("timeZone"), "simpleMode", false, "userAgreement", c.user.get("agreed")));
        r.add("/app/timezone/getUserTimezone", c -> obj("timeZone", c.user.get("timeZone"), "timezone",
                c.user.get("timeZone"), "userId", c.user.get("userId")));
        r.add("/app/timezone/saveUserTimezone", c -> {
            c.user.addProperty("timeZone", c.str("timeZone") != null ? c.str("timeZone") : c.need("timezone"));
            return null;
        });
        r.add("/app/timezone/getTimeZoneList", c -> {
            List<String> zones = new ArrayList<>();
            for (int h = -12; h <= 14; h++) {
                zones.add(String.format("UTC%s%02d:00", h < 0 ? "-" : "+", Math.abs(h)));
            }
            Collections.sort(zones);
            return zones;
        });
        // Read as {name, val} by the profile and company screens and as {name, type} by the agent detail.
        r.add("/bsDataDictionary/listCurrency", c -> arr(obj("name", "USD", "val", "USD", "type", "USD"),
                obj("name", "EUR", "val", "EUR", "type", "EUR"), obj("name", "CNY", "val", "CNY", "type", "CNY")));
        r.addOpen("/appProtocol/listAppProtocol", c -> {
            JsonArray list = new JsonArray();
            for (File xml : protocolFiles()) {
                String id = xml.getName().substring(0, xml.getName().length() - 4);
                String[] typeVersion = id.split("_", 2);
                String appVersion = Long.toHexString(crc(Files.readAllBytes(xml.toPath())));
                list.add(obj("appProtocolId", id, "appProtocolTemplateId", id, "deviceType", typeVersion[0],
                        "version", typeVersion.length > 1 ? typeVersion[1] : "", "appVersion", appVersion));
            }
            return list;
        });
        // Translations of the templates' texts: {"data":[{code, res:{en, de, ..., zh_CN}}]} in translations.json.
        r.addOpen("/inter/hasLocalInter", c -> obj("hasNew", TRANSLATIONS.lastModified()
                > (c.str("lastDownloadTime") == null ? 0 : Long.parseLong(c.str("lastDownloadTime")))));
        r.addOpen("/inter/listLocalInter", c -> TRANSLATIONS.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(TRANSLATIONS.toPath()), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("data") : arr());
        r.addOpen("/app/template/downAPPTemplate", c -> {
            String id = c.need("appProtocolTemplateId");
            // The app signs the template id with its AESUtil key (AESUtils.encryptSign).
            if (!("appProtocolTemplateId=" + id).equals(decrypt(String.valueOf(c.header("sign"))))) {
                throw new CloudServer.Fail(1, "bad sign");
            }
            File xml = new File(PROTOCOLS, id + ".xml");
            if (!xml.isFile()) {
                throw new CloudServer.Fail(1, "no protocol template " + id);
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(xml.getName()));
                out.write(Files.readAllBytes(xml.toPath()));
                out.closeEntry();
            }
            return zip.toByteArray();
        });
    }

    /** The folder of app protocol templates, one <deviceType>_<version>.xml each; -Dcloud.protocols=... overrides it. */
    static final String PROTOCOLS = System.getProperty("cloud.protocols", "stubs/cloudserver/protocols");

    static final File TRANSLATIONS = new File(PROTOCOLS, "translations.json");

    static File[] protocolFiles() {
        File[] files = new File(PROTOCOLS).listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    /** After a checked code: the one-time sign the new password must come with. */
    private static String resetSign(CloudServer.Call c, String target) {
        String sign = java.util.UUID.randomUUID().toString();
        c.s.add("code", obj("target", target, "code", sign));
        return sign;
    }

    static JsonObject userInfo(JsonObject a) {
        JsonObject u = a.deepCopy();
        u.remove("password");
        return u;
    }

    private static void profile(CloudServer r, String path, String param, String field) {
        r.add(path, c -> {
            JsonElement v = c.p.get(param);
            if (v == null) {
                throw new CloudServer.Fail(1, param + " is required");
            }
            if (field.equals("mobile") || field.equals("email")) {
                String code = c.str("valuidCode");
                if (code != null) {
                    checkCode(c, v.getAsString(), code);
                }
            }
            c.user.add(field, v);
            if (field.equals("mobile") && c.p.has("countryCode")) {
                c.user.add("countryCode", c.p.get("countryCode"));
            }
            return null;
        });
    }
}
