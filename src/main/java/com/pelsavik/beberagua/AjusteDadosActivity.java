package com.pelsavik.beberagua;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.dados.Arquivos;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

/**
 * 
 *A classe <i>AjusteDadosAcitivity</i> realiza o ajuste de dados fornecidos ao usuário, e retorna os dados que foram modificados como preferências
 * unidades de medidas, horários de atividades (acordado e dormindo), intervala de notificações ou peso.
 *
 */
public class AjusteDadosActivity extends FragmentActivity {

	/*
	 * SE request estiver em 1 -> calculadora de agua 2 -> lembretes 3 -> unidade
	 * de medida ALTERANDO UNIDADE MEDIDORA üGUA: 0 -> ml 1 -> fl.oz ALTERANDO
	 * UNIDADE MEDIDORA PESO: 0 -> kg 1 -> lb
	 */

	private int REQUEST; // request recebido da MainActivity

	private Context context;

	// RECEBE OS DADOS DA MAINACTIVITY
	private Intent intent;
	private Arquivos arq;// ATTS QUE ARMAZENA OS ARQUIVOS SALVOS
	private Preferencias pref; // ATTS QUE RECEBE AS PREFERÊNCIAS DA MAIN ACTIVITY

	private Arquivos arq2;
	private Diaria dia;

	// ======== ATTS PARA ALTERAÇÃO DE UNIDADES MEDIDORA DE ÜGUA E PESO ===========
	private String medidorAgua; // ATTS QUE ARMAZENA A UNIDADE MEDIDORA DE ÜGUA
	private String medidorPeso; // ATTS QUE ARMAZENA A UNIDADE MEDIDORA DE PESO
	private RadioGroup rga; // ATTS QUE ARMAZENA OS RADIOS DE OPÇÃO DE UNIDADES DE ÜGUA
	private RadioButton ml; // UNIDADE: ml
	private RadioButton floz; // UNIDADE: fl.oz
	private RadioGroup rgp; // ATTS QUE ARMAZENA OS RADIOS DE OPÇÃO DE UNIDADES DE PESO
	private RadioButton kg; // UNIDADE: kg
	private RadioButton lb; // UNIDADE: lb

	// ======= ATTS PARA A CALCULADORA DE ÜGUA ==================================
	private EditText novoPeso; // ATTS QUE IDENTIFICA O PESO É ALTERADA PELO USUÁRIO
	private TextView novaSugestaoQtdeAgua; // ARMAZENA O TEXTO DE ALTERAÇÃO SUGESTÃO DE QUANTIDADE DE
											// ÜGUA
	private int peso;
	private double qtdeAguaSugerida;

	// ======== ATTS PARA ALTERAÇÃO DE LEMBRETES =================================
	private LinearLayout telaNovosHorarios; // LAYOUT COM HORÁRIOS
	private Button acorda, dorme, intervalo;// BOTÕES PARA ALTERAR O HORÁRIO DE ATIVIDADES DO USUÁRIO
	private int horasAcordado, minutosAcordado, horasDormindo, minutosDormindo, horasIntervalos,
			minutosIntervalos; // ATTS QUE ARMAZENAM OS HORÁRIOS DE ATIVIDADES ENVIADOS
								// PELO USUÁRIO
	private int ID;// ATT IDENTIFICADOR DO BOTÃO QUE FOI CLICADO
	private boolean notificacao; // ATTS PARA SABER SE A OPÇÃO DE NOTIFICAÇÃO SERÁ ATIVADA/DESATIVADA
	private String horario; // ATTS RESPONÁVEL POR CRIAR O HORÁRIO DE HORAS E MINUTOS EM STRING PARA
							// SER EXIBIDO AO USUÁRIO

	private AlarmManager alarm; // ATT RESPONSAVEL PELO ALARME
	private PendingIntent alarmIntent; // ATT RESPONSAVEL PELA INTENÇÃO DO ALARM

	private SharedPreferences shared;
	private final String PREFERENCES = "com.pelsavik.beberagua";
	private final String NOTIFICATIONS = "notificacoes";
	private final String PREFERENCES_FILE = "preferencias_usuario";
	private final String DAY_FILE = "dados_dia";

	private int REQUEST_WAKE_UP_ID = 0;
	private int REQUEST_SLEEP_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CONTEXTO USADO NOS DIÁLOGOS DE ERRO
		context = this;

		// RECEBE O INTENT DA MAIN ACTIVITY
		intent = getIntent();

		// RECEBE O ARQUIVO COM AS PREFERÊNCIAS
		arq = new Arquivos(this, PREFERENCES_FILE);
		// RECUPERA AS PREFERÊNCIAS SALVAS
		pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

		// RECUPERA OS DADOS SALVOS SOBRE O DIA
		arq2 = new Arquivos(this,DAY_FILE);
		dia = (Diaria) arq2.obterDadosDoDiaEPreferencias();

