package com.pelsavik.beberagua.tables;

import com.pelsavik.beberagua.data.DatabaseColumn;
import com.pelsavik.beberagua.data.DatabaseTable;

public class DrinkTable extends DatabaseTable {
    /**
     * The TOMAR table holds individual drinks. Its "data" column is paired with DIARIA.data, which
     * links each drink to its day row.
     */
    private static final DatabaseColumn[] TOMAR_COLUMNS = new DatabaseColumn[]{
            new DatabaseColumn("data", "TEXT").primaryKey().setPair("DIARIA", "data"),
            new DatabaseColumn("hora", "TEXT").primaryKey(),
            new DatabaseColumn("qtdagua", "INTEGER")
    };

    public DrinkTable() {
        super("TOMAR", TOMAR_COLUMNS);
    }
}
