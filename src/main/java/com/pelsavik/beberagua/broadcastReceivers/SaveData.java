/*
 * Reschedules its own end-of-day alarm and refreshes the widget each time it fires. onReceive uses
 * isSameDay to compare today with the date of the stored intake, and picks the end of today or of
 * tomorrow as the next trigger. It sets the alarm with request code 2, the same code
 * AlarmReceiver.scheduleSaveData and Boot use, so the alarm is replaced rather than duplicated.
 */
package com.pelsavik.beberagua.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.model.WaterIntake;

import java.util.Calendar;

public class SaveData extends BroadcastReceiver {

    /**
     * Returns true when day of month, month and year match and ignores the time, so 00:01 and
     * 23:59 on the same date compare equal. The two println calls only log both calendars.
     */
    public static boolean isSameDay(WaterIntake date1, WaterIntake date2){

        System.out.println(date1.getDate().get(Calendar.YEAR) + " " + date1.getDate().get(Calendar.MONTH) + " " + date1.getDate().get(Calendar.DAY_OF_MONTH) + " -> " + date1.getDate().get(Calendar.HOUR_OF_DAY) + ":" + date1.getDate().get(Calendar.MINUTE) + ":" + date1.getDate().get(Calendar.SECOND));
        System.out.println(date2.getDate().get(Calendar.YEAR) + " " + date2.getDate().get(Calendar.MONTH) + " " + date2.getDate().get(Calendar.DAY_OF_MONTH) + " -> " + date2.getDate().get(Calendar.HOUR_OF_DAY) + ":" + date2.getDate().get(Calendar.MINUTE) + ":" + date2.getDate().get(Calendar.SECOND));

        return ((date1.getDate().get(Calendar.DAY_OF_MONTH) == date2.getDate().get(Calendar.DAY_OF_MONTH)) && (date1.getDate().get(Calendar.MONTH) == date2.getDate().get(Calendar.MONTH)) && (date1.getDate().get(Calendar.YEAR) == date2.getDate().get(Calendar.YEAR)));
    }

    /**
     * The same comparison for the days of the old data files.
     */
    public static boolean isSameDay(Diaria day1, Diaria day2){
        return day1.isMesmoDia(day2.getData());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        WaterIntake cdata = WaterIntake.loadFromPreferences(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2,
                new Intent(context, SaveData.class), 0);

        Calendar c = Calendar.getInstance();

        // The current calendar is wrapped in a WaterIntake with zero values only so it can be
        // passed to isSameDay.
        if (isSameDay(new WaterIntake(c, 0, 0, 0, 0), cdata)){

            // Hour, minute and second are set while the current millisecond value is kept, so
            // adding 999 ms can roll past midnight. At 500 ms the time becomes 23:59:59.500 and
            // then 00:00:00.499 of the next day.
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.add(Calendar.MILLISECOND, 999);
            // One calendar day later, so a DST change keeps the local day end.
            c.add(Calendar.DATE, 1);
        }

        else{

            // Stored data from another day gets an alarm at the end of the current day instead.
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.add(Calendar.MILLISECOND, 999);
        }

        if (Build.VERSION.SDK_INT < 19) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 0, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }

        // The widget refresh runs on every broadcast, after the next alarm has been set.
        NewAppWidget.requestUpdate(context);
    }
}
