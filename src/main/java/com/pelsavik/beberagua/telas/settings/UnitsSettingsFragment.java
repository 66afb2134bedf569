/*
 * Lets the user switch between ml and fl oz for volume and between kg and lb for weight. The radio
 * group listeners record the pending choices as unit label strings. onResume fills them from
 * stored preferences on the first resume and checks the matching radio buttons. save, called
 * through Savable and on onDestroy, converts the stored weight and water amounts when a unit
 * changes, writes the new units and rescales the saved WaterIntake.
 */
package com.pelsavik.beberagua.telas.settings;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

public class UnitsSettingsFragment extends Fragment implements Savable {

	private RadioGroup volumeGroup;
	private RadioGroup weightGroup;

	/**
	 * Label string of the pending volume unit. It stays null until onResume or a radio change sets
	 * it.
	 */
	private String volumeUnit;
	private String weightUnit;

	@Override
	public boolean save (Context context) {

		// For example, onDestroy before any onResume finds both units null, so nothing is written.
		if (volumeUnit == null || weightUnit == null || volumeUnit.equals("") || weightUnit.equals("")) {
			return false;
		}

		// Converts only when the stored unit differs from the pending one. Any stored unit other
		// than the kg label is treated as lb.
		if (!SharedPrefs.getWeightUnitName(context).equals(weightUnit)) {

			int currentWeight = SharedPrefs.getConfigValue(context, "Peso");

			if (SharedPrefs.getWeightUnitName(context).equals(getResources().getString(R.string.kg_sistema_de_unidade))) {
				// kg to lb, rounded. For example, 70 becomes round(154.322) = 154.
				SharedPrefs.setConfigInt(context, "Peso", (int) (Math.round(currentWeight * 2.20460)));
			}
			else {
				// lb to kg, rounded. For example, 154 becomes round(69.853) = 70.
				SharedPrefs.setConfigInt(context, "Peso", (int) (Math.round(currentWeight / 2.20460)));
			}

		}


		// Both the recommended and the chosen amounts are converted so they stay in the same unit.
		// Any stored unit other than the ml label is treated as fl oz.
		if (!SharedPrefs.getWaterUnitName(context).equals(volumeUnit)) {

			int recommendedAmount = SharedPrefs.getConfigValue(context, "quantidadeDeAguaRecomendada");
			int chosenAmount = SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada");

			if (SharedPrefs.getWaterUnitName(context).equals(getResources().getString(R.string.ml_sistema_de_unidade))) { // usuario estava com ml e vai pra fl oz

				// For example, 2000 ml gives round(67.628) = 68 fl oz.
				recommendedAmount = (int) (Math.round(recommendedAmount * 0.033814));
				chosenAmount = (int) (Math.round(chosenAmount * 0.033814));

				SharedPrefs.setConfigInt(context, "quantidadeDeAguaRecomendada", recommendedAmount);
				SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", chosenAmount);

			}
			else {

				// For example, 68 fl oz gives round(2010.996) = 2011 ml, so a round trip from 2000
				// ml lands on 2011.
				recommendedAmount = (int) (Math.round(recommendedAmount / 0.033814));
				chosenAmount = (int) (Math.round(chosenAmount / 0.033814));

				SharedPrefs.setConfigInt(context, "quantidadeDeAguaRecomendada", recommendedAmount);
				SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", chosenAmount);

			}

		}

		// The new units must be written only after the conversions, which compare against the
		// stored units. Writing them first would make both checks equal and skip the conversion.
		SharedPrefs.setWaterUnit(context, volumeUnit);
		SharedPrefs.setWeightUnit(context, weightUnit);

		WaterIntake intake = WaterIntake.loadFromPreferences(context);
		int dailyGoalAmount = SharedPrefs.getConfigValue(context, "quantidadeDeAguaSelecionada");
		try {
			// Scales cups by new goal over old goal, multiplying before the integer division. For
			// example, 1000 × 68 / 2000 = 34. This must run before setDailyGoal, because
			// getDailyGoal still has to return the old goal. An old goal of 0 throws, is ignored,
			// and leaves cups unchanged.
			intake.setCups((intake.getCups() * dailyGoalAmount) / intake.getDailyGoal());
		} catch (Exception e) {}
		intake.setDailyGoal(dailyGoalAmount);
		intake.setVolumeUnitFromLabel(getResources(), volumeUnit);
		intake.setWeightUnitFromLabel(getResources(), weightUnit);
		intake.save();

		return true;

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_ajustes_alterar_unidade, container, false);

		volumeGroup = (RadioGroup) view.findViewById(R.id.opcoes_medidor_agua_alterar_unidade);
		weightGroup = (RadioGroup) view.findViewById(R.id.opcoes_medidor_peso_alterar_unidade);

		// Any checked id other than ml records fl oz. This listener also fires when onResume calls
		// check, which stores the same label again.
		volumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (RadioGroup group, int checkedId) {
				if (checkedId == R.id.alterar_medidor_ml) {
					volumeUnit = getString(R.string.ml_sistema_de_unidade);
				}
				else {
					volumeUnit = getString(R.string.floz_sistema_de_unidade);
				}
			}
		});

		// Any checked id other than kg records lb, mirroring the volume listener.
		weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (RadioGroup group, int checkedId) {
				if (checkedId == R.id.alterar_medidor_kg) {
					weightUnit = getString(R.string.kg_sistema_de_unidade);
				}
				else {
					weightUnit = getString(R.string.lb_sistema_de_unidade);
				}
			}
		});

		return view;

	}

	@Override
	public void onDestroy () {
		// The boolean result is ignored, so a skipped save leaves the stored units unchanged
		// without any signal.
		save(getContext());
		super.onDestroy();
	}

	@Override
	public void onDetach () {
		super.onDetach();
	}

	@Override
	public void onResume () {

		super.onResume();

		BeberAguaApplication application = (BeberAguaApplication) getActivity().getApplication();
		Tracker tracker = application.getTracker();

		tracker.setScreenName("Tela Ajustes Unidades");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Radio groups are synced on each resume to the pending units, read from stored prefs on
		// the first resume.
		if (volumeUnit == null) volumeUnit = SharedPrefs.getWaterUnitName(getActivity());
		if (weightUnit == null) weightUnit = SharedPrefs.getWeightUnitName(getActivity());

		// Any label other than ml checks the fl oz button, and the weight group below follows the
		// same rule with kg.
		if (volumeUnit.equals(getString(R.string.ml_sistema_de_unidade))) {
			volumeGroup.check(R.id.alterar_medidor_ml);
		}
		else {
			volumeGroup.check(R.id.alterar_medidor_fl_oz);
		}

		if (weightUnit.equals(getString(R.string.kg_sistema_de_unidade))) {
			weightGroup.check(R.id.alterar_medidor_kg);
		}
		else {
			weightGroup.check(R.id.alterar_medidor_lb);
		}

		if (getActivity() instanceof ActivityBack)
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.unidades_ajustes);

	}

}
