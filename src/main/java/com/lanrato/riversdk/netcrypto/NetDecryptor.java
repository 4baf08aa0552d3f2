package com.lanrato.riversdk.netcrypto;

/**
 * 业务通过实现此接口实现自定义的报文解密
 *
 */
public interface NetDecryptor {

    /**
     * decrypt response http(or https) body
     *
     * @param url        requestUrl
     * @param domainName domainName
     * @param urlPath    urlPath
     * @param httpMethod httpMethod
     * @param privateKey privateKey
     * @param body       response body
     * @return Decrypted response body
     */
    String decrypt(String url, String domainName, String urlPath, String httpMethod, String privateKey, String body);

}
