/*
 * Holds one day's intake state: the cup total, the date, the daily goal, and volume and weight
 * unit codes (0 or 1, chosen from resource labels). loadFromPreferences reads the goal and units
 * from SharedPrefs and gets today's record from DatabaseHelper, and save writes the record back.
 * addAmount and undoLastEntry keep the cup total in the current volume unit, while log entries are
 * kept in millilitres, so both convert with the same factor. Neither method stores the new total;
 * only save does.
 */
package com.pelsavik.beberagua.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.data.DatabaseHelper;

import java.io.Serializable;
import java.util.Calendar;

public class WaterIntake implements Serializable {

    private int cups;
    private Calendar date;
    private int volumeUnit;
    private int weightUnit;
    private int dailyGoal;

    public WaterIntake(Calendar date, int cups, int meta, int unidadeMedidaAgua, int unidadeMedidaPeso) {
        this.date = date;
        this.cups = cups;
        this.dailyGoal = meta;
        this.volumeUnit = unidadeMedidaAgua;
        this.weightUnit = unidadeMedidaPeso;
    }

    public static WaterIntake loadFromPreferences(Context context) {
        int meta = SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada");
        int unidadeMedidaPeso = SharedPrefs.getConfigValue(context, "unidadeMedidaPeso");
        int unidadeMedidaAgua = SharedPrefs.getConfigValue(context, "unidadeMedidaAgua");

        return DatabaseHelper.instance.getOrCreateToday(
                meta, unidadeMedidaPeso, unidadeMedidaAgua);
    }

    public String getUnitLabel(Resources resources) {
        return (volumeUnit == 0? resources.getString(R.string.ml_sistema_de_unidade) : resources.getString(R.string.floz_sistema_de_unidade));
    }

    public void save() {
        Log.v("new", "save");
        DatabaseHelper.instance.updateDailyRecord(this);
    }

    /**
     * The amount is in the current unit. The cup total is truncated, while the logged millilitre
     * value is rounded half up: 10 fl oz becomes 10 / 0.033814 ≈ 295.7, which is logged as 296.
     */
    public void addAmount(float amount) {
        setCups((int) (getCups() + amount));
        if (getVolumeUnit() == 1) {
            amount /= 0.033814022701843;
        }
        WaterLogEntry.createAndSave((int) (amount + 0.5));
    }

    public void setCups(int cups) {
        this.cups = cups;
    }

    /**
     * Any label other than the ml string maps to code 1, so an unrecognised label selects unit 1.
     */
    public void setVolumeUnitFromLabel(Resources resources, String label) {
        setVolumeUnit(resources.getString(R.string.ml_sistema_de_unidade).equals(label) ? 0 : 1);
    }

    public Calendar getDate() {
        return date;
    }

    public void setDailyGoal(int dailyGoal) {
        this.dailyGoal = dailyGoal;
    }

    public void setWeightUnitFromLabel(Resources resources, String label) {
        setWeightUnit(resources.getString(R.string.kg_sistema_de_unidade).equals(label) ? 0 : 1);
    }

    public int getCups() {
        return cups;
    }

    public void setVolumeUnit(int volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public int countEntries() {
        return WaterLogEntry.countAll();
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * Converts the latest entry's millilitres back to the current unit before subtracting: 296 ml
     * in unit 1 is about 10.01, so a total of 25 becomes (int) 14.99 = 14. The entry is deleted
     * before the total changes, and the method always returns 0.
     */
    public int undoLastEntry() {
        WaterLogEntry lastEntry = WaterLogEntry.getLatest();

        float amount = lastEntry.getAmount();
        float cups = this.getCups();

        if (this.getVolumeUnit() == 1) {
            amount *= 0.033814022701843;
        }

        lastEntry.delete();

        this.setCups((int) (cups - amount));
        return 0;
    }

    public int getDailyGoal() {
        return dailyGoal;
    }

    public int getVolumeUnit() {
        return volumeUnit;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

}
