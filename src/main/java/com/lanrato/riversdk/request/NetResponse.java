/*
 * Copies the success flag, status code, status message and body text out of an OkHttp Response so
 * the Response need not be kept. The message-only constructor builds a failure with code -1 and an
 * empty body.
 */
package com.lanrato.riversdk.request;

import java.io.IOException;

import okhttp3.Response;

/**
 * 保留 Response 的关键属性，不持有 Response
 */
public class NetResponse {
    private boolean success = false;
    private int code = -1;
    private String body = "";
    private String message = "";
    public NetResponse(Response response){
        this.success = response.isSuccessful();
        this.code = response.code();
        this.message = response.message();
        // The whole body is read into memory. If reading fails, success turns false and message
        // holds the exception text, while code keeps the HTTP status.
        try {
            this.body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            this.body = "";
            this.success = false;
            this.message = e.toString();
        }
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public NetResponse(String message){
        this.message = message;
    }
}
