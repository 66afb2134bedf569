/*
 * Shows a purchase screen whose single button, labelled with a price string read from purchase
 * preferences, starts an in-app purchase of one fixed product. onCreateView binds to the Play
 * billing service, and the connection callbacks set or clear billingService. A click runs
 * purchaseProduct, which asks that service for a buy intent and launches it through the hosting
 * activity. onDetach unbinds only while the service is connected, and onResume records an
 * analytics screen view and sets the action bar title.
 */
package com.pelsavik.beberagua.telas.settings;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.security.SecureRandom;

import list.ActivityBack;

public class BuyFullVersionFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created in onCreateView and passed to both bindService and unbindService, so the same
	 * instance must be kept.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; purchaseProduct and
	 * onDetach both depend on it.
	 */
	private IInAppBillingService billingService;

	/**
	 * Builds a fresh 30-character payload from characters 33 to 122. For example, a draw of 9000
	 * gives 9000 % 122 = 94, plus 1 = 95, which is accepted as '_'. A draw of 250 gives 7, which
	 * is rejected and drawn again.
	 */
	public String createDeveloperPayload () {

		SecureRandom random = new SecureRandom();
		int intAscii;
		StringBuilder charAsciiBuilder = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			// Resetting to 0 forces the while loop to draw at least once for every character.
			intAscii = 0;
			// keep drawing until the character is printable (code 33 or above)
			while (intAscii < 33) {
				intAscii = random.nextInt(10000) % 122 + 1;
			}
			charAsciiBuilder.append((char) intAscii);
		}

		String payload = charAsciiBuilder.toString();

		return payload;

	}

	public void purchaseProduct (String sku) {

		try {
			// If this runs before the service connects, billingService is null and the exception
			// is caught below, so the click does nothing.
			Bundle bundle = billingService.getBuyIntent(3, getActivity().getPackageName(), sku, "inapp", createDeveloperPayload());
			int response = bundle.getInt("RESPONSE_CODE");
			// A response code of 0 is the billing API's success value; any other code skips the
			// launch silently.
			if (response == 0) {
				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					// Launched through the activity, so the result for request code 1001 arrives
					// in the activity's onActivityResult, not in this fragment.
					getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
				}
			}
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick (View view) {

		purchaseProduct("version.without.ads");

	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_versao_completa, container, false);

		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected (ComponentName name, IBinder iBinder) {

				billingService = IInAppBillingService.Stub.asInterface(iBinder);

			}

			@Override
			public void onServiceDisconnected (ComponentName componentName) {

				billingService = null;

			}

		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		String price = SharedPrefs.getPurchaseString(getActivity(), "price");

		Button comprarBtn = (Button) view.findViewById(R.id.btnComprar);
		comprarBtn.setText(price);
		comprarBtn.setOnClickListener(this);

		return view;

	}

	@Override
	public void onDetach () {

		// The check skips unbinding once the service has disconnected, because the callback then
		// sets billingService to null.
		if (billingService != null) {
			getActivity().unbindService(serviceConnection);
		}
		super.onDetach();

	}

	@Override
	public void onResume () {

		super.onResume();

		BeberAguaApplication application = (BeberAguaApplication) getActivity().getApplication();
		Tracker tracker = application.getTracker();

		tracker.setScreenName("Tela Ajustes Comprar vers\u00e3o completa");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (getActivity() instanceof ActivityBack)
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.comprar);

	}

}
