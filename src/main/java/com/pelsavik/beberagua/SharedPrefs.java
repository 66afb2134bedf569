/*
 * Static helpers that read and write the app's settings in three private preference files: one for
 * configuration values, one for purchase state, and one for general boolean settings. Times are
 * stored as epoch milliseconds. Integer codes are translated into localized resource strings and
 * back for the sound and unit names. The reminder scheduler combines the stored wake time, sleep
 * time and interval to pick the next reminder instant. Every write uses apply, so it goes into
 * memory at once and is saved to disk in the background.
 */
package com.pelsavik.beberagua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Calendar;

public class SharedPrefs {

    /**
     * Returns valor when the key has never been written to the configuration file.
     */
    public static boolean getConfigBoolean(Context context, String key, boolean valor){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        return sharedPref.getBoolean(key, valor);
    }

    public static void setConfigBoolean(Context context, String key, boolean value){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        sharedPref.edit().putBoolean(key, value).apply();
    }

    public static int getConfigInt(Context context, String key, int valor){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        return sharedPref.getInt(key, valor);
    }

    public static void setConfigInt(Context context, String key, int value){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        sharedPref.edit().putInt(key, value).apply();
    }

    /**
     * Only the absolute instant is stored. The Calendar's time zone is dropped, so reading it back
     * gives a Calendar in the device's current default zone.
     */
    public static void setConfigTime(Context context, String key, Calendar time){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        sharedPref.edit().putLong(key, time.getTimeInMillis()).apply();
    }

