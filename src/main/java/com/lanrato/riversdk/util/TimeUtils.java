package com.lanrato.riversdk.util;

import com.lanrato.riversdk.TimeUtils2;

import java.util.Calendar;

/** Time stamps for requests and the "same day" test for popups. */
public class TimeUtils {

    /** Milliseconds since the epoch, as text. */
    public static String getTimeStamp() {
        return TimeUtils2.currentTimestamp();
    }

    /** Whether the time (ms since the epoch) falls on today's date in the local time zone. */
    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
