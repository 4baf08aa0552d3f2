package com.lanrato.riversdk.netcrypto;

import java.util.Map;

/**
 * 业务通过实现此接口实现自定义的报文加密
 *
 */
public interface NetEncryptor {

    /**
     * Keys for the nested maps in encryptRequest's result, one holding headers and one holding
     * params. Implementations choose which of the two to fill.
     */
    String KEY_HEADERS = "key_headers";

    String KEY_PARAMS = "key_params";

    /**
     * call this before http(or https) request start
     *
     * @param url        requestUrl
     * @param domainName domainName
     * @param urlPath    urlPath
     * @param httpMethod httpMethod
     * @param privateKey privateKey
     * @param params     requestParams
     * @return 返回的是需要更新的参数，没有需要更新的，则返回null
     */
    Map<String, Map<String, String>> encryptRequest(String url, String domainName, String urlPath, String httpMethod, String privateKey, Map<String, String> params);

    /**
     * call this before http(or https) request start
     *
     * @param url        requestUrl
     * @param domainName domainName
     * @param urlPath    urlPath
     * @param httpMethod httpMethod
     * @param params     requestParams
     * @return Update the encrypted params if needed
     */
    Map<String, String> encryptParams(String url, String domainName, String urlPath, String httpMethod, Map<String, String> params);

}
