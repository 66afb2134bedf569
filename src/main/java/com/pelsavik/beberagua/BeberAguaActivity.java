/*
 * Shows how much water is still left to reach the daily goal, raises a wave view as drinks are
 * logged, and swaps to a second layout once the goal is met. The day record (Diaria), the purchase
 * record (Compra) and the reboot flag (SalvarReboot) are read and written through Arquivos, each
 * under its own file name. SharedPreferences hold the measured text positions, the wave height and
 * the wave-trail height, so a later launch can redraw the same state without measuring again.
 * onCreate and onResume compare the stored day with today; if the clock has moved back and the app
 * was not started from boot, they merge the stale day into history, start an empty day and
 * reschedule both alarms. Anima starts a one-second animation, and onAnimationEnd either recolors
 * the texts or switches to the completed layout; onActivityResult redraws after the settings
 * screen returns.
 */
package com.pelsavik.beberagua;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.basicos.SalvarReboot;
import com.pelsavik.beberagua.broadcastReceivers.Boot;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.broadcastReceivers.SaveData;
import com.pelsavik.beberagua.dados.Arquivos;
import com.appsflyer.AppsFlyerLib;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements AnimatorListener so the animators built in Anima report back to onAnimationEnd, and
 * OnClickListener so the buttons of both layouts share onClick.
 */
public class BeberAguaActivity extends Activity implements Animator.AnimatorListener, View.OnClickListener{
	
	/*
	 * Tela principal que mostra se já completou ou não a meta do dia.
	 * Alterna entre dois layouts: hoje_ainda_preciso_beber e completou_diaria.
	 */
	
	//Ajustes da tela
	private final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Interstitial unit id, loaded once in onCreate and shown by displayInterstitial when the goal
	 * is reached.
	 */
	private final String AD_ID_2 = "ca-app-pub-0000000000000000/0000000001";
	/**
	 * Banner container on the main layout; adP below is the container on the completed layout.
	 * Only the one that belongs to the layout on screen is valid.
	 */
	private LinearLayout ad;
	private LinearLayout adP;
	/**
	 * Banner for free users. Each time the layout changes it is rebuilt, because a view can only
	 * be added to the container of the layout being shown.
	 */
	private AdView adView;
	private InterstitialAd interstitial;
	private ImageButton ajustes;
	private ImageButton calendario;
	private TextView aindaFalta;
	private TextView quantidadeABeber;
	private Button beberAgua;
	private RelativeLayout waterText;
	private RelativeLayout waterQuantity;
	/**
	 * Set once the wave has risen past the amount text and the text has turned white, so
	 * onAnimationEnd recolors it only once.
	 */
	private boolean passouTextoQtde = false;
	/**
	 * Same flag as passouTextoQtde, for the "still need to drink" text.
	 */
	private boolean passouTexto = false;
	
	/**
	 * Holds the layout id on screen. onActivityResult uses it to decide whether to keep the views
	 * it has or to inflate the main layout again.
	 */
	private int currentView;
	
	//Ajustes do custom dialog
	private String[] quantidades;
	/**
	 * Amount picked in the drink dialog, parsed from the chosen label and passed to Anima.
	 */
	private float bebe;
	private Context context;
	
	//Dados exibidos nessa tela
	private Diaria dia;
	/**
	 * Reboot record. Its isfromBoot flag stops the back-in-time reset from running just after
	 * boot, and it is cleared once a same-day check passes.
	 */
	private SalvarReboot rebooted;
	private boolean fromBoot;
	private Compra compra;
	/**
	 * True for premium users. Every ad branch is skipped when it is set.
	 */
	private boolean pago;
	private String medidorAgua;
	/**
	 * Amount drunk today. Divided by qtdeAguaSelecionada (the goal), it gives the fraction of the
	 * usable screen height that the wave has climbed.
	 */
	private float qtdeAgua;
	private float qtdeAguaSelecionada;
	/**
	 * Read from FIRST_ACCESS with default false. When it is true, onCreate schedules both alarms,
	 * enables the boot receiver and stores false.
	 */
	private boolean primeiroAcesso;
	private ArrayList<Anual> dados;
	private boolean notificacao;
	private SharedPreferences shared;
	private Intent i;
	private final String PREFERENCES = "com.pelsavik.beberagua";
	private final String NOTIFICATIONS = "notificacoes";
	/**
	 * Screen Y, in pixels, of the amount text. Anima measures it when it is 0, so 0 means it has
	 * never been measured.
	 */
	private final String WATER_QUANTITY_TEXT_POSITION = "posicao do texto quantidade de agua";
	private final String WATER_TEXT_POSITION = "posicao do texto sobre a quantidade de agua";
	/**
	 * Last screen Y of the wave top, written after each animation and reset to 0 when a new day
	 * starts.
	 */
	private final String WAVE_POSITION = "posicao da onda";
	/**
	 * Pixel height of the filled area under the wave, restored directly in onCreate.
	 */
	private final String WAVE_BACKGROUND_HEIGHT = "altura do rastro da onda";
	/**
	 * Pixel height of the wave view, used in the completion test of onAnimationEnd.
	 */
	private final String WAVE_HEIGHT = "altura da onda";
	private final String FIRST_ACCESS = "iniciar notificacoes";
	/**
	 * File names handed to Arquivos. Each one holds a different record type, and the result is
	 * cast to that type.
	 */
	private final String DAY_FILE = "dados_dia";
	private final String PREFERENCES_FILE = "preferencias_usuario";
	private final String BUY_INFORMATION_FILE = "dados_compra_premium";
	private final String HISTORY_FILE = "historico_consumo";
	private final String REBOOT_FILE = "reboot_celular";
	
	
	
