package com.lanrato.riversdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.SharedPrefsHelper;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.data.PrefKeys;
import com.lanrato.riversdk.data.PrefStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's data kept across launches: the session (user id, tokens, logged-in flag),
 * the saved accounts, the login type and auto-login flags, the current role and the device ids.
 * Everything lives in one preferences file, COMMON_SP_NAME, under the keys of data.PrefKeys.
 * A channel (GlobalLoginDao) extends it with its own data and migrations.
 */
public class BaseLoginStorage implements PrefStore {

    public static final String COMMON_SP_NAME = "RIVERSDK_COMMON_LOGIN_SP_STORAGE";

    /**
     * The session keys that clearLoginInfo removes. Saved accounts, the login type and the device
     * ids stay.
     */
    private static final String[] SESSION_KEYS = {
            PrefKeys.USERID, PrefKeys.LOGINACCOUNT, PrefKeys.LOGIN_TOKEN, PrefKeys.GAME_TOKEN,
            PrefKeys.LOGIN_TIMESTAMP, PrefKeys.CUR_USERTYPE, PrefKeys.SERVER_CODE, PrefKeys.ROLE_ID,
            PrefKeys.ROLE_NAME, PrefKeys.ROLE_LEVEL
    };

    // ---------------------------------------------------------------- PrefStore

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharedPrefsHelper.set(context, COMMON_SP_NAME, bundle);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        String value = SharedPrefsHelper.getString(context, COMMON_SP_NAME, key, defaultValue);
        return value == null ? defaultValue : value;
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefsHelper.set(context, COMMON_SP_NAME, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharedPrefsHelper.get(context, COMMON_SP_NAME, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefsHelper.set(context, COMMON_SP_NAME, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharedPrefsHelper.get(context, COMMON_SP_NAME, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefsHelper.set(context, COMMON_SP_NAME, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharedPrefsHelper.get(context, COMMON_SP_NAME, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SharedPrefsHelper.set(context, COMMON_SP_NAME, key, value);
    }

    protected String getStringPref(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    protected void setStringPref(Context context, String key, String value) {
        setString(context, key, value);
    }

    protected void saveBundle(Context context, Bundle bundle) {
        setBundle(context, bundle);
    }

    // ---------------------------------------------------------------- session

    /**
     * Keeps the session of a successful login from the server's answer (UID, LOGIN_ACCOUNT,
     * LOGIN_TOKEN, GAME_TOKEN, TIMESTAMP) and its type. Fields the answer lacks keep their value.
     */
    public void onSaveUserData(Context context, UserType userType, JSONObject data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            putIfPresent(bundle, data, "UID", PrefKeys.USERID);
            putIfPresent(bundle, data, "LOGIN_ACCOUNT", PrefKeys.LOGINACCOUNT);
            putIfPresent(bundle, data, "LOGIN_TOKEN", PrefKeys.LOGIN_TOKEN);
            putIfPresent(bundle, data, "GAME_TOKEN", PrefKeys.GAME_TOKEN);
            putIfPresent(bundle, data, "TIMESTAMP", PrefKeys.LOGIN_TIMESTAMP);
        }
        saveBundle(context, bundle);
        if (userType != null) {
            saveUserType(context, userType);
        }
        // A saved user id is a signed-in session until clearLoginInfo.
        if (bundle.containsKey(PrefKeys.USERID)) {
            setLoggedInFlag(context, true);
        }
    }

    private static void putIfPresent(Bundle bundle, JSONObject data, String field, String key) {
        if (data.has(field)) {
            bundle.putString(key, data.optString(field));
        }
    }

    /**
     * Ends the session: ids, tokens, current type and role are removed and the user is logged out.
     */
    public void clearLoginInfo(Context context) {
        for (String key : SESSION_KEYS) {
            SharedPrefsHelper.removeKey(context, COMMON_SP_NAME, key);
        }
        setLoggedInFlag(context, false);
    }

    public void setLoggedInFlag(Context context, boolean loggedIn) {
        setBool(context, PrefKeys.LOGON_STATUS, loggedIn);
    }

    public boolean isLoggedIn(Context context) {
        return getBool(context, PrefKeys.LOGON_STATUS, false);
    }

    public String getUserId(Context context) {
        return getString(context, PrefKeys.USERID, "");
    }

    public String getLoginAccount(Context context) {
        return getString(context, PrefKeys.LOGINACCOUNT, "");
    }

    public String getLoginToken(Context context) {
        return getString(context, PrefKeys.LOGIN_TOKEN, "");
    }

    public String getGameToken(Context context) {
        return getString(context, PrefKeys.GAME_TOKEN, "");
    }

    public String getLoginTimeStamp(Context context) {
        return getString(context, PrefKeys.LOGIN_TIMESTAMP, "");
    }

    public void saveRoleData(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        Bundle bundle = new Bundle(4);
        bundle.putString(PrefKeys.SERVER_CODE, serverId);
        bundle.putString(PrefKeys.ROLE_ID, roleId);
        bundle.putString(PrefKeys.ROLE_NAME, roleName);
        bundle.putString(PrefKeys.ROLE_LEVEL, roleLevel);
        saveBundle(context, bundle);
    }

    public void clearRoleData(Context context) {
        saveRoleData(context, null, null, null, null);
    }

    public String getServerId(Context context) {
        return getString(context, PrefKeys.SERVER_CODE, "");
    }

    public String getRoleId(Context context) {
        return getString(context, PrefKeys.ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return getString(context, PrefKeys.ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return getString(context, PrefKeys.ROLE_LEVEL, "");
    }

    // ---------------------------------------------------------------- accounts and login type

    public String getUsername(Context context) {
        return getString(context, PrefKeys.USERNAME, "");
    }

    public void setUsername(Context context, String username) {
        setString(context, PrefKeys.USERNAME, username);
    }

    public void saveUsername(Context context, String username) {
        setUsername(context, username);
    }

    public String getPassword(Context context) {
        return getString(context, PrefKeys.PWD, "");
    }

    public void savePassword(Context context, String password) {
        setString(context, PrefKeys.PWD, password);
    }

    /**
     * Puts the account first in the saved list ("name-password" entries, comma separated),
     * replacing an older entry of the same name. The password is stored as given, and the name
     * ends at the entry's last '-'. A name with ',', or a password with '-' or ',', cannot be
     * kept in an entry, so it is not listed; the last login (setUsername, savePassword) still
     * keeps it.
     */
    public void saveCredentials(Context context, String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        if (account.indexOf(',') >= 0 || password.indexOf('-') >= 0 || password.indexOf(',') >= 0) {
            return;
        }
        List<String> entries = readAccountEntries(context);
        entries.removeIf(entry -> accountName(entry).equals(account));
        entries.add(0, account + "-" + password);
        writeAccountEntries(context, entries);
    }

    public void removeAccount(Context context, String account) {
        List<String> entries = readAccountEntries(context);
        if (entries.removeIf(entry -> accountName(entry).equals(account))) {
            writeAccountEntries(context, entries);
        }
    }

    /**
     * The saved accounts, newest first, with their passwords as stored.
     */
    public List<UserInfo> getAllAccounts(Context context) {
        List<UserInfo> accounts = new ArrayList<>();
        for (String entry : readAccountEntries(context)) {
            int split = entry.lastIndexOf('-');
            accounts.add(new UserInfo(accountName(entry), split < 0 ? "" : entry.substring(split + 1)));
        }
        return accounts;
    }

    private List<String> readAccountEntries(Context context) {
        List<String> entries = new ArrayList<>();
        for (String entry : getString(context, PrefKeys.ACCOUNTS, "").split(",")) {
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private void writeAccountEntries(Context context, List<String> entries) {
        setString(context, PrefKeys.ACCOUNTS, TextUtils.join(",", entries));
    }

    private static String accountName(String entry) {
        int split = entry.lastIndexOf('-');
        return split < 0 ? entry : entry.substring(0, split);
    }

    /**
     * Keeps the credentials of an account login and, for every type, the login type and the
     * auto-logon flag.
     */
    public void saveAccount(Context context, String username, String password, UserType userType) {
        if (userType == UserType.NORMAL_TYPE && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            setUsername(context, username);
            savePassword(context, password);
            saveCredentials(context, username, password);
        }
        setLoginType(context, userType);
        setAutoLogon(context, true);
    }

    /**
     * The type of the session now running.
     */
    public void saveUserType(Context context, UserType userType) {
        setString(context, PrefKeys.CUR_USERTYPE, userType.name());
    }

    public String getCurUserType(Context context) {
        return getString(context, PrefKeys.CUR_USERTYPE, "");
    }

    /**
     * The type that the next automatic login uses.
     */
    public void setLoginType(Context context, UserType userType) {
        setString(context, PrefKeys.USERTYPE, userType.name());
    }

    public String getUserType(Context context) {
        return getString(context, PrefKeys.USERTYPE, "");
    }

    public void setAutoLogon(Context context, boolean autoLogon) {
        setBool(context, PrefKeys.AUTO_LOGON_FLAG, autoLogon);
    }

    public boolean isAutoLogon(Context context) {
        return getBool(context, PrefKeys.AUTO_LOGON_FLAG, false);
    }

    public void setAutoLoginV2(Context context, boolean autoLogin) {
        setBool(context, PrefKeys.AUTOLOGIN_V2, autoLogin);
    }

    public boolean isAutoLoginV2(Context context) {
        return getBool(context, PrefKeys.AUTOLOGIN_V2, false);
    }

    // ---------------------------------------------------------------- other user data

    public String getPreUid(Context context) {
        return getString(context, PrefKeys.PRE_UID, "");
    }

    public void setPreUid(Context context, String preUid) {
        setString(context, PrefKeys.PRE_UID, preUid);
    }

    /**
     * The app locale code chosen in the game; 0 when none was chosen.
     */
    public int getLanguageCode(Context context) {
        return getInt(context, PrefKeys.APP_LOCALE, 0);
    }

    public void setLanguageCode(Context context, int appLocale) {
        setInt(context, PrefKeys.APP_LOCALE, appLocale);
    }

    public String getDMAStatus(Context context) {
        return getString(context, PrefKeys.DMA_AGREEMENT_STATE, "");
    }

    public void setDMAStatus(Context context, String status) {
        setString(context, PrefKeys.DMA_AGREEMENT_STATE, status);
    }

    public String getDMAType(Context context) {
        return getString(context, PrefKeys.DMA_TYPE_STATE, "");
    }

    public String getDMMGamesId(Context context) {
        return getString(context, PrefKeys.DMM_GAMESID, "");
    }

    public String getDMMGamesIdSignature(Context context) {
        return getString(context, PrefKeys.DMM_GAMESID_SIGNATURE, "");
    }

    public void saveDMMGamesId(Context context, String gamesId, String signature) {
        Bundle bundle = new Bundle(2);
        bundle.putString(PrefKeys.DMM_GAMESID, gamesId);
        bundle.putString(PrefKeys.DMM_GAMESID_SIGNATURE, signature);
        saveBundle(context, bundle);
    }

    // ---------------------------------------------------------------- device ids

    public String getAdId(Context context) {
        return getString(context, PrefKeys.GPID, "");
    }

    public void saveAdId(Context context, String adId) {
        setString(context, PrefKeys.GPID, adId);
    }

    /**
     * The id generated for this installation (kept across launches).
     */
    public String getChannelId(Context context) {
        return getString(context, PrefKeys.CUSTOM_USERID, "");
    }

    public void saveChannelId(Context context, String channelId) {
        setString(context, PrefKeys.CUSTOM_USERID, channelId);
    }

    /**
     * The id a guest account is tied to: the installation's id.
     */
    public String getAccountId(Context context) {
        return getChannelId(context);
    }
}
