/*
 * Computes when the next drink reminder should fire and arms two one-shot AlarmManager broadcasts:
 * request code 1 for the reminder and request code 2 for a save at 23:59:50. restoreData is the
 * entry point. It opens the object file stores, and when no Preferencias object is stored it
 * rebuilds history, preferences, today's intake and premium state from the calendar lines and
 * SharedPreferences. It then writes a reboot Flag and reschedules both alarms. nextReminderTime
 * reads the stored Preferencias on each call, so preferences must be written before
 * scheduleNotification runs with reminders enabled.
 */
package com.pelsavik.beberagua.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.broadcastReceivers.SaveData;
import com.pelsavik.beberagua.data.ObjectFileStore;
import com.pelsavik.beberagua.model.Flag;
import com.pelsavik.beberagua.model.DailyRecord;
import com.pelsavik.beberagua.model.LabeledSetting;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.model.WaterIntake;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import static android.content.Context.ALARM_SERVICE;
import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

/**
 * Schedules the water reminder and the end-of-day save alarm, and moves data stored in
 * SharedPreferences into the object file stores the first time no saved Preferencias exist.
 */
public class ReminderScheduler {
  /**
   * Key names for SharedPreferences values and store file names; restoreData and nextReminderTime
   * use string literals equal to these values rather than reading these fields.
   */
  private final String prefsName = "com.pelsavik.beberagua";
  private final String keyWaterDrunk = "quantidade de agua bebida";
  private final String keySuggestedWater = "quantidade de agua sugerida";
  private final String keyWaterUnit = "medidor para agua";
  private final String keyWeightUnit = "medidor para peso";
  private final String keyWeight = "peso";
  private final String keySelectedWater = "quantidade de agua selecionada";
  private final String keyWakeTime = "horario em que acorda";
  private final String keySleepTime = "horario em que dorme";
  private final String keyInterval = "frequencia dos intervalos";
  private final String keyAdFree = "versao sem ads";
  private final String keyPurchaseToken = "purchase token";
  private final String keyCalendar = "calendario beber agua";
  private final String keyHistory = "historico_consumo";
  private final String keyPreferences = "preferencias_usuario";
  private final String keyDayData = "dados_dia";
  private final String keyPremiumData = "dados_compra_premium";
  private final String keyReboot = "reboot_celular";
  /**
   * The stores and lists below are filled only by restoreData, so they stay null until it runs.
   */
  private ObjectFileStore preferencesStore;
  private ObjectFileStore historyStore;
  private ObjectFileStore calendarStore;
  private ObjectFileStore dailyStore;
  private ObjectFileStore premiumStore;
  private ObjectFileStore rebootStore;
  private ArrayList<String> calendarDates;
  private ArrayList<DailyRecord> historyDays;
  private String unidadePeso;
  private DailyRecord currentDayLog;
  // never read
  private ArrayList<String> scratchList = new ArrayList<>();
  private boolean reminderEnabled;
  private Context context;

  /**
   * measurementSystem becomes the weight unit of every migrated calendar entry; reminderEnabled
   * decides whether scheduleNotification arms the reminder or only cancels it.
   */
  public ReminderScheduler(Context context, String measurementSystem, boolean reminderEnabled) {
    this.context = context;
    this.unidadePeso = measurementSystem;
    this.reminderEnabled = reminderEnabled;
  }

  /**
   * Returns 0 only when unit equals the ml string resource, and 1 for any other value, including
   * null.
   */
  public int waterUnitIndex(String unit) {
    String string_unidade_ml = context.getResources().getString(R.string.ml_sistema_de_unidade);
    return (string_unidade_ml.equals(unit) ? 0 : 1);
  }

  /**
   * Same mapping for weight: 0 only for the kg string resource, 1 otherwise.
   */
  public int weightUnitIndex(String unit) {
    String string_unidade_kg = context.getResources().getString(R.string.kg_sistema_de_unidade);
    return (string_unidade_kg.equals(unit) ? 0 : 1);
  }

