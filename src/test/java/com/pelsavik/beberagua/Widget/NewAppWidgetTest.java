/*
 * Tests the home-screen widget `NewAppWidget` by placing instances through the shadow widget
 * manager and reading the views inflated from their RemoteViews. Each test starts from the base
 * class's goal of 2000 with volume unit 0 and calls `settle()` before reading, so the asynchronous
 * redraw has finished. The tests cover the amount left to drink, button taps that log a cup,
 * conversion when the unit is fl oz, the layout shown once the goal is reached, and how per-widget
 * preferences follow deletion and restore.
 */
package com.pelsavik.beberagua.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.model.WaterLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewAppWidgetTest extends WidgetTestBase {

    /**
     * Clicks the button inside the widget's inflated view. It then settles, because the tap leads
     * to a database write and a redraw on other threads.
     */
    private void click(int widgetId, int button) throws Exception {
        widgets.getViewFor(widgetId).findViewById(button).performClick();
        settle();
    }

    @Test
    public void everyPlacedWidgetShowsWhatIsLeftToDrink() throws Exception {
        // Two widgets are placed, so the loop checks that each instance is drawn, not only the
        // first.
        int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.widget_edit, 2);
        settle();

        for (int id : ids) {
            // Nothing has been drunk yet, so the full goal of 2000 remains. With no saved `copo2`,
            // button2 shows 450ml, the same default the restore test expects for a widget without
            // old settings.
            assertEquals("2000 ml", text(id, R.id.quantidade_a_beber));
            assertEquals("450ml", text(id, R.id.button2));
        }
        // the wave is drawn as wide as the screen
        ImageView fundo = (ImageView) widgets.getViewFor(ids[0]).findViewById(R.id.fundo);
        // The wave bitmap's width must equal the display width in pixels.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) fundo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aButtonAddsItsCupToTodayAndTheWidgetIsRedrawn() throws Exception {
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);
        // `copo2` is written before `settle()`, so the first draw already labels button2 with 250.
        NewAppWidget.getWidgetPreferences(context, id).edit().putInt("copo2", 250).apply();
        settle();

        click(id, R.id.button2);

        // One tap stores 250 as today's total and as the latest log entry. 2000 − 250 leaves 1750
        // ml.
        assertEquals(250, WaterIntake.loadFromPreferences(context).getCups());
        assertEquals(250, WaterLogEntry.getLatest().getAmount());
        assertEquals("1750 ml", text(id, R.id.quantidade_a_beber));
    }

    @Test
    public void aFlOzCupIsLoggedInMillilitres() throws Exception {
        // A goal of 68 in unit 1, which the widget shows as fl oz. button1's default reads
        // 10fl.oz.
        goal(68, 1);
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);
        settle();
        assertEquals("10fl.oz", text(id, R.id.button1));

        click(id, R.id.button1);

        // The daily total stays in the display unit (10), while the log entry is in ml: 10 × 29.57
        // ≈ 295.7, rounded to 296. What is left is 68 − 10 = 58 fl oz.
        assertEquals(10, WaterIntake.loadFromPreferences(context).getCups());
        assertEquals(296, WaterLogEntry.getLatest().getAmount());
        assertEquals("58 fl.oz", text(id, R.id.quantidade_a_beber));
    }

    @Test
    public void reachingTheGoalShowsTheCompletedLayout() throws Exception {
        // A goal of 400 ml is below button2's default of 450, so one tap reaches it.
        goal(400, 0);
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);
        settle();

        click(id, R.id.button2);

        assertEquals(context.getString(R.string.meta_cumprida), text(id, R.id.mensagem));
        // The completed layout has no `quantidade_a_beber` view, so finding it returns null.
        assertNull(widgets.getViewFor(id).findViewById(R.id.quantidade_a_beber));
    }

    @Test
    public void deletingAWidgetForgetsOnlyItsSettings() throws Exception {
        int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.widget_edit, 2);
        settle();
        for (int id : ids)
            NewAppWidget.getWidgetPreferences(context, id).edit().putInt("copo1", 300).apply();

        // The DELETED broadcast names only `ids[0]`. The second widget's `copo1` must survive it.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, NewAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        settle();

        assertFalse(NewAppWidget.getWidgetPreferences(context, ids[0]).contains("copo1"));
        assertEquals(300, NewAppWidget.getWidgetPreferences(context, ids[1]).getInt("copo1", 0));
    }

    @Test
    public void restoredWidgetsTakeTheirOldSettings() throws Exception {
        // Settings are stored under old id 7 before the restore broadcast maps old ids to new
        // ones.
        NewAppWidget.getWidgetPreferences(context, 7).edit().putInt("copo1", 100).putInt("copo2", 200)
                .putInt("copo3", 300).apply();

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .setClass(context, NewAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[]{7})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{21, 22}));
        settle();

        assertFalse(NewAppWidget.getWidgetPreferences(context, 7).contains("copo1"));
        // Old ids map to new ids by position, so 7 becomes 21 and keeps its 200. Id 22 has no old
        // id and reads the 450 default. The preferences under 7 are removed.
        assertEquals(200, NewAppWidget.getWidgetPreferences(context, 21).getInt("copo2", 0));
        assertEquals(450, NewAppWidget.getWidgetPreferences(context, 22).getInt("copo2", 0));
    }
}
