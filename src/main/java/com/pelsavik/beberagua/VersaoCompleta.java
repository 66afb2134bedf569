/*
 * Offers one in-app purchase. onCreate binds to the Play Store billing service, whose callback
 * later fills mService, and shows a price cached in SharedPreferences on the buy button. Tapping
 * it logs an AppsFlyer event and asks the service for a buy intent with a random 30-character
 * payload, launched with request code 1001. onActivityResult handles that code: on success it
 * parses the purchase JSON, stores a Compra through Arquivos, reports the event with the numeric
 * price and finishes with RESULT_OK. onDestroy unbinds the service when it had connected.
 */
package com.pelsavik.beberagua;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.dados.Arquivos;
import com.appsflyer.AppsFlyerLib;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class VersaoCompleta extends Activity implements View.OnClickListener {
	private ImageButton voltar;
	private Button comprar;
	
	private Arquivos arq;
	private final String BUY_INFORMATION_FILE = "dados_compra_premium";
	
	/**
	 * Set only in onServiceConnected, after the asynchronous bind completes, and cleared on
	 * disconnect; purchaseAnItem needs it non-null.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	
	private SharedPreferences shared;
	private String preco;
	private String currencyCode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versao_completa);
		
		arq = new Arquivos(this, BUY_INFORMATION_FILE);
		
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
		
		// Binds explicitly to the Play Store package's billing service; the connection callback
		// above fills mService later.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
	            mServiceConn, Context.BIND_AUTO_CREATE);
		
		shared = getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);
		// Price text and currency code are read with empty-string defaults; the price labels the
		// buy button and is later parsed by takeValue.
		preco = shared.getString("price", "");
		currencyCode = shared.getString("currencyCode", "");
		
		voltar = (ImageButton) findViewById(R.id.btnVoltarVersaoCompleta);
		comprar = (Button) findViewById(R.id.btnComprar);
		comprar.setText(preco);
		
		voltar.setOnClickListener(this);
		comprar.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnVoltarVersaoCompleta:
			finish();
			break;
		case R.id.btnComprar:
			compraTapped();
			break;
		default:break;
		}
	}
	
	public void compraTapped(){
	       AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "Botão de Compra pressionado", "");
	       purchaseAnItem("version.without.ads");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 1001 is the request code passed to startIntentSenderForResult in purchaseAnItem.
	    if (requestCode == 1001) {           
			// A missing RESPONSE_CODE extra reads as 0, the success code.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (resultCode == RESULT_OK && responseCode == 0) {
				// purchaseData traz o JSON da compra, com developerPayload e purchaseToken
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String payload = jo.getString("developerPayload");
					String token = jo.getString("purchaseToken");
					
					// Records the purchase as done, with its token and payload, before reporting
					// it and returning RESULT_OK to the caller.
					Compra compra = new Compra(true, token, payload);	
					arq.armazenarDadosDoDiaEPreferencias(compra);	
					AppsFlyerLib.setCurrencyCode(currencyCode);
					AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "Compra realizada", takeValue());
					
					setResult(RESULT_OK);
					finish();
					
				} catch (JSONException e) {
					// Malformed purchase JSON is only printed; the activity stays open and nothing
					// is stored.
					e.printStackTrace();
				}
			} 
	    }
	}
	
	/**
	 * Asks the billing service (API version 3, item type inapp) for a buy intent carrying a fresh
	 * random payload. Response code 0 means the intent is ready and the billing screen is
	 * launched; any other code is passed over without a message.
	 */
	public void purchaseAnItem(String sku){
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
			   sku, "inapp", generateSecurityCode());
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == 0){
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The three zeros are the fill-in intent flag mask, flag values and extra flags
				// for startIntentSenderForResult.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
			      Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds a 30-character payload from SecureRandom: nextInt(122)+1 yields 1 to 122 and values
	 * below 33 are redrawn, so every character has a code from 33 ('!') to 122 ('z').
	 */
	public String generateSecurityCode(){
		String codigo = "";
		char auxiliar;
		int temp = 0;
		SecureRandom random = new SecureRandom();
		
		for(int i = 0; i < 30; i++){
			temp = 0;
			while(temp < 33)
				temp = random.nextInt(122)+1;
			auxiliar = (char) temp;
			
			codigo = codigo+auxiliar;
		}
		
		return codigo;
	}
	
	public void onStart(){
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
    public void onResume(){
    	super.onResume();
    	BeberAguaApplication.activityResumed();
    }
    
    public void onPause(){
    	super.onPause();
    	BeberAguaApplication.activityPaused();
    }
 
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service had connected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }
    
    /**
     * Returns the price from its first digit onward, dropping any leading currency symbol: "$
     * 1.99" gives "1.99". With no digit, or an empty stored price, it returns "".
     */
    public String takeValue(){
    	String retorno = ""; 
    	
    	for(int i = 0; i < preco.length(); i++){
    		if(preco.charAt(i) == '0' || preco.charAt(i) == '1' || preco.charAt(i) == '2' || preco.charAt(i) == '3'
    				|| preco.charAt(i) == '4' || preco.charAt(i) == '5' || preco.charAt(i) == '6' || preco.charAt(i) == '7'
    				|| preco.charAt(i) == '8' || preco.charAt(i) == '9'){
    			retorno = preco.substring(i);
    			
    			i = preco.length();
    		}
    	}
    	
    	return retorno;
    }
	
}
