/*
 * Schedules and handles two alarms, each identified by its request code in AlarmManager: code 1
 * fires Notificacao for drink reminders and code 2 fires SaveData near the end of the day. Each
 * scheduler first cancels the matching PendingIntent, so calling it again replaces the alarm
 * instead of adding another. When this receiver itself gets a broadcast, onReceive reads several
 * values from the shared preferences file: the goal, the amount drunk, the wake and sleep times
 * and a set of interval times. It then decides whether the current minute lies inside the waking
 * window and posts a notification with id 1 while the amount drunk is still below the goal.
 */
package com.pelsavik.beberagua.broadcastReceivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.telas.BeberAguaActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Cancels any pending reminder alarm, then sets one wake-up alarm at
     * SharedPrefs.getNextNotificationTime only when the "notificacoes" setting is on. Here that
     * setting defaults to false, while Boot and Notificacao read it with a default of true.
     * Calling this after the setting is turned off leaves no reminder alarm pending.
     */
    static public void scheduleNotifications(Context context){
        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Request code 1 with an explicit Intent for Notificacao matches the PendingIntent built
        // in Boot and Notificacao, so cancel and set here act on the same alarm those classes
        // schedule.
        PendingIntent ToNotify = PendingIntent.getBroadcast(context, 1,
                new Intent(context, Notificacao.class), 0);
        alarmManager.cancel(ToNotify);
        if (SharedPrefs.getConfigBoolean(context, "notificacoes", false)){
            long nextNotifyTime = SharedPrefs.getNextNotificationTime(context);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextNotifyTime, ToNotify);
        }
    }

    /**
     * Cancels the end-of-day alarm with request code 2 and sets it for 23:59:50 of the current
     * day, keeping the current millisecond value. If that moment has already passed, AlarmManager
     * treats the trigger time as past and fires it right away.
     */
    public static void scheduleSaveData(Context context){

        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        PendingIntent ToSave = PendingIntent.getBroadcast(context, 2,
                new Intent(context, SaveData.class), 0);
        alarmManager.cancel(ToSave);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 50);
        // The API level picks the call: set, which is exact below 19; setInexactRepeating with a
        // zero interval from 19 to 22; and setExactAndAllowWhileIdle from 23 on, so the alarm can
        // fire while the device is idle in Doze.
        if(Build.VERSION.SDK_INT<19) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), ToSave);
        }
        else if (19<=Build.VERSION.SDK_INT && Build.VERSION.SDK_INT<23){
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 0, ToSave);
        }
        else if (Build.VERSION.SDK_INT>=23){
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), ToSave);
        }
    }

    /**
     * These fields are refilled from preferences at the start of every onReceive, and the key
     * strings must match the keys the values were stored under, or the defaults given in onReceive
     * apply.
     */
    private SharedPreferences prefs;
    private final String prefsName = "com.pelsavik.beberagua";
    private final String keyDrunkWater = "quantidade de agua bebida";
    private final String keySelectedWater = "quantidade de agua selecionada";
    private final String keyWakeTime = "horario em que acorda";
    private final String keySleepTime = "horario em que dorme";
    private final String keyIntervals = "horas de cada intevalo";
    private final String keyStartNotifications = "iniciar notificacoes";
    private final String keyNotify = "notificar";
    private final String keyCurrentDate = "data atual";

    private float drankAmount;
    private float goalAmount;
    private Set<String> intervals;
    private int wakeHour;
    private int wakeMinute;
    private int sleepHour;
    private int sleepMinute;
    private boolean startNotifications;
    private boolean shouldNotify;
    private String currentDate;

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        drankAmount = prefs.getFloat(keyDrunkWater, 0);
        goalAmount = prefs.getFloat(keySelectedWater, 0);

        // Wake and sleep times are read as "hour:minute" text, so "7:30" gives wakeHour 7 and
        // wakeMinute 30. Both keys need a value containing a colon for the two parses to have
        // input.
        String[] wakeArray = prefs.getString(keyWakeTime,"").split(":");
        wakeHour = Integer.parseInt(wakeArray[0]);
        wakeMinute =  Integer.parseInt(wakeArray[1]);

        String[] sleepArray = prefs.getString(keySleepTime,"").split(":");
        sleepHour = Integer.parseInt(sleepArray[0]);
        sleepMinute =  Integer.parseInt(sleepArray[1]);

        // The interval set is compared against times in the same unpadded "H:M" form that the
        // checks below build from the clock.
        intervals = prefs.getStringSet(keyIntervals, null);
        startNotifications = prefs.getBoolean(keyStartNotifications, true);
        currentDate = prefs.getString(keyCurrentDate, "");

        String[] intervalsArray = new String[intervals.size()];
        intervals.toArray(intervalsArray);

        for(int i=0;i<intervalsArray.length;i++){
            System.out.println(intervalsArray[i]);
        }
        System.out.println(startNotifications);

        // On the first run after the start flag is set, shouldNotify begins false and becomes true
        // only if the current minute is listed in intervals. Once the flag has been cleared in
        // preferences, later runs begin with shouldNotify true.
        shouldNotify = !startNotifications;
        System.out.println(shouldNotify);
        Calendar currentTime = GregorianCalendar.getInstance();
        System.out.println("tentando notificar...");

        currentDate.split(" ");

        //se horario de acordar é maior ou igual ao de dormir
        if(sleepHour<=wakeHour && (sleepHour!=wakeHour || sleepMinute<=wakeMinute)){
            // The test passes when the hour is greater than wakeHour, or the hour equals wakeHour
            // and the minute is at least wakeMinute, that is, at or after the wake time.
            if(currentTime.get(Calendar.HOUR_OF_DAY)>wakeHour || (currentTime.get(Calendar.HOUR_OF_DAY)>=wakeHour && currentTime.get(Calendar.HOUR_OF_DAY)<=wakeHour && currentTime.get(Calendar.MINUTE)>=wakeMinute)){   //se bateu o horario de acordar (ou ja passou do nariz)
                if(startNotifications){
                    // Hour and minute are joined without zero padding, so 9:05 builds "9:5", and
                    // an interval entry must be written in that form to match.
                    String time = currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE);
                    if (intervals.contains(time)){
                        shouldNotify = true;
                    }
                    // apply writes the cleared flag asynchronously, and the next broadcast reads
                    // false, so it begins with shouldNotify true.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(keyStartNotifications, false);
                    editor.apply();
                }
                // A notification is posted only while the amount drunk is strictly below the goal;
                // with both at their 0 defaults nothing is shown.
                if(shouldNotify && drankAmount<goalAmount){
                    Intent goToBeberAgua = new Intent(context, BeberAguaActivity.class);
                    goToBeberAgua.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tapping opens BeberAguaActivity and clears activities above it in its task.
                    // FLAG_ONE_SHOT lets this PendingIntent be sent once, and FLAG_UPDATE_CURRENT
                    // refreshes an existing one with request code 1.
                    PendingIntent prepareGoToBeberAgua = PendingIntent.getActivity(context,1,goToBeberAgua, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    androidx.core.app.NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context, context.getString(R.string.channel_notificacao))
                                    .setSmallIcon(R.drawable.beberagua)
                                    .setContentTitle(context.getResources().getString(R.string.app_name))
                                    .setContentText(context.getResources().getString(R.string.mensagem_notificacao))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setContentIntent(prepareGoToBeberAgua)
                                    .setAutoCancel(true);
                    Notification notificacao = mBuilder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificacao.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Notificacao uses the same id 1, so a new reminder replaces any one still
                    // shown instead of adding another.
                    notificationManager.notify(1, notificacao);
                }
            }
            else {  //se horario de acordar nao bateu ainda
                // Before the wake time, the run stops if the clock is strictly past the sleep
                // time. With wake 8:00 and sleep 1:30, 0:45 goes on to the notify path while 3:00
                // returns.
                if(currentTime.get(Calendar.HOUR_OF_DAY)>=sleepHour && (currentTime.get(Calendar.HOUR_OF_DAY)>sleepHour || (currentTime.get(Calendar.HOUR_OF_DAY)<=sleepHour && currentTime.get(Calendar.MINUTE)>sleepMinute))){
                    return;
                }
                System.out.println("ta dentro dos horarios escolhidos");
                if(startNotifications){
                    System.out.println("yay");
                    String time = currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE);
                    if (intervals.contains(time)){
                        shouldNotify = true;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(keyStartNotifications, false);
                    editor.apply();
                }
                if(shouldNotify && drankAmount<goalAmount){
                    Intent goToBeberAgua = new Intent(context, BeberAguaActivity.class);
                    goToBeberAgua.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent prepareGoToBeberAgua = PendingIntent.getActivity(context,1,goToBeberAgua, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    androidx.core.app.NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context, context.getString(R.string.channel_notificacao))
                                    .setSmallIcon(R.drawable.beberagua)
                                    .setContentTitle(context.getResources().getString(R.string.app_name))
                                    .setContentText(context.getResources().getString(R.string.mensagem_notificacao))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setContentIntent(prepareGoToBeberAgua)
                                    .setAutoCancel(true);
                    Notification notificacao = mBuilder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificacao.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(1, notificacao);
                }
            }
        }
        //se horario de acordar é menor que o de dormir
        else{   //nao contabilizar os intervalos fora do acordar/dormir
            // This is the same-day window: a notification is possible only when wake time <= now
            // <= sleep time at minute resolution, with both ends inclusive. With wake 7:00 and
            // sleep 22:00, 22:00 passes and 22:01 does not.
            if ((currentTime.get(Calendar.HOUR_OF_DAY)>wakeHour || (currentTime.get(Calendar.HOUR_OF_DAY)>=wakeHour &&
                        currentTime.get(Calendar.HOUR_OF_DAY) <= wakeHour && currentTime.get(Calendar.MINUTE) >= wakeMinute)) && (currentTime.get(Calendar.HOUR_OF_DAY)<sleepHour || (currentTime.get(Calendar.HOUR_OF_DAY) >= sleepHour && currentTime.get(Calendar.HOUR_OF_DAY) <= sleepHour && currentTime.get(Calendar.MINUTE) <= sleepMinute))){
                if(startNotifications){
                    System.out.println("yay");
                    String time = currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE);
                    if (intervals.contains(time)){
                        shouldNotify = true;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(keyStartNotifications, false);
                    editor.apply();
                }
                if(shouldNotify && drankAmount<goalAmount){
                    Intent goToBeberAgua = new Intent(context, BeberAguaActivity.class);
                    goToBeberAgua.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent prepareGoToBeberAgua = PendingIntent.getActivity(context,1,goToBeberAgua, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    androidx.core.app.NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context, context.getString(R.string.channel_notificacao))
                                    .setSmallIcon(R.drawable.beberagua)
                                    .setContentTitle(context.getResources().getString(R.string.app_name))
                                    .setContentText(context.getResources().getString(R.string.mensagem_notificacao))
                                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                    .setContentIntent(prepareGoToBeberAgua)
                                    .setAutoCancel(true);
                    Notification notificacao = mBuilder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificacao.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(1, notificacao);
                }
            }
        }
    }
}
