package com.pelsavik.beberagua.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the daily intake records of one year; dayId is that year.
 */
public class DailyRecord implements Serializable {

    private int dayId;
    private ArrayList<WaterIntake> entries;

    public DailyRecord(int dayId, ArrayList<WaterIntake> entries) {
        this.dayId = dayId;
        this.entries = entries;
    }

    public int getDayId() {
        return dayId;
    }

    public ArrayList<WaterIntake> getEntries() {
        return entries;
    }

}
