/*
 * Restores the app's alarms and refreshes its widget when this receiver gets a broadcast. It calls
 * DatabaseHelper.getInstance and discards the result, loads the saved WaterIntake and asks the
 * widget to update. It then sets the reminder alarm (request code 1, Notificacao) at
 * SharedPrefs.getNextNotificationTime when notifications are enabled, and the save alarm (request
 * code 2, SaveData) at the time held by the loaded WaterIntake.
 */
package com.pelsavik.beberagua.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.model.WaterIntake;

import java.util.Calendar;

public class Boot extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        DatabaseHelper.getInstance(context);
        WaterIntake waterIntake = WaterIntake.loadFromPreferences(context);
        NewAppWidget.requestUpdate(context);

        /** iniciar notificação**/
        boolean notificar = SharedPrefs.getConfigBoolean(context, "notificacoes", true);

        AlarmManager alarmManagerNotificacao = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same request code and target as in AlarmReceiver and Notificacao, so setting an alarm
        // here replaces any alarm already pending for that PendingIntent.
        PendingIntent pendingIntentNotificacao = PendingIntent.getBroadcast(context, 1, new Intent(context, Notificacao.class), 0);

        if(Build.VERSION.SDK_INT<19 && notificar) {
            alarmManagerNotificacao.set(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), pendingIntentNotificacao);
        }
        else if (19<=Build.VERSION.SDK_INT && Build.VERSION.SDK_INT<23 && notificar) {   //a partir do KitKat
            alarmManagerNotificacao.setInexactRepeating(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), 0, pendingIntentNotificacao);
        }
        else if (Build.VERSION.SDK_INT>=23 && notificar){
            alarmManagerNotificacao.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), pendingIntentNotificacao);
        }

        /** iniciar alarme de salvamento **/
        System.out.println(waterIntake.getDate().get(Calendar.YEAR) + " " + waterIntake.getDate().get(Calendar.MONTH) + " " + waterIntake.getDate().get(Calendar.DAY_OF_MONTH) + "  -> " + waterIntake.getDate().get(Calendar.HOUR_OF_DAY) + ":"+ waterIntake.getDate().get(Calendar.MINUTE)+ ":" + waterIntake.getDate().get(Calendar.SECOND));

        AlarmManager alarmManagerSalvamento = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        PendingIntent pendingIntentSalvamento = PendingIntent.getBroadcast(context, 2,
                new Intent(context, SaveData.class), 0);

        // The save alarm is set whatever the notification setting is, using the date of the loaded
        // intake as its trigger time; a time already past fires right away.
        if(Build.VERSION.SDK_INT<19) {
            alarmManagerSalvamento.set(AlarmManager.RTC_WAKEUP, waterIntake.getDate().getTimeInMillis(), pendingIntentSalvamento);
        }
        else if (19<=Build.VERSION.SDK_INT && Build.VERSION.SDK_INT<23){
            alarmManagerSalvamento.setInexactRepeating(AlarmManager.RTC_WAKEUP, waterIntake.getDate().getTimeInMillis(), 0, pendingIntentSalvamento);
        }
        else if (Build.VERSION.SDK_INT>=23){
            alarmManagerSalvamento.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, waterIntake.getDate().getTimeInMillis(), pendingIntentSalvamento);
        }
    }
}
