/*
 * Settings list row showing one string in the blue text layout: getViewType returns that layout
 * resource and bindView writes the string into the layout's first text view.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class BlueTextItem implements ListItem {

    private String text;

    public BlueTextItem(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutId() {
        // Always 0 for this row type, whatever text it holds.
        return 0;
    }

    @Override
    public void bindView(View view) {
        if (view != null) {
            TextView t = (TextView) view.findViewById(R.id.lista_ajustes_item_text1);
            if (t != null) t.setText(getText());
        }
    }

    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text_azul;
    }

    public String getText() {
        return text;
    }
}
