/*
 * Checks the history screen's expandable month list, built from the daily records in
 * DatabaseHelper. The list holds month headers separated by divider rows, newest month first.
 * Tapping a header puts its days in place of the divider that follows it, and tapping it again
 * takes them back out. record inserts a day through the static DatabaseHelper.instance. row
 * measures and lays out the RecyclerView tall enough that the wanted view holder is bound.
 */
package com.pelsavik.beberagua.telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.model.WaterIntake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoricoActivityTest {

    private static void record(int year, int month, int day, int cups, int goal, int volumeUnit) {
        Calendar cal = Calendar.getInstance();
        // Hour, minute and second are zeroed so each record sits at the start of its day.
        cal.set(year, month, day, 0, 0, 0);
        DatabaseHelper.instance.insertDailyRecord(new WaterIntake(cal, cups, goal, volumeUnit, 0), null);
    }

    /** Three days: two in March 2024 (goal met on the 5th, not on the 6th), one in February in fl oz. */
    private static void threeDays() {
        record(2024, Calendar.MARCH, 5, 2100, 2000, 0);
        record(2024, Calendar.MARCH, 6, 1500, 2000, 0);
        // The February day uses volume unit 1, which the list later shows as "40 fl.oz".
        record(2024, Calendar.FEBRUARY, 10, 40, 68, 1);
    }

    private static HistoricoActivity openFromMainScreen() {
        // Opening history from the main screen checks the intent's target, and that screen also
        // stores today's record.
        BeberAguaActivity main = Robolectric.buildActivity(BeberAguaActivity.class).setup().get();
        main.findViewById(R.id.historico).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoricoActivity.class.getName(), next.getComponent().getClassName());
        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class, next).setup().get();
        // Idling lets the work the screen posts at start run before the asserts.
        ShadowLooper.idleMainLooper();
        return history;
    }

    private static RecyclerView list(HistoricoActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.lista_ajustes_recyclerView);
    }

    private static View row(HistoricoActivity activity, int position) {
        RecyclerView list = list(activity);
        // findViewHolderForAdapterPosition only returns holders that are laid out, so the list is
        // made 4000 pixels tall to bind every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(HistoricoActivity activity, int position) {
        row(activity, position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historyOpensFromMainScreenAndAHeaderExpandsAndCollapses() {
        threeDays();
        HistoricoActivity history = openFromMainScreen();
        RecyclerView list = list(history);

        // the main screen has made today's record: its month comes first, then March, then February
        assertEquals(5, list.getAdapter().getItemCount());
        assertNull(row(history, 1).findViewById(R.id.lista_ajustes_item_text1));
        assertEquals("Março de 2024", text(row(history, 2), R.id.lista_ajustes_item_text1));
        assertEquals("Fevereiro de 2024", text(row(history, 4), R.id.lista_ajustes_item_text1));

        // the days take the place of the divider that followed the header
        tap(history, 2);
        // Expanding March removes one divider and adds two days, so 5 − 1 + 2 = 6, with the 6th
        // listed before the 5th.
        assertEquals(6, list.getAdapter().getItemCount());
        View sixth = row(history, 3);
        assertEquals("Dia 6", text(sixth, R.id.dia_x));
        assertEquals("Wednesday", text(sixth, R.id.dia_da_semana));
        assertEquals("1500 ml", text(sixth, R.id.qtde_agua_bebida_no_dia));
        // 1500 is below the 2000 goal, so the trophy is hidden while the bar shows 1500 out of
        // 2000.
        assertEquals(View.INVISIBLE, sixth.findViewById(R.id.trofeu_diaria_completa).getVisibility());
        ProgressBar bar = (ProgressBar) sixth.findViewById(R.id.lista_dias_mes_progress);
        assertEquals(2000, bar.getMax());
        assertEquals(1500, bar.getProgress());
        View fifth = row(history, 4);
        assertEquals("Dia 5", text(fifth, R.id.dia_x));
        assertEquals("2100 ml", text(fifth, R.id.qtde_agua_bebida_no_dia));
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.trofeu_diaria_completa).getVisibility());
        assertEquals("Fevereiro de 2024", text(row(history, 5), R.id.lista_ajustes_item_text1));

        // Collapsing removes the two days and puts the divider back, returning to five rows.
        tap(history, 2);
        assertEquals(5, list.getAdapter().getItemCount());
        assertNull(row(history, 3).findViewById(R.id.dia_x));
    }

    @Test
    public void theLastMonthExpandsWithoutEatingARowAndCollapsesWithoutAddingADivider() {
        threeDays();
        // Built directly, the screen has no record for today, so it starts with three rows: the
        // March header, a divider and the February header.
        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        RecyclerView list = list(history);

        // March expands to four rows, and then February, having no divider after it, only adds its
        // single day, giving five.
        tap(history, 0);
        tap(history, 3);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Fevereiro de 2024", text(row(history, 3), R.id.lista_ajustes_item_text1));
        assertEquals("40 fl.oz", text(row(history, 4), R.id.qtde_agua_bebida_no_dia));

        // collapsing the first month puts the divider back in front of the second
        tap(history, 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertNull(row(history, 1).findViewById(R.id.lista_ajustes_item_text1));
        // Collapsing February, the last month, adds no divider, which leaves three rows.
        tap(history, 2);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void withNoRecordsTheScreenIsEmptyAndUpGoesBack() {
        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        // With no records the adapter has no rows at all, not even a header.
        assertEquals(0, list(history).getAdapter().getItemCount());

        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
    }

    @Test
    public void aYearChangeStartsANewMonthNewestFirst() {
        // Two days one apart but in different years fall into separate months: January 2024 at
        // position 0, a divider at 1, December 2023 at 2.
        record(2023, Calendar.DECEMBER, 31, 10, 20, 0);
        record(2024, Calendar.JANUARY, 1, 10, 20, 0);
        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();

        assertEquals("Janeiro de 2024", text(row(history, 0), R.id.lista_ajustes_item_text1));
        assertEquals("Dezembro de 2023", text(row(history, 2), R.id.lista_ajustes_item_text1));
    }
}