		// PREFERENCIA
		shared = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		// ======== INICIALIZAÇÃO DOS COMPONENTES RESPONSÁVEL PELA TELA DE
		// ALTERAÇÃO DA CALCULADORA DE ÜGUA =======
		REQUEST = intent.getIntExtra("REQUEST", 0);
		// REQUEST selects the screen. 1 is the water calculator, 2 is reminders, and any other
		// value, including a missing extra (0), opens the units screen.
		if (REQUEST == 1) {
			setContentView(R.layout.calculadora_de_agua);

			// AJUSTA OS TEXTOS DAS UNIDADES MEDIDORAS DE ǖGUA E PESO
			medidorAgua = ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua());
			medidorPeso = ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso());

			peso = pref.getPeso();
			qtdeAguaSugerida = pref.getQtdeAguaRecomendada();
			System.out.println(peso);

			// BOTÃO RESPONSÁVEL POR VOLTAR PARA A TELA INICIAL
			ImageButton voltar = (ImageButton) findViewById(R.id.beber_agua_voltar_calculadora_de_agua);

			// NOVO PESO
			novoPeso = (EditText) findViewById(R.id.modificar_peso);

			// NOVA SUGESTÂO DE QUANTIDADE DE ÜGUA
			novaSugestaoQtdeAgua = (TextView) findViewById(R.id.sugestao_nova_agua);

			// RESULTADO SALVO NAS PREFERÊNCIAS
			novaSugestaoQtdeAgua.setText(String.valueOf((int) Math.ceil(qtdeAguaSugerida)) + " " + medidorAgua);

			novoPeso.setHint(getResources().getString(R.string.em) + " " + medidorPeso);
			novoPeso.setText(String.valueOf(peso) + " " + medidorPeso);

			// EVENTOS CLASSE TEXTWATCHER
			novoPeso.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (novoPeso.getText().toString().length() > 0) {
						// The cursor is placed just before the " unit" suffix, so any typing lands
						// on the number. The +1 accounts for the space.
						novoPeso.setSelection(novoPeso.getText().toString().length() - (medidorPeso.length() + 1));
					}

				}
			});

			novoPeso.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// The unit suffix is added back whenever it is missing. setText here fires
					// this watcher again, and on that pass the text contains the unit, so the else
					// branch runs.
					String texto = novoPeso.getText().toString();
					if (!texto.contains(" " + medidorPeso)) {
						if (novoPeso.getText().toString().length() > 0) {
							// What is left of a damaged suffix is dropped before the unit goes back.
							texto = texto.replace(medidorPeso, "").split(" ")[0];
							novoPeso.setText(texto + " " + medidorPeso);
							// texto.length() is the length of the digits before the suffix was added,
							// which leaves the cursor right after the number.
							novoPeso.setSelection(texto.length());
							novaSugestaoQtdeAgua
									.setText(String
											.valueOf((int) Math.ceil(calcularQtdeAgua((int) Math.ceil(Double
													.parseDouble((novoPeso.getText().toString())
															.replace(" " + medidorPeso, "")))))) + " "
											+ medidorAgua);
						}

					} else {
						// When the text is only " unit", the field is cleared completely so the
						// hint can show, and the suggestion is cleared too.
						if (novoPeso.getText().toString().length() == medidorPeso.length() + 1) {
							novoPeso.setText("");
							novaSugestaoQtdeAgua.setText("");
						} else if (novaSugestaoQtdeAgua.getText().toString().replace(" " + medidorAgua, "").equals("")
								|| (Integer.parseInt(novaSugestaoQtdeAgua.getText().toString()
										.replace(" " + medidorAgua, "")) != (int) Math.ceil(calcularQtdeAgua((int) Math.ceil(Double
												.parseDouble((novoPeso.getText().toString()).replace(" " + medidorPeso,
														"")))))))
							novaSugestaoQtdeAgua
									.setText(String.valueOf((int) Math.ceil(calcularQtdeAgua((int) Math.ceil(Double
											.parseDouble((novoPeso.getText().toString()).replace(" " + medidorPeso, "")))))
					) + " " + medidorAgua);
					}

				}
			});

			voltar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty weight or a weight of zero blocks saving and shows an error
					// instead. A decimal weight is rounded up to a whole number.
					if (!novoPeso.getText().toString().replace(" " + medidorPeso, "").equals("")
							&& Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, "")) > 0) {

						// DADOS ENVIADOS PARA A MAINACTIVITY
						pref.setPeso((int) Math.ceil(Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, ""))));
						// The recommended amount is rounded up to a whole number before it is
						// stored. The selected amount and the daily goal both take that value.
						pref.setQtdeAguaRecomendada(
								(int) Math.ceil(calcularQtdeAgua((int) Math.ceil(Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, ""))))));
						pref.setQtdeAguaSelecionada(pref.getQtdeAguaRecomendada());
						
						// ARMAZENA AS PREFERENCIAS
						arq.armazenarDadosDoDiaEPreferencias(pref);

						dia.setQtdeAguaObjetivo(pref.getQtdeAguaSelecionada());
						
						// ARMAZENA OS DADOS EM ARQ2
						arq2.armazenarDadosDoDiaEPreferencias(dia);

						intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// CRIA UMA MSG DO ERRO DO USUÁRIO
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(getResources().getString(R.string.valor_invalido))
								.setMessage(getResources().getString(R.string.texto_valor_invalido))
								.setNeutralButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
						builder.show();
					}

				}
			});
		}

		// ==== INICIALIZAÇÃO DOS COMPONENTES RESPONSÁVEL PELA TELA DE ALTERAÇÃO
		// DE LEMBRETES =======
		else if (REQUEST == 2) {
			setContentView(R.layout.alterar_lembretes);

			horasAcordado = pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY);
			minutosAcordado = pref.getHorarioAcorda().get(Calendar.MINUTE);

			horasDormindo = pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY);
			minutosDormindo = pref.getHorarioDorme().get(Calendar.MINUTE);

			// The interval is stored as a number of minutes and split here into hours and minutes.
			// Example: 150 gives 2 h and 30 min.
			horasIntervalos = pref.getIntervaloNotificacoes() / 60;
			minutosIntervalos = pref.getIntervaloNotificacoes() % 60;

			// VERIFICA SE O USUÁRIO QUER RECEBER NOTIFICAÇÕES
			notificacao = shared.getBoolean(NOTIFICATIONS, true);

			// SWITCH RESPONSÁVEL PELA VERIFICAÇÃO DE NOTIFICAÇÃO
			Switch notifica = (Switch) findViewById(R.id.notificacao_ligada_ou_deligada);
			telaNovosHorarios = (LinearLayout) findViewById(R.id.tela_alterar_novos_horarios_lembretes);
			acorda = (Button) findViewById(R.id.hora_acorda_alterar_lembretes);
			dorme = (Button) findViewById(R.id.hora_dorme_alterar_lembretes);
			intervalo = (Button) findViewById(R.id.intervalo_alterar_lembretes);
			// BOTÃO RESPONSÁVEL POR VOLTAR PARA A TELA INICIAL
			ImageButton voltar = (ImageButton) findViewById(R.id.beber_agua_voltar_alterar_lembretes);

			

			acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
			dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
			intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

			if (notificacao) {
				telaNovosHorarios.setVisibility(View.VISIBLE);
				notifica.setChecked(true);

			} else {
				telaNovosHorarios.setVisibility(View.INVISIBLE);
				notifica.setChecked(false);
			}

			notifica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// EVENTO RESPONSÁVEL PELO SWITCH
					if (isChecked) {
						telaNovosHorarios.setVisibility(View.VISIBLE);
						notificacao = true;
						
						// The switch saves its state right away and re-arms or cancels the alarm
						// right away, even if the screen is later left without saving.
						SharedPreferences.Editor editor = shared.edit();
						editor.putBoolean(NOTIFICATIONS, notificacao);
						editor.commit();
						notificacoes();
					} else {
						telaNovosHorarios.setVisibility(View.INVISIBLE);
						notificacao = false;
						
						SharedPreferences.Editor editor = shared.edit();
						editor.putBoolean(NOTIFICATIONS, notificacao);
						editor.commit();
						notificacoes();
					}
				}
			});

			acorda.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ID = REQUEST_WAKE_UP_ID;
					DialogFragment takeTime = new TimePickerFragment();
					takeTime.show(getSupportFragmentManager(), "horarioAcordado");
				}
			});

			dorme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ID = REQUEST_SLEEP_ID;
					DialogFragment takeTime = new TimePickerFragment();
					takeTime.show(getSupportFragmentManager(), "horarioDormindo");
				}
			});

			intervalo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ID = 2;
					DialogFragment takeTime = new TimePickerFragment();
					takeTime.show(getSupportFragmentManager(), "duracaoIntervalo");
				}
			});

			voltar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// ENVIA AS NOVAS PREFERENCIAS PARA A MAIN ACTIVITY
					Calendar calendar = Calendar.getInstance();
					// Both times are built from the current date with seconds set to 0. Only the
					// hour and minute matter to nextNotification. temp copies the instant so the
					// second set call does not change the wake-up value.
					calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
					calendar.set(Calendar.MINUTE, minutosAcordado);
					calendar.set(Calendar.SECOND, 0);

					Calendar temp = Calendar.getInstance();
					temp.setTimeInMillis(calendar.getTimeInMillis());
					pref.setHorarioAcorda(temp);

					calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
					calendar.set(Calendar.MINUTE, minutosDormindo);
					calendar.set(Calendar.SECOND, 0);

					Calendar temp2 = Calendar.getInstance();
					temp2.setTimeInMillis(calendar.getTimeInMillis());
					pref.setHorarioDorme(temp2);
					
					// The interval is saved as total minutes. Example: 1 h 30 min gives 90.
					pref.setIntervaloNotificacoes(horasIntervalos * 60 + minutosIntervalos); 

											
					// ARMAZENA AS PREFERENCIAS
					arq.armazenarDadosDoDiaEPreferencias(pref);

					// This writes the flag again on exit, so it matches the switch state even
					// though the listener already saved it.
					SharedPreferences.Editor editor = shared.edit();
					editor.putBoolean(NOTIFICATIONS, notificacao);
					editor.commit();

					intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();

				}
			});
		} else {

			setContentView(R.layout.alterar_unidade);
			// AJUSTA OS TEXTOS DAS UNIDADES MEDIDORAS DE ǖGUA E PESO 0 -> ml
			// 1 -> fl.oz
			// ŮLTIMO DADO MODIFICADO PELO USUÁRIO OU DEFALT SE FOR A PRIMEIRA
			// ABERTURA DO APP
			medidorAgua = ajustarUnidadeMedidoraAgua(pref.getUnMedidaAgua());
			medidorPeso = ajustarUnidadeMedidoraPeso(pref.getUnMedidaPeso());

			// RADIO DE OPÇÕES DE UNIDADES MEDIDORAS DE QTDE DE ÜGUAS
			rga = (RadioGroup) findViewById(R.id.opcoes_medidor_agua_alterar_unidade);
			ml = (RadioButton) findViewById(R.id.alterar_medidor_ml);
			floz = (RadioButton) findViewById(R.id.alterar_medidor_fl_oz);

			// RADIO DE OPÇÕES DE UNIDADES MEDIDORAS DE PESO DO USUÁRIIO
			rgp = (RadioGroup) findViewById(R.id.opcoes_medidor_peso_alterar_unidade);
			kg = (RadioButton) findViewById(R.id.alterar_medidor_kg);
			lb = (RadioButton) findViewById(R.id.alterar_medidor_lb);

			// BOTÃO LOGO -> ARMAZENA AS UNIDADES MEDIDORAS E VISA VOLTAR A
			// MAINACTIVITY
			ImageButton logo = (ImageButton) findViewById(R.id.beber_agua_voltar_alterar_unidades);

			// VERIFICA QUAL A UNIDADES MEDIDORA DE ÜGUA ESTÁ EXIBINDO PARA O
			// USUÁRIO
			if (medidorAgua.equals("ml")) {
				ml.setChecked(true);
				ml.setButtonDrawable(R.drawable.check_ativado);
				floz.setButtonDrawable(R.drawable.check_desativado);
			} else {
				floz.setChecked(true);
				floz.setButtonDrawable(R.drawable.check_ativado);
				ml.setButtonDrawable(R.drawable.check_desativado);
			}

			// VERIFICA QUAL A UNIDADES MEDIDORA DE PESO ESTÁ EXIBINDO PARA O
			// USUÁRIO
			if (medidorPeso.equals("kg")) {
				kg.setChecked(true);
				kg.setButtonDrawable(R.drawable.check_ativado);
				lb.setButtonDrawable(R.drawable.check_desativado);
			} else {
				lb.setChecked(true);
				lb.setButtonDrawable(R.drawable.check_ativado);
				kg.setButtonDrawable(R.drawable.check_desativado);
			}

			// =========== LISTENERS UTILIZADOS ===================================================================

			rga.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (ml.isChecked()) {
						ml.setButtonDrawable(R.drawable.check_ativado);
						floz.setButtonDrawable(R.drawable.check_desativado);
					} else if (floz.isChecked()) {
						floz.setButtonDrawable(R.drawable.check_ativado);
						ml.setButtonDrawable(R.drawable.check_desativado);
					}

				}
			});

			rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (kg.isChecked()) {
						kg.setButtonDrawable(R.drawable.check_ativado);
						lb.setButtonDrawable(R.drawable.check_desativado);
					} else if (lb.isChecked()) {
						lb.setButtonDrawable(R.drawable.check_ativado);
						kg.setButtonDrawable(R.drawable.check_desativado);
					}

				}
			});

			logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ARMAZENA AS UNIDADES MEDIDORAS
					int UMAgua;
					// Any radio state other than ml is saved as fl.oz, which is code 1, and any
					// other than kg is saved as lb, which is also code 1.
					if (rga.getCheckedRadioButtonId() == R.id.alterar_medidor_ml) {
						medidorAgua = "ml";
						UMAgua = 0;
					} else {
						medidorAgua = "fl.oz";
						UMAgua = 1;
					}

					int UMPeso;
					if (rgp.getCheckedRadioButtonId() == R.id.alterar_medidor_kg) {
						medidorPeso = "kg";
						UMPeso = 0;
					} else {
						medidorPeso = "lb";
						UMPeso = 1;
					}

					// DADOS ENVIADOS PARA A MAINACTIVITY
					pref.setUnMedidaAgua(UMAgua);
					pref.setUnMedidaPeso(UMPeso);
					
					// ARMAZENA AS PREFERENCIAS
					arq.armazenarDadosDoDiaEPreferencias(pref);


					// The units are written both to the preferences and to the day's data, so both
					// files agree.
					dia.setUnMedidaAguaSelecionada(UMAgua);
					dia.setUnMedidaPesoSelecionada(UMPeso);

					// ARMAZENA OS DADOS EM ARQ2
					arq2.armazenarDadosDoDiaEPreferencias(dia);

					intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();

				}
			});

		}

	}

	/**
	 * Cria uma string do horário formatado
	 * @param horas (inteiro do horário em horas)
	 * @param minutos (inteiro dos minutos em horas)
	 * @return uma String com o horário formatado
	 */
	public String horarioAcorda(int horas, int minutos) {

		// DEFINE O HORÁRIO DE ACORDA PELO FORMATO ESCRITO 00:00
		horario = "";
		// The output is padded to two digits, for example 7 and 5 give "07:05".
		if (horasAcordado < 10) {
			horario = "0" + String.valueOf(horasAcordado);
		} else {
			horario = String.valueOf(horasAcordado);
		}

		if (minutosAcordado < 10) {
			horario += ":0" + String.valueOf(minutosAcordado);
		} else {
			horario += ":" + String.valueOf(minutosAcordado);
		}

		return horario;
	}

	/**
	 * Cria uma string do horário de dormir formatado
	 * @param horas (inteiro do horário em horas)
	 * @param minutos (inteiro dos minutos em horas)
	 * @return uma String com o horário de dormir formatado
	 */	
	public String horarioDorme(int horas, int minutos) {

		// DEFINE O HORÁRIO DE DORME PELO FORMATO ESCRITO 00:00
		horario = "";
		if (horasDormindo < 10) {
			horario = "0" + String.valueOf(horasDormindo);
		} else {
			horario = String.valueOf(horasDormindo);
		}

		if (minutosDormindo < 10) {
			horario += ":0" + String.valueOf(minutosDormindo);
		} else {
			horario += ":" + String.valueOf(minutosDormindo);
		}

		return horario;
	}

	/**
	 * Cria uma string do horário do intervalo de notificações formatado
	 * @param horas (inteiro do horário em horas)
	 * @param minutos (inteiro dos minutos em horas)
	 * @return uma String com o horário do intervelo formatado
	 */
	public String horarioIntervalo(int horas, int minutos) {

		// DEFINE O HORÁRIO DO INTERVALO DE LEMBRETES PELO FORMATO ESCRITO EM
		// 00h e 00min
		horario = "";
		if (horasIntervalos < 10) {
			horario = "0" + String.valueOf(horasIntervalos);
		} else {
			horario = String.valueOf(horasIntervalos);
		}

		if (minutosIntervalos < 10) {

			// The output reads like "02h e 05 min", where the connecting word comes from a string
			// resource.
			horario += "h " + getResources().getString(R.string.e) + " 0" + String.valueOf(minutosIntervalos) + " min";
		} else {
			horario += "h " + getResources().getString(R.string.e) + " " + String.valueOf(minutosIntervalos) + " min";
		}

		return horario;
	}

	/**
	 * Calcula a quantidade de água esperada com base no peso exposto
	 * @param peso é o peso atribuido pelo usuário 
	 * @return o resultado do cálculo realizado para uma pessoa em boas condições clinicas
	 */
	public float calcularQtdeAgua(int peso) {
		// CALCULA A QTDE DE ÜGUA -> RECEBE TRES DADOS A UNIDADES MEDIDORA
		// DE PESO, AGUA E O PESO DO USUÁRIO
		float resposta = 0;

		float pesoEmKg;

		// The weight is converted to kg when it is given in lb, and 35 units of volume are taken
		// per kg. Example: 70 kg gives 2450 ml, and 154 lb gives about 69.85 kg, which is about
		// 2445 ml.
		if (medidorPeso.equals("kg")) {
			pesoEmKg = peso;
		} else {
			pesoEmKg = (float) (peso * 0.45359237);
		}

		// VERIFICA SE É PRECISO CONVERTER OS DADOS
		if (medidorAgua.equals("ml")) {
			resposta = 35 * pesoEmKg;
		} else

			resposta = (float) ((35 * pesoEmKg) * 0.033814022701843);

		return resposta;
	}

	/**
	 * Ação acionada ao pressionar o botão voltar do dispositivo móvel.
	 * Realiza uma ação especial de armazenamento dependendo da tela em questão
	 * - Calculadora de água
	 * - Medidores
	 * - Lembretes
	 */
	@Override
	public void onBackPressed() {

		// The device back button saves the same way as each screen's own button. On the calculator
		// screen, an invalid weight shows the error and keeps the screen open.
		if (REQUEST == 1) {

			if (!novoPeso.getText().toString().replace(" " + medidorPeso, "").equals("")
					&& Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, "")) > 0) {

				// DADOS ENVIADOS PARA A MAINACTIVITY
				pref.setPeso((int) Math.ceil(Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, ""))));
				pref.setQtdeAguaRecomendada(
						(int) Math.ceil(calcularQtdeAgua((int) Math.ceil(Double.parseDouble(novoPeso.getText().toString().replace(" " + medidorPeso, ""))))));
				pref.setQtdeAguaSelecionada(pref.getQtdeAguaRecomendada());

				// ARMAZENA AS PREFERENCIAS
				arq.armazenarDadosDoDiaEPreferencias(pref);

				dia.setQtdeAguaObjetivo(pref.getQtdeAguaSelecionada());

				// ARMAZENA DADOS SOBRE O DIA ATUAL
				arq2.armazenarDadosDoDiaEPreferencias(dia);

				intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// CRIA UMA MSG DO ERRO DO USUÁRIO
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.valor_invalido).setMessage(R.string.texto_valor_invalido)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		} else if (REQUEST == 2) {
			// ENVIA AS NOVAS PREFERENCIAS PARA A MAIN ACTIVITY
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
			calendar.set(Calendar.MINUTE, minutosAcordado);
			calendar.set(Calendar.SECOND, 0);

			Calendar temp = Calendar.getInstance();
			temp.setTimeInMillis(calendar.getTimeInMillis());
			pref.setHorarioAcorda(temp);

			calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
			calendar.set(Calendar.MINUTE, minutosDormindo);
			calendar.set(Calendar.SECOND, 0);

			Calendar temp2 = Calendar.getInstance();
			temp2.setTimeInMillis(calendar.getTimeInMillis());
			pref.setHorarioDorme(temp2);
			
			pref.setIntervaloNotificacoes(horasIntervalos * 60 + minutosIntervalos);
			
			// ARMAZENA AS PREFERENCIAS
			arq.armazenarDadosDoDiaEPreferencias(pref);

			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean(NOTIFICATIONS, notificacao);
			editor.commit();

			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();

		} else {
			// ARMAZENA AS UNIDADES MEDIDORAS A UNIDADES DE MEDIDA QUE O USUARIO SELECIONOU
			// TEM NO FUNDO UM DEFINIÇÃO DE TRANSIÇÃO DE INFORMAÇÕES
			int UMAgua;
			if (rga.getCheckedRadioButtonId() == R.id.alterar_medidor_ml) {
				medidorAgua = "ml";
				UMAgua = 0;
			} else {
				medidorAgua = "fl.oz";
				UMAgua = 1;
			}

			int UMPeso;
			if (rgp.getCheckedRadioButtonId() == R.id.alterar_medidor_kg) {
				medidorPeso = "kg";
				UMPeso = 0;
			} else {
				medidorPeso = "lb";
				UMPeso = 1;
			}

			// DADOS ENVIADOS PARA A MAINACTIVITY
			pref.setUnMedidaAgua(UMAgua);
			pref.setUnMedidaPeso(UMPeso);
			
			// ARMAZENA AS PREFERENCIAS
			arq.armazenarDadosDoDiaEPreferencias(pref);

			dia.setUnMedidaAguaSelecionada(UMAgua);
			dia.setUnMedidaPesoSelecionada(UMPeso);
			
			// ARMAZENA DADOS SOBRE O DIA ATUAL
			arq2.armazenarDadosDoDiaEPreferencias(dia);

			intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();

		}
	}

	/**
	 * Cria uma string do horário formatado
	 * @param horas (inteiro do horário em horas)
	 * @param minutos (inteiro dos minutos em horas)
	 * @return uma String com o horário formatado
	 */
	public String horarios(int horas, int minutos) {

		String resposta;
		// Values below 10 get a leading zero, for example 9 and 0 give "09:00". Negative values
		// would not be padded correctly.
		if (horas < 10) {
			resposta = "0" + String.valueOf(horas);
		} else {
			resposta = String.valueOf(horas);
		}

		if (minutos < 10) {
			resposta += ":0" + String.valueOf(minutos);
		} else {
			resposta += ":" + String.valueOf(minutos);
		}

		return resposta;
	}

	// Ações iniciadas automaticamente pela API do android

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking for the screen runs from onStart to onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application is told whether this screen is in the foreground.
		BeberAguaApplication.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		BeberAguaApplication.activityPaused();
	}

	/**
	 * Verifica a necessidade de uma notificação ser lembrada/esquecida.
	 * Define o intervalo e iniciando o alarme responsável por alertar o usuário
	 * de beber água
	 */
	public void notificacoes() {

		alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, Notificacao.class);
		// FLAG_CANCEL_CURRENT with request code 1 replaces any earlier pending broadcast to
		// Notificacao that uses the same code. Both branches cancel first, so at most one alarm
		// from this code is ever pending.
		alarmIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		if (notificacao) {
			alarm.cancel(alarmIntent);
			// The alarm fires once. A repeating schedule depends on something setting the next
			// alarm after this one fires.
			alarm.set(AlarmManager.RTC_WAKEUP, nextNotification(this), alarmIntent);
			
		} else {
			alarm.cancel(alarmIntent);
		}

	}

	/**
	 * Define o horário em que a próxima notificação deve ser visualizada.
	 * Analisa o intervalo de notificações do usuário. Caso o horário de próxima
	 * notificação não preencher o intervalo de horários de atividade do usuário
	 * (horário acordado e horário dormindo) o mesmo notificação será
	 * deslocadas para o horário em que o usuário acordar no dia seguinte.
	 * @param ctx Contexto da aplicação
	 * @return o horário da próxima notificação em tempo formatado dado em millisegundos.
	 */
	public long nextNotification(Context ctx) {

		// The preferences are read again from the file here instead of using the field, so the
		// schedule follows whatever was stored last.
		Arquivos arq = new Arquivos(this,PREFERENCES_FILE);
		Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

		
		Calendar calendar = Calendar.getInstance();
		Calendar acorda = Calendar.getInstance();
		Calendar dorme = Calendar.getInstance();
		
		// The hour, minute and second are copied onto today's date. Milliseconds stay at their
		// current value, so slot times carry those milliseconds too.
		acorda.set(Calendar.HOUR_OF_DAY, pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY));
		acorda.set(Calendar.MINUTE, pref.getHorarioAcorda().get(Calendar.MINUTE));
		acorda.set(Calendar.SECOND, pref.getHorarioAcorda().get(Calendar.SECOND));
		
		dorme.set(Calendar.HOUR_OF_DAY, pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY));
		dorme.set(Calendar.MINUTE, pref.getHorarioDorme().get(Calendar.MINUTE));
		dorme.set(Calendar.SECOND, pref.getHorarioDorme().get(Calendar.SECOND));

		// When bedtime is at or before wake-up time on the clock, bedtime falls on the next day
		// and is pushed 24 hours later. Example: wake 07:00, sleep 01:00 gives an active window of
		// 07:00 to 01:00 the next day. An identical wake and sleep time also counts as crossing
		// midnight, which gives a full 24-hour window. Between midnight and bedtime the window is
		// the one that began yesterday, so wake-up is moved 24 hours earlier instead.
		if (pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) <= pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY)) {
			if (pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) != pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY) 
					|| pref.getHorarioDorme().get(Calendar.MINUTE) <= pref.getHorarioAcorda().get(Calendar.MINUTE)) {
				if (calendar.getTimeInMillis() < dorme.getTimeInMillis())
					acorda.setTimeInMillis(acorda.getTimeInMillis() - tempoEmMilisegundos(24, 0));
				else
					dorme.setTimeInMillis(dorme.getTimeInMillis() + tempoEmMilisegundos(24, 0));
			}
		}

		// Before the window's wake-up time, the first reminder is the wake-up time itself. Past the
		// end of the window, it is the next wake-up time.
		if (calendar.getTimeInMillis() >= acorda.getTimeInMillis()) {

			if (calendar.getTimeInMillis() <= dorme.getTimeInMillis()) {
				// The loop walks the reminder slots from wake-up time, one interval apart, and
				// returns the first slot strictly after now, so a slot equal to now is skipped.
				// Example: wake 07:00, interval 90 min, now 09:10 gives slots 07:00, 08:30 and
				// 10:00, and it returns 10:00. A stored interval of zero would never move past the
				// first slot.
				for (long i = acorda.getTimeInMillis(); i <= dorme.getTimeInMillis(); i += (pref.getIntervaloNotificacoes() * 60L * 1000L)) {
					if (i > calendar.getTimeInMillis()) {
						return i;
					}
				}
				// Every slot up to bedtime has already passed, so the reminder moves to the next
				// wake-up time, exactly 24 hours after the window's.
				return acorda.getTimeInMillis() + tempoEmMilisegundos(24, 0);
			} else {
				return acorda.getTimeInMillis() + tempoEmMilisegundos(24, 0);
			}
		} else {
			return acorda.getTimeInMillis();
		}

	}

	/**
	 * converte um tempo em horas e minutos para milisegundos
	 * @param horas (inteiro do horário em horas)
	 * @param minutos (inteiro dos minutos em horas)
	 * @return um inteiro dado em millisegundos que representa o tempo convertido
	 */
	public long tempoEmMilisegundos(int horas, int minutos) {
		// The arithmetic is int until it is widened on return. Example: 24 h gives 86,400,000,
		// which fits in an int. The int limit of about 2.1e9 ms is passed at about 596 hours.
		return ((horas * 60 + minutos) * 60 * 1000);
	}

	/**
	 * método para ajustar o medidor da água
	 * @param medidor medido responsável para descobrir qual o método de conversão será 
	 * utilizado para descobrir qual o peso medidor de agua será adotado
	 * @return um String com a resposta conforme as especificações predefinidas,
	 * caso o inteiro medidor seja igua a 0, no caso ml (mili-litros), se medidor for igual a 1, fl.oz (onças) 
	 */
	public String ajustarUnidadeMedidoraAgua(int medidor) {
		// Code 0 gives ml and any other code gives fl.oz. Weight works the same way, with 0 for kg
		// and anything else for lb.
		return (medidor == 0) ? getResources().getString(R.string.ml_sistema_de_unidade)
				: getResources().getString(R.string.floz_sistema_de_unidade);
	}

	/**
	 * método para ajustar o medidor do peso
	 * @param medidor medido responsável para descobrir qual o método de conversão será 
	 * utilizado para descobrir qual o peso medidor de agua será adotado
	 * @return um String com a resposta conforme as especificações predefinidas,
	 * caso o inteiro medidor seja igua a 0, no caso kg (kilogramas), se medidor for igual a 1, lb (libras)
	 */
	public String ajustarUnidadeMedidoraPeso(int medidor) {
		return (medidor == 0) ? getResources().getString(R.string.kg_sistema_de_unidade)
				: getResources().getString(R.string.lb_sistema_de_unidade);
	}

	/**
	 * Define um campo em que uma hora e minutos podem ser fornecidos pelo
	 * usuário, definindo um horário
	 * Ao definir um horário o usuário pode ter um inicio no horário de acordar, horário de dormir ou até mesmo o horário de envio de nova notificação.
	 * A classe estende a DialogFragment, que é uma subclasse do pacote Fragment do Android
	 */
	@SuppressLint("ValidFragment")
	private class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		// A member class cannot be added to a fragment manager, so the picker is shown directly
		@Override
		public void show(FragmentManager manager, String tag) {
			onCreateDialog(null).show();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// FUNÇÃO QUE CRIA A PÁGINA DE CALENDÁRIO ONDE PODE SER INSERIDO
			// O HORÁRIO
			if (ID == REQUEST_WAKE_UP_ID) {
				// The true argument gives a 24-hour picker. The interval is also picked as a time
				// of day, so it ranges from 0h00 to 23h59.
				return new TimePickerDialog(AjusteDadosActivity.this, this, horasAcordado, minutosAcordado, true);
			}

			else if (ID == REQUEST_SLEEP_ID) {
				return new TimePickerDialog(AjusteDadosActivity.this, this, horasDormindo, minutosDormindo, true);
			}

			else {
				return new TimePickerDialog(AjusteDadosActivity.this, this, horasIntervalos, minutosIntervalos, true);
			}
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// FUNÇÃO RESPONSÁVEL POR COMPARAR OS HORÁRIOS INSERIDOS COM OS
			// BOTÕES DE ACORDAR E DORME
			if (ID == REQUEST_WAKE_UP_ID) {

				horasAcordado = hourOfDay;
				minutosAcordado = minute;
				acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
			}

			else if (ID == REQUEST_SLEEP_ID) {
				horasDormindo = hourOfDay;
				minutosDormindo = minute;
				dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
			}

			else {
				// VERIFICA SE O PERIODO DE DURAÇÂO NÃO ESTÀ ZERADO
				if (hourOfDay == 0 && minute == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AjusteDadosActivity.this);
					builder.setTitle(R.string.intervalo_invalido).setMessage(R.string.texto_intervalo_invalido_menor)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					// VERIFICAÇÃO DE HORA ACORDA E DORME
					if (horasDormindo <= horasAcordado) {
						if (horasDormindo != horasAcordado || minutosDormindo <= minutosAcordado) {
							// VERIFICA SE O INTERVALOR DO LEMBRETE É CONDIZENTE
							// COM O INTERVALO DAS ATIVIDADES
							if (hourOfDay * 60 + minute <= (horasDormindo + 24 - horasAcordado) * 60
									+ minutosDormindo - minutosAcordado) {
								horasIntervalos = hourOfDay;
								minutosIntervalos = minute;
								// The fields are updated only on success, so a rejected choice
								// leaves the button and the stored values unchanged.
								intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(AjusteDadosActivity.this);
								builder.setTitle(R.string.intervalo_invalido)
										.setMessage(R.string.texto_intervalo_invalido_maior)
										.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						} else {
							// VERIFICA SE O INTERVALOR DO LEMBRETE É CONDIZENTE
							// COM O INTERVALO DAS ATIVIDADES
							if (hourOfDay < horasDormindo - horasAcordado
									|| (hourOfDay == horasDormindo - horasAcordado
											&& minute <= minutosDormindo - minutosAcordado)) {
								horasIntervalos = hourOfDay;
								minutosIntervalos = minute;
								intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(AjusteDadosActivity.this);
								builder.setTitle(R.string.intervalo_invalido)
										.setMessage(R.string.texto_intervalo_invalido_maior)
										.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						}
					} else {
						// VERIFICA SE O INTERVALOR DO LEMBRETE É CONDIZENTE COM
						// O INTERVALO DAS ATIVIDADES
						if (hourOfDay * 60 + minute <= (horasDormindo - horasAcordado) * 60
								+ minutosDormindo - minutosAcordado) {
							horasIntervalos = hourOfDay;
							minutosIntervalos = minute;
							intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(AjusteDadosActivity.this);
							builder.setTitle(R.string.intervalo_invalido)
									.setMessage(R.string.texto_intervalo_invalido_maior)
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
		}

	}
}
