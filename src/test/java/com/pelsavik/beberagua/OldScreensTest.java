/*
 * Robolectric tests that drive the Portuguese-named screens the way a user would: the onboarding
 * steps, the drinking screen, the settings list with the screen each row opens, the buy screen and
 * the history. Each test writes the object files through Arquivos, clicks views and answers
 * dialogs, and idles the main looper so posted work runs. It then reads the files back to check
 * what was saved. When a settings row starts a screen for a result, the test builds that screen
 * from the captured intent and hands its result back, so the settings list shows the new values.
 */
package com.pelsavik.beberagua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.basicos.SalvarReboot;
import com.pelsavik.beberagua.broadcastReceivers.Boot;
import com.pelsavik.beberagua.dados.Arquivos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * The test application's context; the Arquivos files written and read through it are the ones
     * the screens use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper after the click lets anything the click posted, such as a dialog or a
     * started screen, happen before the test looks.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message of the most recently shown alert, which is how a screen refuses an input,
     * and dismisses that alert before returning.
     */
    private static String refusal() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }

    /**
     * Opens the time picker behind the button, sets a duration and confirms. The picked hours and
     * minutes are read as an interval, so 1 and 30 end up stored as 90 minutes.
     */
    private static void pickTime(Activity screen, int button, int hours, int minutes) {
        click(screen, button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Deserialises whatever object the named file holds; callers cast it to the type that was
     * written.
     */
    private Object read(String file) {
        return new Arquivos(context, file).obterDadosDoDiaEPreferencias();
    }

    /**
     * A date at 23:59:50; the month is zero-based, as in Calendar's constants.
     */
    private static Calendar at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 23, 59, 50);
        return calendar;
    }

    /** The files onboarding leaves: ml and kg, 70 kg, goal 2450 ml, 07:00-22:00 every 60 min. */
    private void stored(int drunk, boolean premium) {
        // Only hour and minute are set, so wake and sleep carry today's date and the current
        // seconds.
        Calendar wake = Calendar.getInstance();
        wake.set(Calendar.HOUR_OF_DAY, 7);
        wake.set(Calendar.MINUTE, 0);
        Calendar sleep = Calendar.getInstance();
        sleep.set(Calendar.HOUR_OF_DAY, 22);
        sleep.set(Calendar.MINUTE, 0);
        new Arquivos(context, "preferencias_usuario").armazenarDadosDoDiaEPreferencias(
                new Preferencias(0, 0, 70, 2450, 2450, wake, sleep, 60, 1));
        Calendar today = Calendar.getInstance();
        // Today's record, dated today at 23:59:50, with the given amount drunk against the 2450
        // goal.
        new Arquivos(context, "dados_dia").armazenarDadosDoDiaEPreferencias(
                new Diaria(at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)), drunk, 2450, 0, 0));
        // The premium flag as asked, with two empty strings.
        new Arquivos(context, "dados_compra_premium").armazenarDadosDoDiaEPreferencias(new Compra(premium, "", ""));
        // The reboot flag is false.
        new Arquivos(context, "reboot_celular").armazenarDadosDoDiaEPreferencias(new SalvarReboot(false));
    }

    @Test
    public void freshInstallWalksTheStepsToTheOldMainScreenAndWritesTheFiles() {
        // No files exist yet, so the first screen is the onboarding start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.botao_comecar);

        EditText weight = main.findViewById(R.id.peso_digitado);
        // A weight of zero is refused with the invalid-value alert.
        weight.setText("0");
        click(main, R.id.continuar_1);
        assertEquals(main.getString(R.string.texto_valor_invalido), refusal());
        // The field adds the unit after the number, and deleting a letter of the unit is undone,
        // so the text stays "70 kg".
        weight.setText("70");
        assertEquals("70 kg", weight.getText().toString());
        weight.getText().delete(4, 5);   // a backspace at the end takes the unit's "g"
        assertEquals("70 kg", weight.getText().toString());
        weight.setText("69.5");          // a decimal weight counts rounded up
        // 69.5 counts as 70, the weight later found in the file.
        click(main, R.id.continuar_1);

        TextView suggestion = main.findViewById(R.id.recomendacao_agua_por_dia);
        // The suggestion is weight × 35 ml, here 70 × 35 = 2450; it appears both in the text and
        // as the prefilled amount.
        assertTrue(suggestion.getText().toString().contains("2450ml"));
        EditText water = main.findViewById(R.id.quantidade_agua_digitada);
        assertEquals("2450 ml", water.getText().toString());
        // 2450.4 keeps its decimals on screen and is stored as 2450.
        water.setText("2450.4");
        water.getText().delete(6, 7);    // the space before the unit goes
        assertEquals("2450.4 ml", water.getText().toString());
        click(main, R.id.continuar_2);

        // A zero interval is refused as too short.
        pickTime(main, R.id.intervalo, 0, 0);
        assertEquals(main.getString(R.string.texto_intervalo_invalido_menor), refusal());
        pickTime(main, R.id.intervalo, 15, 1);   // the waking window 07:00-22:00 is 15 h
        assertEquals(main.getString(R.string.texto_intervalo_invalido_maior), refusal());
        // Ninety minutes is shown as hours and minutes, with two-digit hours.
        pickTime(main, R.id.intervalo, 1, 30);
        assertEquals("01h e 30 min", ((Button) main.findViewById(R.id.intervalo)).getText().toString());
        // Finishing the last step starts the main screen, closes the wizard and writes the user's
        // files.
        click(main, R.id.pronto);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BeberAguaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The stored values match what was entered: weight 70, goal 2450 and a 90-minute interval.
        // Today's record starts at goal 2450 with nothing drunk, and the boot and premium flags
        // are both false.
        Preferencias pref = (Preferencias) read("preferencias_usuario");
        assertEquals(70, pref.getPeso());
        assertEquals(2450, pref.getQtdeAguaSelecionada());
        assertEquals(90, pref.getIntervaloNotificacoes());
        Diaria dia = (Diaria) read("dados_dia");
        assertEquals(2450, dia.getQtdeAguaObjetivo());
        assertEquals(0, dia.getQtdeAguaBebida());
        assertFalse(((SalvarReboot) read("reboot_celular")).isfromBoot());
        assertFalse(((Compra) read("dados_compra_premium")).isPremium());

        // the first start of the main screen arms the reminder and enables the boot receiver
        BeberAguaActivity drinking = Robolectric.buildActivity(BeberAguaActivity.class, next).setup().get();
        // The new main screen shows the full 2450 ml still to drink.
        assertEquals("2450 ml", ((TextView) drinking.findViewById(R.id.quantidade_a_beber)).getText().toString());
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, Boot.class)));
    }

    @Test
    public void anEarlierUserIsForwardedToTheMainScreenAfterTheOldDataMoves() {
        // Weight, goal and amount drunk kept in shared preferences, with the reminders flag false,
        // plus one day in the calendar text file; the start screen moves this data into the object
        // files.
        context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE).edit()
                .putBoolean("iniciar notificacoes", false)
                .putInt("peso", 70)
                .putFloat("quantidade de agua selecionada", 2450f)
                .putFloat("quantidade de agua bebida", 300f)
                .commit();
        // One calendar line; its 1500 ml reappears as the first history day below.
        new Arquivos(context, "calendario beber agua").armazenarDados(new ArrayList<>(Arrays.asList("2023 2 7-1500 2000 ml")));

        // With this data present, the start screen skips onboarding: it finishes at once and
        // forwards to the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(BeberAguaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The float goal becomes 2450 and the sound code is 1; the 300 ml drunk move to today's
        // record.
        Preferencias pref = (Preferencias) read("preferencias_usuario");
        assertEquals(2450, pref.getQtdeAguaSelecionada());
        assertEquals(1, pref.getSom());
        assertEquals(300, ((Diaria) read("dados_dia")).getQtdeAguaBebida());
        Diaria old = new Arquivos(context, "historico_consumo").consultarDados().get(0).getDiasDoAno().get(0);
        assertEquals(1500, old.getQtdeAguaBebida());
    }

    /**
     * Opens the amount list from the floating button and picks the item at the given index. It
     * then runs posted and delayed main-thread work up to two seconds ahead before the caller
     * checks.
     */
    private static void drink(BeberAguaActivity main, int item) {
        click(main, R.id.beber_agua);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void aDrinkRaisesTheStoredAmountAndTheWaveUntilTheGoalScreen() {
        // Nothing drunk yet, goal 2450 ml, free user.
        stored(0, false);
        BeberAguaActivity main = Robolectric.buildActivity(BeberAguaActivity.class).setup().get();

        drink(main, 2);   // "150 ml (copo)"
        // The drink is saved at once, and the remaining amount drops to 2450 − 150 = 2300 ml.
        assertEquals(150, ((Diaria) read("dados_dia")).getQtdeAguaBebida());
        assertEquals("2300 ml", ((TextView) main.findViewById(R.id.quantidade_a_beber)).getText().toString());
        View wave = main.findViewById(R.id.wave);
        // The wave has moved up, shown by its negative translation.
        assertTrue(wave.getTranslationY() < 0);
        // the water under the wave reaches 8 dp below its top
        assertEquals(8 - (int) wave.getTranslationY(), main.findViewById(R.id.back_onda).getLayoutParams().height);

        drink(main, 29);  // 1500 ml
        drink(main, 15);  // 800 ml: the goal is passed
        // 150 + 1500 + 800 = 2450 ml, the whole goal, stored in the day file.
        assertEquals(2450, ((Diaria) read("dados_dia")).getQtdeAguaBebida());
        // The completed screen has replaced the drinking one: its settings view is present and the
        // drink button is gone.
        assertNotNull(main.findViewById(R.id.ajustes_diaria_completa));
        assertNull(main.findViewById(R.id.beber_agua));
    }

    /**
     * Clicks a row of the given list and returns the screen it started for a result, or null when
     * the row opened a dialog instead.
     */
    private static ShadowActivity.IntentForResult openRow(AjustesActivity settings, int list, int row) {
        ((ListView) settings.findViewById(list)).performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    /**
     * The value text shown on a row of the settings list.
     */
    private static String rowValue(AjustesActivity settings, int row) {
        ListView list = settings.findViewById(R.id.lista_ajuste);
        return ((ElementosListAjustes) list.getAdapter().getItem(row)).getValorInformacao();
    }

    /**
     * Row 3 opens the units screen, and its two radio buttons pick the water and weight units.
     * Confirming must return RESULT_OK, and handing that result back makes the settings list
     * reload.
     */
    private void switchUnits(AjustesActivity settings, int water, int weight) {
        ShadowActivity.IntentForResult request = openRow(settings, R.id.lista_ajuste, 3);
        AjusteDadosActivity units = Robolectric.buildActivity(AjusteDadosActivity.class, request.intent).setup().get();
        ((RadioButton) units.findViewById(water)).setChecked(true);
        ((RadioButton) units.findViewById(weight)).setChecked(true);
        click(units, R.id.beber_agua_voltar_alterar_unidades);
        assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void changingTheUnitsConvertsTheStoredAmountsBothWays() {
        // 500 ml already drunk, so the conversion of the day's amount is checked too.
        stored(500, false);
        AjustesActivity settings = Robolectric.buildActivity(AjustesActivity.class).setup().get();

        switchUnits(settings, R.id.alterar_medidor_fl_oz, R.id.alterar_medidor_lb);
        Preferencias pref = (Preferencias) read("preferencias_usuario");
        Diaria dia = (Diaria) read("dados_dia");
        assertEquals(1, pref.getUnMedidaAgua());
        assertEquals(155, pref.getPeso());                 // 70 kg = 154.3 lb, rounded up
        assertEquals(82, pref.getQtdeAguaSelecionada());   // 2450 ml = 82.8 fl oz: the weight unit leaves it alone
        assertEquals(83, pref.getQtdeAguaRecomendada());   // 155 lb * 0.4536 * 35 ml in fl oz
        assertEquals(82, dia.getQtdeAguaObjetivo());
        assertEquals(16, dia.getQtdeAguaBebida());         // 500 ml = 16.9 fl oz
        // The goal row and the units row now show the new units.
        assertEquals("82 fl.oz", rowValue(settings, 0));
        assertEquals("fl.oz, lb", rowValue(settings, 3));

        // Switching back: 155 lb × 0.4536 = 70.3 kg, rounded up to 71.
        switchUnits(settings, R.id.alterar_medidor_ml, R.id.alterar_medidor_kg);
        pref = (Preferencias) read("preferencias_usuario");
        dia = (Diaria) read("dados_dia");
        assertEquals(71, pref.getPeso());
        assertEquals(2450, pref.getQtdeAguaSelecionada());   // the screen kept the fractions
        assertEquals(2450, dia.getQtdeAguaObjetivo());
        // 500 ml again, whereas 16 fl oz alone would convert to about 473 ml.
        assertEquals(500, dia.getQtdeAguaBebida());
    }

    @Test
    public void theGoalDialogAndTheCalculatorRefuseZeroAndSaveBothFiles() {
        stored(0, false);
        AjustesActivity settings = Robolectric.buildActivity(AjustesActivity.class).setup().get();

        // Row 0 opens the goal dialog rather than a screen.
        openRow(settings, R.id.lista_ajuste, 0);
        Dialog goal = ShadowDialog.getLatestDialog();
        EditText value = goal.findViewById(R.id.novo_valor);
        // A zero goal is refused with the invalid-value alert.
        value.setText("0");
        goal.findViewById(R.id.positive_button).performClick();
        assertEquals(settings.getString(R.string.texto_valor_invalido), refusal());
        value.setText("2998.5");
        value.getText().delete(6, 7);    // the space before the unit goes
        assertEquals("2998.5 ml", value.getText().toString());
        goal.findViewById(R.id.positive_button).performClick();   // rounded up
        assertEquals(2999, ((Preferencias) read("preferencias_usuario")).getQtdeAguaSelecionada());
        assertEquals(2999, ((Diaria) read("dados_dia")).getQtdeAguaObjetivo());

        // Row 1 opens the calculator screen for a result.
        ShadowActivity.IntentForResult request = openRow(settings, R.id.lista_ajuste, 1);
        AjusteDadosActivity calculator = Robolectric.buildActivity(AjusteDadosActivity.class, request.intent).setup().get();
        EditText weight = calculator.findViewById(R.id.modificar_peso);
        // A zero weight is refused, and the screen stays open.
        weight.setText("0");
        click(calculator, R.id.beber_agua_voltar_calculadora_de_agua);
        assertEquals(calculator.getString(R.string.texto_valor_invalido), refusal());
        assertFalse(calculator.isFinishing());
        // 80 kg × 35 ml = 2800 ml.
        weight.setText("80");
        assertEquals("2800 ml", ((TextView) calculator.findViewById(R.id.sugestao_nova_agua)).getText().toString());
        weight.getText().delete(4, 5);   // a backspace at the end takes the unit's "g"
        assertEquals("80 kg", weight.getText().toString());
        // 79.2 counts as 80, so the suggestion stays 2800 ml.
        weight.setText("79.2");          // a decimal weight counts rounded up
        assertEquals("2800 ml", ((TextView) calculator.findViewById(R.id.sugestao_nova_agua)).getText().toString());
        // Leaving with back saves the weight and makes the suggestion today's goal.
        calculator.onBackPressed();
        assertTrue(calculator.isFinishing());
        assertEquals(80, ((Preferencias) read("preferencias_usuario")).getPeso());
        assertEquals(2800, ((Diaria) read("dados_dia")).getQtdeAguaObjetivo());
        // Once the result comes back, the goal row shows 2800 ml.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("2800 ml", rowValue(settings, 0));
    }

    @Test
    public void remindersArmOrCancelTheAlarmAndKeepAnIntervalThatFitsTheDay() {
        stored(0, false);
        AjustesActivity settings = Robolectric.buildActivity(AjustesActivity.class).setup().get();
        // Row 2 opens the reminders screen for a result.
        ShadowActivity.IntentForResult request = openRow(settings, R.id.lista_ajuste, 2);
        AjusteDadosActivity reminders = Robolectric.buildActivity(AjusteDadosActivity.class, request.intent).setup().get();

        // 15 h 01 min is longer than the waking day, so it is refused.
        pickTime(reminders, R.id.intervalo_alterar_lembretes, 15, 1);   // 07:00-22:00 is 15 h
        assertEquals(reminders.getString(R.string.texto_intervalo_invalido_maior), refusal());
        // Two hours is accepted and is later stored as 120 minutes.
        pickTime(reminders, R.id.intervalo_alterar_lembretes, 2, 0);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Switch on = reminders.findViewById(R.id.notificacao_ligada_ou_deligada);
        // Off, then on: turning reminders on arms an alarm, and turning them off cancels it.
        on.setChecked(false);
        on.setChecked(true);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        on.setChecked(false);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Leaving saves the interval; the reminders row then reads as switched off, the switch's
        // last state.
        click(reminders, R.id.beber_agua_voltar_alterar_lembretes);
        assertEquals(120, ((Preferencias) read("preferencias_usuario")).getIntervaloNotificacoes());
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.notificacoes_desligadas), rowValue(settings, 2));
    }

    @Test
    public void soundSendsAFreeUserToTheBuyScreenWhichLeavesTheAppUnpaid() {
        stored(0, false);
        AjustesActivity settings = Robolectric.buildActivity(AjustesActivity.class).setup().get();
        // For a free user, the sound row opens the buy screen.
        ShadowActivity.IntentForResult buy = openRow(settings, R.id.lista_ajuste, 4);
        assertEquals(VersaoCompleta.class.getName(), buy.intent.getComponent().getClassName());

        VersaoCompleta full = Robolectric.buildActivity(VersaoCompleta.class, buy.intent).setup().get();
        // Tapping buy starts no purchase flow in the test, and the premium flag stays false.
        click(full, R.id.btnComprar);
        assertNull(shadowOf(full).getLastIntentSenderRequest());
        assertFalse(((Compra) read("dados_compra_premium")).isPremium());
        // The back button closes the buy screen.
        click(full, R.id.btnVoltarVersaoCompleta);
        assertTrue(full.isFinishing());

        // After a cancelled result, the other list still has five rows.
        shadowOf(settings).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
        assertEquals(5, ((ListView) settings.findViewById(R.id.lista_outros)).getAdapter().getCount());
    }

    @Test
    public void aPremiumUserPicksTheSoundAndItIsSaved() {
        stored(0, true);
        AjustesActivity settings = Robolectric.buildActivity(AjustesActivity.class).setup().get();
        // For a premium user, the sound row starts no screen; instead it shows a dialog fragment
        // tagged "som".
        assertNull(openRow(settings, R.id.lista_ajuste, 4));

        Dialog sound = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("som")).getDialog();
        // Choosing the third sound and confirming stores code 3 and updates the row text.
        sound.findViewById(R.id.btnSom3).performClick();
        sound.findViewById(R.id.btnOkDialogSom).performClick();
        assertEquals(3, ((Preferencias) read("preferencias_usuario")).getSom());
        assertEquals(settings.getString(R.string.som_3), rowValue(settings, 4));
    }

    @Test
    public void historyGroupsTheStoredDaysByMonth() {
        // One year of history: three days in one month and one in the next, with one day stored
        // twice.
        new Arquivos(context, "historico_consumo").novoArmazenarDados(new Anual(2023, new ArrayList<>(Arrays.asList(
                new Diaria(at(2023, Calendar.MARCH, 7), 500, 2000, 0, 0),
                new Diaria(at(2023, Calendar.MARCH, 20), 2100, 2000, 0, 0),
                new Diaria(at(2023, Calendar.APRIL, 2), 1000, 2000, 0, 0),
                new Diaria(at(2023, Calendar.MARCH, 7), 1000, 2000, 0, 0)))));   // the same day again

        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        ExpandableListView list = history.findViewById(R.id.lista_expansiva_historico);
        ExpandableListAdapter months = list.getExpandableListAdapter();
        // Days are grouped by month and the repeated day counts once, leaving two days in the
        // first month and one in the second.
        assertEquals(2, months.getGroupCount());
        TextView march = months.getGroupView(0, false, null, list).findViewById(R.id.mes_e_ano_historico);
        // The group header gives the month name and the year.
        assertEquals("Março de 2023", march.getText().toString());
        assertEquals(2, months.getChildrenCount(0));
        assertEquals(1, months.getChildrenCount(1));

        View day = months.getChildView(0, 0, false, null, list);
        // The repeated day shows 1000 ml, the value of its later entry.
        assertEquals("Dia 07", ((TextView) day.findViewById(R.id.dia_x)).getText().toString());
        assertEquals("1000 ml", ((TextView) day.findViewById(R.id.qtde_agua_bebida_no_dia)).getText().toString());
        // half the goal fills half the bar, which is the screen width less 20 dp
        int bar = history.getResources().getDisplayMetrics().widthPixels - (int) (20 * history.getResources().getDisplayMetrics().density + 0.5f);
        // 1000 drunk against a 2000 goal fills half the bar's width.
        assertEquals(bar / 2, day.findViewById(R.id.colocaracao_qtde_agua_bebida).getLayoutParams().width);
        // The trophy is hidden below the goal and shown on the day that reached it, 2100 of 2000.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.trofeu_diaria_completa).getVisibility());
        View full = months.getChildView(0, 1, false, null, list);
        assertEquals(View.VISIBLE, full.findViewById(R.id.trofeu_diaria_completa).getVisibility());
        // the unfinished day's row reused for the finished day shows the trophy at its full size
        View reused = months.getChildView(0, 1, false, day, list);
        assertEquals(full.findViewById(R.id.trofeu_diaria_completa).getLayoutParams().width,
                reused.findViewById(R.id.trofeu_diaria_completa).getLayoutParams().width);
    }
}
