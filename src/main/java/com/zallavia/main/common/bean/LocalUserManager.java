/*
 * Keeps the session in static fields and mirrors most of them to storage through LocalModel, so
 * any caller can read tokens, account, role and user without passing objects around. Getters for
 * persisted values reload from LocalModel only when the cached copy is empty, blank, zero or
 * false, and setters write the field and the store together. The fields sn, role, device type and
 * address, company and announcement live only in memory and reset with the process. Both exitLogin
 * and forceLogout end in clearLoginState, which wipes tokens, both stored users and privilege
 * data.
 */
package com.zallavia.main.common.bean;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zallavia.main.ui.home.main.bean.HomePageAnnouncement;
import com.zallavia.main.ui.login.LoginAction;
import com.zallavia.main.ui.login.LoginOutApi;
import com.zallavia.main.ui.login.bean.LoginUser;
import com.zallavia.main.util.PrivilegeUtil;

import org.greenrobot.eventbus.EventBus;

public class LocalUserManager {
    private static LoginUser loginUser;
    private static String sn = "";
    private static int role;
    private static Long companyId;
    private static String account;
    private static int pn;
    private static boolean forExample = false;
    private static boolean inFirstDevSet = false;
    private static String authorization = "";
    private static String refreshToken = "";
    private static boolean mUserProcy;
    private static String version;
    private static User user;
    private static int deviceType;
    private static int deviceAddress = 1;
    private static ROLE mRole = ROLE.CUSTOMER;
    private static String userId;
    private static int companyType;
    private static boolean initPwd = false;

    //权限名称
    private static String roleAuthority;
    private static Company company;
    private static HomePageAnnouncement homePageAnnouncement;

    public static final String INVERTER_MGR = "DO_INVERTER";
    public static final String INVERTER_CTL = "DO_INVERTER#CONTROL";
    public static final String COLLECTOR_MGR = "DO_COLLECTOR";
    public static final String STATION_MGR = "DO_STATION";

    public static final String AGENT_MGR = "DO_AGENT";
    public static final String WORK_ORDER = "DO_WORKORDER";
    public static final String USER_MGR = "DO_CUSTOMER";

    public static final String ORGANIZATION_MGR = "OG_EMPLOYEE";

    public static final String STATION_MONITOR = "MC_MONITOR";
    public static final String CURRENT_EVENT = "MC_EVENT";

    public static final int ROLE_NORMAL = 1; //普通用户
    public static final int ROLE_OPS = 2; //运维人员
    public static final int ROLE_FACTORY = 3; //厂商人员

    public static LoginUser getLoginUser() {
        // Only a non-null result is cached, so while nothing is stored every call reads MMKV
        // again.
        if (loginUser == null) {
            loginUser = LocalModel.getUserInfo();
        }
        return loginUser;
    }

    public static void setHideOrderMode(boolean isOpen) {
        // Kept in preferences under the key testMode, so unlike the memory-only fields it survives
        // a restart.
        SPUtils.getInstance().put("testMode", isOpen);
    }

    public static boolean isHideOrderMode() {
        return SPUtils.getInstance().getBoolean("testMode", false);
    }

    public static void setLoginUser(LoginUser user) {
        loginUser = user;
        LocalModel.saveUserInfo(user);
    }

    public static boolean isLogin() {
        // Logged in means a non-empty authorization token. Because getAuthorization falls back to
        // storage, a token saved in an earlier run also counts.
        return !TextUtils.isEmpty(getAuthorization());
    }

    public static boolean hasRefreshToken() {
        return !TextUtils.isEmpty(getRefreshToken());
    }

    public static void exitLogin(LifecycleOwner lifecycleOwner) {

        // The request carries the session's token itself, as the state is cleared before it goes
        // out, so the app is logged out even if the call never returns. It is cleared again on
        // either outcome.
        LoginOutApi api = new LoginOutApi();
        api.setAuthorization(getAuthorization());
        clearLoginState();
        EasyHttp.post(lifecycleOwner).api(api).request(new OnHttpListener<Object>() {
            @Override
            public void onSucceed(Object result) {
                clearLoginState();
            }

            @Override
            public void onFail(Exception e) {
                clearLoginState();
            }
        });

    }


