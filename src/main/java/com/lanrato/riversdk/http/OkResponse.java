/*
 * Carries one HTTP response's status code, message, raw body bytes and header map, all filled in
 * through setters.
 */
package com.lanrato.riversdk.http;

import java.util.Map;

/**
 * OkResponse
 */

public class OkResponse {
    private int code;
    private String message;
    private byte[] body;
    private Map<String, String> headers;

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Leaves out body and headers, so logging the response does not print payload bytes.
     */
    @Override
    public String toString() {
        return "OkResponse{" +
                "code=" + code +
                ", message=" + message +
                '}';
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Joins code and message with a colon. For example, 404 and Not Found give 404:Not Found.
     */
    public String describe() {
        return code + ":" + message;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
