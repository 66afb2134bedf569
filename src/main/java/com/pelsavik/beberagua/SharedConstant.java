/*
 * Stores the app's settings in three SharedPreferences files: one for purchase data, one for
 * boolean control flags and one for configuration. The static getters and setters open the named
 * file and read or write one key, and every write uses apply(). Times are stored as
 * epoch-millisecond longs and read back as Calendar objects. Sound and unit choices are stored as
 * int indices and mapped to string resources. nextNotification combines the stored wake time,
 * sleep time and interval to work out when the next reminder falls.
 */
package com.pelsavik.beberagua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Calendar;

public class SharedConstant {
    /**
     * Name of the file used by getControl and updateControl.
     */
    public static final String PREFERENCES_CONTROL = "com.pelsavik.beberagua";
    /**
     * Name of the file used by isPremium, getCompraString and both updateCompra methods.
     */
    public static final String PREFERENCES_COMPRA = "com.pelsavik.beberagua.compra";
    /**
     * Name of the file used by the getConfig and updateConfig methods and by the unit setters.
     */
    public static final String PREFERENCES_COMFIG = "com.pelsavik.beberagua.comfig";

    /**
     * Keys written to the purchase file by updateCompra.
     */
    public interface Compra{
        String TOKEN = "TOKEN";
        String PREMIUM = "isPremium";
        String PAYLOAD = "developerPayload";
        String IS_BACH = "eCompraBach";
        String PRICE = "price";
        String CURRENCYCODE = "currencyCode";
    }
    /**
     * Keys read and written in the configuration file; HORARIO_ACORDA and HORARIO_DORME hold epoch
     * millis, while SOM, UN_MEDIDA_AGUA, UN_MEDIDA_PESO and INTERVALO_NOTIFICACAO hold int codes.
     */
    public interface Config{
        String HORARIO_ACORDA = "horarioAcorda";
        String HORARIO_DORME = "horarioDorme";
        String QTD_DE_AGUA_SELECIONADA = "quantidadeDeAguaSelecionada";
        String QTD_DE_AGUA_RECOMENDADA = "quantidadeDeAguaRecomendada";
        String PESO = "Peso";
        String UN_MEDIDA_AGUA = "unidadeMedidaAgua";
        String UN_MEDIDA_PESO= "unidadeMedidaPeso";
        String NOTIFICATIONS = "notificacoes";
        String SOM = "som";
        String INTERVALO_NOTIFICACAO = "intervaloNotificacoes";
    }
    public interface Control{
        String FIRST_ACCESS = "iniciar notificacoes";
        String IS_ATIVATE_COMPRA = "com.pelsavik.beberagua.compra";
        String IS_ATIVATE_CONFIG = "com.pelsavik.beberagua.comfig";
        String IS_NEW_VERSION = "nova versao";
        String FIRST_ClICK = "fistClick";
        String AD_ID_2 = "ca-app-pub-0000000000000000/0000000000";
        String SKU_NO_ADS = "version.without.ads";


    }

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE; a purchase that was never recorded reads
     * as not premium.
     */
    public static boolean isPremium(Context context){
        return context.getSharedPreferences(PREFERENCES_COMPRA,0).getBoolean(Compra.PREMIUM, false);
    }
    /**
     * A flag that was never written reads as false.
     */
    public static boolean getControl(Context context,String controlName){
        return  context.getSharedPreferences(PREFERENCES_CONTROL,Context.MODE_PRIVATE).getBoolean(controlName, false);
    }
    /**
     * Returns an empty string when the key is absent.
     */
    public static String getCompraString(Context context,String controlName){
        return  context.getSharedPreferences(SharedConstant.PREFERENCES_COMPRA,0).getString(controlName, "");
    }
    public static void updateControl(Context context,String controlName, boolean value) {
        context.getSharedPreferences(PREFERENCES_CONTROL,Context.MODE_PRIVATE).edit().putBoolean(controlName, value).apply();
    }
    /**
     * The default of 0 matters: getSom, getUnMedidaAgua and getUnMedidaPeso treat 0 as the first
     * option when nothing has been saved.
     */
    public static int getConfigInt(Context context,String confName){
        return  context.getSharedPreferences(SharedConstant.PREFERENCES_COMFIG,Context.MODE_PRIVATE).getInt(confName, 0);
    }
    public static int getConfigInt(Context context,String confName,int def){
        return  context.getSharedPreferences(SharedConstant.PREFERENCES_COMFIG,Context.MODE_PRIVATE).getInt(confName, def);
    }
    public static boolean getConfigBoolean(Context context,String confName, boolean defaout){
        return  context.getSharedPreferences(SharedConstant.PREFERENCES_COMFIG,Context.MODE_PRIVATE).getBoolean(confName, defaout);
    }


