package com.pelsavik.beberagua.basicos;

import com.pelsavik.beberagua.dados.Database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One water intake. The pair data and hora identifies its row in TOMAR, so two intakes only
 * collide if they share both values.
 */
public class Tomar {
    private String data;
    private String hora;
    private int QtdAgua;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getQtdAgua() {
        return QtdAgua;
    }

    public void setQtdAgua(int qtdAgua) {
        QtdAgua = qtdAgua;
    }

    public Tomar(String data, String hora, int qtdAgua) {
        this.data = data;
        this.hora = hora;
        QtdAgua = qtdAgua;
    }

    /**
     * Cria uma nova instancia Tomar, utilizando o parametro passado como quantidade de ingerida.
     *
     * @param beber quantidade de água ingerida
     * @return o novo objeto Tomar
     */
    public static Tomar newTomar(int beber) {
        // The date and time come from one instant, so data and hora always describe the same
        // moment.
        Calendar calendarNow = Calendar.getInstance();
        Date date = calendarNow.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String data = sdf.format(date);
        // The milliseconds are zero-padded to four digits, for example "09:05:03:0042". Every
        // field is fixed width, so text order equals time order, which lastTomar relies on.
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss:SSSS", Locale.ENGLISH);
        String hora = sdf1.format(date);
        Tomar tomar = new Tomar(data, hora, beber);
        // The new intake is stored at once. Callers get back an object that already has a row.
        Database.db.tomarSave(tomar);
        return tomar;
    }

    /**
     * Salva o item Tomar
     */
    public void save() {
        // If a row with the same data and hora exists, its quantity is updated. Otherwise a new
        // row is inserted.
        Database.db.tomarSave(this);
    }

    /**
     * Deleta o item Tomar
     */
    public void deletar() {
        Database.db.tomarDelete(this);
    }

    /**
     * Returna o ultimo Tomar do dia atual.
     *
     * @return o ultimo Tomar
     */
    public static Tomar getLastDia() {
        return Database.db.lastTomar();
    }

    /**
     * Returna a quantidade de Tomar do dia atual.
     *
     * @return a quantidade de Tomar
     */
    public static int getQTDDia() {
        return Database.db.qtdDiaTomar();
    }
}
