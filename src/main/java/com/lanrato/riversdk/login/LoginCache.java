/*
 * Holds one cached login: the user type, the unique id and the raw login JSON, built through the
 * nested Builder. The token and timestamp are not stored separately but are read on each call from
 * the JSON's data object. isExpired compares the stored seconds timestamp with the current clock
 * against a twelve-hour window.
 */
package com.lanrato.riversdk.login;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

public class LoginCache {
    /**
     * Sets the three fields in any order. Any field left unset stays null, and build passes all
     * three straight to the public constructor.
     */
    public static final class Builder {
        private UserType loginType;
        private String   loginUniqueId;
        private JSONObject loginResult;

        public LoginCache build(){
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }

        public Builder setLoginResult(JSONObject loginResult){
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginType(UserType loginType){
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId){
            this.loginUniqueId = loginUniqueId;
            return this;
        }
    }

    /**
     * Twelve hours in seconds (12 * 60 * 60 = 43200), compared against a seconds timestamp, not
     * milliseconds.
     */
    private static final long CACHE_EXPIRE_SECONDS = 12 * 60 * 60;

    private UserType loginType;
    private String loginUniqueId;
    private JSONObject loginResult;

    private LoginCache(){

    }

    public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult){
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }

    /**
     * Returns data.LOGIN_TOKEN from the login JSON, or an empty string when the JSON or its data
     * object is missing. optString also yields an empty string for an absent key.
     */
    public String getLoginToken(){
        String loginToken = "";
        if (loginResult == null) {
            return loginToken;
        }

        JSONObject data = loginResult.optJSONObject("data");
        if (data != null) {
            loginToken = data.optString("LOGIN_TOKEN");
        }
        return loginToken;
    }

    public String getTimestamp(){

        String timestamp = "";
        if (loginResult == null) {
            return timestamp;
        }

        JSONObject data = loginResult.optJSONObject("data");
        if (data != null) {
            timestamp = data.optString("TIMESTAMP");
        }
        return timestamp;
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    /**
     * 缓存是否过期
     * @return true：过期  false:未过期
     */
    public boolean isExpired() {
        // 1.如果登录没有 直接返回过期
        if (loginResult == null) {
            return true;
        }
        // 2.如果没有时间戳也认为过期
        long loginCacheTimestamp = 0L;
        // A missing data object leaves the timestamp at 0. A missing TIMESTAMP (optString gives an
        // empty string) or a non-numeric value makes parseLong throw, the exception is caught, and
        // the timestamp also stays 0.
        try {
            JSONObject data = loginResult.optJSONObject("data");
            if (data != null) {
                loginCacheTimestamp = Long.parseLong(data.optString("TIMESTAMP"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero timestamp counts as expired. Otherwise, for example, a TIMESTAMP of 1000 with the
        // clock at 44200 seconds gives 43200, which reaches the limit and is expired; at 44199
        // seconds the cache is still valid.
        if (loginCacheTimestamp == 0) {
            return true;
        }
        // 当前时间减去登录时间大于缓存时间则视为过期
        return (System.currentTimeMillis() / 1000 - loginCacheTimestamp) >= CACHE_EXPIRE_SECONDS;
    }

    @Override
    public String toString() {
        return "LoginCache{" + "loginType=" + loginType + "loginUniqueId=" + loginUniqueId + ", loginResult=" + loginResult + "}";
    }
}
