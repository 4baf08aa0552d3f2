package com.lanrato.riversdk.resupplymodel;

import org.json.JSONObject;

/**
 * The server's answer to one delivery: its result code (1 delivered, 20060 delivered before,
 * 10001 the request did not get through, anything else refused), message and whole answer.
 */
public class ServerResult {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NETWORK_ERROR = 10001;
    public static final int CODE_ALREADY_DELIVERED = 20060;

    private final int code;
    private final String message;
    private final JSONObject data;

    public ServerResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * From the server's envelope {"result":..,"msg":..}.
     */
    public static ServerResult fromResponse(JSONObject response) {
        return new ServerResult(response.optInt("result"), response.optString("msg"), response);
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerResult{code=" + code + ", message=" + message + "}";
    }
}
