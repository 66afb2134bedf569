/*
 * Defines the DIARIA table: one row per day keyed by its yyyy-MM-dd text, with the amount drunk,
 * the goal and the two selected unit codes stored as integers. Database uses the name constants
 * for ContentValues and queries, and the index constants as cursor positions.
 */
package com.pelsavik.beberagua.dados;

import com.pelsavik.beberagua.data.DatabaseTable;
import com.pelsavik.beberagua.data.ReminderConfig;

public class DiariaTable extends DatabaseTable {
	public static final String TABLE_NAME = "DIARIA";
	
	public static final String DATA_COL = "data";
	public static final String QTD_BEBIDA_COL = "qtdeAguaBebida";
	public static final String QTD_OBJETIVO_COL = "qtdeAguaObjetivo";
	public static final String UN_MED_AGUA_COL = "unMedidaAguaSelecionada";
	public static final String UN_MED_PESO_COL = "unMedidaPesoSelecionada";
	
	
	/**
	 * Indexes 0 to 4 follow the order of DB_COLUMNS; changing one list without the other makes
	 * cursor reads return the wrong column.
	 */
	public static final int DATA_COL_INDEX = 0;
	public static final int QTD_BEBIDA_COL_INDEX = DATA_COL_INDEX + 1;
	public static final int QTD_OBJETIVO_COL_INDEX = QTD_BEBIDA_COL_INDEX + 1;
	public static final int UN_MED_AGUA_COL_INDEX = QTD_OBJETIVO_COL_INDEX + 1;
	public static final int UN_MED_PESO_COL_INDEX = UN_MED_AGUA_COL_INDEX + 1;
	
	
	private static final ReminderConfig[] DB_COLUMNS = new ReminderConfig[] {
		new ReminderConfig(DATA_COL, "TEXT").primaryKey(),
		new ReminderConfig(QTD_BEBIDA_COL, "INTEGER"),
		new ReminderConfig(QTD_OBJETIVO_COL, "INTEGER"),
		new ReminderConfig(UN_MED_AGUA_COL, "INTEGER"),
		new ReminderConfig(UN_MED_PESO_COL, "INTEGER"),
		
	};
	
	public DiariaTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}
	
}
