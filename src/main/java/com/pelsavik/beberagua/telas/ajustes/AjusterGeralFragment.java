/*
 * Shows the settings screen as a RecyclerView list whose items open sub-screens or outside apps.
 * onCreateView binds an ItemAdapter to a list field, and onResume empties and refills that list
 * from SharedConstant settings each time the screen returns. Purchase, sound and widget items
 * depend on the premium flag. onItemClick switches on each item's code. Codes 0 to 6 become a
 * fragment handed to AjusteDadosActivity, and codes 7 to 11 launch store, browser or email
 * intents.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.telas.AjusteDadosActivity;
import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosDivider;
import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosHearder;
import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosListAjustes;
import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosListOutros;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import list.ActivityBack;
import list.ItemAdapter;
import list.ListItem;

public class AjusterGeralFragment extends Fragment implements
		ItemAdapter.OnItemClickListener {

	private RecyclerView rc;
	/**
	 * The same list object goes to ItemAdapter in onCreateView and is refilled in place by
	 * onResume, so it is never reassigned.
	 */
	private List<ListItem> elementReciclerViewList = new ArrayList<>();
	private ItemAdapter adapterReciclerViewGeneric;

	/**
	 * Chooses the label shown under the reminders item from the notifications flag.
	 */
	private String notifica(boolean b) {
		if (b) {
			return getResources().getString(R.string.notificacoes_ligadas);
		} else {
			return getResources().getString(R.string.notificacoes_desligadas);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_ajustes, container, false);
		rc = (RecyclerView) view.findViewById(R.id.lista_ajustes_recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		rc.setLayoutManager(linearLayoutManager); // inicar o layout
		// onCreateView runs before onResume, so the adapter already exists when onResume uses it.
		adapterReciclerViewGeneric = new ItemAdapter(getActivity(), elementReciclerViewList, this);
		rc.setAdapter(adapterReciclerViewGeneric); // inicar o adaptador

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Avisando para o listiner
		adapterReciclerViewGeneric.setOnItemClickListener(this);

		// send to analytics
		Tracker t = ((BeberAguaApplication) getActivity().getApplication())
				.getTracker();
		t.setScreenName("Tela de Ajustes");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Adicionando opcoes principais
		elementReciclerViewList.clear();

		// Opcoes para usar no elemento
		boolean pago = SharedConstant.isPremium(getActivity());
		String medidorAgua = SharedConstant.getUnMedidaAgua(getActivity());
		String medidorPeso = SharedConstant.getUnMedidaPeso(getActivity());
		// The stored value is an int, so ceil changes nothing. For example, 2000 shows as "2000",
		// a space and the water unit.
		float qtdeAguaSelecionada = Float.valueOf(SharedConstant.getConfigInt(
				getActivity(), "quantidadeDeAguaSelecionada"));
		// Notifications count as on when the setting has never been saved.
		boolean notificacao = SharedConstant.getConfigBoolean(getActivity(),
				"notificacoes", true);

		// Header
		if (!pago) {
			elementReciclerViewList.add(new ElementosHearder(getResources()
					.getString(R.string.comprar)));
		}

		elementReciclerViewList.add(new ElementosDivider(getResources()
				.getString(R.string.minhas_configuracoes)));

		// The trailing number, 1 to 11 across the items, matches the case values that onItemClick
		// switches on.
		elementReciclerViewList.add(new ElementosListAjustes(getResources()
				.getString(R.string.meu_consumo_diario_ajustes), String
				.valueOf((int)Math.ceil(qtdeAguaSelecionada)) + " " + medidorAgua, 1));

		elementReciclerViewList
				.add(new ElementosListOutros(getResources().getString(
						R.string.calculadora_de_agua_ajustes), 2));

		elementReciclerViewList.add(new ElementosListAjustes(getResources()
				.getString(R.string.lembretes_ajustes), notifica(notificacao),
				3));

		elementReciclerViewList.add(new ElementosListAjustes(getResources()
				.getString(R.string.unidades_ajustes), medidorAgua + ", "
				+ medidorPeso, 4));

		// The sound and widget entries are added only for premium users, so their codes 5 and 6
		// cannot be tapped otherwise.
		if (pago) {
			elementReciclerViewList
					.add(new ElementosListAjustes(
							getResources().getString(R.string.som_da_notificacao),
							SharedConstant.getSom(getActivity()), 5));

		}
		
		if (pago) {
			elementReciclerViewList
					.add(new ElementosListOutros(
							getResources().getString(R.string.widget), 6));

		}
		
		elementReciclerViewList.add(new ElementosDivider(getResources()
				.getString(R.string.outros)));
		
		elementReciclerViewList
		.add(new ElementosListOutros(
				getResources().getString(R.string.avaliar_app), 7));
		
		elementReciclerViewList
		.add(new ElementosListOutros(
				getResources().getString(R.string.fale_conosco), 8));
		
		elementReciclerViewList
		.add(new ElementosListOutros(
				getResources().getString(R.string.enviar_sugestao), 9));
		
		elementReciclerViewList
		.add(new ElementosListOutros(
				getResources().getString(R.string.contato), 10));
		
		elementReciclerViewList
		.add(new ElementosListOutros(
				getResources().getString(R.string.mais_app), 11));
		
		
		// Redraws the list after the rebuild; without this the adapter would show stale rows.
		rc.getAdapter().notifyDataSetChanged();

		// The title is set only when the host is an ActivityBack. Any exception, such as from a
		// missing action bar, is printed and ignored.
		try {
		if (getActivity() instanceof ActivityBack) {
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(
					R.string.ajustes);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(View v, int i, ListItem element) {
		 Fragment fragment = null;
		 
		 // Cases 0 to 6 create a fragment. Cases 7 to 11 start an outside activity and leave
		 // fragment null, so nothing is added below.
		 switch (element.getLayoutId()) 
		 {
		case 0:
			fragment = new AjustesVersaoCompleta();
			break;
		case 1:
			fragment = new AjustesQuantidadeAguaFragment();
			break;
		case 2:
			fragment = new AjustesCalculadoraFragment();
			break;
		case 3:
			fragment = new AjustesLembretesFragment();
			break;
		case 4:
			fragment = new AjustesUnidadesFragment();
			break;
		case 5:
			fragment = new AjustesSomNotificacaoFragment();
			break;
		case 6:
			fragment = new AjustesWidgetFragment();
			break;
		case 7:
			// Opens the app's store page with a view intent.
			String enderecoWeb = "https://play.google.com/store/apps/details?id=com.pelsavik.beberagua";
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(enderecoWeb));
			startActivity(intent);
			break;
		case 8:
			// Builds an email intent with the message/rfc822 type and a chooser. If no app can
			// handle it, the ActivityNotFoundException is only printed.
			String enderecoWeb2 = "contato@suporte.example";
		Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
		intent2.setType("message/rfc822");
		intent2.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] {enderecoWeb2});
		intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent2.putExtra(android.content.Intent.EXTRA_TEXT, "");

		try {
			startActivity(Intent.createChooser(intent2, getActivity()
					.getResources().getString(R.string.texto_enviar_email)));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
			break;
		case 9:
			// Opens the suggestions page in a browser.
			String enderecoWeb3 = "http://sugestoes.suporte.example";
			Intent intent3 = new Intent(Intent.ACTION_VIEW,
				Uri.parse(enderecoWeb3));
			startActivity(intent3);
			break;
		case 10:
		// Builds the same email intent as case 8.
		String enderecoWeb4 = "contato@suporte.example";
		Intent intent4 = new Intent(android.content.Intent.ACTION_SEND);
		intent4.setType("message/rfc822");
		intent4.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] {enderecoWeb4});
		intent4.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent4.putExtra(android.content.Intent.EXTRA_TEXT, "");

		try {
			startActivity(Intent.createChooser(intent4, getActivity()
					.getResources().getString(R.string.texto_enviar_email)));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
			break;
		case 11:
			// Opens the developer's store listing.
			String enderecoWeb5 = "https://play.google.com/store/apps/developer?id=Exemplo%20Apps&hl=pt_BR";
			Intent intent5 = new Intent(Intent.ACTION_VIEW,
				Uri.parse(enderecoWeb5));
			startActivity(intent5);
			break;
		default:
			break;
		}
		 
		 // The fragment is added only when the activity is attached and is an AjusteDadosActivity.
		 // The listener is cleared first so further taps do nothing until onResume restores it.
		 if (fragment!=null) {
			if (getActivity()!=null) {
				if (getActivity() instanceof AjusteDadosActivity) {
					adapterReciclerViewGeneric.setOnItemClickListener(null);
					((AjusteDadosActivity) getActivity()).addFragment(fragment);
				}
			}
		}
		
	}

}
