/*
 * Offers a one-time in-app purchase through the Play Store billing service. onCreateView binds to
 * that service and puts the saved price on the buy button. The connection callbacks set and clear
 * mService, which the click handler uses to request a buy intent for the fixed product
 * "version.without.ads", sending a random 30-character payload. A successful response starts the
 * purchase flow from the host activity. onDetach unbinds when a connection is held, and onResume
 * reports the screen view and sets the action bar title.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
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
import com.pelsavik.beberagua.SharedConstant;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.security.SecureRandom;

import list.ActivityBack;

public class AjustesVersaoCompleta extends Fragment implements View.OnClickListener
{
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn ;

    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        Tracker t = ((BeberAguaApplication)getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Ajustes Comprar versão completa");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.comprar);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_versao_completa, container, false);

        // mService stays null until the system calls onServiceConnected, and goes back to null on
        // disconnect, so purchases work only between those two callbacks.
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
        // Setting the package makes the intent explicit, so only the Play Store app can answer the
        // bind.
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        //inicializar objetos
        // The button shows the saved price, and is blank when no price has been saved.
        String preco = SharedConstant.getCompraString(getActivity(), "price");
        Button comprar = (Button)view.findViewById(R.id.btnComprar);
        comprar.setText(preco);
        comprar.setOnClickListener(this);
        return view;
    }

    ///// Serviço da compra

    @Override
    public void onClick(View v) {
        purchaseAnItem("version.without.ads");

    }
    public void purchaseAnItem(String sku)
    {
        Bundle buyIntentBundle = null;
        try
        {
            // This uses billing API version 3 with item type "inapp". If the service has not
            // connected yet, mService is null, the call throws, and the final catch prints the
            // error.
            buyIntentBundle = mService.getBuyIntent(3,getActivity().getPackageName(),sku,"inapp",generateSecurityCode());
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // Zero is the billing OK code; any other code ends the click with no message to the
            // user.
            if (response == 0)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 is sent through the activity, so the purchase result arrives
                // in the activity's onActivityResult and not in this fragment.
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),1001,new Intent(),0,0,0);
            }
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    // Gera um código aleatório de 30 caracteres imprimíveis (códigos 33 a 122)
    public String generateSecurityCode()
    {
        SecureRandom random = new SecureRandom();
        String code = "";
        for (int i = 0;i<30;i++)
        {
            int temp = 0;
            // printable characters from '!' up to 'z'
            while (temp < 33)
            {
                // Example: a draw of 9999 gives 9999 % 122 = 117, plus 1 is 118, which is kept;
                // results below 33 are drawn again.
                temp = random.nextInt(10000)%122+1;
            }
            char auxiliar = (char)temp;
            code+=auxiliar+"";
        }
        return code;
    }

    @Override
    public void onDetach()
    {

        // Unbinding runs only while mService holds a connection.
        if (mService != null)
              getActivity().unbindService(mServiceConn);
        super.onDetach();
    }
}
