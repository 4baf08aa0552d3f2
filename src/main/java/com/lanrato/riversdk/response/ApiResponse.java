package com.lanrato.riversdk.response;

import java.util.Map;

/**
 * The answer of one login, bind or logout step, handed from the suspend login functions to their
 * callers: the status code (1 = success), the message and, on success, the result fields.
 */
public class ApiResponse {

    /** The server's answer that asks for a captcha before the request is sent again. */
    public static final int CODE_CAPTCHA_REQUIRED = -900245;

    private final int code;
    private final String message;
    private final Map<String, String> data;

    public ApiResponse(int code, String message) {
        this(code, message, null);
    }

    public ApiResponse(int code, String message, Map<String, String> data) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isCaptchaRequired() {
        return code == CODE_CAPTCHA_REQUIRED;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
