package com.pelsavik.beberagua.telas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.broadcastReceivers.Boot;
import com.pelsavik.beberagua.telas.beberAgua.BerberAguaFragment;
import com.pelsavik.beberagua.telas.beberAgua.BerberAguaFragmentComplete;

import list.ActivityC;
import list.ShakeDetector;

/**
 * Main screen: hosts the drinking fragment and, once the day's goal is met, the completed one; its
 * floating button is taken over by whichever is shown. A shake takes back the last drink, as the
 * drinking screen tells the user, and the two buttons open the history and the settings.
 */
public class BeberAguaActivity extends ActivityC implements BerberAguaFragment.OnCompleteDiarialistiner,
        View.OnClickListener, ShakeDetector.ShakeListener {

    private FloatingActionButton actionButton;
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_principal);

        actionButton = (FloatingActionButton) findViewById(R.id.beber_agua);
        findViewById(R.id.historico).setOnClickListener(this);
        findViewById(R.id.ajustes_usuario).setOnClickListener(this);
        // Created once here. It is registered in onResume and unregistered in onPause, so shakes
        // count only while this screen is in front.
        shakeDetector = new ShakeDetector(this);

        // The first start after the setup wizard arms the reminders and the end-of-day save, lets
        // the boot receiver re-arm them after a reboot, and marks the setup done so the next start
        // skips the wizard.
        if (!SharedPrefs.getSettingBoolean(this, "iniciar notificacoes")) {
            AlarmReceiver.scheduleNotifications(this);
            AlarmReceiver.scheduleSaveData(this);
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, Boot.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            SharedPrefs.setSettingBoolean(this, "iniciar notificacoes", true);
        }

        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and adding here would stack a second one on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tela_principal_conteudo, new BerberAguaFragment()).commit();
        }
    }

    public FloatingActionButton getActionButton() {
        return actionButton;
    }

    @Override
    public void onCompleteDiaria() {
        // Skipped when the completed screen is already shown, so repeated completion calls do not
        // swap in a fresh copy.
        if (!(getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo) instanceof BerberAguaFragmentComplete)) {
            // The commit allows state loss because this can run after the state is saved, where a
            // plain commit throws IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tela_principal_conteudo, new BerberAguaFragmentComplete())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onShake() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.tela_principal_conteudo);
        Diaria dia = Diaria.getDiaria(this);
        // Only on the drinking screen and only while getQtdTomar() is above zero; the completed
        // screen ignores shakes.
        if (shown instanceof BerberAguaFragment && dia.getQtdTomar() > 0) {
            // The change is saved before the fragment is refreshed, so the stored day and the
            // screen agree.
            dia.cancelarAgua();
            dia.save();
            ((BerberAguaFragment) shown).refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.historico) {
            startActivity(new Intent(this, HistoricoActivity.class));
        } else if (v.getId() == R.id.ajustes_usuario) {
            startActivity(new Intent(this, AjusteDadosActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // SENSOR_DELAY_UI is a rate suited to the screen, enough to notice a shake without the
        // fastest sampling.
        sensors.registerListener(shakeDetector, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The listener is removed before super.onPause, matching the registration made in each
     * onResume.
     */
    @Override
    protected void onPause() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
        super.onPause();
    }
}
