/*
 * Shows the drink_water_reward_full_ver screen with share, close and full-version controls and a
 * banner ad. onCreate wires the views. The activity itself handles share and full-version clicks
 * in onClick, while the close icon only finishes the screen. SharedPrefs.isPremium is checked
 * twice in onCreate: it decides whether the full-version link is shown and whether an ad request
 * is sent, so premium users get neither. Each resume reports a screen view to the application's
 * analytics tracker.
 */
package com.pelsavik.beberagua.screens.drinkWater;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.telas.VersaoCompletaActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DrinkWaterFullActivity extends AppCompatActivity implements View.OnClickListener {
    private Button shareButton;
    private TextView fullVersionText;

    /**
     * Builds an ACTION_SEND intent that carries a PNG content URI and a text extra, then lets the
     * user pick the target app through a chooser titled with R.string.share_image.
     */
    private void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        String mediaPath;
        Uri imageUri = null;
        try {
            // The URI is a fixed provider prefix plus the R.string.share_image_ext resource. If
            // building it throws, imageUri stays null and the intent is still sent with a null
            // stream extra.
            mediaPath = "content://com.pelsavik.drinkwater/" + this.getString(R.string.share_image_ext);
            imageUri = Uri.parse(mediaPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "http://link.example/app");

        startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
    }

    /**
     * Dispatches by view id. Only the share button and the full-version text register this
     * listener, and the text registers it only for non-premium users.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.get_full_version:
                this.startActivity(new Intent(this, VersaoCompletaActivity.class));
                // Finishing removes this screen from the back stack, so leaving the full-version
                // screen does not return here.
                this.finish();
                break;
            case R.id.share_results:
                shareImage();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.drink_water_reward_full_ver);

        this.shareButton = findViewById(R.id.share_results);
        this.shareButton.setOnClickListener(this);

        this.fullVersionText = findViewById(R.id.get_full_version);

        // Non-premium users get an underlined, clickable link. Premium users have it removed from
        // the layout with GONE, so it takes no space.
        if (!SharedPrefs.isPremium(this)) {
            this.fullVersionText.setPaintFlags(this.fullVersionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.fullVersionText.setOnClickListener(this);
        } else {
            this.fullVersionText.setVisibility(View.GONE);
        }

        final ImageView closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DrinkWaterFullActivity.this.finish();
            }
        });

        final AdView adView = findViewById(R.id.fragment_drink_water_ad);
        // The ad view stays in the layout for premium users, but no ad is requested for them.
        if (!SharedPrefs.isPremium(this)) {
            final AdRequest request = new AdRequest.Builder().addTestDevice("87CE892565A13777B0B555F3C02BC803").build();
            adView.loadAd(request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the application class is BeberAguaApplication. The screen view is sent
        // on every resume.
        final Tracker tracker = ((BeberAguaApplication) this.getApplication()).getTracker();
        tracker.setScreenName("Tela Principal - completou diario");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
