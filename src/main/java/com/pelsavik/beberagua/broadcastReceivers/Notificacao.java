/*
 * Posts the drink reminder and keeps the reminder chain going. Each time its alarm fires,
 * onReceive loads the stored intake and checks "notificacoes", which defaults to true. If it is
 * on, a notification is shown while cups are below the daily goal, with a sound picked from the
 * "som" setting through getSoundUri. The next alarm for this receiver is then set at
 * SharedPrefs.getNextNotificationTime whether or not a notification was shown. When the setting is
 * off, no new alarm is set here.
 */
package com.pelsavik.beberagua.broadcastReceivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.BeberAguaActivity;

public class Notificacao extends BroadcastReceiver
{

    private WaterIntake waterData;

    /**
     * Maps a stored sound choice to a Uri. Values 2 to 8 point to raw resources of this package
     * through an android.resource Uri, while 0, 1 and any other value fall back to the system
     * default notification sound.
     */
    public Uri getSoundUri(Context context, int soundId){

        if(soundId == 0){
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        else if(soundId == 2){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_2);
        }
        else if(soundId == 3){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_3);
        }
        else if(soundId == 4){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_4);
        }
        else if(soundId == 5){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_5);
        }
        else if(soundId == 6){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_6);
        }
        else if(soundId == 7){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_7);
        }
        else if(soundId == 8){
            return Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.som_8);
        }
        else{
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent){

        waterData = WaterIntake.loadFromPreferences(context);

        boolean ativarNotificacao = SharedPrefs.getConfigBoolean(context, "notificacoes", true);

        if(ativarNotificacao) {

            // The check is strictly less than, so once cups reach the goal no reminder is shown,
            // though the next alarm is still set below.
            if (waterData.getCups() < waterData.getDailyGoal()) {

                Intent goToBeberAgua = new Intent(context, BeberAguaActivity.class);
                // The flags are set before the PendingIntent copies the intent.
                goToBeberAgua.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent prepareGoToBeberAgua = PendingIntent.getActivity(context, 1, goToBeberAgua, 0);

                androidx.core.app.NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context,context.getString(R.string.channel_notificacao))
                                .setSmallIcon(R.drawable.action_beber)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.beberagua))
                                .setColor(ContextCompat.getColor(context, R.color.azulBarraEscuro))
                                .setSound(getSoundUri(context, SharedPrefs.getConfigInt(context, "som", 0)))
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setContentText(context.getResources().getString(R.string.mensagem_notificacao))
                                .setContentIntent(prepareGoToBeberAgua)
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                                .setAutoCancel(true);

                Notification notificacao = mBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificacao.flags |= Notification.FLAG_AUTO_CANCEL;
                // AlarmReceiver uses the same id 1, so a newer reminder replaces one still in the
                // tray.
                notificationManager.notify(1, notificacao);
            }
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Request code 1 with the Notificacao target matches the PendingIntent from
            // AlarmReceiver and Boot, so this replaces the pending reminder alarm rather than
            // adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context,Notificacao.class), 0);

            // The API level picks the alarm call: set below 19, setInexactRepeating with a zero
            // interval from 19 to 22, and setExactAndAllowWhileIdle from 23 on, so the alarm can
            // fire during Doze.
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), pendingIntent);
            } else if (19 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 23) {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), 0, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, SharedPrefs.getNextNotificationTime(context), pendingIntent);
            }
        }
    }
}