    /**
     * An unset key reads as millisecond 0, and the returned Calendar is set to that instant in the
     * default time zone.
     */
    public static Calendar getConfigTime(Context context, String key){
        SharedPreferences sharedPref = context.getSharedPreferences( "com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        long time = sharedPref.getLong(key, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return calendar;
    }

    /**
     * Maps the stored sound code to its name. Codes 0 and 1 both give som_1, and 0 is also what an
     * unset key reads as. Codes 2 through 7 each give their own string. Any other code, such as 8
     * or a negative number, falls through to som_8.
     */
    public static String getSoundName(Context context){
        int idSom = getConfigValue(context, "som");
        Resources resources = context.getResources();

        String som;

        if(idSom == 1 | idSom == 0)
            som = resources.getString(R.string.som_1);
        else if(idSom == 2)
            som = resources.getString(R.string.som_2);
        else if(idSom == 3)
            som = resources.getString(R.string.som_3);
        else if(idSom == 4)
            som = resources.getString(R.string.som_4);
        else if(idSom == 5)
            som = resources.getString(R.string.som_5);
        else if(idSom == 6)
            som = resources.getString(R.string.som_6);
        else if(idSom == 7)
            som = resources.getString(R.string.som_7);
        else
            som = resources.getString(R.string.som_8);

        return som;
    }

    /**
     * Code 0, which is also the unset default, gives the ml label. Any other stored value gives
     * the floz label.
     */
    public static String getWaterUnitName(Context context){
        int unidadeMedidaAgua = getConfigValue(context, "unidadeMedidaAgua");
        Resources resources = context.getResources();
        String unidade;

        if(unidadeMedidaAgua == 0)
            unidade = resources.getString(R.string.ml_sistema_de_unidade);
        else
            unidade = resources.getString(R.string.floz_sistema_de_unidade);

        return unidade;
    }

    /**
     * Inverse of getWaterUnitName. The label is compared exactly with the current locale's ml
     * string. Any other text, including null, stores 1.
     */
    public static void setWaterUnit(Context context, String water_unit){
        Resources resources = context.getResources();
        String ml = resources.getString(R.string.ml_sistema_de_unidade);

        setConfigInt(context, "unidadeMedidaAgua", ml.equals(water_unit) ? 0 : 1);
    }

    /**
     * Code 0, which is also the unset default, gives the kg label. Any other stored value gives
     * the lb label.
     */
    public static String getWeightUnitName(Context context){
        int unidadeMedidaPeso = getConfigValue(context, "unidadeMedidaPeso");
        Resources resources = context.getResources();
        String unidade;

        if(unidadeMedidaPeso == 0)
            unidade = resources.getString(R.string.kg_sistema_de_unidade);
        else
            unidade = resources.getString(R.string.lb_sistema_de_unidade);

        return unidade;
    }

    /**
     * Inverse of getWeightUnitName. Only an exact match with the current locale's kg string stores
     * 0. Every other value stores 1.
     */
    public static void setWeightUnit(Context context, String weight_unit){
        Resources resources = context.getResources();
        String kg = resources.getString(R.string.kg_sistema_de_unidade);

        setConfigInt(context, "unidadeMedidaPeso", kg.equals(weight_unit) ? 0 : 1);
    }

    /**
     * Returns the epoch millisecond time of the next reminder. Today's wake and sleep times are
     * built from the stored clock fields. If sleep falls before wake, it is moved to the next day,
     * or, from midnight to sleep, wake is moved to the day before.
     * Reminders fall at wake, wake+interval, and so on, up to sleep.
     */
    public static long getNextNotificationTime(Context context){
        // All three Calendars start at the current instant. Wake and sleep therefore keep today's
        // date, and only their hour, minute and second are replaced; their milliseconds stay those
        // of now.
        Calendar time = Calendar.getInstance();
        Calendar horarioAcorda = Calendar.getInstance();
        Calendar horarioDorme = Calendar.getInstance();
        // Only the clock fields of these stored values are used, and their stored dates are
        // ignored.
        Calendar horarioAcordaTime = getConfigTime(context, "horarioAcorda");
        Calendar horarioDormeTime = getConfigTime(context, "horarioDorme");

        horarioAcorda.set(Calendar.HOUR_OF_DAY, horarioAcordaTime.get(Calendar.HOUR_OF_DAY));
        horarioAcorda.set(Calendar.MINUTE, horarioAcordaTime.get(Calendar.MINUTE));
        horarioAcorda.set(Calendar.SECOND, horarioAcordaTime.get(Calendar.SECOND));

        horarioDorme.set(Calendar.HOUR_OF_DAY, horarioDormeTime.get(Calendar.HOUR_OF_DAY));
        horarioDorme.set(Calendar.MINUTE, horarioDormeTime.get(Calendar.MINUTE));
        horarioDorme.set(Calendar.SECOND, horarioDormeTime.get(Calendar.SECOND));

        // This handles a sleep time past midnight. For example, wake 07:00 and sleep 01:00 gives
        // sleep at 01:00 tomorrow, so the waking window is 18 hours long. Between midnight and
        // 01:00 the window is the one that began at 07:00 yesterday.
        if(horarioDorme.getTimeInMillis() < horarioAcorda.getTimeInMillis()) {
            if(time.getTimeInMillis() < horarioDorme.getTimeInMillis())
                horarioAcorda.setTimeInMillis(horarioAcorda.getTimeInMillis() - 86400000);
            else
                horarioDorme.setTimeInMillis(horarioDorme.getTimeInMillis() + 86400000);
        }

        // Minutes between reminders. It reads as 0 when unset.
        int notificationInterval = getConfigValue(context, "intervaloNotificacoes");
        // Before today's wake time the first reminder is the wake time itself. For example, now
        // 05:00 with wake 07:00 returns 07:00 today.
        if(time.getTimeInMillis() < horarioAcorda.getTimeInMillis())
            return horarioAcorda.getTimeInMillis();
        else if(time.getTimeInMillis() > horarioDorme.getTimeInMillis()){
            // After sleep the next reminder is one day (86,400,000 ms) after the current wake
            // time. For example, wake 07:00, sleep 22:00 and now 23:00 give 07:00 tomorrow.
            return horarioAcorda.getTimeInMillis() + 86400000;
        }else {
            long notificationTime = horarioAcorda.getTimeInMillis();

            // With interval 30 and wake 07:00, reminders fall at 07:00, 07:30, and so on. The
            // first one strictly after now is returned. If the interval is 0 (the default when
            // unset), no slot follows wake.
            while (notificationTime <= horarioDorme.getTimeInMillis() && notificationInterval > 0) {
                // The comparison is strict, so a slot equal to now is skipped, and a reminder that
                // fires exactly on time schedules the following one.
                if (notificationTime > time.getTimeInMillis()) {
                    return notificationTime;
                }

                // The 60L makes the product a long. An interval of 45 adds 2,700,000 ms per step.
                notificationTime += notificationInterval * 60L * 1000L;
            }

            // Every slot in the window has already passed, so the next reminder is the next wake
            // time.
            return horarioAcorda.getTimeInMillis() + 86400000;
        }
    }

    /**
     * Purchase values live in their own file. A missing key reads as an empty string.
     */
    public static String getPurchaseString(Context context, String key){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua.compra", Context.MODE_PRIVATE);

        return sharedPref.getString(key, "");
    }

    public static void setPurchaseString(Context context, String key, String value){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua.compra", Context.MODE_PRIVATE);

        sharedPref.edit().putString(key, value).apply();
    }

    public static void setSettingBoolean(Context context, String key, boolean value){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);

        sharedPref.edit().putBoolean(key, value).apply();
    }

    /**
     * This general settings file is separate from both the configuration and purchase files. Unset
     * keys read false.
     */
    public static boolean getSettingBoolean(Context context, String key){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);

        return sharedPref.getBoolean(key, false);
    }

    /**
     * Once a manual purchase has been stored (eCompraBach true), only another call with manual
     * true can overwrite the record, and other calls change nothing. Otherwise all four values are
     * written together in one edit, and eCompraBach takes the new manual flag.
     */
    public static void savePurchase(Context context, boolean premium, String purchaseToken, String purchasePayload, boolean manual){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua.compra", Context.MODE_PRIVATE);

        boolean manualPurchase = sharedPref.getBoolean("eCompraBach", false);

        if(!manualPurchase || manual)
            sharedPref.edit().putBoolean("isPremium", premium).putString("TOKEN", purchaseToken).putString("developerPayload", purchasePayload).putBoolean("eCompraBach", manual).apply();
    }

    public static boolean isPremium(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua.compra", Context.MODE_PRIVATE);

        return sharedPref.getBoolean("isPremium", false);
    }

    /**
     * Works like getConfigInt with a default of 0. The name, unit and interval helpers above treat
     * that 0 as the unset case.
     */
    public static int getConfigValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelsavik.beberagua.comfig", Context.MODE_PRIVATE);

        return sharedPref.getInt(key, 0);
    }
}
