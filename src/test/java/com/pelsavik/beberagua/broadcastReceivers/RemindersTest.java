/*
 * Tests the alarm-driven reminders and the day-end save under Robolectric. Each test fixes the
 * wall clock through `TestClock` and stores wake, sleep, interval, on/off and a goal of 2000. It
 * then triggers scheduling from an activity start, a direct call or a boot broadcast. The shadow
 * alarm manager is inspected to find the alarm aimed at each receiver, which the test can fire.
 * Posted notifications, daily records and widget update broadcasts are checked afterwards.
 * `tearDown` restores the real default time zone.
 */
package com.pelsavik.beberagua.broadcastReceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.TestClock;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.BeberAguaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // The faked default time zone is process-wide, so leaving it set would shift the clocks of
        // later tests in the same JVM.
        TestClock.restore();
    }

    /** Reminders from 07:00 to sleep every interval minutes, the wall clock at hour:minute. */
    private void reminders(boolean on, int sleepHour, int interval, int hour, int minute) {
        // The clock is set first, because `TestClock.time` builds the wake and sleep times on the
        // faked zone's current date.
        TestClock.setWallClock(hour, minute);
        SharedPrefs.setConfigTime(context, "horarioAcorda", TestClock.time(7, 0));
        SharedPrefs.setConfigTime(context, "horarioDorme", TestClock.time(sleepHour, 0));
        SharedPrefs.setConfigInt(context, "intervaloNotificacoes", interval);
        SharedPrefs.setConfigBoolean(context, "notificacoes", on);
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 2000);
    }

    /**
     * Matches alarms by the component of their saved intent. More than one alarm for the same
     * receiver fails the test; none returns null.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                assertNull("one alarm per receiver", found);
                found = alarm;
            }
        }
        return found;
    }

    private void assertArmedAt(Class<?> receiver, long time) {
        ScheduledAlarm alarm = alarmFor(receiver);
        assertNotNull(receiver.getSimpleName() + " armed", alarm);
        // the code keeps the milliseconds of "now"
        assertEquals(time / 1000, alarm.triggerAtTime / 1000);
    }

    private void fire(Class<?> receiver) {
        // Delivers the alarm's PendingIntent. Idling then runs the receiver and any alarm it
        // re-arms.
        alarms.fireAlarm(alarmFor(receiver));
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean widgetRefreshed() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (NewAppWidget.UPDATE_ACTION.equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void firstStartArmsTheNextReminderAndTheDayEnd() {
        // Wake 07:00, interval 90 minutes, now 08:00. The slots are 07:00 and 08:30, so the next
        // reminder is 08:30. The day end is armed at 23:59:50.
        reminders(true, 22, 90, 8, 0);

        Robolectric.buildActivity(BeberAguaActivity.class).setup();

        assertArmedAt(Notificacao.class, TestClock.at(0, 8, 30));
        assertArmedAt(SaveData.class, TestClock.at(0, 23, 59) + 50_000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, Boot.class)));
    }

    @Test
    public void nextReminderIsTodaysWakeBeforeWakingAndTomorrowsAfterTheLastSlot() {
        // At 06:00, before waking, the next reminder is today's 07:00.
        reminders(true, 21, 90, 6, 0);
        assertEquals(TestClock.at(0, 7, 0) / 1000, SharedPrefs.getNextNotificationTime(context) / 1000);

        // slots 07:00 ... 20:30; the next one, 22:00, would fall after sleep
        reminders(true, 21, 90, 20, 45);
        // 20:30 is 07:00 plus nine 90-minute steps. The next step, 22:00, is after the 21:00 sleep
        // time, so tomorrow's 07:00 is chosen.
        assertEquals(TestClock.at(1, 7, 0) / 1000, SharedPrefs.getNextNotificationTime(context) / 1000);

        // an interval never saved reads 0: no slot follows wake (this looped for ever)
        reminders(true, 21, 0, 8, 0);
        assertEquals(TestClock.at(1, 7, 0) / 1000, SharedPrefs.getNextNotificationTime(context) / 1000);
    }

    @Test
    public void belowTheGoalTheReminderIsPostedAndReArmed() {
        // Nothing has been drunk, so firing at 08:00 posts one reminder, and the next slot after
        // 08:00 is still 08:30.
        reminders(true, 22, 90, 8, 0);
        AlarmReceiver.scheduleNotifications(context);

        fire(Notificacao.class);

        assertEquals(1, posted().size());
        Notification reminder = posted().get(0);
        assertEquals(context.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.mensagem_notificacao), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.channel_notificacao), reminder.getChannelId());
        assertEquals(BeberAguaActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertArmedAt(Notificacao.class, TestClock.at(0, 8, 30));
    }

    @Test
    public void atTheGoalNothingIsPostedButTheChainGoesOn() {
        // At 10:15 the slots around now are 10:00 and 11:30. Today's total is set to the 2000
        // goal, so firing posts nothing but still arms 11:30.
        reminders(true, 22, 90, 10, 15);
        WaterIntake today = WaterIntake.loadFromPreferences(context);
        today.setCups(2000);
        today.save();
        AlarmReceiver.scheduleNotifications(context);

        fire(Notificacao.class);

        assertTrue(posted().isEmpty());
        assertArmedAt(Notificacao.class, TestClock.at(0, 11, 30));
    }

    @Test
    public void turningRemindersOffCancelsTheAlarmAndEndsTheChain() {
        reminders(true, 22, 90, 8, 0);
        AlarmReceiver.scheduleNotifications(context);
        // Turning reminders off and scheduling again removes the reminder alarm.
        SharedPrefs.setConfigBoolean(context, "notificacoes", false);

        AlarmReceiver.scheduleNotifications(context);
        assertNull(alarmFor(Notificacao.class));

        // a reminder already on its way neither posts nor re-arms
        context.sendBroadcast(new Intent(context, Notificacao.class));
        ShadowLooper.idleMainLooper();
        assertTrue(posted().isEmpty());
        assertNull(alarmFor(Notificacao.class));
    }

    @Test
    public void dayEndLoadsTodayArmsTomorrowsEndAndRefreshesTheWidget() {
        // At 23:50 the day end is armed and fired. It stores one record dated today and arms the
        // next one near the end of tomorrow, within a second of midnight either side. It also
        // sends the widget's update action.
        reminders(true, 22, 90, 23, 50);
        AlarmReceiver.scheduleSaveData(context);

        fire(SaveData.class);

        List<WaterIntake> days = DatabaseHelper.getInstance(context).getAllDailyRecords();
        assertEquals(1, days.size());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.get(0).getDate().get(Calendar.DAY_OF_MONTH));
        long next = alarmFor(SaveData.class).triggerAtTime;
        assertTrue("at the end of tomorrow", next >= TestClock.at(1, 23, 59) + 59_000 && next <= TestClock.at(2, 0, 0) + 1000);
        assertTrue(widgetRefreshed());
    }

    @Test
    public void afterARebootBothAlarmsAreArmedAgain() {
        reminders(true, 22, 90, 8, 0);

        // The boot broadcast re-arms both alarms. The day-end alarm at today's midnight is already
        // past, so it fires, which stores one daily record and refreshes the widget.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertArmedAt(Notificacao.class, TestClock.at(0, 8, 30));
        // at today's record, whose time is midnight: past, so it fires at once and SaveData re-arms
        assertArmedAt(SaveData.class, TestClock.at(0, 0, 0));
        assertEquals(1, DatabaseHelper.getInstance(context).getAllDailyRecords().size());
        assertTrue(widgetRefreshed());
    }
}
