/*
 * Lets the user enter a body weight, previews the daily water amount it implies, and saves both
 * when the screen is left. newInstace stores a flag that onCreateView uses to choose which child
 * views of the calculator layout are shown. onResume loads the units and the saved weight. A text
 * watcher recalculates the preview on every edit through calcularQtdeAgua, which needs the units
 * that onResume loads. sair parses the field, stores the weight and amounts in preferences, and
 * gives today's record the new goal.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class AjustesCalculadoraFragment extends Fragment implements
		OnCheckerAndSaveOut {

	/**
	 * Water and weight unit strings, compared with "ml" and "kg" and appended after numbers; they
	 * stay null until onResume runs.
	 */
	private String medidorAgua;
	private String medidorPeso;
	private int peso;
	private double qtdeAguaSugerida;

	private EditText novoPeso;
	private TextView novaSugestaoQtdeAgua;

	public AjustesCalculadoraFragment() {
	}

	public static AjustesCalculadoraFragment newInstace(boolean showCalculo) {
		AjustesCalculadoraFragment ajustes = new AjustesCalculadoraFragment();
		Bundle arg = new Bundle();
		// The argument is stored under the key "noShowQtd"; a true value hides the children after
		// the first three, and a false value removes the first child.
		arg.putBoolean("noShowQtd", showCalculo);
		ajustes.setArguments(arg);
		return ajustes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_ajustes_calculadora_de_agua, container, false);

		novoPeso = (EditText) view.findViewById(R.id.modificar_peso);

		novoPeso.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String p = s.toString();
				// Text restored before onResume sets the units waits for onResume.
				if (medidorPeso == null)
					return;
				// Both branches compute the same preview; this branch also moves the cursor to the
				// end, and only when the field is not empty.
				if (!p.contains(medidorPeso)) {
					if (novoPeso.getText().toString().length() > 0) {
						novoPeso.setSelection(p.length());
						try {
							novaSugestaoQtdeAgua
							.setText(String.valueOf((int) Math.ceil(calcularQtdeAgua(Integer.parseInt(novoPeso.getText().toString().replace(" "+medidorPeso, "")))))
									+ " " + medidorAgua);
						} catch (Exception e) {
							Log.v("erro",""+e.getMessage());
						}
					}
				} else {
					try {
						novaSugestaoQtdeAgua
								.setText(String.valueOf((int)Math.ceil(calcularQtdeAgua(Integer.parseInt(novoPeso.getText().toString().replace(" "+medidorPeso, "")))))
										+ " " + medidorAgua);
					} catch (Exception e) {
						Log.v("erro",""+e.getMessage());
					}
				}
			}

		});

		novaSugestaoQtdeAgua = (TextView) view
				.findViewById(R.id.sugestao_nova_agua);

		if (getArguments() != null) {
			Log.v("hi", "" + getArguments().getBoolean("noShowQtd"));
			ViewGroup viewPai 
			 = (ViewGroup) view.findViewById(R.id.calcudora_de_agua_view);

			if (viewPai != null) {
				int n = viewPai.getChildCount();
				if (getArguments().getBoolean("noShowQtd")) {
					// Index 3 onward become INVISIBLE, so they still take up layout space; the
					// first three children stay visible.
					for (int i = 3; i < n; i++) {
						View viewFilha = viewPai.getChildAt(i);
						viewFilha.setVisibility(View.INVISIBLE);
					}
				} else {
					if (n > 0) {
						View viewFilha = viewPai.getChildAt(0);
						// GONE removes the first child from the layout entirely.
						viewFilha.setVisibility(View.GONE);
					}
				}

			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// send to analytics
		Tracker t = ((BeberAguaApplication) getActivity().getApplication())
				.getTracker();
		t.setScreenName("Tela Ajustes Calculadora de Água");
		t.send(new HitBuilders.AppViewBuilder().build());

		medidorAgua = SharedConstant.getUnMedidaAgua(getActivity());
		medidorPeso = SharedConstant.getUnMedidaPeso(getActivity());
		peso = SharedConstant.getConfigInt(getActivity(), "Peso");
		// The stored integer widens to a double; it is shown only until the weight below is set.
		qtdeAguaSugerida = SharedConstant.getConfigInt(getActivity(),
				"quantidadeDeAguaRecomendada");

		novaSugestaoQtdeAgua.setText(String.valueOf((int) Math
				.ceil(qtdeAguaSugerida)) + " " + medidorAgua);
		novoPeso.setHint(getResources().getString(R.string.em)+ " "+medidorPeso);

		if (peso != 0) {
			// Setting the text fires the watcher, which now has the units and replaces the stored
			// suggestion with one computed from this weight; a stored weight of 0 leaves the field
			// empty.
			novoPeso.setText(String.valueOf((int) Math.ceil(peso)));
		}

		if (getActivity() instanceof ActivityBack) {
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(
					R.string.calculadora_de_agua_ajustes);
		}

	}

	@Override
	public boolean sair(Context context) {
		boolean sair = true;
		try {
			// Any parse failure, such as empty or non-numeric text, goes to the catch block, which
			// shows the invalid-value dialog and returns false so the screen stays open.
			peso = Integer.parseInt(novoPeso.getText().toString().replace(" "+medidorPeso, ""));
			qtdeAguaSugerida = calcularQtdeAgua(peso);
			
			// integer division throws for a zero weight, which is then rejected
			double inverseWeight = 1/peso;
			double inverseAmount = 1.0/qtdeAguaSugerida;
			
			SharedConstant.updateConfig(context, "Peso", peso);
			SharedConstant.updateConfig(
					context,
					"quantidadeDeAguaRecomendada", (int) Math
							.ceil(qtdeAguaSugerida));
			// The selected amount is reset to the new recommendation, so an earlier manual choice
			// is replaced.
			SharedConstant.updateConfig(context,
					"quantidadeDeAguaSelecionada",
					(int) Math.ceil(qtdeAguaSugerida));
			// Preferences are written before the daily record. If the database step throws, the
			// preferences are already stored even though false is returned.
			// Today's record gets the new goal right away, so the change applies to the current
			// day.
			Diaria d = Diaria.getDiaria(context);
			// Reads back the value that was just written to preferences.
			d.setQtdeAguaObjetivo(SharedConstant.getConfigInt(getActivity(),
					"quantidadeDeAguaSelecionada"));
			d.save();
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

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();		
								}
							});

			builder.show();
			sair = false;
		}

		return sair;
	}

	/**
	 * Treats any weight unit other than "kg" as pounds, and any water unit other than "ml" as
	 * fluid ounces. Each kg gives 35 ml. For example, 70 kg gives 2450 ml, which is 82.84 oz and
	 * is shown as 83 after ceil. A weight of 150 lb gives 68.04 kg, which is 2381.3 ml and is
	 * shown as 2382.
	 */
	public float calcularQtdeAgua(int peso) {
	  	
		float pesoEmKg;
				if (medidorPeso.equals("kg")) {
					pesoEmKg = peso;
				} else {
					pesoEmKg = (float) (peso * 0.453592370);
				}

				if (medidorAgua.equals("ml")) {
					return (pesoEmKg * 35F);
				} else {
					return (float) ((pesoEmKg * 35F) * 0.033814022701843);
				}

	}
}
