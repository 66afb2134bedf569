/*
 * Lets the user set the daily water goal. Each resume shows the recommended amount, rounded up and
 * with the water unit, and pre-fills the current goal. sair parses the entry, rounds it up, stores
 * it and copies it into today's Diaria record, or shows an invalid-value dialog and returns false
 * when the entry cannot be parsed or rounds to zero.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.basicos.Diaria;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

public class AjustesQuantidadeAguaFragment extends Fragment implements OnCheckerAndSaveOut {
	private EditText novoAgua;
	private TextView SugestaoQtdeAgua;
	/**
	 * Goal as last loaded or parsed; the stored value is always the rounded-up int.
	 */
	private double qtdeAgua;
	private String medidorAgua;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_ajustes_quantidade_de_agua, container, false);

		novoAgua = (EditText) view
				.findViewById(R.id.ajustes_quantidade_de_agua_quantidade);
		SugestaoQtdeAgua = (TextView) view
				.findViewById(R.id.ajustes_quantidade_de_agua_text);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Get tracker.
		Tracker t = ((BeberAguaApplication) getActivity().getApplication())
				.getTracker();

		// Set screen name.
		t.setScreenName("Tela Ajustes Quantidade de \u00c1gua");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		medidorAgua = SharedConstant.getUnMedidaAgua(getActivity());
		// Both preferences are read as ints and widened to double.
		double qtdeAguaSugerida = SharedConstant.getConfigInt(getActivity(), "quantidadeDeAguaRecomendada");
        qtdeAgua = SharedConstant.getConfigInt(getActivity(), "quantidadeDeAguaSelecionada");
		
		SugestaoQtdeAgua.setText(getString(R.string.comentario_quantidade_part1) + " "
				+ String.valueOf((int) Math.ceil(qtdeAguaSugerida))
				+ " " + medidorAgua + " "
				+ getString(R.string.comentario_quantidade_part2));

        novoAgua.setHint(getResources().getString(R.string.em) + " " + medidorAgua);

        // A zero goal leaves the field empty so the unit hint shows instead.
        if(qtdeAgua != 0){
            novoAgua.setText(String.valueOf((int) Math.ceil(qtdeAgua)));
        }

		if(getActivity() instanceof ActivityBack){
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.meu_consumo_diario_ajustes);
		}
	}
	
	@Override
	public boolean sair(Context context) {

		//****************CÓDIGO PARA VERIFICAR UE E SALVAR******************

		try {
			// A trailing " unit" suffix is stripped first; decimals parse, e.g. "1500.2" is stored
			// as 1501.
			qtdeAgua = Float.parseFloat(novoAgua.getText().toString().replace(" " + medidorAgua, ""));
			// integer division throws for a zero goal, which is then rejected
			double d = 1 / (int) Math.ceil(qtdeAgua);

			SharedConstant.updateConfig(context, "quantidadeDeAguaSelecionada",
					(int) Math.ceil(qtdeAgua));

			// Today's record takes the goal read back from the preference just written.
			Diaria diaria = Diaria.getDiaria(context);
			diaria.setQtdeAguaObjetivo(SharedConstant.getConfigInt(getActivity(), "quantidadeDeAguaSelecionada"));
			diaria.save();

            return true;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Log.v("context", "" + builder);

			builder.setTitle(
					context.getResources().getString(R.string.valor_invalido))
					.setMessage(
							context.getResources().getString(
									R.string.texto_valor_invalido))
					.setNeutralButton(
							context.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			builder.show();
			// false reports that the entry was not saved.
			return false;
		}
	}

}
