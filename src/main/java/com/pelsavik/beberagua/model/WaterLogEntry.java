package com.pelsavik.beberagua.model;

import com.pelsavik.beberagua.data.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Representa uma entrada individual de ingestão de água, em mililitros (ml)
 */
public class WaterLogEntry {

    private String date;
    private String time;
    private int amount;

    public WaterLogEntry(String date, String time, int amount) {
        this.date = date;
        this.time = time;
        this.amount = amount;
    }

    /**
     * Cria uma entrada com a data e a hora atuais e a salva
     *
     * @param quantidadeDeAguaSelecionada O volume de água em mililitros (ml)
     *              associado à entrada.
     * @return A entrada criada
     */
    public static WaterLogEntry createAndSave(int quantidadeDeAguaSelecionada) {
        Date date = Calendar.getInstance().getTime();
        String datestampString = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        // HH is the 24-hour clock; the formatted date and time use the device time zone.
        String tempo = new SimpleDateFormat("HH:mm:ss:SSSS", Locale.ENGLISH).format(date);


        WaterLogEntry entry = new WaterLogEntry(datestampString, tempo, quantidadeDeAguaSelecionada);
        DatabaseHelper.instance.saveIntake(entry);
        return entry;
    }

    /**
     * Retorna o último registro de água salvo
     * @return A última entrada registrada
     */
    public static WaterLogEntry getLatest() {
        // Despite the name, the database call used returns today's intake entry, which undo takes
        // to be the latest one.
        return DatabaseHelper.instance.getTodayIntake();
    }

    /**
     * Retorna a quantidade de registros de água salvos
     * @return O número de entradas
     */
    public static int countAll() {
        // Counts only today's entries.
        return DatabaseHelper.instance.countTodayIntakes();
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return time;
    }

    public int getAmount() {
        return amount;
    }

    public void delete() {
        DatabaseHelper.instance.deleteIntake(this);
    }

}
