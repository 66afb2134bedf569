/*
 * Settings screen for daily water intake, built from two list views: one for the daily goal, the
 * water calculator, reminders, units and notification sound, the other for ad removal, rating and
 * contact actions. onCreate reads preferences, today's data and purchase state from three Arquivos
 * files into fields that the row labels, dialogs and unit conversions all share. Edits happen
 * either inline (the goal dialog, the sound picker callback) or in AjusteDadosActivity or
 * VersaoCompleta, started for a result. onActivityResult then reloads the files, converts stored
 * amounts when units changed, writes them back and rebuilds the list adapter. A reminder change
 * reschedules one alarm for the Notificacao receiver at the time nextNotification computes.
 */
package com.pelsavik.beberagua;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.dados.Arquivos;
import com.pelsavik.beberagua.telas.settings.SoundDialogFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public class AjustesActivity extends FragmentActivity implements SoundDialogFragment.SoundSelectionListener{
	private FragmentActivity context;
	private Arquivos arq2;
	private Diaria dia;
	private Preferencias pref;
	/**
	 * File for Preferencias; arq2 holds the Diaria day record and arq3 the Compra purchase record,
	 * each read and written as a whole object.
	 */
	private Arquivos arq;
	private Intent i;
	/**
	 * Rows of the first list. Positions are fixed (0 goal, 1 calculator, 2 reminders, 3 units, 4
	 * sound), and onActivityResult and onSoundSelected index into it by those numbers.
	 */
	private ArrayList<ElementosListAjustes> el = new ArrayList<ElementosListAjustes>();
	/**
	 * Rows of the second list. The "remove ads" row is present only while the user has not paid,
	 * so every later index shifts by one.
	 */
	private ArrayList<ElementosListAjustes> elm = new ArrayList<ElementosListAjustes>();
	private MyListAdapter adapter1;
	private MyListAdapter adapter2;
	private ListView list1;
	private ListView list2;
	private EditText novoValor;
	/**
	 * Water drunk today, in the current water unit; converted when the unit changes.
	 */
	private float qtdeAgua;
	private float qtdeAguaSelecionada;
	private String medidorAgua;
	private String medidorPeso;
	private float qtdeAguaSugerida;
	private int peso;
	private AlarmManager alarm;
	private PendingIntent alarmIntent;
	private boolean notificacao;
	private int horasAcorda;
	private int minutosAcorda;
	private int horasDorme;
	private int minutosDorme;
	private int horasIntervalos;
	private int minutosIntervalos;
	private boolean pago;
	private Arquivos arq3;
	private Compra compra;
	private String mNoAdsUpgradePrice;
	private View divisor;
	private TextView titulo;
	private TextView subtitulo;
	private SharedPreferences shared;
	private int soundId;
	/**
	 * Name of the SharedPreferences store that holds the reminder on/off flag and the suggested
	 * amount.
	 */
	private final String PREFERENCES = "com.pelsavik.beberagua";
	private final String WATER_SUGESTED_QUANTITY = "quantidade de agua sugerida";
	private final String NOTIFICATIONS = "notificacoes";
	private final String NOTIFY = "notificar";
	private final String SKU_NO_ADS = "version.without.ads";
	private final String PREFERENCES_FILE = "preferencias_usuario";
	private final String DAY_FILE = "dados_dia";
	private final String BUY_INFORMATION_FILE = "dados_compra_premium";
	private String enderecoWeb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ajustes_antiga);
		context = this;
		// The three files must be loaded before inserirElementosLista, because the row labels are
		// built from pref, dia and compra.
		arq = new Arquivos(this,PREFERENCES_FILE);
		pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
		arq2 = new Arquivos(this, DAY_FILE);
		dia = (Diaria) arq2.obterDadosDoDiaEPreferencias();
		arq3 = new Arquivos(this,BUY_INFORMATION_FILE);
		compra = (Compra) arq3.obterDadosDoDiaEPreferencias();
		medidorAgua = ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua());
		medidorPeso = ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso());
		peso = pref.getPeso();
		qtdeAgua = dia.getQtdeAguaBebida();
		qtdeAguaSelecionada = pref.getQtdeAguaSelecionada();
		soundId = pref.getSom();
		shared = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		pago = compra.isPremium();
		// Reminders count as on when the flag was never saved.
		notificacao = shared.getBoolean(NOTIFICATIONS, true); 
		inserirElementosLista();
		ImageButton voltar = (ImageButton) findViewById(R.id.beber_agua_voltar_ajustes);
		adapter1 = new MyListAdapter(this, el);
		adapter2 = new MyListAdapter(this, elm);
		list1 = (ListView) findViewById(R.id.lista_ajuste);
		list2 = (ListView) findViewById(R.id.lista_outros);
		list1.setAdapter(adapter1);
		list2.setAdapter(adapter2);
		voltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Positions 1 to 3 open AjusteDadosActivity with the position as both the REQUEST extra
		// and the request code, so onActivityResult can tell which row was edited.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				if(position == 0){
					final int posicao = position;
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_alterar_consumo_diario);
					novoValor = (EditText) dialog.findViewById(R.id.novo_valor);
					Button positive = (Button) dialog.findViewById(R.id.positive_button);
				    Button negative = (Button) dialog.findViewById(R.id.negative_button);
				    // Tapping the field puts the cursor just before the unit suffix. For "2000 ml"
				    // that is 7 - (2 + 1) = 4, right after the digits.
				    novoValor.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(novoValor.getText().toString().length()>0){
								novoValor.setSelection(novoValor.getText().toString().length()-(medidorAgua.length()+1));
							}
						}
					});
				    novoValor.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						// Keeps the text as a number followed by " " and the unit. Typing "2000"
						// becomes "2000 ml" with the cursor at 4. The setText call fires this
						// listener again, but the text then contains the suffix, which ends the
						// recursion. Text that is only " ml" (length unit + 1) is cleared, so
						// deleting the last digit empties the field.
						@Override
						public void afterTextChanged(Editable s) {
							String texto=novoValor.getText().toString();
							if(!texto.contains(" "+medidorAgua)){
								if(novoValor.getText().toString().length()>0){
									texto=texto.replace(medidorAgua, "").split(" ")[0]; // drops what is left of a damaged unit
									novoValor.setText(texto+" "+medidorAgua);
									novoValor.setSelection(texto.length());
								}
							}
							else if(novoValor.getText().toString().length()==medidorAgua.length()+1){
								novoValor.setText("");
							}
						}
					});
				    // The goal is rounded up for display, so 2450.4 shows as 2451. The watcher
				    // then adds the unit.
				    novoValor.setText(String.valueOf((int)(Math.ceil(qtdeAguaSelecionada))));
				    positive.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Rejects an empty number or one at or below zero with an alert and
							// keeps the dialog open.
							if(novoValor.getText().toString().replace(" "+medidorAgua, "").equals("")||Float.parseFloat(novoValor.getText().toString().replace(" "+medidorAgua, ""))<=0){
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(context
												.getResources()
												.getString(R.string.valor_invalido))
										.setMessage(
												context
														.getResources()
														.getString(R.string.texto_valor_invalido))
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
							}
							else{
								qtdeAguaSelecionada = Float.parseFloat(novoValor.getText().toString().replace(" "+medidorAgua, ""));
								
								// The goal is saved rounded up in both the preferences and today's
								// record, so "1500.5 ml" is stored as 1501.
								pref.setQtdeAguaSelecionada((int)(Math.ceil(qtdeAguaSelecionada)));
								arq.armazenarDadosDoDiaEPreferencias(pref);
								dia.setQtdeAguaObjetivo((int)(Math.ceil(qtdeAguaSelecionada)));
								arq2.armazenarDadosDoDiaEPreferencias(dia);
								el.get(posicao).setValorInformacao(String.valueOf(((int)Math.ceil(qtdeAguaSelecionada)))+" "+medidorAgua);
								// A new adapter is set so the list redraws the changed label.
								adapter1 = new MyListAdapter(context, el);
								list1.setAdapter(adapter1);
								dialog.dismiss();
							}
						}
				    	
				    });
				    negative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
				            dialog.dismiss();
				        }
				    });
					dialog.show();
				}
				else if(position == 1){
					i = new Intent(getBaseContext(),AjusteDadosActivity.class);
					i.putExtra("REQUEST", 1);
					startActivityForResult(i,1);
				}
				else if(position == 2){
					i = new Intent(getBaseContext(),AjusteDadosActivity.class);
					i.putExtra("REQUEST", 2);
					startActivityForResult(i,2);
				}
				else if(position == 3){
					i = new Intent(getBaseContext(),AjusteDadosActivity.class);
					i.putExtra("REQUEST", 3);
					startActivityForResult(i,3);
				}
				else{
					if(pago){
						DialogFragment dialog = SoundDialogFragment.newInstance(soundId);
						dialog.show(getSupportFragmentManager(), "som");
					}
					else{
							Intent intent = new Intent(context, VersaoCompleta.class);
							startActivityForResult(intent, 4);
					}
				}
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indices depend on pago, because elm begins with the "remove ads" row only for
				// unpaid users. After a purchase, onActivityResult removes that row so the paid
				// branch matches.
				if(!pago){
					if(position==0){
						Intent intent = new Intent(context, VersaoCompleta.class);
						startActivityForResult(intent, 4);
					}
					else if(position==1){
							enderecoWeb = "https://play.google.com/store/apps/details?id=com.pelsavik.beberagua";
							// Opens the app's store page in whatever app handles the view intent.
							Intent pageView = new Intent(Intent.ACTION_VIEW, Uri.parse(enderecoWeb));    
							startActivity(pageView);
					}
					else if(position==2){
							enderecoWeb = "tickets@helpdesk.example";
							Intent pageView = new Intent(Intent.ACTION_SEND);
							pageView.setType("message/rfc822");
							pageView.putExtra(Intent.EXTRA_EMAIL  , new String[]{enderecoWeb});
							pageView.putExtra(Intent.EXTRA_SUBJECT, "");
							pageView.putExtra(Intent.EXTRA_TEXT   , "");
							// Offers a mail app chooser. If no app can take the intent,
							// ActivityNotFoundException is caught and nothing happens.
							try {
							    startActivity(Intent.createChooser(pageView, context.getResources().getString(R.string.texto_enviar_email)));
							} catch (ActivityNotFoundException ex) {
							    
							}
					}
					else if(position==3){
							enderecoWeb = "http://helpdesk.example";
							Intent pageView = new Intent(Intent.ACTION_VIEW, Uri.parse(enderecoWeb));    
							startActivity(pageView);
					}
					else{
							enderecoWeb = "tickets@helpdesk.example";
							Intent pageView = new Intent(Intent.ACTION_SEND);
							pageView.setType("message/rfc822");
							pageView.putExtra(Intent.EXTRA_EMAIL  , new String[]{enderecoWeb});
							pageView.putExtra(Intent.EXTRA_SUBJECT, "");
							pageView.putExtra(Intent.EXTRA_TEXT   , "");
							try {
							    startActivity(Intent.createChooser(pageView, context.getResources().getString(R.string.texto_enviar_email)));
							} catch (ActivityNotFoundException ex) {
							    
							}
					}
				}
				else{
					if(position==0){
						enderecoWeb = "https://play.google.com/store/apps/details?id=com.pelsavik.beberagua";
						Intent pageView = new Intent(Intent.ACTION_VIEW, Uri.parse(enderecoWeb));    
						startActivity(pageView);
					}
					else if(position==1){
						enderecoWeb = "tickets@helpdesk.example";
						Intent pageView = new Intent(Intent.ACTION_SEND);
						pageView.setType("message/rfc822");
						pageView.putExtra(Intent.EXTRA_EMAIL  , new String[]{enderecoWeb});
						pageView.putExtra(Intent.EXTRA_SUBJECT, "");
						pageView.putExtra(Intent.EXTRA_TEXT   , "");
						try {
						    startActivity(Intent.createChooser(pageView, context.getResources().getString(R.string.texto_enviar_email)));
						} catch (ActivityNotFoundException ex) {
						    
						}
					}
					else if(position==2){
						enderecoWeb = "http://helpdesk.example";
						Intent pageView = new Intent(Intent.ACTION_VIEW, Uri.parse(enderecoWeb));    
						startActivity(pageView);
					}
					else{
						enderecoWeb = "tickets@helpdesk.example";
						Intent pageView = new Intent(Intent.ACTION_SEND);
						pageView.setType("message/rfc822");
						pageView.putExtra(Intent.EXTRA_EMAIL  , new String[]{enderecoWeb});
						pageView.putExtra(Intent.EXTRA_SUBJECT, "");
						pageView.putExtra(Intent.EXTRA_TEXT   , "");
						try {
						    startActivity(Intent.createChooser(pageView, context.getResources().getString(R.string.texto_enviar_email)));
						} catch (ActivityNotFoundException ex) {}
					}
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK, so backing out of a child screen leaves fields and
		// labels as they were.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				// The calculator screen saved its values to the preferences file, so the object is
				// read again instead of using the old field.
				pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
				qtdeAguaSugerida = pref.getQtdeAguaRecomendada();
				qtdeAguaSelecionada = pref.getQtdeAguaSelecionada();
				el.get(0).setValorInformacao(String.valueOf(((int)Math.ceil(qtdeAguaSelecionada)))+" "+medidorAgua);
				adapter1 = new MyListAdapter(this, el);
				list1.setAdapter(adapter1);
			}
		}
		else if(requestCode == 2){
			if(resultCode==RESULT_OK){
				// The reminder screen writes the on/off flag to SharedPreferences and the times to
				// the preferences file. Both are reread, then the alarm is rescheduled and row 2
				// is relabelled.
				notificacao = shared.getBoolean(NOTIFICATIONS, true);
				pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
				horasAcorda = pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY);
				minutosAcorda = pref.getHorarioAcorda().get(Calendar.MINUTE);
				horasDorme = pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY);
				minutosDorme = pref.getHorarioDorme().get(Calendar.MINUTE);
				// The interval is stored in minutes; 90 gives 1 hour and 30 minutes.
				horasIntervalos = pref.getIntervaloNotificacoes()/60;
				minutosIntervalos = pref.getIntervaloNotificacoes()%60;
				notificacoes();
				el.get(requestCode).setValorInformacao(notifica(notificacao));
				adapter1 = new MyListAdapter(this, el);
				list1.setAdapter(adapter1);
			}
		}
		else if(requestCode == 3){
			if(resultCode==RESULT_OK){
				pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
				dia = (Diaria) arq2.obterDadosDoDiaEPreferencias();
				System.out.println("Peso Atual: "+peso);
				// Order matters: these conversions compare the new units from pref with the old
				// medidorAgua and medidorPeso, so the fields are only updated afterwards.
				// calcularQtdeAgua then needs the new units.
				qtdeAguaSelecionada = ajustarQuantidadeAgua(ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua()),ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso()));
				peso = ajustarPeso(ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso()));
				qtdeAgua = ajustarQuantidadeAguaBebida(ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua()));
				medidorAgua = ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua());
				medidorPeso = ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso());
				qtdeAguaSugerida = calcularQtdeAgua(peso);
				System.out.println("Peso ap\u00f3s altera\u00e7\u00e3o: "+peso);
				// The int casts truncate, so 82.8 fl oz is saved as 82.
				pref.setQtdeAguaRecomendada((int)qtdeAguaSugerida);
				pref.setQtdeAguaSelecionada((int)qtdeAguaSelecionada);
				pref.setPeso(peso);
				arq.armazenarDadosDoDiaEPreferencias(pref);
				dia.setQtdeAguaObjetivo((int) qtdeAguaSelecionada);
				dia.setQtdeAguaBebida((int) qtdeAgua);
				arq2.armazenarDadosDoDiaEPreferencias(dia);
				el.get(requestCode).setValorInformacao(medidorAgua+", "+medidorPeso);
				el.get(0).setValorInformacao(String.valueOf((int)qtdeAguaSelecionada)+" "+medidorAgua);
				adapter1 = new MyListAdapter(this, el);
				list1.setAdapter(adapter1);
			}
		}
		else if(requestCode == 4){
			// After the purchase screen the purchase file is reread. If it is now premium, the
			// "remove ads" row is dropped and a thank-you dialog is shown.
			if(resultCode == RESULT_OK){
				compra = (Compra) arq3.obterDadosDoDiaEPreferencias();
				pago = compra.isPremium();
				if(pago){
					elm.remove(0);
					adapter2.notifyDataSetChanged();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.texto_recompensa_versao_sem_ads)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		}
	}
	/**
	 * Fills both row lists from the current fields. pago must be set first, because it decides
	 * whether elm gets the "remove ads" row.
	 */
	public void inserirElementosLista(){
		el.add(new ElementosListAjustes(getResources().getString(R.string.meu_consumo_diario_ajustes), String.valueOf(((int)Math.ceil(qtdeAguaSelecionada)))+" "+medidorAgua));
		el.add(new ElementosListAjustes(getResources().getString(R.string.calculadora_de_agua_ajustes), ""));
		el.add(new ElementosListAjustes(getResources().getString(R.string.lembretes_ajustes), notifica(notificacao)));
		el.add(new ElementosListAjustes(getResources().getString(R.string.unidades_ajustes), medidorAgua+", "+medidorPeso));
		el.add(new ElementosListAjustes(getResources().getString(R.string.som_da_notificacao), soundChoice(soundId)));
		if(!pago){
			elm.add(new ElementosListAjustes(getResources().getString(R.string.remover_anuncios), ""));
		}
		elm.add(new ElementosListAjustes(getResources().getString(R.string.avaliar_app), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.fale_conosco), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.enviar_sugestao), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.contato), ""));
}
	/**
	 * Appends the same second-list rows as inserirElementosLista without clearing elm first.
	 */
	public void ajustarLista(){
		if(!pago){
			elm.add(new ElementosListAjustes(getResources().getString(R.string.remover_anuncios), ""));
		}
		elm.add(new ElementosListAjustes(getResources().getString(R.string.avaliar_app), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.fale_conosco), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.enviar_sugestao), ""));
		elm.add(new ElementosListAjustes(getResources().getString(R.string.contato), ""));
}
	/**
	 * Formats the wake and sleep fields as "HH:MM - HH:MM"; 7:05 and 22:30 give "07:05 - 22:30".
	 * The fields are only filled in the reminder branch of onActivityResult.
	 */
	public String tempo(){
		StringBuilder auxiliar = new StringBuilder();
		if(horasAcorda<10){
			auxiliar.append("0");
			auxiliar.append(String.valueOf(horasAcorda));
		}
		else
			auxiliar.append(String.valueOf(horasAcorda));
		auxiliar.append(":");
		if(minutosAcorda<10){
			auxiliar.append("0");
			auxiliar.append(String.valueOf(minutosAcorda));
		}
		else
			auxiliar.append(String.valueOf(minutosAcorda));
		auxiliar.append(" - ");
		if(horasDorme<10){
			auxiliar.append("0");
			auxiliar.append(String.valueOf(horasDorme));
		}
		else
			auxiliar.append(String.valueOf(horasDorme));
		auxiliar.append(":");
		if(minutosDorme<10){
			auxiliar.append("0");
			auxiliar.append(String.valueOf(minutosDorme));
		}
		else
			auxiliar.append(String.valueOf(minutosDorme));
		return auxiliar.toString();
	}
	public String notifica(boolean noti){
		if(noti)
			return getResources().getString(R.string.notificacoes_ligadas);
		else
			return getResources().getString(R.string.notificacoes_desligadas);
	}
	/**
	 * Suggests 35 ml per kilogram of body weight. 70 kg gives 2450 ml; 154 lb is about 69.85 kg,
	 * or about 2445 ml; in fl oz, 2450 ml becomes about 82.8. The result is also saved to
	 * SharedPreferences.
	 */
	public float calcularQtdeAgua(float peso) {
		//Salvando a quantidade de água sugerida
		float resposta;
		// The branches test the unit fields against the literals "kg" and "ml", so the fields must
		// already hold the new units.
		if(medidorPeso.equals("kg")){
			resposta = peso;
		}
		else{
			resposta = (float) (peso*0.45359237);
		}
		if(medidorAgua.equals("ml")){
			resposta = resposta*35;
		}
		else{//Se água estiver em ml está correto, agora se estiver em fl oz, deve-se transformar ml em fl oz
			resposta = (float) (resposta*35*0.033814022701843);
		}
		SharedPreferences.Editor editor = shared.edit();
		editor.putFloat(WATER_SUGESTED_QUANTITY, resposta);
		editor.commit();
		return resposta;
	}
	/**
	 * Converts the selected goal from the current water unit (the field) to the unit passed in,
	 * only when it actually changes; the weight unit does not change a water amount. For example,
	 * 2000 ml becomes about 67.6 fl oz.
	 */
	public float ajustarQuantidadeAgua(String Magua,String Mpeso){
		float resposta = qtdeAguaSelecionada;
		if(!Magua.equals(medidorAgua)){
			if(medidorAgua.equals("ml")){
				resposta = (float) (resposta*0.033814022701843);
			}
			else{
				resposta = (float) (resposta/0.033814022701843);
			}
		}
		return resposta;
	}
	/**
	 * Same conversion as ajustarQuantidadeAgua, applied to the amount drunk today.
	 */
	public float ajustarQuantidadeAguaBebida(String Magua){
		float resposta = qtdeAgua;
		if(!Magua.equals(medidorAgua)){
			if(medidorAgua.equals("ml")){
				resposta = (float) (resposta*0.033814022701843);
			}
			else{
				resposta = (float) (resposta/0.033814022701843);
			}
		}
		return resposta;
	}
	/**
	 * Converts the current weight to the unit passed in and rounds up: 70 kg is 154.32 lb, which
	 * gives 155.
	 */
	public int ajustarPeso(String Mpeso){
		float resposta = peso;
		if(!Mpeso.equals(medidorPeso)){
			if(medidorPeso.equals("kg")){
				resposta = (float) (resposta/0.45359237);
			}
			else{
				resposta = (float) (resposta*0.45359237);
			}
		}
		return (int)Math.ceil(resposta);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 7 hours 30 minutes gives 450.
	 */
	public int tempoEmMinutos(int horas,int minutos){
		return horas*60+minutos;
	}
	/**
	 * Inverse of tempoEmMinutos: 605 gives {10, 5}.
	 */
	public int[] horarioDoDia(int minutos){
		int [] horario = new int[2];
		horario[0] = minutos/60;
		horario[1] = minutos%60;
		return horario;
	}
	/**
	 * Zero-pads both parts: 9 and 5 give "09:05".
	 */
	public String horarios(int horas,int minutos){
		String resposta;
		if(horas<10){
			resposta = "0"+String.valueOf(horas);
		}
		else
			resposta = String.valueOf(horas);
		if(minutos<10)
			resposta = resposta+":0"+String.valueOf(minutos);
		else
			resposta = resposta+":"+String.valueOf(minutos);
		return resposta;
	}
	/**
	 * Pairs the two lists by index into "H:M" strings without padding, so 8 and 5 give "8:5".
	 * Duplicates collapse, and the TreeSet sorts as text, putting "10:0" before "8:5". tempo2 must
	 * be at least as long as tempo.
	 */
	public Set<String> conjunto(ArrayList<Integer> tempo,ArrayList<Integer> tempo2){
		Set<String> hora = new TreeSet<String>();
		for(int i=0;i<tempo.size();i++){
			hora.add(String.valueOf(tempo.get(i))+":"+String.valueOf(tempo2.get(i)));
		}
		return hora;
	}
	/**
	 * Overwrites the private file named by NOTIFY with "true". Open and write errors are
	 * swallowed.
	 */
	public void armazenarDados(Context contexto){
		FileOutputStream fos;
		try {
			fos = contexto.openFileOutput(this.NOTIFY, Context.MODE_PRIVATE);
			System.out.println("Eita, achei a pasta!");
			try {
				fos.write("true".getBytes());
				fos.close();
			} catch (IOException e) {}
		}catch (FileNotFoundException e2) {}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reports the activity to the analytics tracker; the start and stop calls are paired with
		// onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Uses one broadcast PendingIntent for Notificacao with request code 1. FLAG_CANCEL_CURRENT
	 * replaces any earlier one. When reminders are on, the old alarm is cancelled and a single
	 * wake-up alarm is set; otherwise it is only cancelled.
	 */
	public void notificacoes(){
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, Notificacao.class);
		alarmIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if(notificacao){
			alarm.cancel(alarmIntent);
			alarm.set(AlarmManager.RTC_WAKEUP, nextNotification(this), alarmIntent);
		}
		else
			alarm.cancel(alarmIntent);
	}
		/**
		 * Reads the times from the preferences file, not from the field. It returns the first slot
		 * strictly after now, counting from wake time in steps of the interval, up to sleep time.
		 * Example: wake 07:00, sleep 22:00, interval 90 min, now 08:00 gives 08:30. Before wake
		 * time it returns today's wake time; past the last slot or past sleep it returns
		 * tomorrow's wake time.
		 */
		public long nextNotification(Context ctx){
		Arquivos arq = new Arquivos(this,PREFERENCES_FILE);
		Preferencias pref=(Preferencias)arq.obterDadosDoDiaEPreferencias();
		Calendar calendar = Calendar.getInstance();
		Calendar acorda = Calendar.getInstance();
		Calendar dorme = Calendar.getInstance();
		acorda.set(Calendar.HOUR_OF_DAY,pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY));
		acorda.set(Calendar.MINUTE, pref.getHorarioAcorda().get(Calendar.MINUTE));
		acorda.set(Calendar.SECOND, pref.getHorarioAcorda().get(Calendar.SECOND));
		dorme.set(Calendar.HOUR_OF_DAY,pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY));
		dorme.set(Calendar.MINUTE, pref.getHorarioDorme().get(Calendar.MINUTE));
		dorme.set(Calendar.SECOND, pref.getHorarioDorme().get(Calendar.SECOND));
		// Sleep time not after wake time means it falls on the next day
		if((pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY)>pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY))||((pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY)==pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY))&&(pref.getHorarioDorme().get(Calendar.MINUTE)>pref.getHorarioAcorda().get(Calendar.MINUTE)))){}
		else{
			// For example, wake 08:00 and sleep 01:00 puts sleep at 01:00 the next day.
			dorme.setTimeInMillis(dorme.getTimeInMillis()+24L*60L*60L*1000L);
		}
		if(calendar.getTimeInMillis()>=acorda.getTimeInMillis()){
			if(calendar.getTimeInMillis()<=dorme.getTimeInMillis()){
					long horario=acorda.getTimeInMillis();
					while(horario<=dorme.getTimeInMillis()){
						if(horario>calendar.getTimeInMillis()){
							return horario;
						}
						horario = horario+(pref.getIntervaloNotificacoes()*60L*1000L);
					}
					return acorda.getTimeInMillis()+24L*60L*60L*1000L;
			}
			else{
				return acorda.getTimeInMillis()+24L*60L*60L*1000L;
			}
		}
		else{
			return acorda.getTimeInMillis();
		}
	}
	/**
	 * Converts hours and minutes to milliseconds: 1 hour 30 minutes gives 5,400,000.
	 */
	public long tempoEmMilisegundos(int horas,int minutos){
		int tempo;
		tempo = horas*60+minutos;
		tempo = tempo*60*1000;
		return tempo;
	} 
	@Override
	public void onResume() {
		super.onResume();
		// Paired with activityPaused in onPause.
		BeberAguaApplication.activityResumed();
	}
	@Override
	public void onPause() {
		super.onPause();
		BeberAguaApplication.activityPaused();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Builds a 30-character string from SecureRandom. nextInt(10000) % 122 + 1 lies in 1..122, and
	 * draws below 33 are repeated.
	 */
	public String generateSecurityCode(){
		SecureRandom random = new SecureRandom();
		String code="";
		for(int i=0;i<30;i++){
			// Draws until the character is in the range '!'..'z'
			int temp=0;
			while(temp<33){
				temp = random.nextInt(10000);
				temp = temp%122;
				temp++;
			}
			char auxiliar = (char) temp;
			code = code+auxiliar;
		}
		return code;
	}
	/**
	 * 0 selects the ml label; any other value selects fl oz. ajustarUnidadeMedidoraPeso maps 0 to
	 * kg and any other value to lb in the same way.
	 */
	public String ajustarUnidadeMedidoraAgua(int medidor){
		if(medidor == 0)
			return getResources().getString(R.string.ml_sistema_de_unidade);
		else
			return getResources().getString(R.string.floz_sistema_de_unidade);
	}
	public String ajustarUnidadeMedidoraPeso(int medidor){
		if(medidor == 0)
			return getResources().getString(R.string.kg_sistema_de_unidade);
		else
			return getResources().getString(R.string.lb_sistema_de_unidade);
	}
	/**
	 * Values 1 to 7 map to their own labels. Every other value, including 0 and 8, gets the som_8
	 * label.
	 */
	public String soundChoice(int som){
		if(som==1){
			return getResources().getString(R.string.som_1);
		}
		else if(som==2){
			return getResources().getString(R.string.som_2);
		}
		else if(som==3){
			return getResources().getString(R.string.som_3);
		}
		else if(som==4){
			return getResources().getString(R.string.som_4);
		}
		else if(som==5){
			return getResources().getString(R.string.som_5);
		}
		else if(som==6){
			return getResources().getString(R.string.som_6);
		}
		else if(som==7){
			return getResources().getString(R.string.som_7);
		}
		else{
			return getResources().getString(R.string.som_8);
		}
	}
	/**
	 * Callback from SoundDialogFragment. Only a confirmed choice is saved to the preferences file
	 * and relabels row 4; either way the dialog is dismissed.
	 */
	@Override
	public void onSoundSelected(DialogFragment dialog, int som, MediaPlayer mPlayer,boolean confirmouMudanca) {
		if(confirmouMudanca){
			pref.setSom(som);
			arq.armazenarDadosDoDiaEPreferencias(pref);
			soundId= som;
			el.get(4).setValorInformacao(soundChoice(som));
			adapter1 = new MyListAdapter(this, el);
			list1.setAdapter(adapter1);
			dialog.dismiss();
		}
		else{
			dialog.dismiss();
		}
	}
}
