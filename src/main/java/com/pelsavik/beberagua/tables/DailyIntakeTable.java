package com.pelsavik.beberagua.tables;

import com.pelsavik.beberagua.data.ReminderConfig;
import com.pelsavik.beberagua.data.DatabaseTable;

public class DailyIntakeTable extends DatabaseTable {
    /**
     * The columns of the DIARIA table hold one row per day. "data" is the primary key.
     */
    private static final ReminderConfig[] DIARIA_COLUMNS = new ReminderConfig[]{
            new ReminderConfig("data", "TEXT").primaryKey(),
            new ReminderConfig("qtdeAguaBebida", "INTEGER"),
            new ReminderConfig("qtdeAguaObjetivo", "INTEGER"),
            new ReminderConfig("unMedidaAguaSelecionada", "INTEGER"),
            new ReminderConfig("unMedidaPesoSelecionada", "INTEGER")
    };

    public DailyIntakeTable() {
        super("DIARIA", DIARIA_COLUMNS);
    }
}
