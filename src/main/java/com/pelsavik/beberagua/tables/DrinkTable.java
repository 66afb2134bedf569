/*
 * Declares the TOMAR table of single drinks. Its primary key combines date and time, and its date
 * column is paired with the data column of DIARIA.
 */
package com.pelsavik.beberagua.tables;

import com.pelsavik.beberagua.data.ReminderConfig;
import com.pelsavik.beberagua.data.DatabaseTable;

public class DrinkTable extends DatabaseTable {
    private static final ReminderConfig[] TOMAR_COLUMNS = new ReminderConfig[]{
            new ReminderConfig("data", "TEXT").primaryKey().setPair("DIARIA", "data"),
            new ReminderConfig("hora", "TEXT").primaryKey(),
            new ReminderConfig("qtdagua", "INTEGER")
    };

    public DrinkTable() {
        super("TOMAR", TOMAR_COLUMNS);
    }
}
