/*
 * Robolectric tests of the first-run wizard in InitActivity and of the main drinking screen in
 * BeberAguaActivity. The wizard tests press its next button and check the fragment in the
 * container, the action bar title, and the goal stored from the weight at 35 ml per kg, including
 * after a recreate and under the default locale. The main-screen tests seed a goal through
 * SharedPrefs and open the drink popup from the action button. They click items on the fragment's
 * private ListPopupWindow, read by reflection, and check the remaining-amount text, the latest
 * WaterLogEntry and the total in WaterIntake.
 */
package com.pelsavik.beberagua.telas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.model.WaterLogEntry;
import com.pelsavik.beberagua.telas.ajustes.AjustesQuantidadeAguaFragment;
import com.pelsavik.beberagua.telas.beberAgua.BerberAguaFragment;
import com.pelsavik.beberagua.telas.beberAgua.BerberAguaFragmentComplete;
import com.pelsavik.beberagua.telas.settings.WeightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {

    private static Fragment page(InitActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.init_activity_conteiner);
    }

    private static void assertTitle(InitActivity wizard, int title) {
        assertEquals(wizard.getString(title), wizard.getSupportActionBar().getTitle().toString());
    }

    /**
     * The looper is idled after the click so the page change, and anything it posts, is done
     * before a test asserts.
     */
    private static void next(InitActivity wizard) {
        wizard.findViewById(R.id.init_activity_proximo).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Under pt-rBR the wizard uses metric units, as the 2450 and "ml" checks show. An empty weight
     * is refused with texto_valor_invalido, and the alert is dismissed before the retry; 0 is
     * refused too. Then 70 kg × 35 = 2450 ml becomes the selected goal and fills the next page's
     * field. The last next starts BeberAguaActivity, finishes the wizard and leaves a WaterIntake
     * with the 2450 goal.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void setupWalksThePagesToTheMainScreenWithTheGoalFromTheWeight() {
        InitActivity wizard = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertTrue(page(wizard) instanceof WeightFragment);
        assertTitle(wizard, R.string.vamos_comecar);

        EditText weight = wizard.findViewById(R.id.modificar_peso);
        weight.setText("");
        next(wizard);
        assertTrue(page(wizard) instanceof WeightFragment);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wizard.getString(R.string.texto_valor_invalido), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        weight.setText("0");
        next(wizard);
        assertTrue(page(wizard) instanceof WeightFragment);

        weight.setText("70");
        next(wizard);
        assertTrue(page(wizard) instanceof AjustesQuantidadeAguaFragment);
        assertTitle(wizard, R.string.quantidade_de_agua);
        assertEquals(2450, SharedPrefs.getConfigValue(wizard, "quantidadeDeAguaSelecionada"));
        assertEquals("2450", ((EditText) wizard.findViewById(R.id.ajustes_quantidade_de_agua_quantidade)).getText().toString());

        next(wizard);
        assertTitle(wizard, R.string.so_faltam_os_lembretes);
        next(wizard);
        Intent main = shadowOf(wizard).getNextStartedActivity();
        assertEquals(BeberAguaActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        WaterIntake today = WaterIntake.loadFromPreferences(wizard);
        assertEquals(2450, today.getDailyGoal());
        assertEquals("ml", today.getUnitLabel(wizard.getResources()));

        // the main screen marks the setup done: the next start skips the wizard
        Robolectric.buildActivity(BeberAguaActivity.class, main).setup();
        InitActivity again = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(BeberAguaActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The wizard is recreated before anything is typed; the new instance still shows the weight
     * page, and its next button stores the same 2450 ml as an unrotated run.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void aRotatedWizardSavesThePageItShows() {
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        InitActivity wizard = controller.recreate().get();
        ((EditText) wizard.findViewById(R.id.modificar_peso)).setText("70");
        next(wizard);
        assertTrue(page(wizard) instanceof AjustesQuantidadeAguaFragment);
        assertEquals(2450, SharedPrefs.getConfigValue(wizard, "quantidadeDeAguaSelecionada"));
    }

    /**
     * With no qualifier, Robolectric runs in its default en-US locale, under which the wizard
     * takes the weight in pounds and stores the goal and unit names in fl.oz and lb.
     */
    @Test
    public void imperialLocaleStartsInPoundsAndFluidOunces() {
        InitActivity wizard = Robolectric.buildActivity(InitActivity.class).setup().get();
        ((EditText) wizard.findViewById(R.id.modificar_peso)).setText("150");
        next(wizard);

        // 150 lb = 68.04 kg; 35 ml/kg = 2381 ml = 80.5 fl oz, rounded up
        assertEquals(81, SharedPrefs.getConfigValue(wizard, "quantidadeDeAguaSelecionada"));
        assertEquals("fl.oz", SharedPrefs.getWaterUnitName(wizard));
        assertEquals("lb", SharedPrefs.getWeightUnitName(wizard));
    }

    /**
     * Reads the private field listPopupWindow by reflection, so renaming that field makes these
     * tests fail with NoSuchFieldException; the tests call this only after the action button
     * click.
     */
    private static ListPopupWindow popup(BerberAguaFragment fragment) throws Exception {
        Field field = BerberAguaFragment.class.getDeclaredField("listPopupWindow");
        field.setAccessible(true);
        return (ListPopupWindow) field.get(fragment);
    }

    /**
     * The 500 ml goal is stored before setup. Item 2 logs 150 ml and leaves 350 ml, and getCups()
     * then holds the 150 ml drunk. After item 6 the content becomes BerberAguaFragmentComplete,
     * and the same action button then shares an image/png. Its stream URI, read through the
     * content resolver, must give exactly the bytes of the asset; that path is relative, so it
     * resolves against the JVM's working directory.
     */
    @Test
    public void aDrinkFromThePopupIsStoredUntilTheGoalThenShared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 500);
        ActivityController<BeberAguaActivity> controller = Robolectric.buildActivity(BeberAguaActivity.class).setup();
        BeberAguaActivity main = controller.get();
        TextView remaining = main.findViewById(R.id.quantidade_a_beber);
        assertEquals("500 ml", remaining.getText().toString());

        BerberAguaFragment drinking = (BerberAguaFragment) main.getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo);
        main.getActionButton().performClick();
        popup(drinking).performItemClick(2);
        ShadowLooper.idleMainLooper();

        assertEquals("350 ml", remaining.getText().toString());
        assertEquals(150, WaterLogEntry.getLatest().getAmount());
        assertEquals(150, WaterIntake.loadFromPreferences(context).getCups());

        main.getActionButton().performClick();
        popup(drinking).performItemClick(6);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo) instanceof BerberAguaFragmentComplete);

        main.getActionButton().performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.pelsavik.beberagua/" + main.getString(R.string.compartilhar_imagem)), image);
        try (InputStream in = main.getContentResolver().openInputStream(image)) {
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/beber_agua.png")), in.readAllBytes());
        }
    }

    /**
     * The accelerometer is added to the shadow SensorManager before setup, since events reach only
     * the listeners registered with it. Item 3 logs 200 ml against a 2000 ml goal. Two readings
     * near gravity (9.8 and 9.9 m/s² on z) leave the drink in place. A reading of (25, 20, 30),
     * about 43.9 m/s² in magnitude, takes it back: cups return to 0, no log entry remains and 2000
     * ml shows again.
     */
    @Test
    public void aShakeTakesBackTheLastDrink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 2000);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BeberAguaActivity main = Robolectric.buildActivity(BeberAguaActivity.class).setup().get();
        BerberAguaFragment drinking = (BerberAguaFragment) main.getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo);
        main.getActionButton().performClick();
        popup(drinking).performItemClick(3);
        ShadowLooper.idleMainLooper();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.9f}).build());
        ShadowLooper.idleMainLooper();
        assertEquals(200, WaterIntake.loadFromPreferences(context).getCups());

        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 20, 30}).build());
        ShadowLooper.idleMainLooper();
        assertEquals(0, WaterIntake.loadFromPreferences(context).getCups());
        assertNull(WaterLogEntry.getLatest());
        assertEquals("2000 ml", ((TextView) main.findViewById(R.id.quantidade_a_beber)).getText().toString());
    }

    /**
     * unidadeMedidaAgua 1 selects fl oz, so the 68 goal counts fl oz. Item 3, which is 200 ml in
     * metric, is labelled "8 fl.oz" here and leaves 60 fl.oz. The log entry stays in millilitres:
     * 8 × 29.57 ≈ 236.6, stored as 237.
     */
    @Test
    public void inFluidOuncesThePopupOffersOuncesAndLogsMillilitres() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", 68);
        SharedPrefs.setConfigInt(context, "unidadeMedidaAgua", 1);
        BeberAguaActivity main = Robolectric.buildActivity(BeberAguaActivity.class).setup().get();
        BerberAguaFragment drinking = (BerberAguaFragment) main.getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo);
        main.getActionButton().performClick();
        assertEquals("8 fl.oz", popup(drinking).getListView().getAdapter().getItem(3));
        popup(drinking).performItemClick(3);
        ShadowLooper.idleMainLooper();

        assertEquals("60 fl.oz", ((TextView) main.findViewById(R.id.quantidade_a_beber)).getText().toString());
        assertEquals(237, WaterLogEntry.getLatest().getAmount());
    }
}