    public static void forceLogout(String msg) {
        // State is cleared before the LoginAction is posted, so an EventBus subscriber handling
        // action_logout already finds no tokens or user.
        clearLoginState();
        EventBus.getDefault().post(new LoginAction("action_logout", msg));
    }


    public static String getSn() {
        return sn;
    }

    public static void setSn(String sn) {
        LocalUserManager.sn = sn;
    }

    public static void setRole(int role) {
        LocalUserManager.role = role;
    }

    public static int getRole() {
        return role;
    }

    public static boolean isUserRole() {
        return getmRole() == ROLE.CUSTOMER;
    }

    public static boolean isAgentRole() {
        return getmRole() == ROLE.AGENT;
    }

    public enum ROLE {
        CUSTOMER(1),
        AGENT(2);

        private int userType;

        ROLE(int userType) {
            this.userType = userType;
        }

        public int getUserType() {
            return userType;
        }
    }

    public static ROLE getmRole() {
        // The role is read from the stored user type on every call, not from the mRole field. No
        // stored value means CUSTOMER, and ROLE.valueOf throws IllegalArgumentException for any
        // string other than exactly CUSTOMER or AGENT.
        if (LocalModel.getUserType() == null || LocalModel.getUserType().equals("")) {
            return ROLE.CUSTOMER;
        } else {
            return ROLE.valueOf(LocalModel.getUserType());
        }

    }

    public static void setmRole(ROLE mRole) {
        LocalUserManager.mRole = mRole;
        // An enum's toString gives the constant name here, so the saved string is one that valueOf
        // in getmRole accepts.
        LocalModel.saveUserType(mRole.toString());
    }

