/*
 * Settings list row with one string in the standalone text layout. It carries an id chosen by the
 * caller, which getLayoutId hands back, and bindView writes the string into the first text view.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class SingleTextItem implements ListItem {

    private String text;
    private int id;

    public SingleTextItem(String text, int id) {
        this.text = text;
        this.id = id;
    }

    @Override
    public int getLayoutId() {
        return id;
    }

    @Override
    public void bindView(View view) {
        // A null view, or a layout without the text view, is left untouched instead of throwing.
        if (view != null) {
            TextView t = (TextView) view.findViewById(R.id.lista_ajustes_item_text1);
            if (t != null) t.setText(getText());
        }
    }

    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text_alone;
    }

    public String getText() {
        return text;
    }
}