    /**
     * An absent key gives time 0, the epoch instant in the local time zone. nextNotification uses
     * only the hour, minute and second of the result.
     */
    public static Calendar getConfigCalendar(Context context, String confName){
        long time = context.getSharedPreferences(SharedConstant.PREFERENCES_COMFIG,Context.MODE_PRIVATE).getLong(confName, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
    public static void updateConfig(Context context,String confName, int value) {
        context.getSharedPreferences(PREFERENCES_COMFIG,Context.MODE_PRIVATE).edit().putInt(confName, value).apply();
    }
    public static void updateConfig(Context context,String confName, boolean value) {
        context.getSharedPreferences(PREFERENCES_COMFIG,Context.MODE_PRIVATE).edit().putBoolean(confName, value).apply();
    }
    /**
     * The Calendar is flattened to millis, so only the instant is kept, not its time zone; value
     * must not be null.
     */
    public static void updateConfig(Context context, String confName, Calendar value){
        context.getSharedPreferences(PREFERENCES_COMFIG,Context.MODE_PRIVATE).edit()
                .putLong(confName, value.getTimeInMillis()).apply();
    }
    public static void updateCompra(Context context, boolean isPremium, String token, String payload, boolean isBach){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_COMPRA,0);

        // Once a stored purchase has IS_BACH set to true, only a call with isBach true can
        // overwrite it. Example: stored IS_BACH true and a call with isBach false leaves every key
        // unchanged, while stored false accepts any call.
        if(!preferences.getBoolean(Compra.IS_BACH,false) || isBach)
            preferences.edit().putBoolean(Compra.PREMIUM, isPremium)
                    .putString(Compra.TOKEN,token)
                    .putString(Compra.PAYLOAD,payload)
                    .putBoolean(Compra.IS_BACH,isBach)
                    .apply();
    }
    /**
     * Writes any string key to the purchase file, such as Compra.PRICE or Compra.CURRENCYCODE.
     */
    public static void updateCompra(Context context, String compraName, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_COMPRA, 0);

            preferences.edit().putString(compraName, value).apply();
    }
    /**
     * Both 0 (the unset default) and 1 map to som_1, and 2 to 7 each map to their own string. Any
     * other value, including 8, a negative value or a larger number, falls through to som_8.
     */
    public static String getSom(Context context){
        int som = SharedConstant.getConfigInt(context,Config.SOM);
        Resources resources = context.getResources();
        return  ( ( som == 1 || som == 0   ) ? resources.getString(R.string.som_1) :
                ( ( som == 2  ) ? resources.getString(R.string.som_2) :
                        ( ( som == 3  ) ? resources.getString(R.string.som_3) :
                                ( ( som == 4  ) ? resources.getString(R.string.som_4) :
                                        ( ( som == 5  ) ? resources.getString(R.string.som_5) :
                                                ( ( som == 6  ) ? resources.getString(R.string.som_6) :
                                                        ( ( som == 7  ) ? resources.getString(R.string.som_7) : resources.getString(R.string.som_8))))))));




    }
    /**
     * Returns the epoch millis of the next reminder. Only the hour, minute and second of the
     * stored times are used, moved onto today's date. Example: wake 07:00, sleep 23:00, interval
     * 60 minutes and now 09:30 gives 10:00 today. Before wake time the result is today's wake
     * time. After sleep time it is tomorrow's wake time. With sleep after midnight, from midnight
     * to sleep time the slots are those of the window that began yesterday.
     */
    public static long nextNotification(Context ctx){
        // All three calendars start at now, so acorda and dorme carry today's date before their
        // time fields are replaced.
        Calendar calendar = Calendar.getInstance();
        Calendar acorda = Calendar.getInstance();
        Calendar dorme = Calendar.getInstance();
        Calendar acorda_pref = SharedConstant.getConfigCalendar(ctx, Config.HORARIO_ACORDA);
        Calendar dorme_pref= SharedConstant.getConfigCalendar(ctx,Config.HORARIO_DORME);
        // MILLISECOND is not set, so both times keep the millisecond value of now.
        acorda.set(Calendar.HOUR_OF_DAY,acorda_pref.get(Calendar.HOUR_OF_DAY));
        acorda.set(Calendar.MINUTE,acorda_pref.get(Calendar.MINUTE));
        acorda.set(Calendar.SECOND,acorda_pref.get(Calendar.SECOND));
        dorme.set(Calendar.HOUR_OF_DAY,dorme_pref.get(Calendar.HOUR_OF_DAY));
        dorme.set(Calendar.MINUTE,dorme_pref.get(Calendar.MINUTE));
        dorme.set(Calendar.SECOND,dorme_pref.get(Calendar.SECOND));
        // sleep time before wake time means sleeping after midnight
        if(dorme.getTimeInMillis()<acorda.getTimeInMillis()){
            // Adds one day (86,400,000 ms), so a window such as 22:00 to 01:00 ends tomorrow;
            // between midnight and the sleep time the window began yesterday, so wake goes back one day.
            if(calendar.getTimeInMillis()<dorme.getTimeInMillis())
                acorda.setTimeInMillis(acorda.getTimeInMillis()-86400000L);
            else
                dorme.setTimeInMillis(dorme.getTimeInMillis()+86400000L);
        }
        long param;



        // Before the (possibly moved) wake time, the wake time itself is the next reminder.
        if(calendar.getTimeInMillis()<acorda.getTimeInMillis()){
            param=acorda.getTimeInMillis();
        }else {
            // Inside the window, slots are generated from the wake time in steps of the interval.
            if(calendar.getTimeInMillis()<=dorme.getTimeInMillis()){
                long tempo=acorda.getTimeInMillis();

                // A slot exactly at the sleep time still counts. A slot equal to now is skipped,
                // because the test below is strict.
                while (tempo<=dorme.getTimeInMillis()){

                    if(tempo>calendar.getTimeInMillis()){
                        return tempo;
                    }
                    // The interval is stored in minutes and re-read on each pass; 30 becomes
                    // 1,800,000 ms. The long literals keep the product from overflowing an int.
                    tempo+=(SharedConstant.getConfigInt(ctx, Config.INTERVALO_NOTIFICACAO)*60L*1000L);
                }
                 // No slot is left before sleep time, so the result is the next wake time.
                 param=acorda.getTimeInMillis()+86400000L;
            }else{
                param=acorda.getTimeInMillis()+86400000L;
            }
        }
        return param;
    }
    /**
     * 0 maps to the millilitre label and every other value to the fluid-ounce label.
     */
    public static String getUnMedidaAgua(Context ctx){
        int medidor = SharedConstant.getConfigInt(ctx, Config.UN_MEDIDA_AGUA);
        Resources resources = ctx.getResources();
        return (( medidor == 0)? resources.getString(R.string.ml_sistema_de_unidade) :
                resources.getString(R.string.floz_sistema_de_unidade));
    }
    /**
     * 0 maps to the kilogram label and every other value to the pound label.
     */
    public static String getUnMedidaPeso(Context ctx){
        int medidor = SharedConstant.getConfigInt(ctx, Config.UN_MEDIDA_PESO);
        Resources resources = ctx.getResources();
        return (( medidor == 0)? resources.getString(R.string.kg_sistema_de_unidade) :
                resources.getString(R.string.lb_sistema_de_unidade));
    }

    /**
     * This is the inverse of getUnMedidaAgua: only an exact match with the millilitre label stores
     * 0, and anything else, including null, stores 1.
     */
    public static void setUnMedidaAgua(Context ctx, String unMedidaAgua) {
        SharedConstant.updateConfig(ctx,Config.UN_MEDIDA_AGUA,
                ((ctx.getResources().getString(R.string.ml_sistema_de_unidade).equals(unMedidaAgua))?0:1));
    }
    /**
     * Only an exact match with the kilogram label stores 0, and anything else stores 1.
     */
    public static void setUnMedidaPeso(Context ctx, String unMedidaPeso) {
        SharedConstant.updateConfig(ctx,Config.UN_MEDIDA_PESO,
                ((ctx.getResources().getString(R.string.kg_sistema_de_unidade).equals(unMedidaPeso))?0:1));
    }
}
