/*
 * Converts wall-clock time into local hours, minutes, seconds and milliseconds. Call update before
 * the getters, because they all read the cached millisecond-of-day value.
 */
package com.cyranix.opengl_watch;

import java.util.Calendar;
import java.util.TimeZone;

public class WatchClock {

    private long hourStartMillis = 0;
    private int timeZoneOffset = 0;
    private int dayMillis = 0;

    public int getHours() {
        return (dayMillis / 3600000) % 12;
    }

    public void update(boolean snap) {
        if(snap) {
            // Snap freezes the time at 36576000 ms, which the getters read as 10:09:36.000.
            // Clearing hourStartMillis forces a time zone refresh on the next live update.
            dayMillis = 36576000;
            hourStartMillis = 0;
            return;
        }
        long nowMillis = System.currentTimeMillis();
        long delta = nowMillis - hourStartMillis;
        // The zone offset is looked up again only after more than an hour has passed since the
        // hour-aligned start, so a daylight saving change can appear up to about an hour late.
        if(delta > 3600000) {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            timeZoneOffset = tz.getOffset(nowMillis);
            hourStartMillis = nowMillis / 3600000 * 3600000;
        }
        // The remainder is always below 86400000, so the int cast cannot overflow.
        dayMillis = (int) ((nowMillis + timeZoneOffset) % 86400000);

    }

    public int getMinutes() {
        return (dayMillis / 60000) % 60;
    }

    public int getSeconds() {
        return (dayMillis / 1000) % 60;
    }

    public int getMillis() {
        return dayMillis % 1000;
    }

}
