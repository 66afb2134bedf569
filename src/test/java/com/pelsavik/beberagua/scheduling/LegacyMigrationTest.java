/*
 * Checks that migrating the data an older version left behind yields the stored records the
 * current code reads, and that the old reminder alarm is swapped for the new ones. Every test runs
 * at a wall clock fixed at 08:00 by setUp and restored by tearDown. oldVersionData writes the old
 * preferences file, the old calendar text file and an alarm aimed at AlarmReceiver. restoreData or
 * transferData then runs. armedAt reads Robolectric's shadow alarm list to find when each receiver
 * fires, and it fails whenever the old receiver's alarm is still armed.
 */
package com.pelsavik.beberagua.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelsavik.beberagua.TestClock;
import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.broadcastReceivers.SaveData;
import com.pelsavik.beberagua.dados.Arquivos;
import com.pelsavik.beberagua.dados.dataBackup.DataTransference;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.data.ObjectFileStore;
import com.pelsavik.beberagua.model.WaterIntake;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Fixing the clock makes the expected alarm times computable; for example the next slot
        // after 08:00, with a 07:30 wake and a one-hour interval, is 08:30.
        TestClock.setWallClock(8, 0);
    }

    @After
    public void tearDown() {
        TestClock.restore();
    }

    /** What the old version left: its prefs file and its calendar text file ("Y M D-drunk goal unit"). */
    private void oldVersionData() throws IOException {
        // commit writes synchronously, so the preferences exist before the migration reads them;
        // wake is 07:30, sleep 23:00 and the interval 01:00.
        context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE).edit()
                .putString("horario em que acorda", "07:30").putString("horario em que dorme", "23:00")
                .putString("frequencia dos intervalos", "01:00")
                .putString("medidor para agua", "ml").putString("medidor para peso", "kg").putInt("peso", 70)
                .putFloat("quantidade de agua sugerida", 2450).putFloat("quantidade de agua selecionada", 2500)
                .putFloat("quantidade de agua bebida", 750).commit();
        FileOutputStream out = context.openFileOutput("calendario beber agua", Context.MODE_PRIVATE);
        // Months are zero based as in Calendar, so "2015 4 12" is 12 May 2015 (asserted below as
        // MAY) and "2016 0 2" is 2 January 2016.
        out.write("2015 4 12-1500 2500 ml\n2015 4 13-2600 2500 ml\n2016 0 2-900 2500 ml\n".getBytes());
        out.close();
        // the old version's reminder alarm
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 0,
                PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmReceiver.class), 0));
    }

    /**
     * Returns the trigger time, in whole seconds, of the last scheduled alarm aimed at receiver,
     * or -1 when none is.
     */
    private long armedAt(Class<?> receiver) {
        long at = -1;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            assertFalse("the old version's alarm is cancelled", target.equals(AlarmReceiver.class.getName()));
            // Dividing by 1000 drops milliseconds, so the check against TestClock.at compares only
            // to the second.
            if (target.equals(receiver.getName())) at = alarm.triggerAtTime / 1000;
        }
        return at;
    }

    private void assertAlarmsReplaced() {
        // Wake 07:30 plus a 60 minute interval gives slots at 07:30 and 08:30, and 08:30 is the
        // first one after the 08:00 clock.
        assertEquals(TestClock.at(0, 8, 30) / 1000, armedAt(Notificacao.class));
        // SaveData fires 50 seconds into the last minute of today: 23:59 plus 50 000 ms is
        // 23:59:50.
        assertEquals((TestClock.at(0, 23, 59) + 50_000) / 1000, armedAt(SaveData.class));
    }

    @Test
    public void restoreDataTurnsTheOldFilesIntoTheRecordsTheNewCodeReads() throws IOException {
        oldVersionData();

        // The second argument is the weight unit; with false as the third argument scheduling only
        // cancels, as remindersOffOnlyCancel shows.
        new ReminderScheduler(context, "kg", true).restoreData();

        Preferencias prefs = (Preferencias) new ObjectFileStore(context, "preferencias_usuario").readObject();
        // The minute 30 comes from "07:30", the 60 from the interval text "01:00", and 2500 from
        // the old selected amount.
        assertEquals(30, prefs.getHorarioAcorda().get(Calendar.MINUTE));
        assertEquals(60, prefs.getIntervaloNotificacoes());
        assertEquals(2500, prefs.getQtdeAguaSelecionada());
        assertAlarmsReplaced();

        // the database, made afresh, takes in the history and today's record
        context.deleteDatabase("database.beberagua");
        // Without clearing the cached singleton, getInstance would return the helper opened on the
        // database file that was just deleted.
        DatabaseHelper.instance = null;
        List<WaterIntake> days = DatabaseHelper.getInstance(context).getAllDailyRecords();
        // Three history lines plus today's record (750 drunk, from the old preferences) make four,
        // newest first: today, 2 January 2016, 13 May 2015, 12 May 2015.
        assertEquals(4, days.size());
        assertEquals(750, days.get(0).getCups());
        assertEquals(2016, days.get(1).getDate().get(Calendar.YEAR));
        assertEquals(2600, days.get(2).getCups());
        assertEquals(Calendar.MAY, days.get(3).getDate().get(Calendar.MONTH));
        assertEquals(12, days.get(3).getDate().get(Calendar.DAY_OF_MONTH));
        // kg, as given to the scheduler
        assertEquals(0, days.get(3).getWeightUnit());
    }

    @Test
    public void transferDataWritesTheFilesTheOldScreensRead() throws IOException {
        oldVersionData();

        // Here the old data is written back into the old-style files instead of the database.
        new DataTransference(context, "kg", true).transferData();

        ArrayList<Anual> years = new Arquivos(context, "historico_consumo").consultarDados();
        // The years come oldest first, 2015 holding two days and 2016 one; within 2015 the second
        // day is 13 May, with 2600.
        assertEquals(2, years.size());
        assertEquals(2, years.get(0).getDiasDoAno().size());
        assertEquals(2600, years.get(0).getDiasDoAno().get(1).getQtdeAguaBebida());
        assertEquals(0, years.get(1).getDiasDoAno().get(0).getUnMedidaPesoSelecionada());
        // dados_dia holds today's Diaria, carrying the 750 drunk from the old preferences.
        Diaria today = (Diaria) new Arquivos(context, "dados_dia").obterDadosDoDiaEPreferencias();
        assertEquals(750, today.getQtdeAguaBebida());
        assertEquals(60, ((Preferencias) new Arquivos(context, "preferencias_usuario").obterDadosDoDiaEPreferencias())
                .getIntervaloNotificacoes());
        assertAlarmsReplaced();
    }

    @Test
    public void nextReminderIsTodaysWakeBeforeWakingAndTomorrowsAfterTheLastSlot() {
        ReminderScheduler scheduler = new ReminderScheduler(context, "kg", true);

        // At 06:00, before the 07:00 wake, the next reminder is today's wake.
        savePreferences(90, 6, 0);
        assertEquals(TestClock.at(0, 7, 0) / 1000, scheduler.nextReminderTime(context) / 1000);
        // At 08:00 with a 90 minute interval the slots are 07:00 and 08:30, so 08:30 comes next.
        savePreferences(90, 8, 0);
        assertEquals(TestClock.at(0, 8, 30) / 1000, scheduler.nextReminderTime(context) / 1000);
        // slots 07:00 ... 20:30; the next one, 22:00, would fall after sleep
        savePreferences(90, 20, 45);
        assertEquals(TestClock.at(1, 7, 0) / 1000, scheduler.nextReminderTime(context) / 1000);
        // an interval of 0 gives no slot after wake (this looped for ever)
        savePreferences(0, 8, 0);
        assertEquals(TestClock.at(1, 7, 0) / 1000, scheduler.nextReminderTime(context) / 1000);
    }

    /** Reminders 07:00 to 21:00 every interval minutes, the wall clock at hour:minute. */
    private void savePreferences(int interval, int hour, int minute) {
        // The clock is set before the Preferencias is written, and the test then asks for the next
        // reminder at that clock.
        TestClock.setWallClock(hour, minute);
        new ObjectFileStore(context, "preferencias_usuario").writeObject(new Preferencias(0, 0, 70, 2450, 2500,
                TestClock.time(7, 0), TestClock.time(21, 0), interval));
    }

    @Test
    public void remindersOffOnlyCancel() {
        savePreferences(90, 8, 0);
        // With reminders on at 08:00 and 90 minute slots, the Notificacao alarm is armed for
        // 08:30.
        new ReminderScheduler(context, "kg", true).scheduleNotification();
        assertEquals(TestClock.at(0, 8, 30) / 1000, armedAt(Notificacao.class));

        // A scheduler built with reminders off removes the armed alarm and arms none.
        new ReminderScheduler(context, "kg", false).scheduleNotification();
        assertEquals(-1, armedAt(Notificacao.class));

        new ReminderScheduler(context, "kg", true).scheduleNotification();
        // cancelNotification on its own also clears an alarm armed by a scheduler that has
        // reminders on.
        new ReminderScheduler(context, "kg", true).cancelNotification();
        assertEquals(-1, armedAt(Notificacao.class));
    }
}
