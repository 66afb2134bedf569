/*
 * Robolectric tests of the settings screens, built on helpers inherited from SettingsScreens. Each
 * test seeds config through SharedConstant, SharedPrefs or today's Diaria, starts the activity,
 * opens a row, edits that screen's views and presses back. It then checks the stored config,
 * today's Diaria, scheduled alarms, alert dialogs and the row's summary text. An invalid entry is
 * expected to keep its screen on top, show an alert and leave the stored value as it was.
 */
package com.pelsavik.beberagua.telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.telas.ajustes.AjusterGeralFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesCalculadoraFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesLembretesFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesQuantidadeAguaFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesSomNotificacaoFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesUnidadesFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesVersaoCompleta;
import com.pelsavik.beberagua.telas.ajustes.AjustesWidgetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsScreens {

    /**
     * Sets the text only, with no focus change or key events; the calculator test relies on its
     * suggestion following this change alone.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives null when no AlertDialog has been shown in the test, and otherwise the title of the
     * newest one.
     */
    private static String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /**
     * Casts the newest dialog, so it must follow a click that opened a time picker and an idle();
     * any other dialog on top gives a ClassCastException. The positive button hands the time to
     * the screen's listener, and idle() runs what that posts. On the interval picker the hour and
     * minute are a length: pickTime(1, 30) is stored as 90 minutes.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Keeps today's date and the current seconds and milliseconds; only hour and minute are set,
     * and the tests read back only those two fields.
     */
    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** Reminders from 08:00 to 22:00 every hour; opens their screen. */
    private Fragment openReminders() {
        // Written before start() so the reminders screen reads these values when it is built; the
        // 8:00 to 22:00 window is 840 minutes long, the bound the interval test crosses.
        SharedConstant.updateConfig(context, "horarioAcorda", at(8, 0));
        SharedConstant.updateConfig(context, "horarioDorme", at(22, 0));
        SharedConstant.updateConfig(context, "intervaloNotificacoes", 60);
        start();
        return open(R.string.lembretes_ajustes);
    }

    /**
     * A free user sees the buy row and no sound or widget rows. Each outer row starts an activity
     * instead of opening a screen, so the top fragment stays AjusterGeralFragment.
     * getNextStartedActivity removes the intent it returns, so each check reads the intent from
     * the click just before it.
     */
    @Test
    public void freeListLeavesPremiumRowsOutAndOuterRowsFireTheirIntents() {
        start();
        assertNotNull(row(R.string.comprar));
        assertNull(row(R.string.som_da_notificacao));
        assertNull(row(R.string.widget));

        row(R.string.avaliar_app).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.pelsavik.beberagua"));

        row(R.string.fale_conosco).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertEquals("contato@suporte.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        row(R.string.enviar_sugestao).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        row(R.string.contato).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        row(R.string.mais_app).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/developer?"));
        assertTrue(top() instanceof AjusterGeralFragment);
    }

    /**
     * The field starts at 2000. Typing 0 and pressing back shows valor_invalido, keeps the screen
     * and leaves 2000 stored. Typing 2500 then saves it to the config, to today's Diaria goal and
     * to the row summary as "2500 ml".
     */
    @Test
    public void dailyGoalIsStoredForTodayAndZeroIsRefused() {
        start();
        assertTrue(open(R.string.meu_consumo_diario_ajustes) instanceof AjustesQuantidadeAguaFragment);
        assertEquals("2000", ((EditText) activity.findViewById(R.id.ajustes_quantidade_de_agua_quantidade)).getText().toString());

        type(R.id.ajustes_quantidade_de_agua_quantidade, "0");
        back();
        assertEquals(context.getString(R.string.valor_invalido), latestAlertTitle());
        assertTrue(top() instanceof AjustesQuantidadeAguaFragment);
        assertEquals(2000, SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"));

        type(R.id.ajustes_quantidade_de_agua_quantidade, "2500");
        back();
        assertEquals(2500, SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"));
        assertEquals(2500, Diaria.getDiaria(context).getQtdeAguaObjetivo());
        assertEquals("2500 ml", value(R.string.meu_consumo_diario_ajustes));
    }

    /**
     * The suggestion is 35 ml per kg: 80 × 35 = 2800 ml, shown as soon as the weight is typed.
     * Zero is refused, as on the goal screen. A valid weight on back writes Peso, plus 2800 for
     * the recommended amount, the selected amount and today's goal.
     */
    @Test
    public void calculatorSuggests35MlPerKgAndRefusesZero() {
        start();
        assertTrue(open(R.string.calculadora_de_agua_ajustes) instanceof AjustesCalculadoraFragment);
        type(R.id.modificar_peso, "80");
        assertEquals("2800 ml", ((TextView) activity.findViewById(R.id.sugestao_nova_agua)).getText().toString());
        type(R.id.modificar_peso, "0");
        back();
        assertEquals(context.getString(R.string.valor_invalido), latestAlertTitle());
        assertTrue(top() instanceof AjustesCalculadoraFragment);

        type(R.id.modificar_peso, "80");
        back();
        assertEquals(80, SharedConstant.getConfigInt(context, "Peso"));
        assertEquals(2800, SharedConstant.getConfigInt(context, "quantidadeDeAguaRecomendada"));
        assertEquals(2800, SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"));
        assertEquals(2800, Diaria.getDiaria(context).getQtdeAguaObjetivo());
    }

    /**
     * rotate() recreates the activity, so back must read the views of the new instance: 75 is
     * typed before the turn and 80 after it, and 80 is stored. The interval picker is opened
     * before a turn and answered after it; 1:30 still arrives as 90 minutes, and the 8:00 wake
     * time from openReminders stays.
     */
    @Test
    public void afterARotationBackStillChecksTheShownScreenAndPickers() {
        start();
        open(R.string.calculadora_de_agua_ajustes);
        type(R.id.modificar_peso, "75");
        rotate();
        type(R.id.modificar_peso, "80");
        back();
        assertEquals(80, SharedConstant.getConfigInt(context, "Peso"));

        openReminders();
        activity.findViewById(R.id.intervalo_alterar_lembretes).performClick();
        idle();
        rotate();
        pickTime(1, 30);
        back();
        assertEquals(90, SharedConstant.getConfigInt(context, "intervaloNotificacoes"));
        assertEquals(8, SharedConstant.getConfigCalendar(context, "horarioAcorda").get(Calendar.HOUR_OF_DAY));
    }

    /**
     * The wake picker sets 07:15, which shows on its label before back; the interval 1:30 becomes
     * 90 minutes. After back an alarm is scheduled and the row reads notificacoes_ligadas.
     * Switching off and pressing back stores false and leaves no alarm scheduled.
     */
    @Test
    public void reminderTimesAndSwitchAreStoredAndTheAlarmFollows() {
        assertTrue(openReminders() instanceof AjustesLembretesFragment);
        activity.findViewById(R.id.hora_acorda_alterar_lembretes).performClick();
        idle();
        pickTime(7, 15);
        activity.findViewById(R.id.intervalo_alterar_lembretes).performClick();
        idle();
        pickTime(1, 30);
        assertEquals("07:15", ((TextView) activity.findViewById(R.id.hora_acorda_alterar_lembretes)).getText().toString());
        back();

        Calendar wake = SharedConstant.getConfigCalendar(context, "horarioAcorda");
        assertEquals(7, wake.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, wake.get(Calendar.MINUTE));
        assertEquals(90, SharedConstant.getConfigInt(context, "intervaloNotificacoes"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(context.getString(R.string.notificacoes_ligadas), value(R.string.lembretes_ajustes));

        open(R.string.lembretes_ajustes);
        ((SwitchCompat) activity.findViewById(R.id.notificacao_ligada_ou_deligada)).setChecked(false);
        back();
        // With the default of true, this check passes only if false was really written, not if the
        // key is missing.
        assertFalse(SharedConstant.getConfigBoolean(context, "notificacoes", true));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Against the 840-minute window, 0:00 is refused with the "menor" text, and 15:00 (900
     * minutes) with the "maior" text. Neither refusal changes the label, and after back the 60
     * minutes from openReminders are still stored.
     */
    @Test
    public void reminderIntervalOfZeroOrLongerThanTheWakingDayIsRefused() {
        openReminders();
        TextView interval = activity.findViewById(R.id.intervalo_alterar_lembretes);
        String shown = interval.getText().toString();

        interval.performClick();
        idle();
        pickTime(0, 0);
        assertEquals(context.getString(R.string.intervalo_invalido), latestAlertTitle());
        assertEquals(context.getString(R.string.texto_intervalo_invalido_menor),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        interval.performClick();
        idle();
        pickTime(15, 0);
        assertEquals(context.getString(R.string.texto_intervalo_invalido_maior),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(shown, interval.getText().toString());

        back();
        assertEquals(60, SharedConstant.getConfigInt(context, "intervaloNotificacoes"));
    }

    /**
     * Today's 500 ml is saved before start so the conversion reaches it. Switching to fl oz and lb
     * gives weight 154 lb (≈ 70 kg × 2.2046) and recommended 83 fl oz (≈ 35 ml × 70 kg = 2450 ml).
     * It also gives selected 68 fl oz (≈ 2000 / 29.57) and drunk 17 fl oz (≈ 500 / 29.57); water
     * unit index 1 means fl oz. Switching back does not restore the start: 68 fl oz becomes 2011
     * ml and 17 becomes 502 ml, while 154 lb returns as 70 kg.
     */
    @Test
    public void unitsConvertTheStoredAmountsAndTodayBothWays() {
        Diaria today = Diaria.getDiaria(context);
        today.setQtdeAguaBebida(500);
        today.save();
        start();
        assertTrue(open(R.string.unidades_ajustes) instanceof AjustesUnidadesFragment);
        ((RadioGroup) activity.findViewById(R.id.opcoes_medidor_agua_alterar_unidade)).check(R.id.alterar_medidor_fl_oz);
        ((RadioGroup) activity.findViewById(R.id.opcoes_medidor_peso_alterar_unidade)).check(R.id.alterar_medidor_lb);
        back();
        assertEquals(154, SharedConstant.getConfigInt(context, "Peso"));
        assertEquals(83, SharedConstant.getConfigInt(context, "quantidadeDeAguaRecomendada"));
        assertEquals(68, SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"));
        today = Diaria.getDiaria(context);
        assertEquals(17, today.getQtdeAguaBebida());
        assertEquals(68, today.getQtdeAguaObjetivo());
        assertEquals(1, today.getUnMedidaAguaSelecionada());
        assertEquals("fl.oz, lb", value(R.string.unidades_ajustes));

        open(R.string.unidades_ajustes);
        ((RadioGroup) activity.findViewById(R.id.opcoes_medidor_agua_alterar_unidade)).check(R.id.alterar_medidor_ml);
        ((RadioGroup) activity.findViewById(R.id.opcoes_medidor_peso_alterar_unidade)).check(R.id.alterar_medidor_kg);
        back();
        assertEquals(70, SharedConstant.getConfigInt(context, "Peso"));
        assertEquals(2011, SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"));
        today = Diaria.getDiaria(context);
        assertEquals(502, today.getQtdeAguaBebida());
        assertEquals(0, today.getUnMedidaPesoSelecionada());
    }

    /**
     * The purchase is saved with its first flag true before start, so the list hides the buy row
     * and opens the sound and widget rows. Checking the third sound stores som 3, and the row
     * shows som_3.
     */
    @Test
    public void premiumRowsOpenAndTheChosenSoundIsStored() {
        SharedPrefs.savePurchase(context, true, "", "", true);
        start();
        assertNull(row(R.string.comprar));
        assertTrue(open(R.string.som_da_notificacao) instanceof AjustesSomNotificacaoFragment);
        ((RadioGroup) activity.findViewById(R.id.ajustes_som_notificacao_radiogroup)).check(R.id.btnSom3);
        back();
        assertEquals(3, SharedConstant.getConfigInt(context, "som"));
        assertEquals(context.getString(R.string.som_3), value(R.string.som_da_notificacao));

        assertTrue(open(R.string.widget) instanceof AjustesWidgetFragment);
    }

    /**
     * The buy button starts no activity for result and the user stays free, both inside the
     * settings and in a VersaoCompletaActivity built on its own; the premium rows stay hidden.
     */
    @Test
    public void buyingFromTheSettingsLeavesTheAppUnpaidAndPremiumRowsLocked() {
        start();
        assertTrue(open(R.string.comprar) instanceof AjustesVersaoCompleta);
        activity.findViewById(R.id.btnComprar).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        back();
        assertFalse(SharedPrefs.isPremium(context));
        assertNull(row(R.string.som_da_notificacao));
        assertNull(row(R.string.widget));

        VersaoCompletaActivity store = Robolectric.buildActivity(VersaoCompletaActivity.class).setup().get();
        store.findViewById(R.id.btnComprar).performClick();
        idle();
        assertNull(shadowOf(store).getNextStartedActivityForResult());
        assertFalse(SharedPrefs.isPremium(context));
    }
}
