package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.data.PrefKeys;
import com.lanrato.riversdk.login.BaseLoginStorage;

/**
 * The signed-in user and role as the rest of the SDK sees them. The session (user id, tokens,
 * logged-in flag, role) is read from the login storage, which the login flow writes, so it is the
 * same in every part of the SDK and survives a restart; language and the platform being signed in
 * with are kept in memory.
 */
public class UserInformation {

    private static volatile UserInformation sInstance;

    private final BaseLoginStorage loginDao = new BaseLoginStorage();
    private volatile Context context;
    private volatile String appLanguage = "";
    private volatile String thirdPlatform = "";
    private volatile UserType curUserType;
    private volatile boolean firstRunFlag = false;

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (sInstance == null) {
            synchronized (UserInformation.class) {
                if (sInstance == null) {
                    sInstance = new UserInformation();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the application context and notes whether this is the app's first run.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        firstRunFlag = !loginDao.getBool(this.context, PrefKeys.FIRST_LOGON_FLAG, false);
        if (firstRunFlag) {
            loginDao.setBool(this.context, PrefKeys.FIRST_LOGON_FLAG, true);
        }
    }

    private Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : RiverSDKApplicationProxy.getContext();
    }

    public BaseLoginStorage getLoginDao() {
        return loginDao;
    }

    /**
     * At start-up nobody is in game yet: the logged-in flag and the role of the last run are
     * cleared. The account stays for the automatic login.
     */
    public void clearInfo(Context context) {
        Context ctx = context != null ? context : getContext();
        loginDao.setLoggedInFlag(ctx, false);
        loginDao.clearRoleData(ctx);
    }

    /**
     * After a logout: the session, role and current type are cleared.
     */
    public void resetUserInformation() {
        loginDao.clearLoginInfo(getContext());
        curUserType = null;
        thirdPlatform = "";
    }

    public boolean getLoginStatus() {
        return loginDao.isLoggedIn(getContext());
    }

    /**
     * True once the game has entered a server with a role.
     */
    public boolean inGameServer() {
        return getLoginStatus() && !TextUtils.isEmpty(getServerId()) && !TextUtils.isEmpty(getRoleId());
    }

    public String getUserId() {
        return loginDao.getUserId(getContext());
    }

    public String getLoginAccount() {
        return loginDao.getLoginAccount(getContext());
    }

    public String getLoginToken() {
        return loginDao.getLoginToken(getContext());
    }

    public String getGameToken() {
        return loginDao.getGameToken(getContext());
    }

    public String getLoginTimeStamp() {
        return loginDao.getLoginTimeStamp(getContext());
    }

    public String getServerId() {
        return loginDao.getServerId(getContext());
    }

    public String getRoleId() {
        return loginDao.getRoleId(getContext());
    }

    public String getRoleName() {
        return loginDao.getRoleName(getContext());
    }

    public String getRoleLevel() {
        return loginDao.getRoleLevel(getContext());
    }

    public String getPreUid() {
        return loginDao.getPreUid(getContext());
    }

    public void setPreUid(String preUid) {
        loginDao.setPreUid(getContext(), preUid);
    }

    /**
     * The type of the running session; NULL_TYPE when nobody is signed in.
     */
    public UserType getCurUserType() {
        UserType type = curUserType;
        if (type == null) {
            type = UserType.toUserType(loginDao.getCurUserType(getContext()));
            curUserType = type;
        }
        return type;
    }

    public void setCurUserType(UserType userType) {
        curUserType = userType;
        if (userType != null) {
            loginDao.saveUserType(getContext(), userType);
        }
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform == null ? "" : thirdPlatform;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage == null ? "" : appLanguage;
    }

    /**
     * The app locale code the game chose; 0 when none.
     */
    public int getAppLocale() {
        return loginDao.getLanguageCode(getContext());
    }

    public void setAppLocale(int appLocale) {
        loginDao.setLanguageCode(getContext(), appLocale);
    }

    public String getDMAStatus() {
        return loginDao.getDMAStatus(getContext());
    }

    public void setDMAStatus(String status) {
        loginDao.setDMAStatus(getContext(), status);
    }

    public String getDMAType() {
        return loginDao.getDMAType(getContext());
    }

    public boolean getFirstRunFlag() {
        return firstRunFlag;
    }

    public boolean getDeeplinkFlag() {
        return loginDao.getBool(getContext(), PrefKeys.DEEPLINK_FLAG, false);
    }

    public String getDeepLinkURL() {
        return loginDao.getString(getContext(), PrefKeys.DEEPLINK_URL, "");
    }
}
