/*
 * String keys used to read values from a function-link message payload. The constants are plain
 * names and have no behavior of their own.
 */
package com.lanrato.riversdk.functionlink;

/**
 * 功能链接消息 payload 中的 key
 */
public class FunctionLinkKeys {
    public static final String CLICK_ACTION = "click_action";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String JUMP_URL = "JUMP_URL";
}
