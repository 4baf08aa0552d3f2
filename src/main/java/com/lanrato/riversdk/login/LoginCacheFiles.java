/*
 * Persists LoginCache objects as one encrypted file per user type under the river_sdk cache
 * directory. saveLoginCacheAsync folds the user type and unique id into the login JSON, encrypts
 * it with CryptoHelper and writes it. readLoginCache reverses this by decrypting, parsing and
 * rebuilding a LoginCache. Saving and both deletes run on the TaskExecutor, while readLoginCache
 * does its file I/O on the calling thread. getFilePath is the only place the path is built, so all
 * four operations agree on which file belongs to a user type.
 */
package com.lanrato.riversdk.login;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.update.CryptoHelper;
import com.lanrato.riversdk.ByteSizeFormatter;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;

import java.io.File;

import org.json.JSONObject;

public class LoginCacheFiles {
    public static final String TAG = "LoginFileCacheUtils";

    private static final String DIR_NAME = "river_sdk";
    private static final String CACHE_FILE_PREFIX = "river_login_cache";

    /**
     * Removes the file for this user type without reading it, whatever the file contains.
     */
    public static void deleteCacheAsync(final Context context, final UserType userType) {
        LogHelper.d("FileCacheUtils", "deleteCacheAsync context=" + context + " loginType=" + userType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = getFilePath(context, userType);
                LogHelper.i(TAG, "deleteCache filePath = " + filePath);
                ByteSizeFormatter.deleteFile(filePath);
            }
        });
    }

    /**
     * Reads the file first and deletes it only when it decrypts to a LoginCache whose stored
     * USER_TYPE equals userType. An unreadable file, or one holding a different type, is kept.
     */
    public static void deleteCacheByLoginType(final Context context, final UserType userType) {
        LogHelper.d("FileCacheUtils", "deleteCacheByLoginType context=" + context + " loginType=" + userType);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                LoginCache cache = readLoginCache(context, userType);
                LogHelper.i(TAG, "deleteCacheByLoginType cache = " + StringUtils.safeToString(cache));
                if (cache != null && cache.getLoginType() != null && cache.getLoginType().equals(userType)) {
                    String filePath = getFilePath(context, userType);
                    LogHelper.i(TAG, "deleteCacheByLoginType filePath = " + filePath);
                    ByteSizeFormatter.deleteFile(filePath);
                }
            }
        });
    }

    /**
     * Builds <cache dir>/river_login_cache_<userType.toString()>. userType must not be null,
     * because toString is called on it.
     */
    private static String getFilePath(Context context, UserType userType) {
        LogHelper.d("FileCacheUtils", "getFilePath context=" + context + " userType=" + userType);
        String result = ByteSizeFormatter.getCacheDir(context, DIR_NAME).getAbsolutePath()
                + "/"
                + CACHE_FILE_PREFIX
                + "_"
                + userType.toString();

        return result;
    }

    public static LoginCache readLoginCache(Context context, UserType userType) {
        LogHelper.d("FileCacheUtils", "getLoginCacheSync context=" + context + " userType=" + userType);

        String filePath = getFilePath(context, userType);

        // A missing file, or an empty one below, means nothing was cached and yields null rather
        // than an exception.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        String data = ByteSizeFormatter.readFile(file);
        LogHelper.i(TAG, "getLoginCache data=" + data);

        if (StringUtils.isEmpty(data)) {
            return null;
        }
        // USER_TYPE and LOGIN_UNIQUEID are the keys saveLoginCacheAsync writes. A missing or
        // unknown USER_TYPE makes valueOf throw; like a decryption or JSON failure, this is caught
        // and the method returns null. The whole decrypted JSON, including those two keys, becomes
        // the login result.
        try {
            String decryptData = CryptoHelper.getInstance().decrypt(data);
            LogHelper.i(TAG, "getLoginCache decrypt done");
            JSONObject result = new JSONObject(decryptData);
            UserType type = UserType.valueOf(result.optString("USER_TYPE"));
            String loginUniqueId = result.optString("LOGIN_UNIQUEID");

            LoginCache loginCache = new LoginCache.Builder().setLoginType(type)
                .setLoginUniqueId(loginUniqueId)
                .setLoginResult(result)
                .build();
            return loginCache;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getLoginCache error:" + e);
        }
        return null;
    }

    public static void saveLoginCacheAsync(final Context context, final LoginCache loginCache) {
        LogHelper.d("FileCacheUtils", "saveCacheInFileAsync context=" + context + " loginCache=" + loginCache);

        // Null input is dropped on the caller's thread before any task is queued.
        if (context == null || loginCache == null) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                String encryptData = "";
                try {
                    // The two keys are put into the cache's own login JSON object, so once this
                    // runs the caller's LoginCache result holds them too. A null login result or
                    // login type throws here; the exception is caught and encryptData stays empty,
                    // so nothing is written.
                    JSONObject data = loginCache.getLoginResult();
                    data.put("USER_TYPE", loginCache.getLoginType().name());
                    data.put("LOGIN_UNIQUEID", loginCache.getLoginUniqueId());
                    LogHelper.i(TAG, "saveDataInFile data prepared");
                    encryptData = CryptoHelper.getInstance().encrypt(data.toString());
                    LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "saveDataInFile error:" + e);
                }
                // The file is keyed by the cache's login type, so saving replaces any earlier
                // cache for the same type.
                if (StringUtils.isNotEmpty(encryptData)) {
                    String filePath = getFilePath(context, loginCache.getLoginType());
                    ByteSizeFormatter.writeFile(filePath, encryptData);
                }
            }
        });
    }
}