	/**
	 * Builds the main screen. The order is: measure the screen, load the reboot, purchase and day
	 * records, prepare ads, handle first access and the date check, then pick one of three
	 * drawings based on how much has been drunk.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hoje_ainda_preciso_beber);
        currentView = R.layout.hoje_ainda_preciso_beber;
        
        context = this;
        // Needed before any wave math, because the wave only moves within screen height minus the
        // status bar.
        statusBarHeight = getStatusBarHeight();
        
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        
        // Read before the date check, because a pending boot flag turns off the back-in-time reset
        // below.
        Arquivos arqui = new Arquivos(this, REBOOT_FILE);
        rebooted = (SalvarReboot) arqui.obterDadosDoDiaEPreferencias();
        System.out.println(rebooted);
        fromBoot = rebooted.isfromBoot();
        System.out.println("Veio do boot? " + rebooted.isfromBoot());
        
        Arquivos arq = new Arquivos(this, BUY_INFORMATION_FILE);
        compra = (Compra) arq.obterDadosDoDiaEPreferencias();
        shared = this.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        
        pago = compra.isPremium();
        
        // The interstitial is requested early so it has time to load before the goal is reached,
        // when onAnimationEnd calls displayInterstitial.
        if(pago != true)
        {
	        adView = new AdView(this);
	        adView.setAdUnitId(AD_ID);
	        adView.setAdSize(AdSize.BANNER);
        
	        interstitial = new InterstitialAd(this);
	        interstitial.setAdUnitId(AD_ID_2);
	        
	        AdRequest adRe = new AdRequest.Builder().build();
	        interstitial.loadAd(adRe);
	        // Reports an ad click that leaves the app to AppsFlyer as the event "Click nas ads".
	        interstitial.setAdListener(new AdListener() {
	                @Override
	                public void onAdLeftApplication() {
	                	AppsFlyerLib.sendTrackingWithEvent(
	            			getApplicationContext(), "Click nas ads", "");
	  		      		super.onAdLeftApplication();
	  		    }
	        });
        }
        
        Arquivos arq2 = new Arquivos(this, DAY_FILE);
        //Load dos dados diários e preferencias
        dia = (Diaria) arq2.obterDadosDoDiaEPreferencias();
        
        // Unit code 0 gives the ml label; any other code gives the fl oz label.
        medidorAgua = ajustarUnidadeMedidoraAgua(dia.getUnMedidaAguaSelecionada());
        qtdeAgua = dia.getQtdeAguaBebida();
        qtdeAguaSelecionada = dia.getQtdeAguaObjetivo();
        // Notifications default to on when the key was never saved. notificacoes reads this field.
        notificacao = shared.getBoolean(NOTIFICATIONS, true);
        
        
        alturaTela = display.heightPixels;
        //Essas duas variaveis guardam a altura do texto com relacação a altura total
        posicaoTextoBeberAgua = shared.getFloat(WATER_TEXT_POSITION, 0);
        // The offsets come from earlier measurements; 0 means Anima has not measured them yet.
        posicaoQtdeAgua = shared.getFloat(WATER_QUANTITY_TEXT_POSITION, 0);
        alturaOnda = shared.getInt(WAVE_HEIGHT, 0);
        
        primeiroAcesso = shared.getBoolean(FIRST_ACCESS, false);
        
        SharedPreferences.Editor editor = shared.edit();
        
        // Runs once: sets up the reminder and end-of-day alarms and turns on the Boot receiver so
        // they can be set again after a restart.
        if(primeiroAcesso)
        {
	        //Agenda as notificações e a gravação do histórico
	        notificacoes();
	        atualizarHistorico();
	        
	        primeiroAcesso = false;     
	        editor.putBoolean(FIRST_ACCESS,primeiroAcesso);
	        
	        ComponentName receiver = new ComponentName(this, Boot.class);
    		PackageManager pm = getPackageManager();
    		pm.setComponentEnabledSetting(receiver, 
    		    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
    		    PackageManager.DONT_KILL_APP);
        }
      
        // d only carries the current date, for isSameDay; its amounts are zero.
        Calendar cal = Calendar.getInstance();
        Diaria d = new Diaria(cal, 0,0,0,0);
        System.out.println("onCreate do BeberAguaActivity");
        //Comparando a data atual com a data do dia, definindo se será necessário atualizar os dados ou não
        if (!arq2.isSameDay(dia, d) && primeiroAcesso == false){
      	
        	// Runs only when the stored day is not today and the current time is earlier than the
        	// stored date, that is, the clock moved back. A stored date in the past is not handled
        	// here.
        	if(cal.getTimeInMillis() < dia.getData().getTimeInMillis() && fromBoot == false){
        		//O usuário voltou no tempo!
        		Arquivos arq3 = new Arquivos(this, HISTORY_FILE);
				dados = arq3.consultarDados();
				// Merges the stale day into its year's history before the day record is
				// overwritten.
				Anual atualizado = ajustesHistorico(dados, dia);
				arq3.novoArmazenarDados(atualizado);
				
				// The new day is stamped 23:59:50 today, with 0 drunk and the old goal and units,
				// so the same-day checks match it for the rest of today.
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 50);
				
				dia = new Diaria(cal,0,dia.getQtdeAguaObjetivo(),dia.getUnMedidaAguaSelecionada(), dia.getUnMedidaPesoSelecionada());
				
				arq2.armazenarDadosDoDiaEPreferencias(dia);
				qtdeAgua = 0;
				// Resets the saved wave position so later launches start from an empty screen; it
				// is written by the commit below.
				editor.putFloat(WAVE_POSITION, 0);
				notificacoes();
	        	atualizarHistorico();
        	}
			
		}else{
			System.out.println("São do mesmo dia! Tela BeberAguaActivity");
			// Clears the boot flag once the stored day is today. For example, with a day stamped
			// 23:59:50 and the time 10:00:00, the gap is 50,390,000 ms, below 86,390,000, so the
			// flag is cleared and stored.
			if(arqui.isSameDay(dia, d) && fromBoot == true){
				if(dia.getData().getTimeInMillis() - cal.getTimeInMillis() < 86390000){
					rebooted.setfromBoot(false);
					arqui.armazenarDadosDoDiaEPreferencias(rebooted);
				}
			}
		}
        // Persists the FIRST_ACCESS and WAVE_POSITION edits made above in one write.
        editor.commit();
        
        
        //Definindo os componentes da tela
        ajustes = (ImageButton) findViewById(R.id.ajustes_usuario);
        calendario = (ImageButton) findViewById(R.id.historico);
        aindaFalta = (TextView) findViewById(R.id.ainda_preciso_beber);
        quantidadeABeber = (TextView) findViewById(R.id.quantidade_a_beber);
        beberAgua = (Button) findViewById(R.id.beber_agua);
        waterText = (RelativeLayout) findViewById(R.id.texto_ainda_preciso_beber);
        waterQuantity = (RelativeLayout) findViewById(R.id.water_quantity);
        ad = (LinearLayout) findViewById(R.id.ad_tela_principal);
        
        
        // Three cases: nothing drunk (wave at rest), partly drunk (wave raised and restored), or
        // goal reached (completed layout).
        if(qtdeAgua == 0)
        {
        	//Add Ads pro livre
        	if(!pago)
        	{
		        ad.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
			        @Override
			        public void onAdLeftApplication() {
			               AppsFlyerLib.sendTrackingWithEvent(
			            		   getApplicationContext(), "Click nas ads", "");
			      		super.onAdLeftApplication();
			      		}
		        });
        	}
	        // Shows the whole amount left, for example a goal of 2000 with 350 drunk shows "1650
	        // ml".
	        quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada - qtdeAgua) + " " + medidorAgua);
	        
	        //Ações dos botões
	        ajustes.setOnClickListener(this);
	        calendario.setOnClickListener(this);
	        beberAgua.setOnClickListener(this);
	        
        }else if((alturaTela - statusBarHeight) * (qtdeAgua / qtdeAguaSelecionada) < alturaTela - statusBarHeight -1){
        	View vi = findViewById(R.id.wave);
			View fundo = findViewById(R.id.back_onda);
			// A negative translation moves the wave up. For 1000 of 2000 on the screen above, it
			// is (50−1920)×0.5 = −935.
			vi.setTranslationY((statusBarHeight - alturaTela) * (qtdeAgua/qtdeAguaSelecionada));
			
			// The trail height is restored from the saved value, because the layout is not
			// measured yet and the position cannot be read here.
			int alturaFundo = shared.getInt(WAVE_BACKGROUND_HEIGHT, 0);
			
			fundo.getLayoutParams().height = alturaFundo;
			fundo.requestLayout();
			
			// A stored wave Y at or above a text's stored Y (a smaller or equal value) means the
			// water covers that text, so it is drawn white.
			float posicaoOnda = shared.getFloat(WAVE_POSITION, 0);
			
			if(posicaoOnda <= posicaoQtdeAgua)
			{
				quantidadeABeber.setTextColor(Color.WHITE);
				passouTextoQtde = false;
			}
			if(posicaoOnda <= posicaoTextoBeberAgua)
			{
				aindaFalta.setTextColor(Color.WHITE);
				passouTexto = false;
			}
			
			//Add Ads pro livre
			if(!pago)
			{
		        ad.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
			        @Override
			        public void onAdLeftApplication() {
			               AppsFlyerLib.sendTrackingWithEvent(
			            		   getApplicationContext(), "Click nas ads", "");
			      		super.onAdLeftApplication();
			      		}
		        });
			}
			else
	        	ad.setVisibility(LinearLayout.GONE);

			
			quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada - qtdeAgua) + " " + medidorAgua);
			
			
			//Ações dos botões
			ajustes.setOnClickListener(this);
	        calendario.setOnClickListener(this);
	        beberAgua.setOnClickListener(this);
		}else
		{
			// Goal met: only the settings and history buttons exist on this layout, so the drink
			// button is not wired.
			setContentView(R.layout.completou_diaria);
			currentView = R.layout.completou_diaria;
			
			//Add Ads pro livre
			if(!pago)
			{
				// The banner made at the top was never attached; it is destroyed and a fresh one
				// is built for the completed layout's container.
				adView.destroy();
		        adView = new AdView(this);
		        adView.setAdUnitId(AD_ID);
		        adView.setAdSize(AdSize.BANNER);
			}
	         
			ajustes = (ImageButton) findViewById(R.id.ajustes_diaria_completa);
	        calendario = (ImageButton) findViewById(R.id.historico_diaria_completa);
	        adP = (LinearLayout) findViewById(R.id.ad_tela_parabens);
			
			if(!pago)
			{
		        adP.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
			        @Override
			        public void onAdLeftApplication() {
			               AppsFlyerLib.sendTrackingWithEvent(
			            		   getApplicationContext(), "Click nas ads", "");
			      		super.onAdLeftApplication();
			      		}
		        });
			}
			else
	        	adP.setVisibility(LinearLayout.GONE);
	         
			//Ações dos botões
			ajustes.setOnClickListener(this);
	        calendario.setOnClickListener(this);
		}
        
	}

	@Override
	public void onClick(View v) {
		// Builds 30 amount labels in the current unit and opens them as a list dialog.
		if(v.getId() == R.id.beber_agua)
		{	
			 quantidades = new String[30];
	         
	         if(medidorAgua.equals("ml"))
	         {
	        	 // For ml the loop runs 50, 100 … 1500 into slots i/50−1 (0–29). The 150 ml entry,
	        	 // slot 2, gets the glass label.
	        	 for(int i = 50; i<1550; i+=50){
		        	 quantidades[i/50 - 1] = i + " " + medidorAgua;
		        	 if(i == 150)
		        		 quantidades[i/50 - 1] += getResources().getString(R.string.copo);
		         }
	         }else{
	        	 // Math.ceil gives 2, so the loop runs 2, 4 … 60 into slots i/2−1 (0–29). The
	        	 // entry 6, slot 2, gets the glass label.
	        	 int incremento = (int) Math.ceil(1.69070113509215);
	        	 int limite = incremento*31;
	        	 System.out.println(incremento);
	        	 System.out.println(limite);
	        	 for(int i = incremento; i<limite; i+=incremento){
	        		 System.out.println(i/incremento);
		        	 quantidades[i/incremento - 1] = i + " " + medidorAgua;
		        	 if(i == incremento*3)
		        		 quantidades[i/incremento - 1] += getResources().getString(R.string.copo);
		         }
	         }
	         
	         AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle(getResources().getString(R.string.beber))
		        .setItems(quantidades, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       // Slot 2 is the only label with the glass suffix in both units, so the unit
                       // plus suffix is stripped before parsing; for example "150 ml" plus suffix
                       // gives 150.
                       if((which == 2)){
                    	   bebe = Integer.valueOf(quantidades[which].replace(" " + medidorAgua + getResources().getString(R.string.copo), ""));
                       }else
                    	   bebe = Integer.valueOf(quantidades[which].replace(" " + medidorAgua, ""));
                       Anima(bebe);
                   }
               });
		        builder.show();
		}else if(v.getId() == R.id.ajustes_usuario || v.getId() == R.id.ajustes_diaria_completa)
		{
			i = new Intent(this, AjustesActivity.class);
			// Settings opens with request code 21. onActivityResult redraws for any code or
			// result.
			startActivityForResult(i, 21);
		}else if(v.getId() == R.id.historico || v.getId() == R.id.historico_diaria_completa)
		{
			i = new Intent(this, HistoricoActivity.class);
			// History needs no result back.
			startActivity(i);
		}
	}
	
	/**
	 * Re-reads the day and purchase records and redraws for whatever they now hold, using the same
	 * partial/completed test as onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Arquivos arq = new Arquivos(this, DAY_FILE);
        dia = (Diaria) arq.obterDadosDoDiaEPreferencias();
        
        Arquivos arq3 = new Arquivos(this, BUY_INFORMATION_FILE);
        compra = (Compra) arq3.obterDadosDoDiaEPreferencias();
        pago = compra.isPremium();
        
        medidorAgua = ajustarUnidadeMedidoraAgua(dia.getUnMedidaAguaSelecionada());
        System.out.println(dia.getQtdeAguaBebida());
        qtdeAgua = dia.getQtdeAguaBebida();
        qtdeAguaSelecionada = dia.getQtdeAguaObjetivo();
        
        if((alturaTela - statusBarHeight) * (qtdeAgua / qtdeAguaSelecionada) < alturaTela - statusBarHeight - 1){
        	if(currentView == R.layout.hoje_ainda_preciso_beber)
    		{
        		// Drops the banner when the user has become premium while on the main layout.
        		if((compra.isPremium() == true) && adView != null)
            		adView.destroy();
        		
        		View vi = findViewById(R.id.wave);
            	View fundo = findViewById(R.id.back_onda);
    			vi.setTranslationY((statusBarHeight - alturaTela) * (qtdeAgua/qtdeAguaSelecionada));
    			int[] t = new int[2];
    			// Reads the wave's on-screen Y after the new translation. The trail height is
    			// screen height − wave Y − wave height + 8 dp; for example 1920 − 900 − 100 + 16 =
    			// 936 at density 2.
    			vi.getLocationOnScreen(t);
    			System.out.println(t[1]);
    			fundo.getLayoutParams().height = alturaTela - t[1] - vi.getHeight() + (int) GetPixelsFromDip(8);
    			fundo.requestLayout();
    			
    			SharedPreferences.Editor editor = shared.edit();
    			editor.putInt(WAVE_BACKGROUND_HEIGHT,alturaTela - t[1] - vi.getHeight() + (int) GetPixelsFromDip(8));
    			editor.commit();
    			
    			// The text is white once the wave top is at or above its saved Y, and blue
    			// (#007FFF) otherwise. The flags follow the color so onAnimationEnd does not
    			// repaint it.
    			if(t[1] <= posicaoQtdeAgua)
    			{
    				quantidadeABeber.setTextColor(Color.WHITE);
    				passouTextoQtde = true;
    			}
    			else
    			{
    				quantidadeABeber.setTextColor(Color.parseColor("#007FFF"));
    				passouTextoQtde = false;
    			}
    			
    			if(t[1] <= posicaoTextoBeberAgua)
    			{
    				aindaFalta.setTextColor(Color.WHITE);
    				passouTexto = true;
    			}else{
    				aindaFalta.setTextColor(Color.parseColor("#007FFF"));
    				passouTexto = false;
    			}
    				
    		
    			quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada- qtdeAgua) + " " + medidorAgua);
    		}else
    		{
    			// Coming back from the completed layout: the main layout is inflated again and
    			// every view reference is looked up again, because the old ones belonged to the
    			// replaced layout.
    			setContentView(R.layout.hoje_ainda_preciso_beber);
    			currentView = R.layout.hoje_ainda_preciso_beber;
                
    			//Add Ads pro livre
    			if(pago != true)
    	        {
    		        adView.destroy(); // the completed layout's banner goes with its layout
    		        adView = new AdView(this);
    		        adView.setAdUnitId(AD_ID);
    		        adView.setAdSize(AdSize.BANNER);
    	        }
    	        
                ajustes = (ImageButton) findViewById(R.id.ajustes_usuario);
    	        calendario = (ImageButton) findViewById(R.id.historico);
    	        aindaFalta = (TextView) findViewById(R.id.ainda_preciso_beber);
    	        quantidadeABeber = (TextView) findViewById(R.id.quantidade_a_beber);
    	        beberAgua = (Button) findViewById(R.id.beber_agua);
    	        waterText = (RelativeLayout) findViewById(R.id.texto_ainda_preciso_beber);
    	        waterQuantity = (RelativeLayout) findViewById(R.id.water_quantity);
    	        ad = (LinearLayout) findViewById(R.id.ad_tela_principal);
                
    			View vi = findViewById(R.id.wave);
            	View fundo = findViewById(R.id.back_onda);
    			
    			// The first position read is only printed; the one that is used is taken again
    			// after the translation is applied.
    			int[] t = new int[2];
    			vi.getLocationOnScreen(t);
    			System.out.println(t[1]);
    			vi.setTranslationY((statusBarHeight - alturaTela) * (qtdeAgua/qtdeAguaSelecionada));
 
    			t = new int[2];
    			vi.getLocationOnScreen(t);
    			System.out.println(t[1]);
    			System.out.println(-t[1]);
    			System.out.println(alturaOnda);
    			// Here the trail height is half the saved wave height minus the wave's Y, and it
    			// is saved so onCreate can restore it.
    			fundo.getLayoutParams().height = alturaOnda/2 - t[1];
    			fundo.requestLayout();
    			
    			SharedPreferences.Editor editor = shared.edit();
    			editor.putInt(WAVE_BACKGROUND_HEIGHT,alturaOnda/2 - t[1]);
    			editor.commit();
    			
    			// Both sides are shifted before the comparison: the wave Y by the wave height and
    			// the text Y by the screen height.
    			if(t[1] - alturaOnda <= posicaoQtdeAgua - alturaTela)
    			{
    				quantidadeABeber.setTextColor(Color.WHITE);
    				passouTextoQtde = true;
    			}else{
    				quantidadeABeber.setTextColor(Color.parseColor("#007FFF"));
    				passouTextoQtde = false;
    			}
    			
    			if(t[1] - alturaOnda <= posicaoTextoBeberAgua - alturaTela)
    			{
    				aindaFalta.setTextColor(Color.WHITE);
    				passouTexto = true;
    			}else{
    				aindaFalta.setTextColor(Color.parseColor("#007FFF"));
    				passouTexto = false;
    			}
    				
    			if(pago != true)
    	        {
    		        // Add the AdView to the view hierarchy. The view will have no size
    		        // until the ad is loaded.
    		        ad.addView(adView);
    		        AdRequest adRequest = new AdRequest.Builder().build();
    		        adView.loadAd(adRequest);
    		        adView.setAdListener(new AdListener() {
    			        @Override
    			        public void onAdLeftApplication() {
    			               AppsFlyerLib.sendTrackingWithEvent(
    			            		   getApplicationContext(), "Click nas ads", "");
    			      		super.onAdLeftApplication();
    			      		}
    		        });
    	        }else
    	        	ad.setVisibility(LinearLayout.GONE);
    			quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada- qtdeAgua) + " " + medidorAgua);
    			//Ações dos botões
    	        ajustes.setOnClickListener(this);
    	        calendario.setOnClickListener(this);
    	        beberAgua.setOnClickListener(this);
    		}
        }else{
        	// The goal is met after the settings change, so the completed layout replaces
        	// whichever layout was shown.
        	setContentView(R.layout.completou_diaria);
        	currentView = R.layout.completou_diaria;
			
        	//Add Ads pro livre
			if(pago != true)
	        {
		        adView.destroy();
		        adView = new AdView(this);
		        adView.setAdUnitId(AD_ID);
		        adView.setAdSize(AdSize.BANNER);
	        }
 
			ajustes = (ImageButton) findViewById(R.id.ajustes_diaria_completa);
	        calendario = (ImageButton) findViewById(R.id.historico_diaria_completa);
	        adP = (LinearLayout) findViewById(R.id.ad_tela_parabens);
	         
			if(pago != true)
	        {
		        adP.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
			        @Override
			        public void onAdLeftApplication() {
			               AppsFlyerLib.sendTrackingWithEvent(
			            		   getApplicationContext(), "Click nas ads", "");
			      		super.onAdLeftApplication();
			      		}
		        });
	        }else
	        	adP.setVisibility(LinearLayout.GONE);
			
			ajustes.setOnClickListener(this);
	        calendario.setOnClickListener(this);
        	
        }
		
		
	}
	
	/**
	 * One reminder alarm at a time: the PendingIntent with request code 1 and FLAG_CANCEL_CURRENT
	 * replaces any earlier one, and cancel removes a pending alarm before it is set again.
	 */
	public void notificacoes(){		
		alarm = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this,Notificacao.class);
		alarmIntent = PendingIntent.getBroadcast(this,1,intent,PendingIntent.FLAG_CANCEL_CURRENT);		
		
