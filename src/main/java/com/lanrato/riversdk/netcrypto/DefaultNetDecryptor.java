/*
 * Default response decryptor for endpoints that NetEncryptConfig marks as encrypted. It reads the
 * params field of the JSON body, Base64-decodes it, and AES-decrypts it with the configured key.
 * Empty bodies and bodies from other endpoints are returned untouched.
 */
package com.lanrato.riversdk.netcrypto;

import android.text.TextUtils;

import com.lanrato.riversdk.netencrypt.NetEncryptConfig;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetDecryptor implements NetDecryptor {

    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String url, String domainName, String urlPath, String httpMethod, String privateKey, String body) {
        if (TextUtils.isEmpty(body)) {
            return body;
        }

        if (!NetEncryptConfig.isEncryptApi(url, httpMethod)) {
            return body;
        }

        // Any failure, such as a non-JSON body, bad Base64 or a wrong key, falls back to returning
        // the original body instead of propagating the exception.
        try {
            return decryptBody(body);
        } catch (Exception e) {
            e.printStackTrace();
            return body;
        }
    }

    protected String decryptBody(String body)
            throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject(body);
        String encryptParams = jsonObject.optString("params");
        // A JSON body without a params field is treated as already plain and returned as is.
        if (TextUtils.isEmpty(encryptParams)) {
            return body;
        }

        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);
        byte[] unbase64Str = NetEncryptUtils.base64Decode(encryptParams.getBytes("UTF-8"));
        LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(unbase64Str, "UTF-8"));
        byte[] decryptStr = NetEncryptUtils.decryptAES(unbase64Str, NetEncryptConfig.getAesKey());
        LogHelper.d(TAG, "decrypt done");
        return new String(decryptStr, "UTF-8");
    }
}
