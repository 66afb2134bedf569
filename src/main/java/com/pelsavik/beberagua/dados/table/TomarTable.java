/*
 * Declares the schema of the TOMAR table, one row per drink, with the integer water amount for
 * each.
 */
package com.pelsavik.beberagua.dados.table;

import com.pelsavik.beberagua.data.ReminderConfig;
import com.pelsavik.beberagua.data.DatabaseTable;

public class TomarTable extends DatabaseTable {

	public static final String TABLE_NAME = "TOMAR";
	
	public final static String DATA_COL = "data";
	public final static String HORA_COL = "hora";
	public final static String QTD_AGUA_COL = "qtdagua";

	public static final int DATA_COL_INDEX = 0;
	public static final int HORA_COL_INDEX = 1;
	public static final int QTD_AGUA_COL_INDEX = 2;

	/**
	 * Date and time are both marked primary key, giving a composite key, and the date is paired
	 * with DiariaTable's date column.
	 */
	private static final ReminderConfig[] DB_COLUMNS = {
			new ReminderConfig(DATA_COL, "TEXT").primaryKey()
					.setPair(DiariaTable.TABLE_NAME, DiariaTable.DATA_COL),
			new ReminderConfig(HORA_COL, "TEXT").primaryKey(),
			new ReminderConfig(QTD_AGUA_COL, "INTEGER") };

	public TomarTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}

}
