package com.lanrato.riversdk.netinterceptor;

import java.util.Map;

/**
 * A per-API hook of the default encryptor: sees the signed plain params and may change the
 * common (outer, sent) params of that API.
 */
public interface RequestInterceptor {

    void intercept(Map<String, String> signParams, Map<String, String> commonParams);
}