    public static boolean isSettingEnable(String customerId) {
        // The CUSTOMER role always returns true. For an agent with company id 42, customerId "42"
        // returns true by direct match and "7" returns false; with company id 1 any non-empty
        // customerId returns true. An empty customerId or no known company id returns false.
        if (getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            return true;
        } else {
            if (TextUtils.isEmpty(customerId)) {
                return false;
            }
            // companyId only ever receives non-null values, so once this check passes the later
            // getCompanyId call cannot return null before being compared with 1.
            if (getCompanyId() == null) {
                return false;
            }
            if (customerId.equals(String.valueOf(getCompanyId()))) {
                return true;
            } else {
                if (getCompanyId() == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String getRoleAuthority() {
        // Maps the int role from setRole, not the ROLE enum: 2 gives ops and 3 gives factory,
        // while 1 and every other value, including the default 0, give normal.
        switch (role) {
            case 2:
                return "ops";
            case 3:
                return "factory";
            case 1:
            default:
                return "normal";
        }
    }

    public static int getDeviceAddress() {
        return deviceAddress;
    }

    public static void setDeviceAddress(int deviceAddress) {
        LocalUserManager.deviceAddress = deviceAddress;
    }

    public static int getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(int deviceType) {
        LocalUserManager.deviceType = deviceType;
    }

    public static User getUser() {
        // The JSON is parsed again on every call and overwrites the cached field. An empty store,
        // or the string "null" left by setUser(null), parses to null, so a new empty User is
        // returned and the result is never null.
        user = GsonUtils.fromJson(SPUtils.getInstance().getString("user"), User.class);
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public static void setUserId(String id) {
        userId = id;
        LocalModel.saveUserId(userId);
    }

    public static String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = LocalModel.getUserId();

        }
        return userId;
    }

    public static void setCompanyType(int id) {
        companyType = id;
        LocalModel.saveCompanyType(companyType);
    }

    public static int getCompanyType() {
        // Zero or a negative value counts as unset and triggers a reload, which yields 1 when
        // nothing was saved.
        if (companyType <= 0) {
            companyType = LocalModel.getCompanyType();
        }
        return companyType;
    }
    public static void setUser(User user) {
        SPUtils.getInstance().put("user", new Gson().toJson(user));
        LocalUserManager.user = user;
    }

    public static boolean isForExample() {
        return forExample;
    }

    public static void setForExample(boolean forExample) {
        LocalUserManager.forExample = forExample;
    }

    public static boolean isInFirstDevSet() {
        return inFirstDevSet;
    }

    public static void setInFirstDevSet(boolean inFirstDevSet) {
        LocalUserManager.inFirstDevSet = inFirstDevSet;
    }

    public static String getAuthorization() {
        // isTrimEmpty treats null, empty and whitespace-only as missing. After a clear, the getter
        // rereads storage, which then also holds the empty string.
        if (StringUtils.isTrimEmpty(authorization)) {
            authorization = LocalModel.getAuthorization();
        }
        return authorization;
    }

    public static void setAuthorization(String authorization) {
        LocalUserManager.authorization = authorization;
        LocalModel.saveAuthorization(authorization);
    }

    public static String getRefreshToken() {

        if (StringUtils.isTrimEmpty(refreshToken)) {
            refreshToken = LocalModel.getRefreshToken();
        }
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        LocalUserManager.refreshToken = refreshToken;
        LocalModel.saveRefreshToken(refreshToken);
    }

    public static boolean ismUserProcy() {
        // Recomputed from storage on each call: only a stored 1 gives true, and the field is
        // overwritten every time.
        if (LocalModel.getProcy() == 1) {
            mUserProcy = true;
        } else {
            mUserProcy = false;
        }
        return mUserProcy;
    }

    public static void setmUserProcy(boolean mUserProcy) {
        LocalModel.saveProcy(mUserProcy ? 1 : 0);
        LocalUserManager.mUserProcy = mUserProcy;
    }

    public static String getVersion() {
        if (StringUtils.isTrimEmpty(version)) {
            version = LocalModel.getVersion();
        }
        return version;
    }

    public static void setVersion(String version) {
        LocalUserManager.version = version;
        LocalModel.saveVersion(version);
    }

    public static void clearAuthorization() {
        // Unlike clearLoginState, this drops only the tokens and the JSON user and leaves the
        // login user and privilege data in place.
        setAuthorization("");
        setRefreshToken("");
        setUser(null);
    }

    public static void clearLoginState() {
        // Tokens are set to empty strings rather than removed, which makes isLogin and
        // hasRefreshToken return false afterwards. setLoginUser(null) also deletes the MMKV entry.
        setAuthorization("");
        setRefreshToken("");
        setLoginUser(null);
        setUser(null);
        PrivilegeUtil.INSTANCE.clearPriviegeInfo();
    }

    public static String getAccount() {
        if (StringUtils.isTrimEmpty(account)) {
            account = LocalModel.getAccount();
        }
        return account;
    }

    public static void setAccount(String account) {
        LocalUserManager.account = account;
        LocalModel.saveAccount(account);
    }

    public static Long getCompanyId() {
        LoginUser loginUser = LocalUserManager.getLoginUser();
        // The field is only assigned when the login user carries a non-null id, so after the login
        // user is cleared the last id seen is still returned.
        if (loginUser != null) {
            if (loginUser.getCompanyId() != null) {
                companyId = loginUser.getCompanyId();
            }
        }
        return companyId;
    }

    public static void setInitPassword(boolean isInitPassword) {
        initPwd = isInitPassword;
        LocalModel.saveInitPassword(isInitPassword);
    }

    public static boolean getInitPassword() {
        // Only a cached false triggers a reload, so once true is loaded it stays until
        // setInitPassword(false).
        if (!initPwd) {
            initPwd = LocalModel.getInitPassword();
        }
        return initPwd;
    }

    public static Company getCompany() {
        return company;
    }

    public static void setCompany(Company company) {
        LocalUserManager.company = company;
    }

    public static HomePageAnnouncement getHomePageAnnouncement() {
        return homePageAnnouncement;
    }

    public static void setHomePageAnnouncement(HomePageAnnouncement homePageAnnouncement) {
        LocalUserManager.homePageAnnouncement = homePageAnnouncement;
    }

    public static boolean isSimpleUser() {
        // Compares the user name with one fixed demo account; a null login user or a null name
        // returns false.
        return getLoginUser() != null && getLoginUser().getUserName() != null && TextUtils.equals(getLoginUser().getUserName()
                , "demo@app-a.example");
    }
}
