/*
 * Tests the screens that configure a widget: the `InitActivity` wizard and `WidgetActivity`, both
 * opened with ACTION_APPWIDGET_CONFIGURE and a widget id, and the settings screen
 * `AjusteDadosActivity`. Without a stored purchase, configuring ends at once and opens
 * `VersaoCompletaActivity`. With one, the tests pick cup sizes from popup lists, press the next
 * button, and check the result code, the sizes saved in the widget's preferences, and the redrawn
 * widget. Every controller built here is added to `activities`, so the base class destroys it
 * after the test.
 */
package com.pelsavik.beberagua.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.telas.AjusteDadosActivity;
import com.pelsavik.beberagua.telas.InitActivity;
import com.pelsavik.beberagua.telas.VersaoCompletaActivity;
import com.pelsavik.beberagua.telas.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest extends WidgetTestBase {

    /**
     * Builds the screen with the same intent a widget host sends. The controller is registered for
     * destruction before `setup()`, so it is destroyed even if setup fails. Idling afterwards lets
     * any redirect or finish posted during start take effect.
     */
    private <T extends Activity> T configure(Class<T> screen, int widgetId) {
        Intent intent = new Intent(context, screen).setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        activities.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A manual purchase, which the store's unpaid answer at each screen start does not overwrite. */
    private void premiumAndSetUp() {
        // Both values are stored before a screen is built, so they are in place when the screen
        // reads them at start.
        SharedPrefs.savePurchase(context, true, "", "", true);
        SharedPrefs.setSettingBoolean(context, "iniciar notificacoes", true);
    }

    /** Taps a size field of the config page and picks the popup entry at the given position. */
    private void pick(View page, int field, int position) {
        page.findViewById(field).performClick();
        // The popup is held in a static field. The field must be clicked first so that the popup
        // belongs to that field when the entry is clicked.
        WidgetConfigOptions.popupWindow.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickAll(View page) {
        // Position 4 shows as 250 and position 2 as 150, as the tests below check.
        pick(page, R.id.fragment_widget_edit_text_opcao_1, 4);
        pick(page, R.id.fragment_widget_edit_text_opcao_2, 8);
        pick(page, R.id.fragment_widget_edit_text_opcao_3, 2);
    }

    private void next(Activity activity) {
        activity.findViewById(R.id.init_activity_proximo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheFullVersionConfiguringOpensTheStore() {
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);

        InitActivity activity = configure(InitActivity.class, id);

        // Without the full version the wizard finishes at once, returns RESULT_CANCELED so the
        // host drops the widget, and opens the store screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(VersaoCompletaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWizardStoresTheCupSizesAndRefusesAMissingOne() throws Exception {
        premiumAndSetUp();
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);
        InitActivity activity = configure(InitActivity.class, id);
        View page = activity.findViewById(R.id.init_activity_conteiner);

        // Only the first size is filled in. Pressing next raises an alert titled `valor_invalido`,
        // and the wizard stays open.
        pick(page, R.id.fragment_widget_edit_text_opcao_1, 4);
        next(activity);
        assertEquals(context.getString(R.string.valor_invalido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isFinishing());

        // All three fields are picked again, including the first. Option 3 at position 2 reads
        // "150 ml" on the page, and the widget button later shows it as "150ml".
        pickAll(page);
        assertEquals("150 ml", ((TextView) page.findViewById(R.id.fragment_widget_edit_text_opcao_3)).getText().toString());
        next(activity);
        // The wizard finishing with RESULT_OK leads to a widget redraw on other threads, which
        // must settle before `text()` reads button3.
        settle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(450, NewAppWidget.getWidgetPreferences(context, id).getInt("copo2", 0));
        assertEquals("150ml", text(id, R.id.button3));
    }

    @Test
    public void theWidgetScreenStoresTheCupSizesForItsWidget() throws Exception {
        premiumAndSetUp();
        int id = widgets.createWidget(NewAppWidget.class, R.layout.widget_edit);
        WidgetActivity activity = configure(WidgetActivity.class, id);

        pickAll(activity.findViewById(R.id.init_activity_conteiner));
        // Here only the stored preferences are checked, not the widget's drawn text, so no settle
        // is needed.
        next(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(250, NewAppWidget.getWidgetPreferences(context, id).getInt("copo1", 0));
        assertEquals(150, NewAppWidget.getWidgetPreferences(context, id).getInt("copo3", 0));
    }

    /**
     * Searches only the rows the RecyclerView has laid out as children. That is why the test below
     * asks for a tall screen. With no matching label it fails with an AssertionError.
     */
    private void clickRow(Activity activity, String text) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.lista_ajustes_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.lista_ajustes_item_text1);
            if (label != null && text.equals(label.getText().toString())) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    @Config(qualifiers = "h2000dp") // a screen tall enough to lay out the whole settings list
    public void theSettingsEditEachPlacedWidgetInMillilitres() throws Exception {
        premiumAndSetUp();
        // A goal of 68 in unit 1, so sizes show in fl oz. Only the second widget gets a stored
        // `copo2` of 450 ml.
        goal(68, 1);
        int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.widget_edit, 2);
        NewAppWidget.getWidgetPreferences(context, ids[1]).edit().putInt("copo2", 450).apply();
        ActivityController<AjusteDadosActivity> controller = Robolectric.buildActivity(AjusteDadosActivity.class);
        activities.add(controller);
        AjusteDadosActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The row labelled with the plain widget string is clicked first, then the row whose label
        // adds " 2", which is the second placed widget.
        clickRow(activity, context.getString(R.string.widget));
        clickRow(activity, context.getString(R.string.widget) + " 2");
        // a saved size is stored in ml and shown in fl oz: 450 ml is about 15 fl oz
        assertEquals("15fl.oz", ((TextView) activity.findViewById(R.id.fragment_widget_edit_text_opcao_2)).getText().toString());
        activity.findViewById(R.id.fragment_widget_edit_text_opcao_1).performClick();
        // Entry 3 shows as "8 fl.oz" and is stored in ml: 8 × 29.57 ≈ 236.6, rounded to 237. Only
        // `ids[1]` is written; `ids[0]` gets no `copo1`.
        WidgetElement.listPopupWindow.performItemClick(3);

        assertEquals("8 fl.oz", ((TextView) activity.findViewById(R.id.fragment_widget_edit_text_opcao_1)).getText().toString());
        assertEquals(237, NewAppWidget.getWidgetPreferences(context, ids[1]).getInt("copo1", 0));
        assertFalse(NewAppWidget.getWidgetPreferences(context, ids[0]).contains("copo1"));
    }
}
