/*
 * Robolectric tests of the database layer: today's intake loaded from preferences, the drink log
 * and its undo, the newest-first listing, the move of the object files into the database, and the
 * Diaria class writing rows that the WaterIntake model reads. Each test reaches the tables through
 * the static DatabaseHelper.instance, so getInstance must run before any count or read. The
 * file-move test deletes the database file and clears that field to start from nothing.
 */
package com.pelsavik.beberagua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.dados.Database;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.data.ObjectFileStore;
import com.pelsavik.beberagua.model.DailyRecord;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.model.WaterLogEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Midnight of the given date. The month is zero-based like Calendar's constants, and
     * milliseconds keep the current time's value because set leaves them alone.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth, 0, 0, 0);
        return c;
    }

    /**
     * Returns the first column of the first row, as for a single count(*) query. It goes through
     * the static helper, which the test must already have opened.
     */
    private int count(String sql) {
        Cursor c = DatabaseHelper.instance.getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void drinkInFlOzCreatesTodayAndLogsMillilitres() {
        // Goal 68 and unit code 1 for both water and weight; the assertions below read back goal
        // 68, weight unit 1 and the fl.oz label.
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 68);
        SharedPrefs.setConfigInt(context, "unidadeMedidaAgua", 1);
        SharedPrefs.setConfigInt(context, "unidadeMedidaPeso", 1);
        SharedPrefs.setConfigInt(context, "Peso", 150);
        DatabaseHelper.getInstance(context);

        WaterIntake today = WaterIntake.loadFromPreferences(context);
        assertEquals(68, today.getDailyGoal());
        assertEquals(1, today.getWeightUnit());
        // Eight fluid ounces are logged as millilitres: 8 × 29.57 ml = 236.6, stored as 237.
        today.addAmount(8);
        today.save();

        WaterIntake again = WaterIntake.loadFromPreferences(context);
        assertEquals(8, again.getCups());
        assertEquals("fl.oz", again.getUnitLabel(context.getResources()));
        // Loading today twice leaves a single DIARIA row, so the second load found the saved day
        // rather than inserting another.
        assertEquals(1, count("select count(*) from DIARIA"));
        assertEquals(237, WaterLogEntry.getLatest().getAmount());
    }

    @Test
    public void undoRemovesOnlyTheLastDrink() {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        WaterIntake today = helper.getOrCreateToday(2000, 0, 0);
        // Log entries carry the date as yyyy-MM-dd text; the English locale keeps the digits
        // ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today.getDate().getTime());
        helper.saveIntake(new WaterLogEntry(date, "08:00:00:0000", 250));
        helper.saveIntake(new WaterLogEntry(date, "09:30:00:0000", 300));
        // The day's total is set to match its two entries: 250 + 300 = 550.
        today.setCups(550);

        // Undo takes back the later 09:30 entry, so 550 − 300 leaves 250 and only the 08:00 entry
        // remains.
        today.undoLastEntry();
        today.save();

        // Zero arguments here still return 250, so an existing day is read as stored.
        assertEquals(250, helper.getOrCreateToday(0, 0, 0).getCups());
        assertEquals(1, today.countEntries());
        assertEquals("08:00:00:0000", WaterLogEntry.getLatest().getHour());
    }

    @Test
    public void recordsAreListedNewestFirst() {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Inserted out of order by date; the assertions expect the latest day first and the
        // earliest last.
        helper.insertDailyRecord(new WaterIntake(day(2020, Calendar.MARCH, 7), 1500, 2000, 0, 0), null);
        helper.insertDailyRecord(new WaterIntake(day(2021, Calendar.JANUARY, 2), 40, 68, 1, 1), null);
        helper.insertDailyRecord(new WaterIntake(day(2020, Calendar.DECEMBER, 31), 2100, 2000, 0, 0), null);

        List<WaterIntake> all = helper.getAllDailyRecords();
        assertEquals(3, all.size());
        assertEquals(2021, all.get(0).getDate().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, all.get(1).getDate().get(Calendar.MONTH));
        assertEquals(7, all.get(2).getDate().get(Calendar.DAY_OF_MONTH));
        // The row keeps the unit code it was inserted with.
        assertEquals(1, all.get(0).getVolumeUnit());
    }

    @Test
    public void legacyFilesMoveIntoTheNewDatabase() {
        // an update from the file-based version: the database does not exist yet
        context.deleteDatabase("database.beberagua");
        // With the file gone and the static helper cleared, the next getInstance opens a new
        // helper on an absent database.
        DatabaseHelper.instance = null;
        ArrayList<WaterIntake> days = new ArrayList<>();
        days.add(new WaterIntake(day(2019, Calendar.MAY, 1), 1800, 2000, 0, 0));
        days.add(new WaterIntake(day(2019, Calendar.MAY, 2), 2200, 2000, 0, 0));
        // Two past days go into the history file as one year's record, and a third goes into the
        // single-day file.
        new ObjectFileStore(context, "historico_consumo").saveEntry(new DailyRecord(2019, days));
        new ObjectFileStore(context, "dados_dia").writeObject(new WaterIntake(day(2019, Calendar.MAY, 3), 500, 2000, 0, 0));

        List<WaterIntake> all = DatabaseHelper.getInstance(context).getAllDailyRecords();

        // All three days come back newest first: the single-day file's 500 leads, and the
        // history's first day, 1800, comes last.
        assertEquals(3, all.size());
        assertEquals(500, all.get(0).getCups());
        assertEquals(1800, all.get(2).getCups());
        // After the move, the history file is deleted and the single-day file reads back nothing.
        assertFalse(context.getFileStreamPath("historico_consumo").exists());
        assertNull(new ObjectFileStore(context, "dados_dia").readObject());
    }

    @Test
    public void bothHelpersShareTheSameRows() {
        // The goal is set through SharedConstant and both helpers are opened, so the Diaria path
        // and the WaterIntake path meet in one database.
        SharedConstant.updateConfig(context, "quantidadeDeAguaSelecionada", 2000);
        DatabaseHelper.getInstance(context);
        Database.init(context);

        Diaria diaria = Diaria.getDiaria(context);
        // A 250 drink through Diaria must show up in the WaterIntake model as today's total and as
        // a single log entry.
        diaria.tomarAgua(250);
        diaria.save();

        WaterIntake today = WaterIntake.loadFromPreferences(context);
        assertEquals(250, today.getCups());
        assertEquals(2000, today.getDailyGoal());
        assertEquals(1, today.countEntries());
        assertEquals(250, WaterLogEntry.getLatest().getAmount());
    }
}
