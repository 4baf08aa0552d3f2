/*
 * Holds integer codes that tell a registration request apart from a login request.
 */
package com.lanrato.riversdk.constant;

public class RequestTypeConstants {

    public static final int REGISTER_TYPE = 1;
    public static final int LOGIN_TYPE = 2;
}
