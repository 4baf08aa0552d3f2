/*
 * Base for ServiceCallback implementations that runs off the main thread with priority 0 and
 * returns empty request and extra Bundles. parseData lets subclasses pull the "data" object out of
 * a server reply.
 */
package com.lanrato.riversdk;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class BaseServiceImpl<T> implements ServiceCallback<T> {

    protected JSONObject parseData(String key, JSONObject origin) {
        if (origin == null) {
            return null;
        }
        JSONObject data = null;
        try {
            int result = origin.optInt("result");
            String msg = origin.optString("msg");
            int code = origin.optInt("code");
            // Only a reply with result 1 gives data; a null origin or any other result returns
            // null. A non-empty key selects the object nested under that key in "data".
            if (result == 1) {
                data = origin.optJSONObject("data");
                if (!TextUtils.isEmpty(key)) {
                    data = data.optJSONObject(key);
                }
            }
        } catch (Exception exception) {
        }
        return data;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public Bundle getRequestParams() {
        return Bundle.EMPTY;
    }

    public Bundle getExtraParams() {
        return Bundle.EMPTY;
    }
}
