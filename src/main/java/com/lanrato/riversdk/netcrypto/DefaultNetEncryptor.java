/*
 * Default request encryptor for endpoints that NetEncryptConfig marks as encrypted. It signs the
 * parameters, AES-encrypts them as JSON, Base64-encodes the result, and replaces the whole
 * parameter set with a small envelope. The envelope holds fixed common fields plus the ciphertext
 * under params, and an optional per-endpoint RequestInterceptor may adjust it. Requests that are
 * not encrypted, or whose encryption fails, keep their original parameters.
 */
package com.lanrato.riversdk.netcrypto;

import android.text.TextUtils;

import com.lanrato.riversdk.netencrypt.NetEncryptConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;
import com.lanrato.riversdk.netinterceptor.RequestInterceptor;
import com.lanrato.riversdk.SignUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetEncryptor extends NetEncryptServiceAdapter {

    private static final String TAG = "DefNetEncryptService";

    @Override
    public Map<String, String> encryptParams(String url, String domainName, String urlPath, String httpMethod, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return params;
        }

        if (!isEncryptedRequest(url, httpMethod)) {
            return params;
        }

        // The copy is taken before paramSign is added, so the signature covers only the caller's
        // parameters, and the interceptor later sees them without the signature. paramSign is then
        // written into the caller's own map and encrypted along with it.
        Map<String, String> signParams = new HashMap<>(params);
        Map<String, String> commonParams = buildCommonParams();
        String paramSign = buildSignature(signParams);
        params.put("paramSign", paramSign);
        String encryptParams = encryptBody(params);
        // An empty string means encryptBody caught an error. In that case the caller's map, which
        // now holds paramSign, is returned instead of the envelope.
        if (TextUtils.isEmpty(encryptParams)) {
            return params;
        }
        commonParams.put("params", encryptParams);
        // 对一些特殊接口做特殊处理
        RequestInterceptor requestInterceptor = NetEncryptConfig.getRequestInterceptor(url, urlPath);
        if (requestInterceptor != null) {
            requestInterceptor.intercept(signParams, commonParams);
        }
        return commonParams;
    }

    protected Map<String, String> buildCommonParams() {
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("packageName", SDKInformation.getInstance().getServerUrl());
        commonParams.put("gameId", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        commonParams.put("apiSecretVersion", "2.0");
        return commonParams;
    }

    /**
     * Sorts the keys with a TreeMap, skips ignored ones, and URL-encodes each value. It joins the
     * pairs as key=value separated by &, drops the trailing &, appends the salt and signs the
     * result. For example, {b=2, a=x y} becomes a=x+y&b=2 followed by the salt.
     */
    protected String buildSignature(Map<String, String> params) {
        StringBuilder sbParams = new StringBuilder();
        TreeMap<String, String> treeMap = new TreeMap<>(params);
        Iterator<String> iterator = treeMap.keySet().iterator();
        String key;
        String value;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (NetEncryptConfig.isIgnoredParam(key)) {
                continue;
            }

            value = treeMap.get(key);
            sbParams.append(key).append("=");
            try {
                sbParams.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sbParams.append(value);
            }
            sbParams.append("&");
        }
        sbParams.deleteCharAt(sbParams.length() - 1);
        sbParams.append(NetEncryptConfig.getSignSalt());
        return SignUtils2.sign(sbParams.toString());
    }

    /**
     * Ignored keys are left out of the JSON, just as they are left out of the signature. The JSON
     * is turned into UTF-8 bytes, AES-encrypted with the configured key, then Base64-encoded.
     */
    protected String encryptBody(Map<String, String> params) {
        try {
            JSONObject jsonParams = toJsonObject(params);
            LogHelper.e(TAG, "encrypt jsonParams");

            byte[] aesStr = NetEncryptUtils.encryptAES(jsonParams.toString().getBytes("UTF-8"), NetEncryptConfig.getAesKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesStr, "UTF-8"));

            byte[] baseStr = NetEncryptUtils.base64Encode(aesStr);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(baseStr, "UTF-8"));
            return new String(baseStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private JSONObject toJsonObject(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            if (NetEncryptConfig.isIgnoredParam(key)) {
                continue;
            }
            jsonObject.put(key, params.get(key));
        }
        return jsonObject;
    }

    @Override
    public boolean isEncryptedRequest(String url, String httpMethod) {
        return NetEncryptConfig.isEncryptApi(url, httpMethod);
    }

    /**
     * Returns null, which the NetEncryptor contract defines as nothing to update. This class does
     * its work in encryptParams instead.
     */
    @Override
    public Map<String, Map<String, String>> encryptRequest(String url, String domainName, String urlPath, String httpMethod,
            String privateKey, Map<String, String> params) {
        return null;
    }
}
