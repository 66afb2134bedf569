package com.pelsavik.beberagua.Telas.Ajustes;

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
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.dados.Arquivos;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.security.SecureRandom;

import list.ActivityBack;

/**
 * Screen for buying the full version through the Play in-app billing service, which is bound in
 * onCreateView.
 */
public class AjustesVersaoCompleta extends Fragment implements View.OnClickListener {
    private Button comprar;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private String preco, currencyCode;

    @Override
    public void onResume() {
        super.onResume();

        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Ajustes Comprar versão completa");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.dezembro);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alterar_lembretes, container, false);

        new Arquivos(getActivity(), "dados_compra_premium");

        // mService stays null until the connection is made, and is null again after a disconnect.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set so that only the Play Store's billing service can be bound.
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        //inicializar objetos
        SharedPreferences shared = getActivity().getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);

        // The button shows the saved price, and is blank when no price has been saved.
        preco = shared.getString("price", "");
        currencyCode = shared.getString("currencyCode", "");

        comprar = (Button) view.findViewById(R.id.status_bar_latest_event_content);
        comprar.setText(preco);
        comprar.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        purchaseAnItem("version.without.ads");
    }

    public void purchaseAnItem(String sku) {
        try {
            // Billing API version 3; the random string goes in as the developer payload. A null
            // mService throws here and is caught below, so the click does nothing.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    sku, "inapp", generateSecurityCode());
            // A RESPONSE_CODE of 0 means the buy intent was created; any other code is ignored
            // silently.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // The result is delivered to the activity with request code 1001, not to this
                    // fragment.
                    getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Gera um código aleatório de 30 caracteres imprimíveis (códigos 33 a 122)
    public String generateSecurityCode() {
        String code = "";
        int i;
        char auxiliar;
        int temp;
        SecureRandom random = new SecureRandom();

        for (i = 0; i < 30; i++) {
            temp = 0;
            while (temp < 33) {
                temp = random.nextInt(10000);
                temp = (temp % 122) + 1;
            }
            auxiliar = (char) temp;

            code += auxiliar;
        }
        return code;
    }

    @Override
    public void onDetach() {
        // Unbinds only when the service is connected; if the connection never completed, the
        // binding is not released.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
        super.onDetach();
    }
}
