package com.lanrato.riversdk.security;

import java.util.Map;

/**
 * What an encryption service made of a request's form: whether it encrypted it, the form fields
 * to send instead, and the headers to add.
 */
public class EncryptResult {

    private final boolean encrypted;
    private final Map<String, String> encryptedParams;
    private final Map<String, String> extraHeaders;

    public EncryptResult(boolean encrypted, Map<String, String> encryptedParams, Map<String, String> extraHeaders) {
        this.encrypted = encrypted;
        this.encryptedParams = encryptedParams;
        this.extraHeaders = extraHeaders;
    }

    /** The request is sent as it was. */
    public static EncryptResult notEncrypted(Map<String, String> params) {
        return new EncryptResult(false, params, null);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public Map<String, String> extraHeaders() {
        return extraHeaders;
    }

    public Map<String, String> encryptedParams() {
        return encryptedParams;
    }
}
