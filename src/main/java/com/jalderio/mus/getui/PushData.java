/*
 * Holds one push notification's message text, title and tick value, all set by the constructor.
 */
package com.jalderio.mus.getui;

public class PushData {
    public String msg;
    public String title;
    public long tick;
    public PushData(String msg, String title, long ticket) {
        this.msg = msg;
        this.title = title;
        this.tick = ticket;
    }
}
