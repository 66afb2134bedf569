/*
 * SQLite store for daily water totals (DIARIA) and individual drink entries (TOMAR), reached
 * mostly through the static db field that the constructor and init set. init must run before the
 * Tomar helpers or any other use of db; opening the database there lets SQLiteOpenHelper run
 * onCreate, which builds the tables and moves data from the older serialized files into them, or
 * onUpgrade. The data methods are synchronized on the instance, and each opens and closes its own
 * connection unless a caller passes an SQLiteDatabase in. Successful DIARIA updates and newly
 * created days notify registered listeners on a background thread.
 */
package com.pelsavik.beberagua.dados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Tomar;
import com.pelsavik.beberagua.dados.table.TomarTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Database extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "database.beberagua";
	private static final int DATABASE_VERSION = 5;
	/**
	 * Separate singleton for getInstance; the constructor still reassigns db, so creating this
	 * instance also makes it the one Tomar and init use.
	 */
	private static Database instance;
	/**
	 * Static so onCreate, update and the listener thread can reach the last context given to init
	 * or the constructor.
	 */
	private static Context context;

	/**
	 * Supplies the DIARIA create statement; the column names and indexes used in the queries come
	 * from DiariaTable in this package.
	 */
	private com.pelsavik.beberagua.dados.table.DiariaTable diariaTable;
    private TomarTable tomarTable;
	public static Database db;
	/**
	 * Copy-on-write so the listener thread can iterate while listeners are added or removed.
	 */
	private static List<OnPersistenteSaveDiaria> list = new CopyOnWriteArrayList<OnPersistenteSaveDiaria>();

    /**
     * Inicializa o database.
     *
     * @param context context da classe que fez a chamada
     * @return o database
     */
    public static Database init(Context context) {
		// A null context keeps the one already stored.
		if (context != null) {
			Database.context = context;
		}
		if (db == null) {
			db = new Database(context);
		}
		// Opening the database makes SQLiteOpenHelper run onCreate or onUpgrade now rather than on
		// the first query; the connection is closed at once.
		db.getReadableDatabase().close();
		return db;
	}

	/**
	 * Cria o database e as definições das tabelas.
	 *
	 * @param context o context da classe
	 */
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Every construction becomes the shared db.
		db = this;
		diariaTable = new com.pelsavik.beberagua.dados.table.DiariaTable();
        tomarTable = new TomarTable();
		Database.context = context;
	}

    /**
     * Cria uma nova istancia, caso não exista uma, do database com o context informado e returna.
     *
     * @param context context da classe
     * @return instancia do database
     */
    public static Database getInstance(Context context) {
		if (instance == null) {
			instance = new Database(context);
		}
		return instance;
	}

	/**
	 * Cria as tabelas no SQLiteDatabase informado.
	 *
	 * @param db instancia do SQLiteDatabase
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs inside the helper's own open, so the inserts below pass this db instead of
		// calling getWritableDatabase, which would try to open the database recursively.
		db.execSQL(diariaTable.getCreateSql());
		db.execSQL(tomarTable.getCreateSql());
		// Transforma o historioco e o diario em database
		Arquivos arq = new Arquivos(context, "historico_consumo");
		List<Anual> anuals = arq.consultarDados();
		for (Anual anual : anuals) {
			List<Diaria> diarias = anual.getDiasDoAno();
			for (Diaria diaria : diarias) {
				insertDiaria(diaria, db);
			}
		}
		arq.delete();

		arq = new Arquivos(context, "dados_dia");
		// Null when the file is missing or unreadable, in which case nothing is inserted.
		Diaria diaria = (Diaria) arq.obterDadosDoDiaEPreferencias();
		if (diaria != null) {
			insertDiaria(diaria, db);
		}
		arq.delete();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each version step in order, e.g. upgrading from 3 to 5 calls update(4), which
		// matches no case, then update(5).
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			update(db, i);
		}
	}

	public void update(SQLiteDatabase db, int newVersion) {
		switch (newVersion) {
			// Version 5 deletes both legacy files and adds the TOMAR table.
			case 5: {
                Arquivos arq = new Arquivos(context, "historico_consumo");
                arq.delete();
                arq = new Arquivos(context, "dados_dia");
                arq.delete();
				db.execSQL(tomarTable.getCreateSql());
			}
			break;
		}
	}

	public synchronized boolean saveDiaria(Diaria diaria) {
		return saveDiaria(diaria, null);
	}

	/**
	 * A passed-in db stays open for its owner; only a connection opened here is closed.
	 */
	public synchronized boolean saveDiaria(Diaria diaria, SQLiteDatabase db) {
		boolean local = false;
		if (db == null) {
			local = true;
			db = getWritableDatabase();
		}
		ContentValues args = new ContentValues();
		args.put(DiariaTable.QTD_BEBIDA_COL, diaria.getQtdeAguaBebida());
		args.put(DiariaTable.QTD_OBJETIVO_COL, diaria.getQtdeAguaObjetivo());
		args.put(DiariaTable.UN_MED_AGUA_COL, diaria.getUnMedidaAguaSelecionada());
		args.put(DiariaTable.UN_MED_PESO_COL, diaria.getUnMedidaPesoSelecionada());
		Calendar calendar = diaria.getData();
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String data = sdf.format(date);
		// Only updates, matching the row on the day's yyyy-MM-dd text, the same format getDiaria
		// and insertDiaria store; a day without a row leaves sucesso false and fires no listener.
		boolean sucesso = db.update(DiariaTable.TABLE_NAME, args, DiariaTable.DATA_COL + " = \"" + data + "\"", null) > 0;
		if (local) {
			db.close();
		}
		if (sucesso) {
			try {
				// Listeners run on their own thread, which first waits for this synchronized call
				// to release the instance lock.
				onThrowListenerPersistenteSaveDiaria(diaria);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sucesso;
	}

	public synchronized boolean insertDiaria(Diaria diaria, SQLiteDatabase db) {
		boolean local = false;
		if (db == null) {
			local = true;
			db = getWritableDatabase();
		}
		ContentValues args = new ContentValues();
		args.put(DiariaTable.QTD_BEBIDA_COL, diaria.getQtdeAguaBebida());
		args.put(DiariaTable.QTD_OBJETIVO_COL, diaria.getQtdeAguaObjetivo());
		args.put(DiariaTable.UN_MED_AGUA_COL, diaria.getUnMedidaAguaSelecionada());
		args.put(DiariaTable.UN_MED_PESO_COL, diaria.getUnMedidaPesoSelecionada());
		Calendar calendar = diaria.getData();
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String data = sdf.format(date);
		args.put(DiariaTable.DATA_COL, data);
		// insert returns -1 on failure, such as a second row for a date already present, since the
		// date is the table's primary key.
		boolean sucesso = db.insert(DiariaTable.TABLE_NAME, null, args) > 0;
		if (local) {
			db.close();
		}
		return sucesso;
	}

	public synchronized List<Diaria> getHistoricoDiaria() {
		List<Diaria> diarias = new ArrayList<Diaria>();
		SQLiteDatabase db = getReadableDatabase();
		// yyyy-MM-dd text sorts in the same order as the days it encodes, so the newest day comes
		// first.
		Cursor cursor = db.rawQuery("select * from " + DiariaTable.TABLE_NAME + " ORDER BY " + DiariaTable.DATA_COL + " DESC;", null);
		if (cursor.moveToFirst()) {
			do {
				// The index constants assume the table's columns follow DiariaTable's order: date,
				// amount drunk, goal, water unit, weight unit.
				int bebida = cursor.getInt(DiariaTable.QTD_BEBIDA_COL_INDEX);
				int objetivo = cursor.getInt(DiariaTable.QTD_OBJETIVO_COL_INDEX);
				int uniAgua = cursor.getInt(DiariaTable.UN_MED_AGUA_COL_INDEX);
				int uniPeso = cursor.getInt(DiariaTable.UN_MED_PESO_COL_INDEX);
				String data = cursor.getString(DiariaTable.DATA_COL_INDEX);
				Calendar calendar = Calendar.getInstance();
				String[] set = data.split("-");
				// Calendar months start at 0, so a stored month 3 becomes 2; hour, minute and
				// second are set to 0.
				calendar.set(Integer.parseInt(set[0]), Integer.parseInt(set[1]) - 1, Integer.parseInt(set[2]), 0, 0, 0);
				Diaria diaria = new Diaria(calendar, bebida, objetivo, uniAgua, uniPeso);
				diarias.add(diaria);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return diarias;
	}

    /**
     * Salva o Tomar.
     *
     * @param tomar para ser salvo
     * @return true para sucesso
     */
    public synchronized boolean tomarSave(Tomar tomar) {
        boolean sucesso = true;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues args = new ContentValues();
        // An existing entry gets only its amount changed; data and hora are added below only for a
        // new row.
        args.put("qtdagua", tomar.getQtdAgua());
        //verificar se o tomar ja existe.
        //se ja existe, atualizar, se nao, inserir.
        String consulta = "select * from TOMAR D WHERE D.data = \"" + tomar.getData() + "\" and D.hora = \"" + tomar.getHora() + "\";";
        Log.v("hi", consulta);
        Cursor cursor = db.rawQuery(consulta, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            sucesso = db.update("TOMAR", args, "data = \"" + tomar.getData() + "\" and hora = \"" + tomar.getHora() + "\"", null) > 0;
        } else {
            cursor.close();
            args.put("data", tomar.getData());
            args.put("hora", tomar.getHora());
            sucesso = db.insert("TOMAR", null, args) > 0;
        }
        db.close();
        return sucesso;
    }

    /**
     * Retorna o ultimo tomar do dia atual.
     *
     * @return o ultimo tomar
     */
    public synchronized Tomar lastTomar() {
        Tomar tomar = null;
        SQLiteDatabase db = getReadableDatabase();
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String data = sdf.format(date);
        // Only today's rows; hora is zero-padded HH:mm:ss:SSSS, so descending text order puts the
        // latest drink first, and that first row becomes the result, or null when there is none.
        String consulta = "select * from TOMAR D WHERE D.data = \"" + data + "\" ORDER BY data DESC , hora DESC;";
        Cursor cursor = db.rawQuery(consulta, null);
        if (cursor.moveToFirst()) {
            // Columns 0, 1 and 2 are read in the order the Tomar constructor takes them: date,
            // time and amount.
            tomar = new Tomar(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
        }
        cursor.close();
        db.close();
        return tomar;
    }

    /**
     * Quantidade de tomar no dia.
     *
     * @return a quantidade de tomear no dia
     */
    public synchronized int qtdDiaTomar() {
        int n = 0;
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String data = sdf.format(date);
        // With no rows for today the GROUP BY yields no group, the cursor is empty and n stays 0.
        String consulta = "select Count(*) from TOMAR D WHERE D.data = \"" + data + "\" GROUP BY data ;";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(consulta, null);
        if (cursor.moveToFirst()) {
            n = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return n;
    }

    /**
     * Remove o tomar informado.
     *
     * @param tomar para ser removido
     */
    public synchronized void tomarDelete(Tomar tomar) {
        // Logs today's count before deleting; qtdDiaTomar opens and closes its own connection
        // before the one below is opened.
        Log.v("hi", "" + qtdDiaTomar());
        SQLiteDatabase db = getWritableDatabase();
        String consulta = "data = \"" + tomar.getData() + "\" and hora = \"" + tomar.getHora() + "\"";
        Log.v("hi", consulta);
        // Removes every row with this data and hora; when none matches, nothing is reported.
        db.delete("TOMAR", consulta, null);
        db.close();
    }

    /**
     * Dados do dia atual.
     *
     * @param objetivo quantidade objetivo de agua
     * @param uniPeso  unidade de medida do peso
     * @param uniAgua  unidade de medida da agua
     * @return a diaria do dia
     */
    public synchronized Diaria getDiaria(int objetivo, int uniPeso, int uniAgua) {
		Diaria diaria = null;
		boolean newDiaria = false;
		// Writable because a missing day is inserted below.
		SQLiteDatabase db = getWritableDatabase();
		Calendar calendarNow = Calendar.getInstance();
		Date date = calendarNow.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String data = sdf.format(date);
		if (data != null) {
            int bebida = 0;
			// verificar se o dia ja existe
			String consulta = "select * from " + DiariaTable.TABLE_NAME + " D WHERE D." + DiariaTable.DATA_COL + " = \"" + data + "\";";
			Cursor cursor = db.rawQuery(consulta, null);
			// An existing row wins: its stored goal and units replace the arguments, which are
			// used only to create today's row.
			if (cursor.moveToFirst()) {
				bebida = cursor.getInt(DiariaTable.QTD_BEBIDA_COL_INDEX);
				objetivo = cursor.getInt(DiariaTable.QTD_OBJETIVO_COL_INDEX);
				uniAgua = cursor.getInt(DiariaTable.UN_MED_AGUA_COL_INDEX);
				uniPeso = cursor.getInt(DiariaTable.UN_MED_PESO_COL_INDEX);
				cursor.close();
			} else {
				cursor.close();
				ContentValues initialValues = new ContentValues();
				initialValues.put(DiariaTable.DATA_COL, data);
				// A newly created day starts with 0 drunk.
				initialValues.put(DiariaTable.QTD_BEBIDA_COL, bebida);
				initialValues.put(DiariaTable.QTD_OBJETIVO_COL, objetivo);
				initialValues.put(DiariaTable.UN_MED_AGUA_COL, uniAgua);
				initialValues.put(DiariaTable.UN_MED_PESO_COL, uniPeso);
				db.insert(DiariaTable.TABLE_NAME, null, initialValues);
				newDiaria = true;
			}
			Calendar calendar = Calendar.getInstance();
			String[] set = data.split("-");
			calendar.set(Integer.parseInt(set[0]), Integer.parseInt(set[1]) - 1, Integer.parseInt(set[2]), 0, 0, 0);
			diaria = new Diaria(calendar, bebida, objetivo, uniAgua, uniPeso);
			// Listeners hear only about a newly created day, not about reading an existing one.
			if (newDiaria) {
				try {
					onThrowListenerPersistenteSaveDiaria(diaria);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		db.close();
		return diaria;
	}

	/**
	 * Runs the listeners on a new thread, so the caller returns without waiting for them.
	 */
	private static synchronized void onThrowListenerPersistenteSaveDiaria(final Diaria diaria) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking db makes the thread wait until no synchronized Database method is
				// running on that instance; db must be non-null by then.
				synchronized (db) {
					for (OnPersistenteSaveDiaria onPersistenteSaveDiaria : list) {
						try {
							// Each call also holds the class lock used by the static add and
							// remove methods, and a listener's exception is caught so the
							// remaining listeners still run.
							synchronized (Database.class) {
								onPersistenteSaveDiaria.persistenteDiaria(context, diaria);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

    /**
     * Adiciona listenerPersistenteSaveDiaria.
     *
     * @param listner a ser adicionado
     */
    public static synchronized void addListenerPersistenteSaveDiaria(OnPersistenteSaveDiaria listner) {
		// A listener already registered is not added again, so it is notified once per save.
		if (!list.contains(listner)) {
			list.add(listner);
		}
	}

    /**
     * Remove listenerPersistenteSaveDiaria.
     *
     * @param listner a ser removido
     */
    public static synchronized void removeListenerPersistenteSaveDiaria(OnPersistenteSaveDiaria listner) {
		if (list.contains(listner)) {
			list.remove(listner);
		}
	}

    /**
     * Listener chamado quando uma Diaria é persistida.
     */
    public interface OnPersistenteSaveDiaria {
        /**
         * Receives the static context and the Diaria just updated or created, on the listener
         * thread.
         */
        void persistenteDiaria(Context context, Diaria diaria);
    }
}
