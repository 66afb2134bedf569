/*
 * Base activity that ties the Batch SDK to its lifecycle and handles a single in-app product.
 * onCreate binds directly to the Play billing service and also starts an IabHelper. When setup
 * succeeds, the helper queries the inventory and stores purchase state and price through
 * SharedPrefs. Purchase results the helper does not consume are checked in onActivityResult
 * against the RSA key and then stored. Batch reward callbacks record an unlock through the same
 * SharedPrefs call.
 */
package list;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavik.beberagua.R;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityC
extends AppCompatActivity 
implements BatchUnlockListener
{
	
	/**
	 * Base64 X.509 RSA public key, given both to IabHelper and to the local signature check.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAihq6qF12GO8EkGnHOba7Kf+4LBPG0y7BRW3AyCx4XBSdD4co2Jzb4GSdveyWsBWwqDPwkLvBVw2Hjy10G2VtLxnMX953HS8xrIbkmmAmfIZKPJ11uimtgKmOTSzey/5AXfQ2zlsplB/12Sgj4zlxWsNeSfOyLi8prGgbvd6Gal5CKDZ/k26A8kB4xZzUJSrHaTA0uVxhhfUDSHZ5SExS/sxzcUiPLqOh8yDne5gWGhgZGerlM7yXattwj+i0kvcNE2mPQBlBDsw7wUnq/yPpDUARLJ22Ns2FfPZDrR1PoGNYQp5V4RHCiat62ghxbJ+mhxiqjSbvb5jJJSMGI/c++QIDAQAB";
	
	/**
	 * Non-null only while the service is connected; onDestroy uses it to decide whether to unbind.
	 */
	protected IInAppBillingService billingService;
	protected ServiceConnection serviceConnection;
	
	/**
	 * Created in onCreate; onActivityResult ignores every result while this is null.
	 */
	protected IabHelper billingHelper;
	/**
	 * Filled only by a successful inventory query and stays null otherwise.
	 */
	protected Inventory inventory;
	
	@Override
	public void onRedeemAutomaticOffer(Offer recompensa)
	{
		// Called by Batch when a reward is granted; only a redeemed reward (hasFeatures() true) unlocks
		// anything.
		System.out.println("irraaaaa!");
		if (recompensa.hasFeatures())
		{
			// Records the unlock with empty token and product strings and a final flag of true;
			// both billing paths below pass false there.
			com.pelsavik.beberagua.SharedPrefs.savePurchase(this, true, "", "", true);
			// Only one specific offer reference gets the app-of-the-day text; any other reference
			// gets the general reward message.
			if (recompensa.getOfferReference().equals("24H_PROMO_29122014"))
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Reward").setMessage(R.string.texto_recompensa_versao_sem_ads_app_of_day).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.recompensa).setMessage(R.string.texto_recompensa_versao_sem_ads).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Must run before bindService, which receives this connection object.
	 */
	public void createServiceConnection()
	{
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				billingService = IInAppBillingService.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				billingService = null;
			}
		};
	}


	/**
	 * Returns false for a null argument or any exception, such as malformed Base64 or a bad key.
	 * The key is rebuilt on each call, and the data bytes use the platform default charset.
	 */
	private static boolean isPurchaseSignatureValid(String signedData, String signature)
	{
		if (signedData == null || signature == null)
		{
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Single-SKU list handed to the inventory query during setup.
	 */
	public ArrayList<String> getProductIds()
	{
		ArrayList<String> dados = new ArrayList<String>();
		dados.add("version.without.ads");
		return dados;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper gets the result first; only results it does not consume fall through to the
		// raw billing extras.
		if ((this.billingHelper != null) && (data != null))
		{
			if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data))
			{
				// A missing RESPONSE_CODE defaults to 0, which the success check below accepts.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				if (purchaseData != null)
				{
					System.out.println(purchaseData);
				}
				
				// Saves only when all three conditions hold: RESULT_OK, response 0 and a valid
				// signature. A cancel or any failed check leaves the activity open and stores
				// nothing.
				if (resultCode == RESULT_OK && responseCode == 0 && isPurchaseSignatureValid(purchaseData, dataSignature))
				{
					try
					{
						JSONObject purchase = new JSONObject(purchaseData);
						// The developerPayload value is passed in the product slot, next to the
						// purchase token.
						String sku = purchase.getString("developerPayload");
						com.pelsavik.beberagua.SharedPrefs.savePurchase(this, true, purchase.getString("purchaseToken"), sku, false);
						
						// Clears the cached price and currency once the product is bought.
						com.pelsavik.beberagua.SharedPrefs.setPurchaseString(this, "price", "");
						com.pelsavik.beberagua.SharedPrefs.setPurchaseString(this, "currencyCode", "");
						
						// Reports success to the caller and closes this screen.
						setResult(RESULT_OK);
						
						finish();
					}
					catch (JSONException e)
					{
						// Malformed purchase JSON stores nothing and keeps the activity open.
						e.printStackTrace();
					}
					
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Drawing system bar backgrounds needs API 21 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
			

		// The connection must exist before bindService uses it.
		createServiceConnection();

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");

		// Flag value 1 equals Context.BIND_AUTO_CREATE.
		bindService(intent, this.serviceConnection, 1);
		
		this.billingHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
		
		// Setup runs asynchronously; the inventory query is chained only after setup succeeds.
		this.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					Log.d("TEST", "In-app Billing setup failed: " + result);
				}
				else
				{
					Log.d("TEST", "In-app Billing is set up OK");
					ActivityC.this.billingHelper.queryInventoryAsync(true, getProductIds(), new IabHelper.QueryInventoryFinishedListener()
					{
						@Override
						public void onQueryInventoryFinished(IabResult queryResult, Inventory queriedInventory)
						{
							if (queryResult.isSuccess())
							{
								inventory = queriedInventory;
								// Stores the localized price of the single SKU for later display.
								String price = queriedInventory.getSkuDetails("version.without.ads").getPrice();
								boolean isComprado = queriedInventory.hasPurchase("version.without.ads");
								// Runs after each successful setup, so the stored purchase flag
								// follows the current inventory each time the activity is created.
								com.pelsavik.beberagua.SharedPrefs.savePurchase(ActivityC.this, isComprado, "", "Consulta", false);
								com.pelsavik.beberagua.SharedPrefs.setPurchaseString(ActivityC.this, "price", price);
								com.pelsavik.beberagua.SharedPrefs.setPurchaseString(ActivityC.this, "currencyCode", "");
							}
						}
					});
				}
				
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// A null service means it was never connected or has disconnected, and then unbindService
		// is skipped.
		if (this.billingService != null) {
			unbindService(this.serviceConnection);
		}
		Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Forwards new intents to Batch before normal handling.
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The listener is registered on every start, before Batch.onStart.
		Batch.Unlock.setUnlockListener(this);
		/** Start using Batch! */
		Batch.onStart(this);
	}

	@Override
	public void onStop()
	{
		/** Stop using Batch. */
		Batch.onStop(this);
		// Batch stops before super.onStop, the reverse of the onStart order.
		super.onStop();
	}
}