		if(notificacao == true){
			System.out.println("TO ENTRANDO AQUI, BARALHO!");
			alarm.cancel(alarmIntent);
			// RTC_WAKEUP lets the reminder fire at nextNotification's wall-clock time even while
			// the device sleeps.
			alarm.set(AlarmManager.RTC_WAKEUP, nextNotification(this), alarmIntent);
		}else{
			// Notifications are off, so only the pending reminder is removed.
			alarm.cancel(alarmIntent);
		}
		
	}
	
	/**
	 * Returns the next reminder time in epoch ms. It copies the hour, minute and second of the
	 * wake and sleep times onto today, then steps from wake time by the interval until it passes
	 * now.
	 */
	public long nextNotification(Context ctx){
		Arquivos arq = new Arquivos(this, PREFERENCES_FILE);
		Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
		System.out.println(pref.getIntervaloNotificacoes());
		System.out.println(pref.getIntervaloNotificacoes()*60L*1000L);
        Calendar calendar = Calendar.getInstance();
        Calendar acorda = Calendar.getInstance();
        Calendar dorme = Calendar.getInstance();
        acorda.set(Calendar.HOUR_OF_DAY, pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY));
        acorda.set(Calendar.MINUTE, pref.getHorarioAcorda().get(Calendar.MINUTE));
        acorda.set(Calendar.SECOND, pref.getHorarioAcorda().get(Calendar.SECOND));
        dorme.set(Calendar.HOUR_OF_DAY, pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY));
        dorme.set(Calendar.MINUTE, pref.getHorarioDorme().get(Calendar.MINUTE));
        dorme.set(Calendar.SECOND, pref.getHorarioDorme().get(Calendar.SECOND));
        //Se o horário de dormir não é depois do de acordar, ele cai no dia seguinte; entre a
        //meia-noite e o horário de dormir, a janela é a que começou ontem
        if(pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) <= pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY) && (pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) != pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY) || pref.getHorarioDorme().get(Calendar.MINUTE) <= pref.getHorarioAcorda().get(Calendar.MINUTE))) {
        	// For an overnight window, a time before today's sleep time belongs to the window that
        	// began at yesterday's wake time; otherwise sleep moves to tomorrow. Equal wake and
        	// sleep times count as overnight.
        	if(calendar.getTimeInMillis() < dorme.getTimeInMillis())
        		acorda.setTimeInMillis(acorda.getTimeInMillis() - 86400000);
        	else
        		dorme.setTimeInMillis(dorme.getTimeInMillis() + 86400000);
        }
        
        // Before wake time, the first reminder is wake time itself.
        if(calendar.getTimeInMillis() < acorda.getTimeInMillis()){    
        	return acorda.getTimeInMillis();
        }else if(calendar.getTimeInMillis() > dorme.getTimeInMillis()){
        	// After sleep time, the next reminder is wake time plus a fixed 86,400,000 ms.
        	return acorda.getTimeInMillis() + 86400000;
        }else{
        	// The interval is in minutes, and long math (60L) keeps the product out of int range.
        	// For example, wake 07:00, interval 90 and now 10:10 try 07:00, 08:30 and 10:00, then
        	// return 11:30.
        	for(long proxima = acorda.getTimeInMillis(); proxima <= dorme.getTimeInMillis(); proxima += pref.getIntervaloNotificacoes()*60L*1000L){
        		if(proxima > calendar.getTimeInMillis())
        			return proxima;
        	}
        	// No slot left before sleep time, so the reminder moves to tomorrow's wake time.
        	return acorda.getTimeInMillis() + 86400000;
        }
        
	}
	
	/**
	 * Schedules the SaveData broadcast for 23:59:50 today, using request code 2 so it never
	 * replaces the reminder alarm.
	 */
	public void atualizarHistorico(){
		alarme = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this,SaveData.class);
		aIntent = PendingIntent.getBroadcast(this,2,intent,PendingIntent.FLAG_CANCEL_CURRENT);		
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 50);
		
		// Cancelling first leaves at most one end-of-day alarm pending.
		alarme.cancel(aIntent);
		alarme.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), aIntent);
		System.out.println("to aqui :)");
	}
	
	/**
	 * Converts hours and minutes to ms in int math; 1 h 30 min gives 5,400,000.
	 */
	public long tempoEmMilisegundos(int horas, int minutos){
		
		return (60000 * (horas*60+minutos));
		
	}
	
	/**
	 * Fraction of the screen below a Y position; for example Y 480 on 1920 gives 0.75.
	 */
	public float calcularPorcentagem(int posicao, int tamanhoTela){
		return (float) (1.0 - (double) posicao / (double) tamanhoTela);
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension. Returns 0 if the resource id is not
	 * found.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}
	
	/**
	 * Splits a minute count into hours and minutes; 135 gives [2, 15].
	 */
	public int[] horarioDoDia(int minutos){
		int[] horario = new int[2];
		horario[0] = minutos/60;//horas
		horario[1] = minutos%60;//minutos
		
		return horario;
	}
	
	/**
	 * Inverse of horarioDoDia; 2 h 15 min gives 135.
	 */
	public int tempoEmMinutos(int horas, int minutos){
		return horas*60+minutos;
	}
	
	
	/**
	 * Kept as fields so each scheduling method can cancel the previous PendingIntent before
	 * setting a new one.
	 */
	private AlarmManager alarm;
	private PendingIntent alarmIntent;
	private AlarmManager alarme;
	private PendingIntent aIntent;
	
	@Override
	public void onAnimationStart(Animator animation) 
	{

	}

	/**
	 * Runs after each drink animation. It reads the wave's final screen Y; if the wave has not
	 * reached the top it recolors texts and saves the position, otherwise it moves to the
	 * completed screen.
	 */
	@Override
	public void onAnimationEnd(Animator animation) 
	{	
		
		int[] t = new int[2];
		
		View vi = findViewById(R.id.wave);
		vi.getLocationOnScreen(t);
		System.out.println(t[1]);
		
		System.out.println(t[1] + alturaOnda);
		
		// The wave counts as full once its top plus its height is at most status bar height + 1,
		// that is, it has climbed past the status bar edge.
		if(t[1] + alturaOnda > statusBarHeight +1)
		{
			// Each text turns white at most once per climb, when the wave top first reaches its
			// saved Y.
			if(passouTextoQtde == false && t[1] <= posicaoQtdeAgua)
			{
				quantidadeABeber.setTextColor(Color.WHITE);
				passouTextoQtde = true;
			}
			
			if(passouTexto == false && t[1] <= posicaoTextoBeberAgua)
			{
				aindaFalta.setTextColor(Color.WHITE);
				passouTexto = true;
			}
			
			SharedPreferences.Editor editor = shared.edit();
			// Saved so onCreate can recolor the texts without measuring again.
			editor.putFloat(WAVE_POSITION, t[1]);
			editor.commit();
			
		}else{
			
			// The banner is detached from the main layout before the layout is swapped, and the
			// interstitial is shown if it has loaded.
			if(pago != true)
	        	adView.destroy();
			
			if(pago != true)
				displayInterstitial();
			
			setContentView(R.layout.completou_diaria);
			currentView = R.layout.completou_diaria;
			
			//Add Ads pro livre
			if(pago != true)
	        {
		        // A fresh banner for the completed layout's container, since the old one was
		        // destroyed above.
		        adView = new AdView(this);
		        adView.setAdUnitId(AD_ID);
		        adView.setAdSize(AdSize.BANNER);
			}
	         
			ajustes = (ImageButton) findViewById(R.id.ajustes_diaria_completa);
	        calendario = (ImageButton) findViewById(R.id.historico_diaria_completa);
	        adP = (LinearLayout) findViewById(R.id.ad_tela_parabens);
			
			if(pago != true)
	        {
		        adP.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
		        @Override
		        public void onAdLeftApplication() {
		               AppsFlyerLib.sendTrackingWithEvent(
		            		   getApplicationContext(), "Click nas ads", "");
		      		super.onAdLeftApplication();
		      		}
		        });
	        }else 
	        	adP.setVisibility(LinearLayout.GONE);
			
			//Ações dos botões
			ajustes.setOnClickListener(this);
	        calendario.setOnClickListener(this);
		}
	}
	

	@Override
	public void onAnimationCancel(Animator animation) 
	{

	}

	@Override
	public void onAnimationRepeat(Animator animation) 
	{

	}
	
	/**
	 * Saved text Y values and wave height from Anima's first measurement, reloaded from
	 * SharedPreferences in onCreate.
	 */
	private float posicaoTextoBeberAgua;
	private float posicaoQtdeAgua;
	private int alturaOnda;
	/**
	 * Full display height in pixels. With statusBarHeight it fixes the wave's travel range.
	 */
	private int alturaTela;
	private int statusBarHeight;
	
	public float GetPixelsFromDip(int dips){
	    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

	    // Converts to pixels at the screen density. For example, 8 at density 2.0 gives 16.5, which
	    // callers cast to 16.
		return dips * displayMetrics.density + 0.5f;
	}
	
	/**
	 * Animates the wave for a new drink and saves the new total. If the total stays below the goal
	 * it animates to the new fraction; otherwise it animates to the top and marks the completed
	 * layout.
	 */
	public void Anima(float bebeu){
		
		if(qtdeAgua + bebeu < qtdeAguaSelecionada){
			// The first call measures the text centers and the wave height once and saves them;
			// later launches reuse these values.
			if(posicaoQtdeAgua == 0){
				int[] p = new int[2];
				waterText.getLocationOnScreen(p);
				posicaoTextoBeberAgua = p[1] + waterText.getHeight()/2;
				waterQuantity.getLocationOnScreen(p);
				posicaoQtdeAgua = p[1] + waterQuantity.getHeight()/2;
				View vei = findViewById(R.id.onda);
				System.out.println(vei.getHeight());
				alturaOnda = vei.getHeight();
				
				SharedPreferences.Editor editor = shared.edit();
				editor.putFloat(WATER_TEXT_POSITION, posicaoTextoBeberAgua);
				editor.putFloat(WATER_QUANTITY_TEXT_POSITION, posicaoQtdeAgua);
				editor.putInt(WAVE_HEIGHT, alturaOnda);
				editor.commit();
			}
			
			View vi = findViewById(R.id.wave);
			// From the old fraction to the new one over the usable height. For example, a goal of
			// 2000, 500 drunk plus 250, on 1920/50 px moves from −467.5 to −701.25.
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(vi, "translationY", qtdeAgua/qtdeAguaSelecionada*(statusBarHeight-alturaTela) , (qtdeAgua+bebeu)/qtdeAguaSelecionada * (statusBarHeight-alturaTela));
			objAnim.setDuration(1000);
			objAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			objAnim.addListener(BeberAguaActivity.this);
			// On every frame the trail grows to the distance risen plus 8 dp and is saved, so an
			// interrupted animation still leaves a stored height.
			objAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                	
                    View fundo = findViewById(R.id.back_onda);
                    Float value = ((Float)animation.getAnimatedValue());
                    // The value is negative, so it is negated; −701.25 truncates to −701 and gives
                    // 701 + 16 = 717 px at density 2.
                    fundo.getLayoutParams().height = -value.intValue() + (int) GetPixelsFromDip(8);
                    
                    System.out.println(value); 
                       
                    fundo.requestLayout();
                    
                    SharedPreferences.Editor editor = shared.edit();
					editor.putInt(WAVE_BACKGROUND_HEIGHT,-value.intValue() + (int) GetPixelsFromDip(8));
					editor.commit();
                }
			});
			
			objAnim.start();
			
			// The total is raised after the animator has captured its start and end values, which
			// use the old total.
			qtdeAgua = qtdeAgua + bebeu;
			
			Arquivos arq = new Arquivos(this, DAY_FILE);
			dia = (Diaria) arq.obterDadosDoDiaEPreferencias();
			// The day record is read again before writing, so only the amount drunk changes; the
			// amount is stored as an int.
			dia.setQtdeAguaBebida((int) qtdeAgua);
			arq.armazenarDadosDoDiaEPreferencias(dia);
			
			quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada- qtdeAgua) + " " + medidorAgua);
		}else{
			// Set before the animation, because the layout switch only happens in onAnimationEnd.
			currentView = R.layout.completou_diaria;
			if(posicaoQtdeAgua == 0){
				int[] p = new int[2];
				waterText.getLocationOnScreen(p);
				// The completion branch saves each box's top Y, not its center, and takes the
				// height from R.id.wave instead of R.id.onda.
				posicaoTextoBeberAgua = p[1];
				waterQuantity.getLocationOnScreen(p);
				posicaoQtdeAgua = p[1];
				View vei = findViewById(R.id.wave);
				alturaOnda = vei.getHeight();
				
				SharedPreferences.Editor editor = shared.edit();
				editor.putFloat(WATER_TEXT_POSITION, posicaoTextoBeberAgua);
				editor.putFloat(WATER_QUANTITY_TEXT_POSITION, posicaoQtdeAgua);
				editor.putInt(WAVE_HEIGHT, alturaOnda);
				editor.commit();
			}
			
			View vi = findViewById(R.id.wave);
			// The end value is the full usable height, even if the drink goes past the goal.
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(vi, "translationY", qtdeAgua/qtdeAguaSelecionada*(statusBarHeight-alturaTela) , (statusBarHeight-alturaTela));
			objAnim.setDuration(1000);
			objAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			objAnim.addListener(BeberAguaActivity.this);
			objAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    View fundo = findViewById(R.id.back_onda);
                    Float value = ((Float)animation.getAnimatedValue());
                    fundo.getLayoutParams().height = -value.intValue() + (int) GetPixelsFromDip(8);
                    
                    System.out.println(value);
                    
                    fundo.requestLayout();
                    
                    SharedPreferences.Editor editor = shared.edit();
					editor.putInt(WAVE_BACKGROUND_HEIGHT,-value.intValue() + (int) GetPixelsFromDip(8));
					editor.commit();
                }
			});
			
			objAnim.start();
			// The total can exceed the goal here, and it is saved as is.
			qtdeAgua = qtdeAgua + bebeu;
			
			Arquivos arq = new Arquivos(this, DAY_FILE);
			dia = (Diaria) arq.obterDadosDoDiaEPreferencias();
			dia.setQtdeAguaBebida((int) qtdeAgua);
			arq.armazenarDadosDoDiaEPreferencias(dia);
		}
	}
	/**
	 * Paired with onStop, so the analytics tracker sees each visible period of the screen.
	 */
	@Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }
 

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
	
	/**
	 * Repeats onCreate's date check on each return to the screen. On a clock-back it also rebuilds
	 * the main layout, because an older layout may be showing.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences sharedP = this.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		
		Arquivos arq = new Arquivos(this, BUY_INFORMATION_FILE);
		compra = (Compra) arq.obterDadosDoDiaEPreferencias();
		
		Arquivos arq2 = new Arquivos(this, DAY_FILE);
        dia = (Diaria) arq2.obterDadosDoDiaEPreferencias();
        
        Arquivos arqui = new Arquivos(this, REBOOT_FILE);
        rebooted = (SalvarReboot) arqui.obterDadosDoDiaEPreferencias();
        fromBoot = rebooted.isfromBoot();
        System.out.println("Veio do boot? " + fromBoot);
        
        // The premium state is reloaded each time, so the banner is resumed only for free users
        // who have a banner.
        pago = compra.isPremium();
        
        if(pago != true && adView != null)
	        adView.resume();
        // Tells BeberAguaApplication the screen is in the foreground; onPause reports the
        // opposite.
        BeberAguaApplication.activityResumed();
        primeiroAcesso = sharedP.getBoolean(FIRST_ACCESS, false);
        Calendar cal = Calendar.getInstance();
        Diaria d = new Diaria(cal, 0,0,0,0);
        System.out.println("onResume do BeberAguaActivity");
        //Comparando a data atual com a data do dia, definindo se será necessário atualizar os dados ou não
        if (!arq2.isSameDay(dia, d) && primeiroAcesso == false){
        	
  	        // Same rule as onCreate: the reset runs only when now is earlier than the stored date
  	        // and the app was not started from boot.
  	        if(cal.getTimeInMillis() < dia.getData().getTimeInMillis() && fromBoot == false){
  	        	//O usuário voltou no tempo!
  	        	
        		Arquivos arq3 = new Arquivos(this, HISTORY_FILE);
				dados = arq3.consultarDados();
				Anual atualizado = ajustesHistorico(dados, dia);
				arq3.novoArmazenarDados(atualizado);
				
				// The new day gets the same 23:59:50 stamp as in onCreate.
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 50);
				
				System.out.println(cal.get(Calendar.YEAR) + " " + cal.get(Calendar.MONTH) + " " + cal.get(Calendar.DAY_OF_MONTH));
				
				dia = new Diaria(cal,0,dia.getQtdeAguaObjetivo(),dia.getUnMedidaAguaSelecionada(), dia.getUnMedidaPesoSelecionada());
				arq2.armazenarDadosDoDiaEPreferencias(dia);
				qtdeAgua = 0;
				
				// The same preference file as the field, opened again in a local variable.
				SharedPreferences shared = this.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putFloat(WAVE_POSITION, 0);
				editor.commit();
				
				notificacoes();
				atualizarHistorico();
				
				// The main layout is inflated and all view references are rebound, so the drink
				// button works again after a completed day.
				setContentView(R.layout.hoje_ainda_preciso_beber);
				currentView = R.layout.hoje_ainda_preciso_beber;
	            
				//Add Ads pro livre
				if(pago != true)
		        {
			        adView = new AdView(this);
			        adView.setAdUnitId(AD_ID);
			        adView.setAdSize(AdSize.BANNER);
		        }
		        
	            ajustes = (ImageButton) findViewById(R.id.ajustes_usuario);
		        calendario = (ImageButton) findViewById(R.id.historico);
		        aindaFalta = (TextView) findViewById(R.id.ainda_preciso_beber);
		        quantidadeABeber = (TextView) findViewById(R.id.quantidade_a_beber);
		        beberAgua = (Button) findViewById(R.id.beber_agua);
		        waterText = (RelativeLayout) findViewById(R.id.texto_ainda_preciso_beber);
		        waterQuantity = (RelativeLayout) findViewById(R.id.water_quantity);
		        ad = (LinearLayout) findViewById(R.id.ad_tela_principal);
		        
				if(pago != true)
		        {
			        ad.addView(adView);
			        AdRequest adRequest = new AdRequest.Builder().build();
			        adView.loadAd(adRequest);
			        adView.setAdListener(new AdListener() {
				        @Override
				        public void onAdLeftApplication() {
				               AppsFlyerLib.sendTrackingWithEvent(
				            		   getApplicationContext(), "Click nas ads", "");
				      		super.onAdLeftApplication();
				      		}
			        });
		        }
		        else
		        	ad.setVisibility(LinearLayout.GONE);
				quantidadeABeber.setText((int) Math.floor(qtdeAguaSelecionada- qtdeAgua) + " " + medidorAgua);
				//Ações dos botões
	            ajustes.setOnClickListener(this);
	            calendario.setOnClickListener(this);
	            beberAgua.setOnClickListener(this);
        
  	        }
  	        
         }else{
        	 // Same boot-flag clearing as onCreate: the flag is dropped when the stored day is
        	 // today and its stamp is less than 86,390,000 ms ahead.
        	 if(arqui.isSameDay(dia, d) && fromBoot == true){
        		 System.out.println("São do mesmo dia! Tela BeberAguaActivity");
        		 if(dia.getData().getTimeInMillis() - cal.getTimeInMillis() < 86390000){
        			 rebooted.setfromBoot(false);
        			 arqui.armazenarDadosDoDiaEPreferencias(rebooted);
        		 }
        	 }
         }
	}
	
	@Override
	public void onPause(){
		// The banner is paused before the activity pauses; onResume resumes it.
		if(pago != true && adView != null)
	        adView.pause();
		super.onPause();
		BeberAguaApplication.activityPaused();
	}
	
	/**
	 * Maps a Calendar month constant (0–11) to its localized name.
	 */
	public String converteNumeroEmMes(int numero, Context contexto){
		String mes = "";
		switch(numero){
			case Calendar.JANUARY:
				mes = contexto.getResources().getString(R.string.janeiro);
			break;
			case Calendar.FEBRUARY:
				mes = contexto.getResources().getString(R.string.fevereiro);
			break;
			case Calendar.MARCH:
				mes = contexto.getResources().getString(R.string.marco);
			break;
			case Calendar.APRIL:
				mes = contexto.getResources().getString(R.string.abril);
			break;
			case Calendar.MAY:
				mes = contexto.getResources().getString(R.string.maio);
			break;
			case Calendar.JUNE:
				mes = contexto.getResources().getString(R.string.junho);
			break;
			case Calendar.JULY:
				mes = contexto.getResources().getString(R.string.julho);
			break;
			case Calendar.AUGUST:
				mes = contexto.getResources().getString(R.string.agosto);
			break;
			case Calendar.SEPTEMBER:
				mes = contexto.getResources().getString(R.string.setembro);
			break;
			case Calendar.OCTOBER:
				mes = contexto.getResources().getString(R.string.outubro);
			break;
			case Calendar.NOVEMBER:
				mes = contexto.getResources().getString(R.string.novembro);
			break;
			// Any value not matched above, DECEMBER included, returns December; for example 13
			// gives the December text.
			default:
				mes = contexto.getResources().getString(R.string.dezembro);
			break;
		}
		return mes;
	}
	
	@Override
	public void onDestroy()
	{
		if(pago != true && adView != null)
	    adView.destroy();
		super.onDestroy();
	}
	
	public void displayInterstitial() {
	    // If Ads are loaded, show Interstitial else show nothing.
	    if (interstitial.isLoaded()) {
	    	interstitial.show();
	    }
	}
	
	//Retorna a inicial do sistema de unidade da medição de água
	public String ajustarUnidadeMedidoraAgua(int medidor){
		// Unit code 0 gives ml; any other code gives fl oz.
		return medidor == 0 ? getResources().getString(R.string.ml_sistema_de_unidade) : getResources().getString(R.string.floz_sistema_de_unidade);
	}
		
	//Retorna a inicial do sistema de unidade da medição de peso
	public String ajustarUnidadeMedidoraPeso(int medidor){
		// Weight code 0 gives kg; any other code gives lb.
		return medidor == 0 ? getResources().getString(R.string.kg_sistema_de_unidade) : getResources().getString(R.string.lb_sistema_de_unidade);
	}
		
	
	/**
	 * Returns the single Anual for the day's year, with the day merged in. If no year matches, or
	 * the list is empty, it returns a new Anual holding only that day.
	 */
	public Anual ajustesHistorico(ArrayList<Anual> dados, Diaria dia){
			
			Anual anual = null;

			
			if(dados.size() != 0){
				for(int i = 0; i < dados.size(); i++){
					// On a year match the loop ends early by setting i to the size.
					if(dados.get(i).getAno() == dia.getData().get(Calendar.YEAR)){
						anual = new Anual(dia.getData().get(Calendar.YEAR), ajustarDado(dados.get(i).getDiasDoAno(), dia));
						i = dados.size(); 
					}else{
						// The last index is reached in this branch only if no year matched, so the
						// day starts a new year.
						if(i == dados.size() -1){
							ArrayList<Diaria> novoAno = new ArrayList<Diaria>();
				    		novoAno.add(dia);
				    		anual = new Anual(dia.getData().get(Calendar.YEAR), novoAno);
						}
					}
				}	
				return anual;   	
			}else{
				ArrayList<Diaria> novoAno = new ArrayList<Diaria>();
	    		novoAno.add(dia);
	    		anual = new Anual(dia.getData().get(Calendar.YEAR), novoAno);
				return anual;				
			}
			
	}
		
		
	/**
	 * Replaces the day that shares the given day's date, or appends the day and sorts. The
	 * returned list is the same object as diarias, changed in place. An empty list comes back
	 * unchanged, without the day.
	 */
	public ArrayList<Diaria> ajustarDado(ArrayList<Diaria> diarias, Diaria diaria){

		ArrayList<Diaria> dias = diarias;
		Arquivos arq = new Arquivos(this, HISTORY_FILE);
		boolean reordenar = false;
		
		for(int i = 0; i < diarias.size(); i++){
			System.out.println("BeberAguaActivity");
			// Stops at the first same-day entry by setting i to the size.
			if(arq.isSameDay(diarias.get(i), diaria)){
				dias.set(i,diaria);
				i=diarias.size();
			}else{
				// Reaching the last index here means no date matched, so the day is appended and
				// the list needs sorting.
				if(i == diarias.size() -1){
					dias.add(diaria);
					reordenar = true;
				}
			}
		}
		
		if(reordenar){
			Collections.sort(dias, new Comparator<Diaria>(){
		     @Override
		     public int compare(Diaria a, Diaria b){
		       // Sorts by timestamp, oldest first. Equal times return 1, never 0.
		       return a.getData().getTimeInMillis()<b.getData().getTimeInMillis() ? -1 : 1;
		     }
		    });
		}
		
		return dias;
	}
}
