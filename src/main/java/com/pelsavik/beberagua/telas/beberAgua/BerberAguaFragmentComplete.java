/*
 * Screen shown once the day's goal is met. It inflates a fixed layout, and on each resume it logs
 * a screen view and turns the host's action button into a share button that routes clicks here. A
 * click opens a send chooser carrying an image and a text link.
 */
package com.pelsavik.beberagua.telas.beberAgua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.telas.BeberAguaActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BerberAguaFragmentComplete extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_berber_agua_completa, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Principal - completou diario");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // Redone on every resume because BerberAguaFragment sets the same button's icon and
        // listener.
        if (getActivity() instanceof BeberAguaActivity) {
            FloatingActionButton beberButton = ((BeberAguaActivity) getActivity()).getActionButton();
            beberButton.setImageResource(android.R.drawable.ic_menu_share);
            beberButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        //mostra a janela de compartilhamento.
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri screenshotUri = null;

        // If parsing throws, the stack trace is printed and the intent is sent with a null stream.
        try {
            screenshotUri = Uri.parse("content://com.pelsavik.beberagua/"+getString(R.string.compartilhar_imagem));
            Log.v("hi", screenshotUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stream is a PNG content URI under this app's authority, its path taken from a string
        // resource.
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://app-link.example/share");
        // The chooser asks the user to pick the receiving app each time.
        startActivity(Intent.createChooser(sharingIntent, "Share image using"));
    }
}
