package com.lanrato.riversdk.event;

import java.util.Collections;
import java.util.Map;

/**
 * The payload of an account event such as "LOGIN": the result code (1 for success), its message
 * and the result fields.
 */
public class Event {

    private final int code;
    private final String msg;
    private final Map<String, String> data;

    public Event(int code, String msg, Map<String, String> data) {
        this.code = code;
        this.msg = msg;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
    }

    public int getCode() {
        return code;
    }

    /** The same as {@link #getCode()}. */
    public int getResultCode() {
        return code;
    }

    /** The same as {@link #getCode()}. */
    public int getType() {
        return code;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Event{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
