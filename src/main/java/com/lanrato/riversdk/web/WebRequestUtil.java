/*
 * Fetches the server's timestamp with a signed POST request. buildRequestEntity starts from the
 * caller's bundle and adds the current time shifted by a stored offset, the login account, and the
 * game code and id from the SDK config. It then signs every entry with signParams and adds the
 * result as sign. On a response, parseJsonData checks that result equals 1, and the timestamp from
 * the data object is delivered through onSuccess with code 1. Transport errors go to onError with
 * code 10001.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";

    public void requestServerTimestamp(final Activity activity, final String url, final String secretKey, final Bundle paramsBundle, final ResultCallback2<Long> callback) {
        RequestEntity requestEntity = buildRequestEntity(secretKey, paramsBundle);
        NetRequestUtil.getInstance().doPostRequestWithProgress(activity, url, requestEntity, true, new ResponseCallback<JSONObject>() {

            @Override
            public void callbackError(String paramString) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + paramString);
                callback.onError(10001, paramString);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.toJsonString(paramObject));
                // parseJsonData has already called onFailure when the result is not 1, so nothing
                // more is sent then; a success without a data object sends no callback at all.
                boolean isSucc = parseJsonData(paramObject, callback);
                JSONObject dataObj = paramObject.optJSONObject("data");
                if (isSucc && dataObj != null) {
                    // optLong yields 0 when the field is missing or not a number, and that 0 is
                    // delivered as the timestamp.
                    long timestamp = dataObj.optLong("timestamp");
                    long now = System.currentTimeMillis() / 1000;
                    callback.onSuccess(1, timestamp);
                }
            }
        });
    }

    /**
     * Because a RequestEntity is passed in here, it is a HashMap of strings. For params {b=2, a=1}
     * and key K, the signed string is a=1b=2K: pairs have no separator between them and keys
     * follow natural String order.
     */
    protected String signParams(HashMap<String, String> params, String gameKey) {
        // 按key排序拼接参数，末尾追加密钥后签名
        Set<Map.Entry<String, String>> set = new TreeMap<String, String>(params).entrySet();
        StringBuilder secKeyBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            secKeyBuilder.append(entry.getKey()).append("=").append(entry.getValue().toString());
        }
        secKeyBuilder.append(gameKey);
        String secKey = secKeyBuilder.toString();
        String sign = SignUtils2.sign(secKey);
        return sign;
    }

    /**
     * Returns true only for result 1. A null object returns false with no callback, and any other
     * code also reports msg through onFailure with code 0.
     */
    protected boolean parseJsonData(JSONObject data, ResultCallback2 callback) {
        if (data == null) {
            return false;
        }
        // optInt yields 0 when result is missing, which counts as failure.
        int resultCode = data.optInt("result");
        if (1 == resultCode) {
            return true;
        }
        String message = data.optString("msg");
        LogHelper.w(TAG, "paraseJsonData message=" + message);
        if (callback != null) {
            callback.onFailure(0, message);
        }
        return false;
    }

    protected RequestEntity buildRequestEntity(String secretKey, Bundle paramsBundle) {
        RequestEntity builder = RequestEntity.obtain(paramsBundle);
        // Local seconds plus the bundle's difference offset, which getLong reads as 0 when absent.
        // For example, a local time of 1000 s with a difference of 5 gives 1005.
        long timestamp = System.currentTimeMillis() / 1000 + paramsBundle.getLong("difference");
        builder.put("timestamp", String.valueOf(timestamp));
        builder.put("loginAccount", UserInformation.getInstance().getLoginAccount());
        builder.put("gameCode", SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"));
        builder.put("gameId", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        // sign is added only after signing, so it is never part of its own input.
        String sign = signParams(builder, secretKey);
        builder.put("sign", sign);
        return builder;
    }
}
