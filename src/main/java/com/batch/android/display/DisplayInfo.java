/*
 * Tracks how often one module or one message type has been shown: a lifetime total, a count for
 * the current calendar day, and the first and last display times. recordDisplay adds to both
 * counts and stamps the last date. The daily count is zeroed lazily, on the next record or read,
 * once the local day differs from the last display's day. Instances are serializable, so
 * DisplayManager can store them and load them back.
 */
package com.batch.android.display;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DisplayInfo implements Serializable {

    /**
     * module id
     */
    private String moduleId;

    /**
     * Imps
     */
    private int totalCount = 0;
    private int dailyCount = 0;

    /**
     * Both dates start at creation time, so a new instance counts as displayed today even before
     * recordDisplay. firstDisplayDate is set only by the constructors.
     */
    private Date firstDisplayDate = new Date();
    private Date lastDisplayDate = new Date();

    public DisplayInfo(Module module) {
        if (module == null) {
            throw new NullPointerException("ad==null");
        }

        this.moduleId = module.getModuleId();
    }

    public DisplayInfo(MessageType type) {
        if (type == null) {
            throw new NullPointerException("type==null");
        }

        // The type's string form becomes the id of per-type counters.
        this.moduleId = type.toString();
    }

    public DisplayInfo(
            String moduleID,
            int totalCount,
            int dailyCount,
            Date firstDisplayDate,
            Date lastDisplayDate) {

        if (moduleID == null) {
            throw new NullPointerException("moduleID==null");
        }

        if (firstDisplayDate == null) {
            throw new NullPointerException("firstDisplayDate==null");
        }

        if (lastDisplayDate == null) {
            throw new NullPointerException("lastDisplayDate==null");
        }

        this.moduleId = moduleID;
        this.totalCount = totalCount;
        this.dailyCount = dailyCount;
        this.firstDisplayDate = firstDisplayDate;
        this.lastDisplayDate = lastDisplayDate;
    }

    /**
     * The count is reset when the day of year or the year differs from the last display.
     */
    private void resetDailyCountIfNewDay() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);
        int currentYear = c.get(Calendar.YEAR);
        // The same Calendar, in the default time zone, is reused to read the last display's day.
        // Comparing the year as well keeps 5 March of one year from matching 5 March of the next.
        c.setTime(this.lastDisplayDate);
        int lastDisplayDayOfYear = c.get(Calendar.DAY_OF_YEAR);

        if (lastDisplayDayOfYear != currentDayOfYear || c.get(Calendar.YEAR) != currentYear) {
            dailyCount = 0;
        }
    }

    public void recordDisplay() {
        // The reset must run before the increment and before lastDisplayDate moves to now, or a
        // display on a new day would add to yesterday's count. Example: dailyCount 3 from
        // yesterday, a record today gives 1, not 4.
        resetDailyCountIfNewDay();
        ++totalCount;
        ++dailyCount;
        this.lastDisplayDate = new Date();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getDailyCount() {
        // Reading also resets, so a count from an earlier day reads as 0, and the zero is kept in
        // this object.
        resetDailyCountIfNewDay();
        return dailyCount;
    }

    public Date getLastDisplayDate() {
        return lastDisplayDate;
    }

    public Date getFirstDisplayDate() {
        return firstDisplayDate;
    }
}
