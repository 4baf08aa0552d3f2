package com.lanrato.riversdk.sign;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * The text that signatures are computed over: parameters sorted by key as key=value pairs joined
 * with '&', then the secret part appended; and Base64 text sent by the server.
 */
public class SignUtils {

    /** Token over the given text (the same MD5 as {@link SignUtils2#sign}). */
    public static String sign(String text) {
        return SignUtils2.sign(text);
    }

    /**
     * Sorted "k1=v1&k2=v2" of the map (null values as ""), URL-encoded when asked, with the
     * suffix appended as it is.
     */
    public static String buildSignString(Map<String, ?> params, String suffix, boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                if (urlEncode) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                        // UTF-8 is always there
                    }
                }
                sb.append(entry.getKey()).append('=').append(value);
            }
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    /** The sorted parameters followed by "&" and the secret key. */
    public static String mixParams(Map<String, String> params, String secretKey) {
        return buildSignString(params, "&" + (secretKey == null ? "" : secretKey), false);
    }

    /** Text of a Base64 field sent by the server. */
    public static String decode(String base64) throws Base64DecoderException {
        if (base64 == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
