/*
 * Defines three integer status codes, idle, active and finished, numbered zero to two.
 */
package com.lanrato.riversdk.constant;

public final class StatusCode {
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int FINISHED = 2;
}
