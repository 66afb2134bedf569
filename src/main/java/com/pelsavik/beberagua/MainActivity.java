/*
 * Runs the first-launch setup of a water-drinking reminder. Once setup is done, it runs a one-time
 * data transfer when needed and hands off to BeberAguaActivity. On a fresh install it swaps four
 * screens into this same activity with setContentView: measuring units, body weight, daily water
 * amount, then wake, sleep and reminder-interval times. onClick routes every button by view id,
 * and the fields carry the answers from screen to screen. The final button writes starting
 * SharedPreferences plus preference, day and reboot records through Arquivos. Meanwhile it binds
 * the Play billing service, caches the ad-free item's price and reacts to Batch offers that unlock
 * the same premium state.
 */
package com.pelsavik.beberagua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.basicos.SalvarReboot;
import com.pelsavik.beberagua.dados.Arquivos;
import com.pelsavik.beberagua.dados.dataBackup.DataTransference;
import com.appsflyer.AppsFlyerLib;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.google.analytics.tracking.android.EasyTracker;
import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, BatchUnlockListener {

	/*---------------------------------------------------------------------------
	 * DECLARANDO AS VARIAVEIS GLOBAIS
	  --------------------------------------------------------------------------*/
	private String medidorAgua = "";
	/**
	 * Holds "kg" or "lb", and medidorAgua holds "ml" or "fl.oz", as set in onClick; each is also
	 * the suffix the text watchers keep after the number and strip before parsing.
	 */
	private String medidorPeso = "";

	/**
	 * Whole-number weight, rounded up from what the user typed, so 72.4 becomes 73.
	 */
	private int peso = 0;

	/**
	 * Set together with qtdeAgua from the weight formula; only qtdeAgua is later replaced by the
	 * user's own amount, so both values reach Preferencias.
	 */
	private float qtdeAguaSugerida = 0f;
	private float qtdeAgua = 0f;

	/**
	 * Defaults shown as the picker's starting values and saved unchanged if the user never opens a
	 * picker; the default interval of 1 h 15 min is stored as 75 minutes.
	 */
	private int horasAcordado = 7;
	private int minutosAcordado = 0;

	private int horasDormindo = 22;
	private int minutosDormindo = 0;

	private int horasIntervalos = 1;
	private int minutosIntervalos = 15;

	/**
	 * Compared against ID so the single shared time picker knows which of the three buttons opened
	 * it.
	 */
	private int REQUEST_WAKE_UP_ID = 0;
	private int REQUEST_SLEEP_ID = 1;
	private int REQUEST_INTERVAL_ID = 2;

	private SharedPreferences shared;

	/**
	 * Name of the SharedPreferences file every read and write in this activity uses.
	 */
	private final String PREFERENCES =
					"com.pelsavik.beberagua";

	private final String WEIGTH_MEASURER =
					"medidor para peso";
	private final String NOTIFICATIONS =
					"notificacoes";
	private final String WATER_QUANTITY_TEXT_POSITION =
					"posicao do texto quantidade de agua";
	private final String WATER_TEXT_POSITION =
					"posicao do texto sobre a quantidade de agua";
	private final String WAVE_POSITION =
					"posicao da onda";
	private final String WAVE_BACKGROUND_HEIGHT =
					"altura do rastro da onda";
	private final String WAVE_HEIGHT =
					"altura da onda";
	/**
	 * Only the presence of this key is tested in onCreate to skip setup; it is written only when
	 * the final setup button is pressed.
	 */
	private final String FIRST_ACCESS =
					"iniciar notificacoes";
	private final String HISTORIC_LAYOUT_WIDTH =
					"largura do trecho a preencher";
	private final String HISTORIC_LAYOUT_HEIGHT_WITHOUT_TROPHY =
					"altura do trecho a preencher sem trofeu";
	private final String HISTORIC_LAYOUT_HEIGHT_WITH_TROPHY =
					"altura do trecho a preencher com trofeu";
	private final String IS_NEW_VERSION =
					"nova versao";

	/**
	 * File names handed to Arquivos, each holding one stored object: preferences, the current day,
	 * the purchase and the reboot flag.
	 */
	private final String PREFERENCES_FILE =
					"preferencias_usuario";
	private final String DAY_FILE =
					"dados_dia";
	private final String BUY_INFORMATION_FILE =
					"dados_compra_premium";
	private final String REBOOT_FILE =
					"reboot_celular";

	/**
	 * Backup-transfer flags loaded in onCreate; isNew mirrors IS_NEW_VERSION, and pago mirrors the
	 * premium state of the stored Compra.
	 */
	private boolean isUpToDate;
	private boolean isNew;
	private boolean pago;

	private Intent i;

	/**
	 * Set by each scheduling button just before the picker is shown, then read by both
	 * onCreateDialog and onTimeSet.
	 */
	private int ID;

	private RadioGroup rga;
	private RadioGroup rgp;

	private EditText pesoDigitado;
	private EditText quantidadeAgua;

	private RadioButton ml;
	private RadioButton floz;
	private RadioButton kg;
	private RadioButton lb;

	private Button acorda;
	private Button dorme;
	private Button intervalo;

	// CLASSE QUE TRANSFERE OS DADOS PARA A NOVA VERSAO
	private DataTransference transfer;

	/**
	 * Assigned when the billing service connects and cleared on disconnect; null means purchases
	 * cannot be queried yet.
	 */
	private IInAppBillingService mService;

	private IabHelper mHelper;

	/**
	 * preco and currencyCode are filled from the inventory query and copied into
	 * SharedPreferences.
	 */
	private String	base64EncodedPublicKey,
					preco,
					currencyCode;

	private final String SKU_NO_ADS = "version.without.ads";

	/**
	 * Must exist before bindService is called in onCreate.
	 */
	private ServiceConnection mServiceConn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Sends an AppsFlyer tracking event for this launch.
		AppsFlyerLib.sendTracking(getApplicationContext()); // REGISTRAR LANCAMENTO

		// Builds mServiceConn first, because bindService below receives it.
		inicializeServCon();

		// PARA EFETUAR SEGURANCA DO APP
		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Setup finishes asynchronously; the inventory query only starts from inside the setup
		// listener, after success.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("TEST", "In-app Billing setup failed: " + result);
				} else {
					// Hooray, IAB is fully set up!
					Log.d("TEST", "In-app Billing is set up OK");

					// The true flag requests item details for the SKUs listed by
					// queryAvailableItemsToPurchase, which is what lets getSkuDetails return the
					// ad-free item below.
					mHelper.queryInventoryAsync(true,
							queryAvailableItemsToPurchase(),
							new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inv) {

									if (result.isSuccess()) {

										// Price text and currency code are saved under "price" and
										// "currencyCode" in the same preferences file; on a failed
										// query nothing is written.
										preco = inv.getSkuDetails(SKU_NO_ADS).getPrice();

										currencyCode = inv.getSkuDetails(SKU_NO_ADS).getCurrencyCode();

										SharedPreferences.Editor editor =
												getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit();

										editor.putString("price", preco);
										editor.putString("currencyCode", currencyCode);

										editor.commit();

									}

								}
							});

				}
			}
		});

		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package makes it explicit.
		serviceIntent.setPackage("com.android.vending"); // BINDING NEEDS AN EXPLICIT INTENT

		// Connection is asynchronous: mService stays null until onServiceConnected runs.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		// Loads the saved purchase; on first run none exists, so a non-premium record is written
		// for later reads to find.
		Arquivos arq3 =
				new Arquivos(this, BUY_INFORMATION_FILE);
		Compra compra2 =
				(Compra) arq3.obterDadosDoDiaEPreferencias();

		if (compra2 == null) {
			compra2 = new Compra(false, "", "");
			arq3.armazenarDadosDoDiaEPreferencias(compra2);
		}

		shared = getSharedPreferences(PREFERENCES, MODE_PRIVATE);

		// A missing flag reads as false, and notifications default to on.
		isUpToDate = shared.getBoolean("UpToDate", false); // USADOS PARA
		isNew = shared.getBoolean(IS_NEW_VERSION, false); // HABILITAR ALGUMAS
		boolean newUpToDate = shared.getBoolean("newUpToDate", false); // FUNCOES COM RELACAO AO BACKUP
		boolean notify = shared.getBoolean(NOTIFICATIONS, true);

		pago = compra2.isPremium();

		/*----------------------------------------------------------------------------
		 *  Se o usuario ja tiver realizado os ajustes preliminares que correspondem
		 *  ao processo de primeiro acesso e possivel iniciar o aplicativo na tela
		 *  principal sem exibir a tela de primeiro acesso, e atualizar o medidor
		 *  do peso, dando a possibilidade de utilizar o backup realizando as suas
		 *  funcoes
		 ----------------------------------------------------------------------------*/

		if (shared.contains(FIRST_ACCESS)) {

			// SE A VERSAO ANTERIOR AO BACKUP NAO ESTIVER ATUALIZADA
			if (!isUpToDate) {

				// SE A VERSAO AINDA NAO ESTA ATUALIZADA E NAO ESTA NOVA, ENTAO PARA O MESMO TRANSFERIR OS DADOS
				if (!isNew) {

					// First transfer: runs when UpToDate is false and IS_NEW_VERSION is unset;
					// installs that finished setup here set IS_NEW_VERSION, so they skip it.
					medidorPeso = shared.getString(WEIGTH_MEASURER, "kg");

					transfer = new DataTransference(this, medidorPeso, notify);

					transfer.transferData();

					SharedPreferences.Editor editor = shared.edit();

					editor.putBoolean("UpToDate", true); // TRANSFERIDO
					editor.commit();

				}

				// JA ESTANDO ATUALIZADA A VERSAO ANTERIOR
			} else {

				// VERIFICANDO SE A NOVA VERSAO ESTA ATUALIZADA
				if (!newUpToDate) {

					// Second transfer: runs once for installs already marked UpToDate, then sets
					// newUpToDate so later launches skip it.
					medidorPeso = shared.getString(WEIGTH_MEASURER, "kg");

					transfer = new DataTransference(this, medidorPeso, notify);

					transfer.transferData();

					SharedPreferences.Editor editor = shared.edit();

					editor.putBoolean("newUpToDate", true); // TRANSFERIDO
					editor.commit();

				}

			}

			// Any stored sound value of 0 is rewritten as 1 and saved before the main screen
			// starts.
			Arquivos ar = new Arquivos(this, PREFERENCES_FILE);

			Preferencias pre =
					(Preferencias) ar.obterDadosDoDiaEPreferencias();

			System.out.println("Som default: "+pre.getSom());

			if (pre.getSom() == 0) {
				pre.setSom(1);
				ar.armazenarDadosDoDiaEPreferencias(pre);
			}

			// finish() removes this activity, so Back from the main screen does not return to
			// setup.
			i = new Intent(this, BeberAguaActivity.class);

			startActivity(i); // DANDO INICIO NA ATIVIDADE BeberAguaActivity
			finish(); // ENCERRANDO A ATIVIDADE ATUAL

		} else {

			// RECONHECENDO OS ITENS QUE ESTAO NA TELA DA ATIVIDADE ATUAL
			rga = (RadioGroup) findViewById(R.id.opcoes_medidor_agua);
			// These views are kept in fields because the listeners and onClick read them after the
			// layout changes.
			ml = (RadioButton) findViewById(R.id.medidor_ml);
			floz = (RadioButton) findViewById(R.id.medidor_fl_oz);
			rgp = (RadioGroup) findViewById(R.id.opcoes_medidor_peso);
			kg = (RadioButton) findViewById(R.id.medidor_kg);
			lb = (RadioButton) findViewById(R.id.medidor_lb);
			Button comecar = (Button) findViewById(R.id.botao_comecar);

			/*-------------------------------------------------------------------------
				ATUALIZA O ICONE DA OPCAO SELECIONADA, ISTO EH,
				ou MILILITRO OU ONCA LIQUIDA
			  -------------------------------------------------------------------------*/
			rga.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Swaps the custom check icons so only the selected unit shows the active
					// drawable.
					if (ml.isChecked()) {
						ml.setButtonDrawable(R.drawable.check_ativado);
						floz.setButtonDrawable(R.drawable.check_desativado);
					} else if (floz.isChecked()) {
						floz.setButtonDrawable(R.drawable.check_ativado);
						ml.setButtonDrawable(R.drawable.check_desativado);
					}

				}
			});

			/*-------------------------------------------------------------------------
				ATUALIZA O ICONE DA OPCAO SELECIONADA, ISTO EH,
				ou KG ou LIBRA
			  ------------------------------------------------------------------------*/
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

			// The activity's own onClick handles this button and every later continue button.
			comecar.setOnClickListener(this);

		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches on view id; the final else handles any other id, which in this flow is the
		// "pronto" button wired in telaAgendarNotificacoes.
		if (v.getId() == R.id.botao_comecar) {

			// When no radio button is checked the id is -1, so the choice falls to fl.oz, and
			// likewise to lb.
			int id_da_medida_agua = rga.getCheckedRadioButtonId();

			if (id_da_medida_agua == R.id.medidor_ml) {
				medidorAgua = "ml";
			} else {
				medidorAgua = "fl.oz";
			}

			int id_da_medida_peso = rgp.getCheckedRadioButtonId();

			if (id_da_medida_peso == R.id.medidor_kg) {
				medidorPeso = "kg";
			} else {
				medidorPeso = "lb";
			}

			// Units must be set before telaPeso, since its hint and text watcher use medidorPeso.
			telaPeso();

		} else if (v.getId() == R.id.continuar_1) {

			// Strips the unit suffix the watcher adds, so "72.4 kg" parses as 72.4.
			String weigth = pesoDigitado.getText().toString().replace(" "+ medidorPeso, "");

			// The empty check runs first because || short-circuits, so an empty string never
			// reaches parseDouble.
			if (weigth.isEmpty() || Double.parseDouble(weigth) <= 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.valor_invalido)
						.setMessage(R.string.texto_valor_invalido)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.show();

			} else {

				peso = (int) Math.ceil(Double.parseDouble(weigth)); // A DECIMAL WEIGHT IS ROUNDED UP

				// calcularQtdeAgua reads both unit fields, which onClick set on the first screen.
				qtdeAgua = qtdeAguaSugerida = calcularQtdeAgua(peso);

				telaSugestaoAgua();

			}

		} else if (v.getId() == R.id.continuar_2) {

			// Same suffix stripping as for weight, e.g. "2450 ml" becomes "2450".
			String waterQuatity = quantidadeAgua.getText().toString().replace(" "+ medidorAgua, "");

			if (waterQuatity.isEmpty() || Double.parseDouble(waterQuatity) <= 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.valor_invalido)
						.setMessage(R.string.texto_valor_invalido)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.show();


			} else {

				// Only the chosen amount is replaced; qtdeAguaSugerida keeps the formula value.
				qtdeAgua = (float) Double.parseDouble(waterQuatity);

				System.out.println(qtdeAgua);

				quantidadeAgua.setEnabled(false);
				quantidadeAgua.clearFocus();

				telaAgendarNotificacoes();

			}

		} else {

			// Marks this install as set up by this version, so onCreate skips the first data
			// transfer on later launches.
			SharedPreferences.Editor edit = shared.edit();

			edit.putBoolean(IS_NEW_VERSION, true);
			edit.commit();

			// Asks billing only when the stored purchase is not premium; purchasedItems returns
			// false if the service has not connected yet.
			if (!pago) {
				pago = purchasedItems();
				System.out.println(pago);
			}

			// One calendar is moved to the wake time, copied into temp1, then moved to the sleep
			// time and copied into temp2. The copies are needed because the same calendar is
			// changed again below. Both times fall on today's date, even when sleep is earlier
			// than wake.
			Calendar calendar = Calendar.getInstance();

			// SALVANDO AS PREFERENCIAS INICIAIS
			SharedPreferences.Editor editor = shared.edit();

			// Layout sizes and positions start at 0 and FIRST_ACCESS is written here, so the next
			// launch goes straight to BeberAguaActivity.
			editor.putBoolean(NOTIFICATIONS, true);
			editor.putFloat(WATER_TEXT_POSITION, 0f);
			editor.putFloat(WATER_QUANTITY_TEXT_POSITION, 0f);
			editor.putFloat(WAVE_POSITION, 0f);
			editor.putInt(WAVE_BACKGROUND_HEIGHT, 0);
			editor.putInt(WAVE_HEIGHT, 0);
			editor.putBoolean(FIRST_ACCESS, true);
			editor.putInt(HISTORIC_LAYOUT_WIDTH, 0);
			editor.putInt(HISTORIC_LAYOUT_HEIGHT_WITHOUT_TROPHY, 0);
			editor.putInt(HISTORIC_LAYOUT_HEIGHT_WITH_TROPHY, 0);
			editor.commit();

			calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
			calendar.set(Calendar.MINUTE, minutosAcordado);
			calendar.set(Calendar.SECOND, 0);

			Calendar temp1 = Calendar.getInstance();
			temp1.setTimeInMillis(calendar.getTimeInMillis());

			calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
			calendar.set(Calendar.MINUTE, minutosDormindo);
			calendar.set(Calendar.SECOND, 0);

			Calendar temp2 = Calendar.getInstance();
			temp2.setTimeInMillis(calendar.getTimeInMillis());

			// FIXANDO AS PREFERENCIAS DO USUARIO
			Arquivos arq =
					new Arquivos(this, PREFERENCES_FILE);
			// Amounts are truncated to int and the interval is stored in minutes, e.g. 1 h 15 min
			// gives 60 + 15 = 75.
			arq.armazenarDadosDoDiaEPreferencias(
					new Preferencias(
							ajustarUnidadeMedidoraAgua(medidorAgua),
							ajustarUnidadeMedidoraPeso(medidorPeso),
							peso,
							(int) qtdeAguaSugerida,
							(int) qtdeAgua,
							temp1, temp2,
							(horasIntervalos * 60) + minutosIntervalos,
							1)
			);

			// The day record uses today at 23:59:50, with 0 drunk and qtdeAgua as the target.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 50);

			Calendar temp3 = Calendar.getInstance();
			temp3.setTimeInMillis(calendar.getTimeInMillis());

			Arquivos arq2 =
					new Arquivos(this, DAY_FILE);
			arq2.armazenarDadosDoDiaEPreferencias(
					new Diaria(
							temp3,
							0,
							(int) qtdeAgua,
							ajustarUnidadeMedidoraAgua(medidorAgua),
							ajustarUnidadeMedidoraPeso(medidorPeso)
					)
			);

			// Starts the reboot record as false.
			Arquivos arq3 = new Arquivos(this, REBOOT_FILE);

			arq3.armazenarDadosDoDiaEPreferencias(new SalvarReboot(false));

			i = new Intent(this, BeberAguaActivity.class);

			startActivity(i);
			finish();

		}

	}

	public void telaPeso() {

		// Replaces the whole layout; views from the unit screen leave the screen, but rga and rgp
		// keep their checked ids.
		setContentView(R.layout.peso_usuario);

		pesoDigitado = (EditText) findViewById(R.id.peso_digitado);

		Button continuarPeso = (Button) findViewById(R.id.continuar_1);

		// The hint shows the chosen unit, e.g. the em string followed by " kg".
		pesoDigitado.setHint(getResources().getString(R.string.em) + " " + medidorPeso);

		pesoDigitado.setEnabled(true);
		pesoDigitado.requestFocus();

		// Tapping puts the cursor just before " unit": for "73 kg", length 5 minus 3 gives
		// position 2.
		pesoDigitado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (pesoDigitado.getText().toString().length() > 0) {

					pesoDigitado.setSelection(
							pesoDigitado.getText().toString().length() -
									(String.valueOf(medidorPeso).length() + 1));

				}

			}
		});

		pesoDigitado.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Keeps the text in the form number + " " + unit. The setText below fires this watcher
			// again, but the suffix is then present, so the first branch is skipped. Typing "7"
			// into an empty field gives "7 kg" with the cursor at 1. Deleting into the unit, as in
			// "73 k", fails the contains test; split keeps "73" and the text is rebuilt as "73
			// kg". If only " kg" remains (unit length + 1), the field is cleared and the empty
			// text triggers nothing more.
			@Override
			public void afterTextChanged(Editable s) {

				String p = pesoDigitado.getText().toString();

				if (!p.contains(" " + medidorPeso)) {

					if (pesoDigitado.getText().toString().length() > 0) {
						p = p.replace(medidorPeso, "").split(" ")[0]; // DROPS WHAT IS LEFT OF A DAMAGED UNIT
						pesoDigitado.setText(p + " " + medidorPeso);
						pesoDigitado.setSelection(p.length());
					}

				} else if (pesoDigitado.getText().toString().length() == medidorPeso.length() + 1) {
					pesoDigitado.setText("");
				}

			}

		});

		continuarPeso.setOnClickListener(this);

	}

	public void telaSugestaoAgua() {

		// From here on the weight screen's views are gone; only peso and the unit fields carry
		// over.
		setContentView(R.layout.sugestao_quantidade_agua);

		TextView texto = (TextView) findViewById(R.id.recomendacao_agua_por_dia);

		quantidadeAgua = (EditText) findViewById(R.id.quantidade_agua_digitada);

		Button continuarSugestao = (Button) findViewById(R.id.continuar_2);

		// Replaces the literal "0ml" in the layout text with the rounded-up suggestion, e.g. 70 kg
		// in ml gives 2450 and "2450ml".
		texto.setText(
				texto.getText().toString().replace("0ml",
						(int) Math.ceil(qtdeAgua) + medidorAgua));

		// Prefills the suggestion with its suffix and places the cursor after the digits, at 4 for
		// "2450 ml".
		quantidadeAgua.setText((int) Math.ceil(qtdeAgua) + " " + medidorAgua);
		quantidadeAgua.setSelection(String.valueOf((int) Math.ceil(qtdeAgua)).length());

		quantidadeAgua.setHint(getResources().getString(R.string.em) + " " + medidorAgua);

		quantidadeAgua.setEnabled(true);
		quantidadeAgua.requestFocus();

		// Same cursor rule as the weight field: "2450 ml" has length 7, minus 3, so position 4.
		quantidadeAgua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (quantidadeAgua.getText().toString().length() > 0) {

					quantidadeAgua.setSelection(
							quantidadeAgua.getText().toString().length() -
									(String.valueOf(medidorAgua).length() + 1));

				}

			}
		});

		quantidadeAgua.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Same suffix-keeping rules as the weight watcher, using medidorAgua, so "2450 m"
			// becomes "2450 ml".
			@Override
			public void afterTextChanged(Editable s) {

				String qa = quantidadeAgua.getText().toString();

				if (!qa.contains(" " + medidorAgua)) {

					if (quantidadeAgua.getText().toString().length() > 0) {
						qa = qa.replace(medidorAgua, "").split(" ")[0]; // DROPS WHAT IS LEFT OF A DAMAGED UNIT
						quantidadeAgua.setText(qa + " " + medidorAgua);
						quantidadeAgua.setSelection(qa.length());
					}

				} else if (quantidadeAgua.getText().toString().length() == medidorAgua.length() + 1) {
					quantidadeAgua.setText("");
				}

			}

		});

		continuarSugestao.setOnClickListener(this);

	}

	public void telaAgendarNotificacoes() {

		// The three time buttons are stored in fields so onTimeSet can write the picked time onto
		// them.
		setContentView(R.layout.agendar_lembretes);

		acorda = (Button) findViewById(R.id.hora_acorda);
        dorme = (Button) findViewById(R.id.hora_dorme);
		intervalo = (Button) findViewById(R.id.intervalo);

		Button pronto = (Button) findViewById(R.id.pronto);

		// Each button records its id in ID before showing the picker, so the picker's start values
		// and the handling of its result follow the last button tapped.
		acorda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ID = REQUEST_WAKE_UP_ID; // REPRESENTA O BOTAO QUE FOI CLICADO DEPOIS DA CHAMADA DA TELA PARA ESCOLHER AS HORAS
				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getSupportFragmentManager(), "horarioAcordado");
			}
		});

        dorme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				ID = REQUEST_SLEEP_ID; // REPRESENTA O BOTAO QUE FOI CLICADO DEPOIS DA CHAMADA DA TELA PARA ESCOLHER AS HORAS
				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getSupportFragmentManager(), "horarioDormindo");
            }
        });

		intervalo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ID = REQUEST_INTERVAL_ID; // REPRESENTA O BOTAO QUE FOI CLICADO DEPOIS DA CHAMADA DA TELA PARA ESCOLHER AS HORAS
				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getSupportFragmentManager(), "duracaoIntervalo");
			}
		});

		// The activity's onClick handles "pronto" through its final else branch.
		pronto.setOnClickListener(this);

	}

	/**
	 * Uses 35 ml per kilogram. Pounds are converted at 0.45359237 kg each, and ml at
	 * 0.033814022701843 fl oz per ml. Example: 150 lb gives 68.04 kg, 2381.36 ml and about 80.52
	 * fl oz.
	 */
	public float calcularQtdeAgua(int peso) {

		/*-------------------------------------------------------------
			ISTO EH, A CADA 1 kg, SE VAI PRECISAR CONSUMIR 35 ml
				DE AGUA DIARIAMENTE
		 --------------------------------------------------------------*/

		float pesoEmKg;

		// peso arrives already rounded up to a whole number, so the result is scaled from that
		// integer.
		if (medidorPeso.equals("kg")) {
			pesoEmKg = peso; // KG USADO
		} else {
			pesoEmKg = (float) (peso * 0.45359237); // KG
		}

		return (medidorAgua.equals("ml")) ?
				pesoEmKg * 35 : (float)((pesoEmKg * 35) * 0.033814022701843); // ML OU FL.OZ.

	}

	public int tempoEmMinutos(int horas, int minutos) {

		// Converts to total minutes: 2 h 30 gives 150. onTimeSet also passes differences, so parts
		// may be negative, e.g. (15, -30) gives 870.
		return ((horas * 60) + minutos);

	}

	public int[] horarioDoDia(int minutos) {

		int[] horario = new int[2];

		// Splits total minutes back into hours and minutes: 135 gives [2, 15].
		horario[0] = minutos / 60;
		horario[1] = minutos % 60;

		return horario;

	}

	public String horarios(int horas, int minutos) {

		String resposta = "";

		// Zero-pads both parts to a 24-hour clock text: (7, 5) gives "07:05".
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

	// CRIANDO CONJUNTO AUTOMATICO DE ACORDO COM AS HORAS E MINUTOS
	public Set<String> conjunto(ArrayList<Integer> tempo, ArrayList<Integer> tempo2) {

		// Pairs the two lists index by index as "h:m" without padding; tempo2 must be at least as
		// long as tempo. The TreeSet drops duplicates and sorts as text, so "10:0" comes before
		// "7:30".
		Set <String> hora = new TreeSet<>();

		for (int i = 0; i < tempo.size(); i++) {

			hora.add(String.valueOf(tempo.get(i)) + ":" + String.valueOf(tempo2.get(i)));

		}

		return hora;

	}

	/**
	 * Time picker for all three scheduling buttons; it reads ID and writes the activity's time
	 * fields directly through its outer instance.
	 */
	private class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		// A member class cannot be added to a fragment manager, so the picker is shown directly
		@Override
		public void show(FragmentManager manager, String tag) {
			onCreateDialog(null).show();
		}

		/**
		 * Rebuilt on each pick from the chosen time, then written onto the button.
		 */
		private String horario;

		/**
		 * Any ID other than wake or sleep falls through to the interval values; every picker is in
		 * 24-hour mode.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// USANDO O HORARIO JA ESCOLHIDO COMO PADRAO PARA A CRIACAO DE CAIXA DE DIALOGO TAL QUE CONTEM AS OPCOES DE HORAS E MINUTOS A SEREM ESCOLHIDAS
			if (ID == REQUEST_WAKE_UP_ID) {
				return new TimePickerDialog(MainActivity.this, this, horasAcordado, minutosAcordado, true);
			} else if (ID == REQUEST_SLEEP_ID) {
				return new TimePickerDialog(MainActivity.this, this, horasDormindo, minutosDormindo, true);
			}

			return new TimePickerDialog(MainActivity.this, this, horasIntervalos, minutosIntervalos, true);

		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			horario = "";

			if (ID == REQUEST_WAKE_UP_ID) {

				horasAcordado = hourOfDay;
				minutosAcordado = minute;

				horario = horarios(horasAcordado, minutosAcordado);

				acorda.setText(horario);

			} else if (ID == REQUEST_SLEEP_ID) {

                horasDormindo = hourOfDay;
                minutosDormindo = minute;

                horario = horarios(horasDormindo, minutosDormindo);

                dorme.setText(horario);

			} else if (ID == REQUEST_INTERVAL_ID) {

				// An interval of 0 h 0 min is rejected and the previous interval stays.
				if (hourOfDay == 0 && minute == 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

					builder.setTitle(R.string.intervalo_invalido)
							.setMessage(R.string.texto_intervalo_invalido_menor)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder.show();

				} else if ((horasDormindo <= horasAcordado) &&
						((horasDormindo != horasAcordado) || (minutosDormindo <= minutosAcordado))) {

					// O HORARIO DE DORMIR PASSA PARA O DIA SEGUINTE
					if (tempoEmMinutos(hourOfDay, minute) >
							tempoEmMinutos((horasDormindo - horasAcordado) + 24, minutosDormindo - minutosAcordado)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

						builder.setTitle(R.string.intervalo_invalido)
								.setMessage(R.string.texto_intervalo_invalido_maior)
								.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.show();

					} else {

						// Stores the interval only after it passes the checks, and updates the
						// button text.
						horasIntervalos = hourOfDay;
						minutosIntervalos = minute;

						intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

					}

				} else {

					// Same-day span: wake 7:00 and sleep 22:00 give 900 minutes, so 15:00 is
					// accepted and 15:01 is rejected.
					if (tempoEmMinutos(hourOfDay, minute) >
							tempoEmMinutos(horasDormindo - horasAcordado, minutosDormindo - minutosAcordado)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

						builder.setTitle(R.string.intervalo_invalido)
								.setMessage(R.string.texto_intervalo_invalido_maior)
								.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.show();

					} else {

						horasIntervalos = hourOfDay;
						minutosIntervalos = minute;

						intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

					}

				}

			}

		}

	}

	@Override
	public void onStart(){
		super.onStart();
		// Starts analytics tracking. The unlock listener is set before Batch.onStart, so redeemed
		// offers reach onRedeemAutomaticOffer.
		EasyTracker.getInstance(this).activityStart(this);

		Batch.Unlock.setUnlockListener(this);

		Batch.onStart(this);

	}

	@Override
	public void onStop() {

		// Batch.onStop runs before super.onStop and the analytics stop.
		Batch.onStop(this);

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {

		Batch.onDestroy(this);

		super.onDestroy();

		// Unbinds only while mService is set, i.e. between onServiceConnected and
		// onServiceDisconnected.
		if (mService != null) {
			unbindService(mServiceConn);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Passes the new intent to Batch before the framework handles it.
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onRedeemAutomaticOffer(Offer offer) {

		System.out.println("irraaaaa!");

		// Only offers that carry features unlock premium. The purchase record is saved with empty
		// token and payload, and the dialog text depends on the offer reference.
		if (offer.hasFeatures()) {// Get the features

			pago = true;

			// SALVANDO OS DADOS DA COMPRA
			Arquivos arquivo = new Arquivos(this, BUY_INFORMATION_FILE);
			arquivo.armazenarDadosDoDiaEPreferencias(new Compra(true, "", ""));

			// One specific offer reference gets its own title and message; every other offer with
			// features gets the generic reward text.
			if (offer.getOfferReference().equals("24H_PROMO_29122014")) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setTitle("Reward")
						.setMessage(R.string.texto_recompensa_versao_sem_ads_app_of_day)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				dialog.show();

			} else {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setTitle(R.string.recompensa)
						.setMessage(R.string.texto_recompensa_versao_sem_ads)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				dialog.show();
			}
		}
	}

	/**
	 * Builds the text from the fields horasIntervalos and minutosIntervalos, which onTimeSet
	 * assigns just before calling. Example: 1 h 5 min gives "01h", then the e string, then "05
	 * min".
	 */
	public String horarioIntervalo(int horas, int minutos) {

		String horario = "";

		if (horasIntervalos < 10) {
			horario = "0" + String.valueOf(horasIntervalos);
		} else {
			horario = String.valueOf(horasIntervalos);
		}

		if (minutosIntervalos < 10) {
			horario += "h " + getResources().getString(R.string.e) + " 0" + String.valueOf(minutosIntervalos) + " min";
		} else {
			horario += "h " + getResources().getString(R.string.e) + " " + String.valueOf(minutosIntervalos) + " min";
		}

		return horario;

	}

	/**
	 * Asks billing API version 3 for owned in-app items; RESPONSE_CODE 0 means the lists are
	 * present. It returns false when the service is not connected or on RemoteException.
	 */
	public boolean purchasedItems() {

		boolean noAds = false;

		// SERVICO DE COMPRAS AINDA NAO CONECTADO
		if (mService == null) {
			return noAds;
		}

		try {

			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {

				ArrayList<String> ownedSkus =
						ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  purchaseDataList =
						ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				// When the ad-free SKU is owned, the first purchase record is parsed and its token
				// and payload saved. noAds is set to true even if that JSON parsing fails.
				if (ownedSkus.contains(SKU_NO_ADS)) {

					// SEPARAR SOMENTE OS DADOS NO FORMATO JSON QUE INTERESSAM
					String data = purchaseDataList.get(0);

					try {
						JSONObject jo = new JSONObject(data);
						String token = jo.getString("purchaseToken");
						String payload = jo.getString("developerPayload");

						// SALVANDO OS DADOS DA COMPRA
						Arquivos arquivo = new Arquivos(this, BUY_INFORMATION_FILE);
						arquivo.armazenarDadosDoDiaEPreferencias(new Compra(true, token, payload));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					noAds = true;

				}

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return noAds;

	}

	public void inicializeServCon() {

		// Tracks the binder's lifecycle only; onDestroy and purchasedItems both test mService for
		// null.
		mServiceConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}

		};

	}

	/**
	 * Reads the field medidorAgua, not the parameter: 0 when it matches the ml unit resource, 1
	 * otherwise. ajustarUnidadeMedidoraPeso does the same with medidorPeso and the kg resource.
	 */
	public int ajustarUnidadeMedidoraAgua(String medidor) {

		if (medidorAgua.equals(getResources().getString(R.string.ml_sistema_de_unidade))) {
			return 0;
		}

		return 1;

	}

	public int ajustarUnidadeMedidoraPeso(String medidor) {

		if (medidorPeso.equals(getResources().getString(R.string.kg_sistema_de_unidade))) {
			return 0;
		}

		return 1;

	}

	/**
	 * This list is what the inventory query in onCreate loads details for, so
	 * getSkuDetails(SKU_NO_ADS) depends on the item being included here.
	 */
	public ArrayList<String> queryAvailableItemsToPurchase() {

		ArrayList<String> skuList = new ArrayList<>();

		/*
		 * New items need to be included on this list before that could be sold.
		 */
		skuList.add(SKU_NO_ADS);

		return skuList;

	}

}
