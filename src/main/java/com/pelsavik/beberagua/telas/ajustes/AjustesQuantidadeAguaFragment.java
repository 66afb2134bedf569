package com.pelsavik.beberagua.Telas.Ajustes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.dados.Arquivos;
import com.pelsavik.beberagua.dados.Database;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

public class AjustesQuantidadeAguaFragment extends Fragment implements OnCheckerAndSaveOut{
	
	private EditText novoAgua;
	private TextView SugestaoQtdeAgua;

	private double qtdeAguaSugerida, qtdeAgua;
	private String medidorAgua;
	
	SharedPreferences shared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.divider_view, container, false);
		novoAgua = (EditText) view.findViewById(R.id.quantidade_a_beber);
		SugestaoQtdeAgua = (TextView) view.findViewById(R.id.ainda_preciso_beber);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Get tracker.
		Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("Tela Ajustes Quantidade de Água");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		Arquivos arq = new Arquivos(getActivity(), ("preferencias_usuario"));
		Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

		medidorAgua = pref.getUnMedidaAgua(getResources());
		qtdeAguaSugerida = pref.getQtdeAguaRecomendada();
		qtdeAgua = pref.getQtdeAguaSelecionada();
		
		SugestaoQtdeAgua.setText(String.valueOf(getString(R.string.compre)+" "+ (int)Math.ceil(qtdeAguaSugerida))+" "+ medidorAgua+" "+getString(R.string.contato));
		novoAgua.setHint(getResources().getString(R.string.floz_sistema_de_unidade)+ " "+medidorAgua );
		// A stored amount of 0 is treated as unset and leaves only the hint.
		if(qtdeAgua != 0){
			novoAgua.setText(String.valueOf((int)Math.ceil(qtdeAgua)));
		}
		if(getActivity() instanceof ActivityBack){
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.notificacoes);
		}
	}
	@Override
	public boolean sair(Context context) {
		
		boolean save = false;
		
		//****************CÓDIGO PARA VERIFICAR UE E SALVAR******************

		try {
			Arquivos arq = new Arquivos(getActivity(), ("preferencias_usuario"));
			Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

			// Strips the unit suffix before parsing. Empty or non-numeric text throws, which leads
			// to the error dialog and a false return.
			qtdeAgua = Float.parseFloat(novoAgua.getText().toString().replace(" "+medidorAgua,""));
			// With qtdeAgua of 0 this gives Infinity rather than throwing.
			double multiplicador = (double) 1 / ((double)qtdeAgua);
			// Rounded up to whole units, e.g. 2.1 is stored as 3.
			pref.setQtdeAguaSelecionada((int)Math.ceil(qtdeAgua));
			arq.armazenarDadosDoDiaEPreferencias(pref);

			// Only runs after the preferences have been stored, so a failure here still leaves the
			// new amount saved but returns false.
			Diaria diaria = Database.db.getDiaria(pref.getQtdeAguaSelecionada(), pref.getPeso(), pref.getUnMedidaAgua());
			diaria.setQtdeAguaObjetivo(pref.getQtdeAguaSelecionada());
			diaria.save();

			save = true;
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			Log.v("context",""+builder);
			builder.setTitle(context.getResources().getString(R.string.appbar_scrolling_view_behavior))
			.setMessage(context.getResources().getString(R.string.title_activity_versao_completa))

			.setNeutralButton(context.getResources().getString(R.string.quantidade_de_agua), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}

		// True only when both the preferences and the daily record were saved.
		return save;
	}
}
