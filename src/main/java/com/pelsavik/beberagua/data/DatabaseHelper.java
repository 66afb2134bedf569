/*
 * Stores daily water totals in the DIARIA table and individual drinks in the TOMAR table, using a
 * "yyyy-MM-dd" string as the day key. A static instance, context and listener list are shared by
 * every helper object. Creating today's row in getOrCreateToday, or a successful
 * updateDailyRecord, notifies listeners on a background thread. onCreate builds both tables and
 * imports the serialized files kept through ObjectFileStore. onUpgrade walks applyMigration one
 * version at a time. Most methods open and close their own database; insertDailyRecord and
 * updateDailyRecord can instead work on a database the caller passes in and leave it open.
 */
package com.pelsavik.beberagua.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.model.WaterLogEntry;
import com.pelsavik.beberagua.model.DailyRecord;
import com.pelsavik.beberagua.tables.DailyIntakeTable;
import com.pelsavik.beberagua.tables.DrinkTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Every constructor call overwrites this field, so creating the alternate instance also
     * replaces the value getInstance returns.
     */
    public static DatabaseHelper instance;
    private static DatabaseHelper altInstance;
    /**
     * Static and replaced by each constructor and by getInstance with a non-null context;
     * listeners and the file migration use whichever context was stored last.
     */
    private static Context appContext;
    private DailyIntakeTable dailyTable;
    private DrinkTable drinkTable;
    /**
     * Changed only under the class lock, which the notifier thread also holds while delivering.
     */
    private static List<OnDataChangedListener> listeners = new ArrayList<>();

    public DatabaseHelper(Context context) {
        // Raising the version number runs onUpgrade, which calls applyMigration for every version
        // step in between.
        super(context, "database.beberagua", null, 5);
        instance = this;
        dailyTable = new DailyIntakeTable();
        drinkTable = new DrinkTable();
        appContext = context;
    }

    /**
     * Opening a readable database runs onCreate or onUpgrade now when needed, and the handle is
     * closed at once.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (context != null) appContext = context;
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        instance.getReadableDatabase().close();
        return instance;
    }

    public static synchronized void addListener(OnDataChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static DatabaseHelper getAltInstance(Context context) {
        if (altInstance == null) {
            altInstance = new DatabaseHelper(context);
        }
        return altInstance;
    }

    /**
     * Each listener's exception is caught separately, so one failing listener does not stop the
     * rest. Holding the class lock makes addListener and removeListener wait until delivery ends.
     */
    private static void notifyListeners(final WaterIntake waterIntake) {
        Runnable notifier = new Runnable() {
            @Override
            public void run() {
                synchronized (DatabaseHelper.class) {
                    for (OnDataChangedListener listener : listeners) {
                        try {
                            listener.onDataChanged(appContext, waterIntake);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        new Thread(notifier).start();
    }

    public static synchronized void removeListener(OnDataChangedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged(Context context, WaterIntake waterIntake);
    }

    /**
     * When today's row exists, its stored goal and units override the arguments. Otherwise a row
     * with zero cups and the given values is inserted. Columns are read by position: 1 cups, 2
     * goal, 3 volume unit, 4 weight unit.
     */
    public synchronized WaterIntake getOrCreateToday(int goal, int weightUnit, int volumeUnit) {
        WaterIntake intake = null;
        SQLiteDatabase db = getWritableDatabase();

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        // Locale.ENGLISH keeps the digits in the key ASCII, so it matches stored keys whatever the
        // device locale.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String date = fmt.format(today);
        boolean createdNew = false;

        if (date != null) {
            int cups = 0;

            Cursor c = db.rawQuery("select * from DIARIA D WHERE D.data = \"" + date + "\";", null);

            if (c.moveToFirst()) {
                cups = c.getInt(1);
                goal = c.getInt(2);
                volumeUnit = c.getInt(3);
                weightUnit = c.getInt(4);
                c.close();
            } else {
                c.close();
                ContentValues dailyRecord = new ContentValues();
                dailyRecord.put("data", date);
                dailyRecord.put("qtdeAguaBebida", 0);
                dailyRecord.put("qtdeAguaObjetivo", goal);
                dailyRecord.put("unMedidaAguaSelecionada", volumeUnit);
                dailyRecord.put("unMedidaPesoSelecionada", weightUnit);
                db.insert("DIARIA", null, dailyRecord);
                createdNew = true;

            }

            cal = Calendar.getInstance();
            String[] tokens = date.split("-");
            // Rebuilds midnight of the keyed day; Calendar months start at zero, so a key month of
            // "03" becomes 2. Milliseconds keep the current clock's value because set() does not
            // touch them.
            cal.set(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]) - 1, Integer.parseInt(tokens[2]), 0, 0, 0);

            intake = new WaterIntake(cal, cups, goal, volumeUnit, weightUnit);

            // Only a newly inserted row triggers a notification; reading an existing day is
            // silent.
            if (createdNew) {
                try {
                    notifyListeners(intake);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        db.close();

        return intake;
    }

    /**
     * Zero-padded "yyyy-MM-dd" strings sort the same as the days they name, so the list comes back
     * newest first.
     */
    public synchronized List<WaterIntake> getAllDailyRecords() {
        List<WaterIntake> waterIntakes = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery("select * from DIARIA ORDER BY data DESC;", null);

        int cups = 0;
        int goal = 0;
        int volumeUnit = 0;
        int weightUnit = 0;
        String date = "";

        if (c.moveToFirst()) {
            do {
                cups = c.getInt(1);
                goal = c.getInt(2);
                volumeUnit = c.getInt(3);
                weightUnit = c.getInt(4);
                // Column 0 holds the day key, which is parsed back into a midnight Calendar below.
                date = c.getString(0);

                Calendar cal = Calendar.getInstance();
                String[] tokens = date.split("-");
                cal.set(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]) - 1, Integer.parseInt(tokens[2]), 0, 0, 0);

                WaterIntake intake = new WaterIntake(cal, cups, goal, volumeUnit, weightUnit);

                waterIntakes.add(intake);
            } while (c.moveToNext());
        }

        c.close();

        db.close();

        return waterIntakes;
    }

    /**
     * Steps for reaching one schema version; version 5 drops the old serialized files and creates
     * TOMAR.
     */
    public void applyMigration(SQLiteDatabase db, int version) {
        // Versions without a case fall to default and change nothing.
        switch (version) {
            case 5:
                new ObjectFileStore(appContext, "historico_consumo").delete();
                new ObjectFileStore(appContext, "dados_dia").delete();
                db.execSQL(drinkTable.getCreateSql());
                break;
            default:
                break;
        }
    }

    public synchronized boolean updateDailyRecord(WaterIntake wi) {
        // Passing null makes the two-argument form open its own database and close it afterwards.
        return updateDailyRecord(wi, null);
    }

    /**
     * The row is matched by formatting wi's calendar as the day key. The method returns false when
     * no row has that key, because the update count is then 0. A database supplied by the caller
     * is left open. Listeners hear only about successful updates, after any close.
     */
    public synchronized boolean updateDailyRecord(WaterIntake wi, SQLiteDatabase db) {
        boolean success = true;
        boolean closeDb = false;

        if (db == null) {
            db = getWritableDatabase();
            closeDb = true;
        }

        ContentValues values = new ContentValues();
        values.put("qtdeAguaBebida", wi.getCups());
        values.put("qtdeAguaObjetivo", wi.getDailyGoal());
        values.put("unMedidaAguaSelecionada", wi.getVolumeUnit());
        values.put("unMedidaPesoSelecionada", wi.getWeightUnit());

        Date today = wi.getDate().getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String date = fmt.format(today);


        int updated = db.update("DIARIA", values, "data = \"" + date + "\"", null);

        if (updated <= 0) {
            success = false;
        }

        if (closeDb) db.close();

        if (success) {
            try {
                notifyListeners(wi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Saves one drink keyed by date and hour. When a row already has both, only its amount is
     * overwritten; otherwise a new row is inserted. insert returns -1 on failure, and that counts
     * as unsuccessful here.
     */
    public synchronized boolean saveIntake(WaterLogEntry entry) {
        boolean success = true;
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("qtdagua", entry.getAmount());

        String query = "select * from TOMAR D WHERE D.data = ? and D.hora = ?;";

        Log.v("hi", query);

        String[] args = new String[]{entry.getDate(), entry.getHour()};

        Cursor c = db.rawQuery(query, args);
        if (c.moveToFirst()) {
            c.close();
            int updated = db.update("TOMAR", values, "data = ? and hora = ?", args);
            if (updated <= 0) {
                success = false;
            }
        } else {
            c.close();
            values.put("data", entry.getDate());
            values.put("hora", entry.getHour());
            long index = db.insert("TOMAR", null, values);
            if (index <= 0) {
                success = false;
            }
        }

        db.close();

        return success;
    }

    /**
     * Sorting by hour descending returns the latest of today's drinks, or null if none are logged
     * today. Columns: 0 date, 1 hour, 2 amount.
     */
    public synchronized WaterLogEntry getTodayIntake() {
        SQLiteDatabase db = getReadableDatabase();

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = fmt.format(today);

        String query = "select * from TOMAR D WHERE D.data = \"" + date + "\" ORDER BY data DESC , hora DESC;";

        WaterLogEntry entry = null;

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            entry = new WaterLogEntry(c.getString(0), c.getString(1), c.getInt(2));
        }

        c.close();

        db.close();

        return entry;
    }

    /**
     * Removes the drink matching both date and hour; nothing happens when no row matches.
     */
    public synchronized void deleteIntake(WaterLogEntry entry) {

        Log.v("hi", "" + countTodayIntakes());

        SQLiteDatabase db = getWritableDatabase();

        String query = "data = ? and hora = ?";

        Log.v("hi", query);

        db.delete("TOMAR", query, new String[]{entry.getDate(), entry.getHour()});

        db.close();

    }

    /**
     * onCreate passes the database being created, which stays open for the remaining imports.
     * Unlike updateDailyRecord, this sends no notification.
     */
    public synchronized boolean insertDailyRecord(WaterIntake wi, SQLiteDatabase db) {
        boolean success = true;
        boolean closeDb = false;

        if (db == null) {
            closeDb = true;
            db = getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put("qtdeAguaBebida", wi.getCups());
        values.put("qtdeAguaObjetivo", wi.getDailyGoal());
        values.put("unMedidaAguaSelecionada", wi.getVolumeUnit());
        values.put("unMedidaPesoSelecionada", wi.getWeightUnit());

        Date today = wi.getDate().getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String date = fmt.format(today);

        values.put("data", date);


        long newid = db.insert("DIARIA", null, values);

        if (newid <= 0) {
            success = false;
        }

        if (closeDb) db.close();

        return success;
    }

    /**
     * The WHERE clause picks a single day, so GROUP BY yields one row or none; with no drinks
     * today the result stays 0.
     */
    public synchronized int countTodayIntakes() {
        int sum = 0;
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = fmt.format(today);
        String query = "select Count(*) from TOMAR D WHERE D.data = \"" + date + "\" GROUP BY data ;";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            sum = c.getInt(0);
        }

        c.close();

        db.close();

        return sum;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(dailyTable.getCreateSql());
        db.execSQL(drinkTable.getCreateSql());

        // Migrates the data kept in the old serialized files into the database
        ObjectFileStore oldHistory = new ObjectFileStore(appContext, "historico_consumo");

        ArrayList<DailyRecord> records = oldHistory.readEntries();

        for(DailyRecord r : records) {
            for(WaterIntake wi : r.getEntries()) {
                insertDailyRecord(wi, db);
            }
        }

        oldHistory.delete();

        ObjectFileStore oldDailyRecord = new ObjectFileStore(appContext, "dados_dia");

        WaterIntake wi = (WaterIntake) oldDailyRecord.readObject();

        if(wi != null) {
            insertDailyRecord(wi, db);
        }

        oldDailyRecord.delete();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int version = oldVersion + 1;

        while (version <= newVersion) {
            applyMigration(db, version);
            version++;
        }

    }
}
