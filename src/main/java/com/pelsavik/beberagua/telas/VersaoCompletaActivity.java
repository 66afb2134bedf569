/*
 * Shows the full-version settings fragment in the same layout the settings screen uses. It adds
 * the fragment only on first creation, because after recreation the fragment manager restores it.
 */
package com.pelsavik.beberagua.telas;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.telas.ajustes.AjustesVersaoCompleta;

import list.ActivityBack;

public class VersaoCompletaActivity extends ActivityBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berber_agua);
        Fragment fragment = new AjustesVersaoCompleta();
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.layout2icon, fragment).commit();
    }
}
