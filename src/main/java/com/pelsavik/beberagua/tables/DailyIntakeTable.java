package com.pelsavik.beberagua.tables;

import com.pelsavik.beberagua.data.DatabaseColumn;
import com.pelsavik.beberagua.data.DatabaseTable;

public class DailyIntakeTable extends DatabaseTable {
    /**
     * The columns of the DIARIA table hold one row per day. "data" is the primary key.
     */
    private static final DatabaseColumn[] DIARIA_COLUMNS = new DatabaseColumn[]{
            new DatabaseColumn("data", "TEXT").primaryKey(),
            new DatabaseColumn("qtdeAguaBebida", "INTEGER"),
            new DatabaseColumn("qtdeAguaObjetivo", "INTEGER"),
            new DatabaseColumn("unMedidaAguaSelecionada", "INTEGER"),
            new DatabaseColumn("unMedidaPesoSelecionada", "INTEGER")
    };

    public DailyIntakeTable() {
        super("DIARIA", DIARIA_COLUMNS);
    }
}
