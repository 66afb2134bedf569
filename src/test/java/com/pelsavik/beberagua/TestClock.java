package com.pelsavik.beberagua;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The code reads "now" through Calendar.getInstance(), which Robolectric does not fake. The real
 * instant stays; the default time zone is chosen so that its wall clock reads the wanted time.
 */
public class TestClock {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    public static void setWallClock(int hour, int minute) {
        long wanted = (hour * 60 + minute) * 60 * 1000L;
        // Shift that moves the UTC time of day onto the wanted time. For example, at 10:00 UTC
        // with 08:30 wanted: floorMod(-5,400,000, DAY) = 81,000,000.
        long offset = Math.floorMod(wanted - System.currentTimeMillis() % DAY, DAY);
        // Kept within ±12 h, so the example above becomes -5,400,000 (UTC-1:30). This also keeps
        // the (int) cast below in range.
        if (offset > DAY / 2) offset -= DAY;
        // whole seconds, so the wall clock reads hour:minute:00 to the second, or just after
        offset = Math.floorDiv(offset + 999, 1000) * 1000;
        // This changes the zone for the whole JVM; restore() must run afterwards or later tests
        // inherit it.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    public static void restore() {
        TimeZone.setDefault(ORIGINAL);
    }

    /** Today (or dayOffset days on) at hour:minute:00.000 on the wall clock. */
    public static long at(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // The day is added before the fields are set, so month and year rollover follow the
        // calendar.
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Calendar time(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(0, hour, minute));
        return c;
    }
}
