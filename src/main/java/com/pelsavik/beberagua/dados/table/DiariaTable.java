/*
 * Declares the schema of the DIARIA table, one row per day. The day is keyed by a text date
 * column, and integer columns hold the amount drunk, the daily goal and the chosen water and
 * weight units. The name and column specs are passed to DatabaseTable in the constructor.
 */
package com.pelsavik.beberagua.dados.table;

import com.pelsavik.beberagua.data.ReminderConfig;
import com.pelsavik.beberagua.data.DatabaseTable;

public class DiariaTable extends DatabaseTable {

	public static final String TABLE_NAME = "DIARIA";

	public static final String DATA_COL = "data";
	public static final String QTD_BEBIDA_COL = "qtdeAguaBebida";
	public static final String QTD_OBJETIVO_COL = "qtdeAguaObjetivo";
	public static final String UN_MED_AGUA_COL = "unMedidaAguaSelecionada";
	public static final String UN_MED_PESO_COL = "unMedidaPesoSelecionada";

	/**
	 * Each index equals its column's position in DB_COLUMNS, so the two must be reordered
	 * together.
	 */
	public static final int DATA_COL_INDEX = 0;
	public static final int QTD_BEBIDA_COL_INDEX = 1;
	public static final int QTD_OBJETIVO_COL_INDEX = 2;
	public static final int UN_MED_AGUA_COL_INDEX = 3;
	public static final int UN_MED_PESO_COL_INDEX = 4;

	private static final ReminderConfig[] DB_COLUMNS = {
			new ReminderConfig(DATA_COL, "TEXT").primaryKey(),
			new ReminderConfig(QTD_BEBIDA_COL, "INTEGER"),
			new ReminderConfig(QTD_OBJETIVO_COL, "INTEGER"),
			new ReminderConfig(UN_MED_AGUA_COL, "INTEGER"),
			new ReminderConfig(UN_MED_PESO_COL, "INTEGER") };

	public DiariaTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}

}
