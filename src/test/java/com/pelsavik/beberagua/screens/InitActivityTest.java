/*
 * Drives the first-run setup wizard through its pages and through two other ways of opening it.
 * next taps the continue button and runs the pending main-looper work, so page changes land before
 * the asserts. The first test walks the weight, water and reminder pages, with progress at 30, 60
 * and 90; it shows that an empty weight is refused and that back returns one page, and the last
 * tap opens the main screen. The second test checks that units follow the default locale,
 * converting the stored values. The third opens the wizard as a widget configuration screen.
 */
package com.pelsavik.beberagua.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.BeberAguaActivity;
import com.pelsavik.beberagua.telas.VersaoCompletaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private static void next(Activity activity) {
        activity.findViewById(R.id.init_activity_next).performClick();
        // Page changes are posted to the main looper, so the asserts would see the old page
        // without idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshStartWalksThePagesRefusingABadWeightAndOpensTheMainScreen() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        ProgressBar progress = activity.findViewById(R.id.progress);
        TextView label = activity.findViewById(R.id.init_activity_next_txt);
        assertEquals(30, progress.getProgress());
        assertEquals(activity.getString(R.string.btn_continue), label.getText().toString());

        // Back on the first page neither leaves the wizard nor finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        EditText weight = activity.findViewById(R.id.modificar_peso);
        // An empty weight raises a dialog and keeps the wizard on the weight page at 30.
        weight.setText("");
        next(activity);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(30, progress.getProgress());
        assertNotNull(activity.findViewById(R.id.modificar_peso));

        weight.setText("70");
        next(activity);
        assertEquals(60, progress.getProgress());
        assertNotNull(activity.findViewById(R.id.ajustes_quantidade_de_agua_quantidade));

        next(activity);
        assertEquals(90, progress.getProgress());
        // On the last page the button label changes from continue to start.
        assertEquals(activity.getString(R.string.btn_start), label.getText().toString());
        assertNotNull(activity.findViewById(R.id.hora_acorda_alterar_lembretes));

        // Back from the last page returns to the water page, and continue reaches the last page
        // again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, progress.getProgress());
        next(activity);
        assertEquals(90, progress.getProgress());

        // Start opens the main screen and finishes the wizard.
        next(activity);
        assertEquals(BeberAguaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unitsAreConvertedWhenTheRegionChangesTheSystem() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds a metric user: 70 kg, a 2450 ml goal, and 1225 ml drunk today, which is half the
        // goal.
        SharedPrefs.setConfigInt(context, "Peso", 70);
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaRecomendada", 2450);
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 2450);
        WaterIntake today = WaterIntake.loadFromPreferences(context);
        today.setCups(1225);
        today.save();
        Locale locale = Locale.getDefault();
        try {
            // Under a US locale the units become lb and fl.oz: 70 kg becomes 154 lb, 2450 ml
            // becomes 83 fl.oz, and today's cups scale by the same ratio as the goal, 1225 × 83 /
            // 2450 = 41 with integer division.
            Locale.setDefault(Locale.US);
            Robolectric.buildActivity(InitActivity.class).setup();
            assertEquals("lb", SharedPrefs.getWeightUnitName(context));
            assertEquals("fl.oz", SharedPrefs.getWaterUnitName(context));
            assertEquals(154, SharedPrefs.getConfigValue(context, "Peso"));
            assertEquals(83, SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada"));
            today = WaterIntake.loadFromPreferences(context);
            assertEquals(83, today.getDailyGoal());
            assertEquals(1225 * 83 / 2450, today.getCups());
            assertEquals(1, today.getVolumeUnit());

            // Back under pt-BR, 154 lb returns to 70 kg, but 83 whole fluid ounces come back as
            // 2455 ml rather than 2450, because rounding to whole ounces lost the difference.
            Locale.setDefault(new Locale("pt", "BR"));
            Robolectric.buildActivity(InitActivity.class).setup();
            assertEquals("kg", SharedPrefs.getWeightUnitName(context));
            assertEquals(70, SharedPrefs.getConfigValue(context, "Peso"));
            assertEquals(2455, SharedPrefs.getConfigValue(context, "quantidadeDeAguaRecomendada"));
            today = WaterIntake.loadFromPreferences(context);
            assertEquals(2455, today.getDailyGoal());
            assertEquals(0, today.getVolumeUnit());
        } finally {
            // The default locale is process wide, so it is restored for the tests that follow.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void widgetSetupNeedsTheFullVersionThenReturnsTheWidgetId() {
        Context context = RuntimeEnvironment.getApplication();
        // The configure intent carries widget id 7, the id the wizard must hand back.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);

        // Without a purchase the wizard opens the full-version screen and finishes with
        // RESULT_CANCELED.
        InitActivity unpaid = Robolectric.buildActivity(InitActivity.class, configure).setup().get();
        assertEquals(VersaoCompletaActivity.class.getName(),
                shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unpaid.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

        // bought, with setup done earlier: the wizard opens on the widget page
        SharedPrefs.savePurchase(context, true, "token", "payload", true);
        // A saved purchase plus finished setup sends the wizard straight to its widget page, which
        // shows the start label.
        SharedPrefs.setSettingBoolean(context, "iniciar notificacoes", true);
        InitActivity paid = Robolectric.buildActivity(InitActivity.class, configure).setup().get();
        assertEquals(paid.getString(R.string.btn_start),
                ((TextView) paid.findViewById(R.id.init_activity_next_txt)).getText().toString());

        // With only two of the three cup sizes stored, continue keeps the wizard open.
        NewAppWidget.getWidgetPreferences(context, 7).edit().putInt("copo1", 200).putInt("copo2", 300).apply();
        next(paid);
        assertFalse(paid.isFinishing());

        NewAppWidget.getWidgetPreferences(context, 7).edit().putInt("copo3", 500).apply();
        // Once the third size is stored, the wizard finishes with RESULT_OK and widget id 7 and
        // opens no other screen.
        next(paid);
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals(7, shadowOf(paid).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(shadowOf(paid).getNextStartedActivity() == null);
    }
}