  /**
   * Builds today's wake and sleep instants from the stored time of day, then walks from wake
   * toward sleep in steps of the interval in minutes. Example: wake 07:00, sleep 22:00, interval
   * 75 and now 08:00 give candidates 07:00 and 08:15, so the result is 08:15.
   */
  public long nextReminderTime(Context context) {
    ObjectFileStore prefs = new ObjectFileStore(context, "preferencias_usuario");
    Preferencias preferencias = (Preferencias) prefs.readObject();

    System.out.println(preferencias.getIntervaloNotificacoes());
    System.out.println(preferencias.getIntervaloNotificacoes() * 60L * 1000L);

    Calendar now = Calendar.getInstance();
    Calendar wake = Calendar.getInstance();
    Calendar sleep = Calendar.getInstance();
    wake.set(HOUR_OF_DAY, preferencias.getHorarioAcorda().get(HOUR_OF_DAY));
    wake.set(MINUTE, preferencias.getHorarioAcorda().get(MINUTE));
    wake.set(SECOND, preferencias.getHorarioAcorda().get(SECOND));
    sleep.set(HOUR_OF_DAY, preferencias.getHorarioDorme().get(HOUR_OF_DAY));
    sleep.set(MINUTE, preferencias.getHorarioDorme().get(MINUTE));
    sleep.set(SECOND, preferencias.getHorarioDorme().get(SECOND));
    // Sleep is moved one day later when its hour is earlier than the wake hour, or when the hours
    // match and its minute is not after wake. Example: sleep 01:00 and wake 07:00 yield sleep at
    // 01:00 tomorrow. Equal times also get the extra day, so the window spans a full day.
    if (preferencias.getHorarioDorme().get(HOUR_OF_DAY) <= preferencias.getHorarioAcorda().get(HOUR_OF_DAY))
      if (preferencias.getHorarioDorme().get(HOUR_OF_DAY) != preferencias.getHorarioAcorda().get(HOUR_OF_DAY) || preferencias.getHorarioDorme().get(MINUTE) <= preferencias.getHorarioAcorda().get(MINUTE))
        sleep.setTimeInMillis(sleep.getTimeInMillis() + 86400000); // adiciona 1d ao sleep_time se o horário de dormir não for depois do de acordar, 86400000 é o tempo em ms de um dia

    // Before wake the result is today's wake time; after sleep it is tomorrow's wake time.
    if (now.getTimeInMillis() >= wake.getTimeInMillis()) {
      if (now.getTimeInMillis() <= sleep.getTimeInMillis()) {
        // An interval of zero or less skips the loop, so the result falls through to tomorrow's
        // wake.
        for (long i = wake.getTimeInMillis(); i <= sleep.getTimeInMillis() && preferencias.getIntervaloNotificacoes() > 0; i += preferencias.getIntervaloNotificacoes() * 60L * 1000L) {
          if (i > now.getTimeInMillis()) {
            return i;
          }
        }
        return wake.getTimeInMillis() + 86400000; //se ele n achar no loop, vai p amanha
      } else {
        return wake.getTimeInMillis() + 86400000; //se ja passou do horario de dormir, manda p amanha
      }
    } else {
      return wake.getTimeInMillis();
    }
  }

  /**
   * Mutates and returns the same list: an entry that SaveData.isSameDay matches is replaced in
   * place, otherwise newRecord is appended at the last index. An empty list comes back unchanged
   * because the loop body never runs.
   */
  public ArrayList<WaterIntake> addOrReplaceRecord(ArrayList<WaterIntake> records, WaterIntake newRecord) {
    boolean changedList = false;
    for (int i = 0; i < records.size(); i++) {
      if (SaveData.isSameDay(records.get(i), newRecord)) {
        records.set(i, newRecord);
        // Setting i to the size ends the loop after the first replacement.
        i = records.size();
      } else if (i == records.size() - 1) {
        records.add(newRecord);
        changedList = true;
      }
    }
    //sort records by time
    if (changedList) {
      Collections.sort(records, new Comparator<WaterIntake>() {
        @Override
        public int compare(WaterIntake lhs, WaterIntake rhs) {
          return lhs.getDate().getTimeInMillis() < rhs.getDate().getTimeInMillis() ? -1 : 1;
        }
      });
    }
    return records;
  }

