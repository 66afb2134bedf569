/*
 * Runs the settings list inside the settings host, using the helpers in SettingsScreens, whose
 * @Before stores a user first. Each test opens a screen by tapping its labelled row and leaves it
 * with back. Leaving is when values are saved: the weight together with the suggested water, and a
 * unit change converted once. Buying from the test environment leaves the app unpaid. The sound
 * chooser runs in a small host activity that records what it reports.
 */
package com.pelsavik.beberagua.telas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.settings.BuyFullVersionFragment;
import com.pelsavik.beberagua.telas.settings.SettingsListFragment;
import com.pelsavik.beberagua.telas.settings.SoundDialogFragment;
import com.pelsavik.beberagua.telas.settings.UnitsSettingsFragment;
import com.pelsavik.beberagua.telas.settings.WeightFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

/**
 * The settings list of the other version, shown in the settings host, and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest extends SettingsScreens {

    @Before
    public void showTheList() {
        // JUnit runs a superclass's @Before methods before the subclass's, so the user's values
        // exist before the host starts.
        start();
        activity.addFragment(new SettingsListFragment());
        idle();
    }

    @Test
    public void weightIsSavedWithTheSuggestionOnLeavingAndZeroIsRefused() {
        assertTrue(open(R.string.peso_ajustes) instanceof WeightFragment);
        EditText weight = activity.findViewById(R.id.modificar_peso);
        // Zero is refused on leaving: an invalid-value dialog appears and the weight screen stays
        // on top.
        weight.setText("0");
        back();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.valor_invalido), shadowOf(refused).getTitle().toString());
        assertTrue(top() instanceof WeightFragment);

        weight.setText("80");
        // The suggestion updates as the text changes; 80 kg gives 2800 ml, the same 35 ml per kg
        // as the seeded 70 kg and 2450 ml.
        assertEquals("2800 ml", ((TextView) activity.findViewById(R.id.sugestao_nova_agua)).getText().toString());
        back();
        assertEquals(80, SharedPrefs.getConfigValue(context, "Peso"));
        // The selected goal takes the suggestion, replacing the seeded 2000, and today's record
        // picks it up too.
        assertEquals(2800, SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada"));
        assertEquals(2800, WaterIntake.loadFromPreferences(context).getDailyGoal());
        assertTrue(top() instanceof SettingsListFragment);
    }

    @Test
    public void unitsAreConvertedOnceWhenLeaving() {
        assertTrue(open(R.string.unidades_ajustes) instanceof UnitsSettingsFragment);
        ((RadioGroup) activity.findViewById(R.id.opcoes_medidor_agua_alterar_unidade)).check(R.id.alterar_medidor_fl_oz);
        back();
        assertEquals("fl.oz", SharedPrefs.getWaterUnitName(context));
        assertEquals(68, SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada"));
        assertEquals(68, WaterIntake.loadFromPreferences(context).getDailyGoal());
        assertEquals(70, SharedPrefs.getConfigValue(context, "Peso"));
    }

    @Test
    public void buyingLeavesTheAppUnpaidAndTheWidgetRowLocked() {
        assertTrue(open(R.string.comprar) instanceof BuyFullVersionFragment);
        // In this environment the buy button starts no activity for a result, so nothing is bought
        // and the widget row stays hidden.
        activity.findViewById(R.id.btnComprar).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        back();
        assertFalse(SharedPrefs.isPremium(context));
        assertNull(row(R.string.widget));
    }

    /**
     * A minimal host that implements the listener the dialog calls; it records the id on OK and -1
     * otherwise, then dismisses the dialog.
     */
    public static class SoundHost extends FragmentActivity implements SoundDialogFragment.SoundSelectionListener {
        int chosen;

        @Override
        public void onSoundSelected(DialogFragment dialog, int id, MediaPlayer player, boolean ok) {
            chosen = ok ? id : -1;
            dialog.dismiss();
        }
    }

    @Test
    public void soundChooserReportsTheTappedSoundWhosePlaceholderShips() throws Exception {
        SoundHost host = Robolectric.buildActivity(SoundHost.class).setup().get();
        // newInstance(3) opens the chooser with the third sound already checked.
        SoundDialogFragment chooser = SoundDialogFragment.newInstance(3);
        chooser.show(host.getSupportFragmentManager(), "som");
        idle();
        View dialog = chooser.getDialog().getWindow().getDecorView();
        RadioButton third = dialog.findViewById(R.id.btnSom3);
        RadioButton fifth = dialog.findViewById(R.id.btnSom5);
        assertTrue(third.isChecked());

        // For sounds 2 to 8, the URI's last path segment must be a raw resource id whose file
        // starts with a RIFF header.
        for (int sound = 2; sound <= 8; sound++) {
            Uri uri = chooser.getSoundUri(sound);
            int id = Integer.parseInt(uri.getLastPathSegment());
            assertEquals("raw", context.getResources().getResourceTypeName(id));
            try (InputStream in = context.getResources().openRawResource(id)) {
                byte[] head = new byte[4];
                assertEquals(4, in.read(head));
                assertEquals("RIFF", new String(head, "US-ASCII"));
            }
        }

        // Checking the fifth button unchecks the third, and OK reports 5 to the host.
        fifth.performClick();
        assertFalse(third.isChecked());
        assertTrue(fifth.isChecked());
        dialog.findViewById(R.id.btnOkDialogSom).performClick();
        assertEquals(5, host.chosen);
    }
}
