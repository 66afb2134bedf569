/*
 * Turns a tap on a fragment's option list into a whole-number amount, animates it and closes the
 * option dialog.
 */
package com.pelsavik.beberagua.telas.beberAgua;

import android.view.View;
import android.widget.AdapterView;

import com.pelsavik.beberagua.R;

class BerberAguaItemClickListener implements AdapterView.OnItemClickListener
{
    final BerberAguaFragment fragment;

    BerberAguaItemClickListener(BerberAguaFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Removes " " plus the unit and the localized R.string.e text, then parses what remains as
        // an integer; any other leftover characters make Integer.valueOf throw
        // NumberFormatException.
        float bebe = Integer.valueOf(
                BerberAguaFragment.getOpcoes(fragment)[position].replace(" " + BerberAguaFragment.getUnidade(fragment),"").replace(fragment.getResources().getString(R.string.e),"")
        );
        fragment.Anima(bebe);
        BerberAguaFragment.getDialogo(fragment).dismiss();

    }
}