  public void restoreData() {
    calendarStore = new ObjectFileStore(context, "calendario beber agua");
    calendarDates = calendarStore.readLines();
    historyStore = new ObjectFileStore(context, "historico_consumo");
    historyDays = historyStore.readEntries();
    preferencesStore = new ObjectFileStore(context, "preferencias_usuario");
    Preferencias prefObjects = (Preferencias) preferencesStore.readObject();
    System.out.println(prefObjects);
    dailyStore = new ObjectFileStore(context, "dados_dia");
    premiumStore = new ObjectFileStore(context, "dados_compra_premium");
    rebootStore = new ObjectFileStore(context, "reboot_celular");

    // No Preferencias file exists yet. This branch rebuilds history, preferences, today's
    // record and the premium state from the calendar lines and the SharedPreferences values.
    if (prefObjects == null) {
      for (int i = 0; i < calendarDates.size(); i++) {
        String[] dateAndTime = (calendarDates.get(i)).split("-");
        String[] date = dateAndTime[0].split(" ");
        String[] time = dateAndTime[1].split(" ");
        Calendar day = Calendar.getInstance();
        day.set(YEAR, Integer.parseInt(date[0]));
        day.set(MONTH, Integer.parseInt(date[1]));
        day.set(DATE, Integer.parseInt(date[2]));
        day.set(HOUR_OF_DAY, 23);
        day.set(MINUTE, 59);
        day.set(SECOND, 50);
        WaterIntake wi = new WaterIntake(day, Integer.parseInt(time[0]), Integer.parseInt(time[1]), waterUnitIndex(time[2]), weightUnitIndex(unidadePeso));
        // The first line starts the history: its DailyRecord is appended and saved without
        // searching.
        if (i != 0) { //o 1o elemento inicia o historico
          // Later lines look for a DailyRecord whose getDayId equals the entry's year and merge
          // the entry into it with addOrReplaceRecord. When the last record is reached without a
          // match, a new record is saved and historyDays is reloaded from the store.
          for (int j = 0; j < historyDays.size(); j++) {
            if (historyDays.get(j).getDayId() == wi.getDate().get(YEAR)) {
              currentDayLog = new DailyRecord(wi.getDate().get(YEAR), addOrReplaceRecord(historyDays.get(j).getEntries(), wi));
              historyDays.set(j, currentDayLog);
              historyStore.saveEntry(currentDayLog);
              j = historyDays.size();
            } else if (j == historyDays.size() - 1) {
              ArrayList<WaterIntake> array = new ArrayList<>();
              array.add(wi);
              currentDayLog = new DailyRecord(wi.getDate().get(YEAR), array);
              historyStore.saveEntry(currentDayLog);
              historyDays = historyStore.readEntries();
            }
          }
        } else {
          ArrayList<WaterIntake> array = new ArrayList<>();
          array.add(wi);
          currentDayLog = new DailyRecord(wi.getDate().get(YEAR), array);
          historyDays.add(currentDayLog);
          historyStore.saveEntry(currentDayLog);
        }
      }
      // Missing SharedPreferences values fall back to wake 07:00, sleep 22:00 and interval 01:15.
      // The interval becomes minutes as hour * 60 + minute, so the default gives 75.
      SharedPreferences preferences = context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);
      Calendar wake_time = Calendar.getInstance();
      wake_time.set(HOUR_OF_DAY, Integer.parseInt(preferences.getString("horario em que acorda", "07:00").split(":")[0]));
      wake_time.set(MINUTE, Integer.parseInt(preferences.getString("horario em que acorda", "07:00").split(":")[1]));
      wake_time.set(SECOND, 0);
      Calendar sleep_time = Calendar.getInstance();
      sleep_time.set(HOUR_OF_DAY, Integer.parseInt(preferences.getString("horario em que dorme", "22:00").split(":")[0]));
      sleep_time.set(MINUTE, Integer.parseInt(preferences.getString("horario em que dorme", "22:00").split(":")[1]));
      sleep_time.set(SECOND, 0);
      int hour = Integer.parseInt(preferences.getString("frequencia dos intervalos", "01:15").split(":")[0]);
      int minute = Integer.parseInt(preferences.getString("frequencia dos intervalos", "01:15").split(":")[1]);
      // Float amounts are truncated by the int cast, so 35.9 becomes 35.
      Preferencias prefs = new Preferencias(waterUnitIndex(preferences.getString("medidor para agua", "ml")), weightUnitIndex(preferences.getString("medidor para peso", "kg")), preferences.getInt("peso", 1), (int) preferences.getFloat("quantidade de agua sugerida", 35), (int) preferences.getFloat("quantidade de agua selecionada", 35), wake_time, sleep_time, hour * 60 + minute);
      preferencesStore.writeObject(prefs);
      Calendar dayToSave = Calendar.getInstance();
      dayToSave.set(HOUR_OF_DAY, 23);
      dayToSave.set(MINUTE, 59);
      dayToSave.set(SECOND, 50);
      // Today's intake is rebuilt from the drunk amount (default 0) and dated 23:59:50, the same
      // instant the save alarm uses.
      WaterIntake wi = new WaterIntake(dayToSave, (int) preferences.getFloat("quantidade de agua bebida", 0), (int) preferences.getFloat("quantidade de agua selecionada", 35), waterUnitIndex(preferences.getString("medidor para agua", "ml")), weightUnitIndex(preferences.getString("medidor para peso", "kg")));
      dailyStore.writeObject(wi);

      premiumStore.writeObject(new LabeledSetting(preferences.getBoolean("versao sem ads", false), preferences.getString("purchase token", ""), "default"));
      rebootStore.writeObject(new Flag(true));
      // Both alarms are cancelled before they are set again, so alarms left from earlier
      // scheduling are cleared first.
      cancelNotification();
      cancelDailySave();
      scheduleNotification();
      scheduleDailySave();
    } else {
      // With preferences already stored, only the reboot flag is written and the alarms are
      // rearmed.
      rebootStore.writeObject(new Flag(true));
      cancelNotification();
      cancelDailySave();
      scheduleNotification();
      scheduleDailySave();
    }
  }

  /**
   * One-shot alarm: each delivered reminder needs another call to arm the next one. The cancel
   * before set drops a pending reminder under request code 1, and the pending broadcast carries
   * the current intent because of FLAG_UPDATE_CURRENT.
   */
  public void scheduleNotification() {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    Intent intent = new Intent(context, Notificacao.class);
    // Request code 1 identifies the reminder alarm.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    if (reminderEnabled) {
      alarmManager.cancel(alarmIntent);
      alarmManager.set(AlarmManager.RTC_WAKEUP, nextReminderTime(context), alarmIntent);
    } else {
      alarmManager.cancel(alarmIntent);
    }
  }

  /**
   * Arms the SaveData broadcast under request code 2 for 23:59:50 of the current day.
   */
  public void scheduleDailySave() {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    Intent intent2 = new Intent(context, SaveData.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
    Calendar saveTime = Calendar.getInstance();
    saveTime.set(HOUR_OF_DAY, 23);
    saveTime.set(MINUTE, 59);
    saveTime.set(SECOND, 50);

    // Cancelling first replaces any pending save alarm rather than keeping an older trigger time.
    alarmManager.cancel(alarmIntent);
    alarmManager.set(AlarmManager.RTC_WAKEUP, saveTime.getTimeInMillis(), alarmIntent);
  }

  public void cancelNotification() {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    // Cancels the reminder that scheduleNotification sets (Notificacao) and the one set for
    // AlarmReceiver under the same request code.
    alarmManager.cancel(PendingIntent.getBroadcast(context, 1, new Intent(context, Notificacao.class), PendingIntent.FLAG_UPDATE_CURRENT));
    Intent intent = new Intent(context, AlarmReceiver.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(alarmIntent);
  }

  /**
   * Uses the same request code 2 and receiver class as scheduleDailySave, so the PendingIntent
   * matches the one that method armed.
   */
  public void cancelDailySave() {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    Intent intent2 = new Intent(context, SaveData.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(alarmIntent);
  }
}
