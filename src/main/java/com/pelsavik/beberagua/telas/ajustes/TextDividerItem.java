/*
 * Section header row for the settings list: getViewType gives the divider text layout and bindView
 * puts the header string into its first text view.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class TextDividerItem implements ListItem {

    private String text;

    public TextDividerItem(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutId() {
        // Fixed -1 for every divider, whatever its text.
        return -1;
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
        return R.layout.lista_ajustes_item_text_divider;
    }

    public String getText() {
        return text;
    }
}
